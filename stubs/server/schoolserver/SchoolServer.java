/*
 * Stands in for the school's PHP server (RequestURL.FOLLOW_APP), which can't be had here. It serves
 * the endpoints the app calls, from state it keeps: the students and their records are loaded from
 * one JSON data file, the uploaded files are served from the Uploads folder beside it; chat
 * messages, votes and seen marks are stored and show in later answers. It listens on 127.0.0.1.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class SchoolServer {

    private final HttpServer http;
    private File uploads;
    /** {username, password, FullName, GUID, Gender} per student. */
    private JsonArray students;
    /** Req_ID -> records; a record with a "GUID" belongs to that student, one without to all. */
    private JsonObject records;
    /** {GUID, Question_ID, Answer_ID}: the answer each student gave to a question. */
    private final List<JsonObject> answers = new ArrayList<>();
    private final Map<String, Integer> votes = new HashMap<>();
    /** {UID, IntentID, RID} per Seen.php call. */
    private final List<Map<String, String>> seen = new ArrayList<>();
    /** The path of every request, in order. */
    private final List<String> requests = new ArrayList<>();

    public SchoolServer(File dataFile) throws IOException {
        load(dataFile);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Replaces all state with the data file's. */
    public synchronized void load(File dataFile) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            JsonObject data = new JsonParser().parse(in).getAsJsonObject();
            students = data.getAsJsonArray("students");
            records = data.getAsJsonObject("records");
        }
        uploads = new File(dataFile.getParentFile(), "Uploads");
        answers.clear();
        votes.clear();
        seen.clear();
        requests.clear();
    }

    /** The base URL, ending with '/', as RequestURL.FOLLOW_APP. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized int votes(String answerId) {
        return votes.getOrDefault(answerId, 0);
    }

    /** The row IDs the student has marked seen under this IntentID. */
    public synchronized List<String> seen(String guid, String intentId) {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> s : seen) {
            if (s.get("UID").equals(guid) && s.get("IntentID").equals(intentId)) {
                rows.add(s.get("RID"));
            }
        }
        return rows;
    }

    /** What GetRequest.php answers the student for this Req_ID. */
    public synchronized JsonArray records(String reqId, String guid) {
        JsonArray mine = new JsonArray();
        JsonArray all = records.getAsJsonArray(reqId);
        for (int i = 0; all != null && i < all.size(); i++) {
            JsonObject r = all.get(i).getAsJsonObject();
            if (!r.has("GUID") || r.get("GUID").getAsString().equals(guid)) {
                mine.add(r);
            }
        }
        return mine;
    }

    /** How many requests asked for this path. */
    public synchronized int requests(String path) {
        int n = 0;
        for (String p : requests) {
            if (p.equals(path)) {
                n++;
            }
        }
        return n;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        synchronized (this) {
            requests.add(path);
            if (path.startsWith("/Uploads/") && !path.contains("..")) {
                File f = new File(uploads, path.substring("/Uploads/".length()));
                body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
                code = f.isFile() ? 200 : 404;
                type = path.endsWith(".pdf") ? "application/pdf" : "image/png";
            } else {
                Map<String, String> form = form(ex);
                JsonArray data = null;
                switch (path) {
                    case "/API/Login.php":
                        data = login(form.get("username"), form.get("password"));
                        break;
                    case "/API/GetRequest.php":
                        data = student(form.get("GUID")) ? records(form.get("Req_ID"), form.get("GUID")) : null;
                        data = data == null || data.size() == 0 ? null : data;
                        break;
                    case "/API/Chat.php":
                        data = chat(form.get("Chat_From"), form.get("Chat_Text"));
                        break;
                    case "/API/Voting.php":
                        data = voting(form);
                        break;
                    case "/API/Seen.php":
                        data = student(form.get("UID")) ? markSeen(form) : null;
                        break;
                    default:
                        code = 404;
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("status", data != null);
                answer.add("data", data == null ? new JsonArray() : data);
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private boolean student(String guid) {
        for (JsonElement s : students) {
            if (s.getAsJsonObject().get("GUID").getAsString().equals(guid)) {
                return true;
            }
        }
        return false;
    }

    private JsonArray login(String username, String password) {
        for (JsonElement e : students) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("username").getAsString().equals(username) && s.get("password").getAsString().equals(password)) {
                JsonObject user = new JsonObject();
                user.add("FullName", s.get("FullName"));
                user.add("GUID", s.get("GUID"));
                user.add("Gender", s.get("Gender"));
                JsonArray data = new JsonArray();
                data.add(user);
                return data;
            }
        }
        return null;
    }

    /** The student's message joins the history (Req_ID 12) as sent by the student: ChatTo null. */
    private JsonArray chat(String guid, String text) {
        if (!student(guid) || text == null) {
            return null;
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("GUID", guid);
        msg.addProperty("ChatText", text);
        msg.addProperty("ChatSend", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        msg.addProperty("ChatFrom", guid);
        msg.add("ChatTo", JsonNull.INSTANCE);
        if (!records.has("12")) {
            records.add("12", new JsonArray());
        }
        records.getAsJsonArray("12").add(msg);
        return new JsonArray();
    }

    /** Req_ID 1 counts a vote, 2 records the student's answer, 3 tells which answer the student gave. */
    private JsonArray voting(Map<String, String> form) {
        String guid = form.get("GUID");
        String question = form.get("Question_ID");
        String answer = form.get("Answer_ID");
        if (!student(guid) || answer == null) {
            return null;
        }
        JsonArray data = new JsonArray();
        switch (String.valueOf(form.get("Req_ID"))) {
            case "1":
                votes.merge(answer, 1, Integer::sum);
                return data;
            case "2":
                JsonObject given = new JsonObject();
                given.addProperty("GUID", guid);
                given.addProperty("Question_ID", question);
                given.addProperty("Answer_ID", answer);
                answers.add(given);
                return data;
            case "3":
                for (JsonObject a : answers) {
                    if (a.get("GUID").getAsString().equals(guid) && a.get("Question_ID").getAsString().equals(question)) {
                        JsonObject row = new JsonObject();
                        row.add("Answer_ID", a.get("Answer_ID"));
                        data.add(row);
                    }
                }
                return data;
            default:
                return null;
        }
    }

    private JsonArray markSeen(Map<String, String> form) {
        Map<String, String> mark = new HashMap<>();
        mark.put("UID", form.get("UID"));
        mark.put("IntentID", form.get("IntentID"));
        mark.put("RID", form.get("RID"));
        seen.add(mark);
        return new JsonArray();
    }
}
