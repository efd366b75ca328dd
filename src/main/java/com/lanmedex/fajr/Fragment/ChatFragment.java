/*
 * Shows a chat conversation in a list and keeps a local SQLite copy in std_mng.db. On the first
 * online visit, getAllChat posts to the server, clears the chat table and stores every returned
 * message. It then marks the session so that later visits read only from the database through
 * getChatFromSQL. Sending a message stores it locally and adds it to the adapter at once, then
 * posts it, and the send button stays disabled until the server answers. The database, adapter,
 * list view and STATUS flag are static, so setChatToSQL can be called without an instance, but
 * onCreate must have opened the database first.
 */
package com.lanmedex.fajr.Fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmedex.fajr.R;
import com.lanmedex.fajr.UI.Animation.SlideInBottomAnimatorAdapter;
import com.lanmedex.fajr.UI.ProgressDialogLayout.DotsProgressDialog;
import com.lanmedex.fajr.adapter.AppController;
import com.lanmedex.fajr.adapter.CardAdapter.DividerItemDecoration;
import com.lanmedex.fajr.adapter.CardAdapter.MessageCardAdapter;
import com.lanmedex.fajr.adapter.ConnectionDetector;
import com.lanmedex.fajr.adapter.Cookies.SessionManagement;
import com.lanmedex.fajr.adapter.RequestURL;
import com.lanmedex.fajr.adapter.SQLQuery.SQLChat;
import com.lanmedex.fajr.model.Msg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatFragment extends Fragment implements View.OnClickListener {

    /**
     * Opened in onCreate and shared by every instance and by the static setChatToSQL; it stays
     * null until a ChatFragment has been created.
     */
    public static SQLiteDatabase database;
    public static String queryChatInsert;
    public static String queryChatSelect;
    public static String queryChatDelete;
    Button send;
    Context context;
    ArrayList<Msg> msgArrayList;
    DotsProgressDialog pDialog;
    Typeface mTypeface;
    EditText editTextMsg;
    Msg msg;
    SlideInBottomAnimatorAdapter bottomAnimatorAdapter;
    public static RecyclerView recyclerView;
    public static Cursor rows;
    RecyclerView.LayoutManager layoutManager;
    SessionManagement session;
    ConnectionDetector connectionDetector;
    /**
     * True only between onStart and onStop, so it tells whether a ChatFragment is currently
     * started.
     */
    public static Boolean STATUS = false;
    /**
     * Set by createView; sendMsg appends new messages to it directly, so a load must have built it
     * before the user sends.
     */
    public static MessageCardAdapter messageCardAdapter = null;


    /**
     * Request identifier sent as Req_ID when fetching the history.
     */
    static final String id = "12";
    private static final String DB_NAME = "std_mng.db";

    /**
     * Builds the insert statement from the message text, date and user number and runs it. Any
     * exception is swallowed, including the one from a null database before any onCreate, so a
     * failed insert leaves no trace.
     */
    public static void setChatToSQL(Msg msg) {
        try {
            queryChatInsert = SQLChat.onTableInsert(msg.getMsgText(), msg.getMsgDate(), Integer.toString(msg.getUser()));
            database.execSQL(queryChatInsert);
        } catch (Exception ignored) {
        }

    }

    /**
     * Rebuilds the list from the chat table in query order, closes the cursor and hands the list
     * to createView. Each row is read by column index: 1 for text, 2 for date, 3 for user; index 0
     * is not used. Any failure, such as a user column that does not parse as an integer, abandons
     * the load silently and leaves the list as it was.
     */
    private void getChatFromSQL() {
        try {
            showDialog();

            queryChatSelect = SQLChat.onTableSelect();
            rows = database.rawQuery(queryChatSelect, null);
            msgArrayList = new ArrayList<>();

            if (rows.moveToFirst()) {
                do {

                    msg = new Msg();
                    msg.setMsgText(rows.getString(1));
                    msg.setMsgDate(rows.getString(2));
                    msg.setUser(Integer.parseInt(rows.getString(3)));
                    msgArrayList.add(msg);

                } while (rows.moveToNext());
            }
            // Closed before the view is built, because the rows have already been copied into Msg
            // objects.
            rows.close();

            hideDialog();

            createView(msgArrayList);

        } catch (Exception ignored) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context outlives the activity; adapters, fonts and toasts use it.
        context = getActivity().getApplicationContext();

        session = new SessionManagement(context);
        connectionDetector = new ConnectionDetector(context);

        pDialog = new DotsProgressDialog(getActivity(), getString(R.string.please_wait));
        pDialog.setCancelable(false);

        // Opened on every onCreate and assigned to the static field, so every caller uses the
        // connection of the newest instance.
        database = getActivity().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        send = view.findViewById(R.id.send);
        send.setOnClickListener(this);
        // The send button's label is drawn with the bundled flat.ttf font.
        mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/flat.ttf");
        send.setTypeface(mTypeface);

        editTextMsg = view.findViewById(R.id.editTextMsg);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(10);

        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

        msgArrayList = new ArrayList<>();

        // Download the full history only on the first online visit; afterwards use the local copy
        if (connectionDetector.isConnectingToInternet()) {
            if (!session.getPrefFirstLogin()) {
                getAllChat();
            } else {
                getChatFromSQL();
            }
        } else {
            getChatFromSQL();
        }


        return view;
    }

    /**
     * Wraps a fresh MessageCardAdapter in the slide-in animator and installs it, replacing any
     * earlier adapter. With two or more messages it scrolls to the last one; for example, 5 items
     * scroll to position 4.
     */
    private void createView(List<Msg> msgList) {
        messageCardAdapter = new MessageCardAdapter(msgList, context);
        bottomAnimatorAdapter = new SlideInBottomAnimatorAdapter<>(messageCardAdapter, recyclerView);
        recyclerView.setAdapter(bottomAnimatorAdapter);

        if (messageCardAdapter.getItemCount() > 1)
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, messageCardAdapter.getItemCount() - 1);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send) {
            sendMsg();
        }
    }

    /**
     * Stamps the message with local time as year/month/day - hour:minute without zero padding, so
     * 9:07 is written 9:7. The month adds one because Date.getMonth counts from 0. Input that is
     * only whitespace is ignored, and offline input only shows a toast and stays in the box.
     */
    private void sendMsg() {

        Date currentDate = new Date();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = currentDate.getMonth() + 1;
        int day = currentDate.getDate();
        int hour = currentDate.getHours();
        int minute = currentDate.getMinutes();

        if (!editTextMsg.getText().toString().trim().isEmpty()) {

            if (connectionDetector.isConnectingToInternet()) {
                msg = new Msg(editTextMsg.getText().toString().trim(), year + "/" + month + "/" + day + " - " + hour + ":" + minute, 1);
                // The message is stored and shown before the server replies, and a failed post
                // only shows a toast and leaves the local copy in place. User number 1 is the same
                // value getAllChat gives to rows whose ChatTo is null.
                setChatToSQL(msg);
                session.setPrefChat("0");
                messageCardAdapter.addMsg(msg);

                if (messageCardAdapter.getItemCount() > 1)
                    recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, messageCardAdapter.getItemCount() - 1);

                // The text is captured before the field is cleared, so getParams, which runs later
                // on the request queue, still posts it.
                final String msg_chat = editTextMsg.getText().toString().trim();
                editTextMsg.setText("");
                // Blocks a second send until one of the listeners below enables the button again.
                send.setEnabled(false);


                StringRequest stringRequest = new StringRequest(Request.Method.POST, RequestURL.CHAT,
                        s -> {
                            send.setEnabled(true);

                        },
                        volleyError -> {

                            send.setEnabled(true);

                            // Connection-type failures show the no-network message; every other
                            // failure, in either remaining branch, shows the generic error.
                            if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError || volleyError instanceof NetworkError) {
                                Toast.makeText(context, R.string.no_net, Toast.LENGTH_SHORT).show();
                            } else if (volleyError instanceof ParseError || volleyError instanceof ServerError || volleyError instanceof AuthFailureError) {
                                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                            }

                        }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("Chat_From", session.getGUID());
                        params.put("Chat_Text", msg_chat);
                        return params;
                    }
                };

                AppController.getInstance().addToRequestQueue(stringRequest, "chat");

            } else {
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the whole history with the session GUID and Req_ID. On a true status it clears the
     * chat table, re-inserts every entry, and sets the first-login preference so that onCreateView
     * reads the database next time. The screen is always rebuilt from the database through
     * getChatFromSQL, including after a false status, bad JSON or a network error.
     */
    private void getAllChat() {
        showDialog();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, RequestURL.GET_REQ,
                s -> {
                    try {
                        hideDialog();
                        JSONObject jObj = new JSONObject(s);

                        if (jObj.getBoolean("status")) {

                            queryChatDelete = SQLChat.onTableDelete();
                            database.execSQL(queryChatDelete);

                            String data = jObj.getString("data");
                            JSONArray dataArray = new JSONArray(data);
                            msgArrayList = new ArrayList<>();

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject jsonObject = dataArray.getJSONObject(i);
                                msg = new Msg();
                                msg.setMsgText(jsonObject.getString("ChatText"));
                                msg.setMsgDate(jsonObject.getString("ChatSend"));

                                // The direction comes from which id is null: no ChatFrom gives
                                // user 0 and no ChatTo gives user 1. When both are null, the later
                                // check wins and the user is 1.
                                if (jsonObject.isNull("ChatFrom"))
                                    msg.setUser(0);

                                if (jsonObject.isNull("ChatTo"))
                                    msg.setUser(1);

                                ChatFragment.setChatToSQL(msg);

                                msgArrayList.add(msg);
                            }

                            session.setPrefFirstLogin(true);

                        } else {
                            getChatFromSQL();
                        }

                        // The view is built from the rows just written to the database, not from
                        // the in-memory msgArrayList.
                        getChatFromSQL();
                    } catch (Exception e) {
                        getChatFromSQL();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideDialog();
                        getChatFromSQL();
                        if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError || volleyError instanceof NetworkError) {
                            Toast.makeText(context, R.string.no_net, Toast.LENGTH_SHORT).show();
                        } else if (volleyError instanceof ParseError || volleyError instanceof ServerError || volleyError instanceof AuthFailureError) {
                            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("GUID", session.getGUID());
                params.put("Req_ID", id);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest, "getAllChat");

    }

    /**
     * Both helpers check isShowing first, so calling either one twice has no extra effect.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        STATUS = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        STATUS = true;
    }
}
