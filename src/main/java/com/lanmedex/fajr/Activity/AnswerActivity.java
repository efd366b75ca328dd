/*
 * Shows one poll question with its answers and lets the user vote once. On start, if online, it
 * asks the voting endpoint whether this user already answered the question. It marks any returned
 * answers in the local SQLite table and rebuilds the list from that table. Offline, it shows the
 * stored answers with voting disabled. A vote sends two POST requests to the same endpoint; each
 * success reloads the answers from SQLite and disables the vote button. The database handle is
 * opened and closed around each use through openSQL and closeSQL.
 */
package com.lanmedex.fajr.Activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmedex.fajr.R;
import com.lanmedex.fajr.UI.Animation.SlideInBottomAnimatorAdapter;
import com.lanmedex.fajr.UI.ProgressDialogLayout.DotsProgressDialog;
import com.lanmedex.fajr.adapter.AppController;
import com.lanmedex.fajr.adapter.CardAdapter.AnswerAdapter;
import com.lanmedex.fajr.adapter.CardAdapter.DividerItemDecoration;
import com.lanmedex.fajr.adapter.ConnectionDetector;
import com.lanmedex.fajr.adapter.Cookies.SessionManagement;
import com.lanmedex.fajr.adapter.RequestURL;
import com.lanmedex.fajr.adapter.SQLQuery.SQLAnswer;
import com.lanmedex.fajr.model.An;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerActivity extends AppCompatActivity {

    /**
     * Set from the intent in onCreate and read by the request bodies and the SQL select. Being
     * static, it holds the id of the last question opened.
     */
    public static String quesID;
    private String queryAnswerSelect, queryAnswerUpdate;
    private An an;
    private TextView textViewQuestion;
    /**
     * The user's GUID from the session, sent with each vote request.
     */
    public static  String STU_ID;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private Cursor rows;
    private ArrayList<An> anArrayList;
    private SQLiteDatabase database;
    private Context context;
    private ConnectionDetector connectionDetector;
    private Toolbar mToolbar;
    public static SessionManagement session;
    private AnswerAdapter answerAdapter;
    private DotsProgressDialog pDialog;
    private Button btn_vote;
    /**
     * Local database file name, shared by onCreate and openSQL.
     */
    static final String DB_NAME = "std_mng.db";
    SlideInBottomAnimatorAdapter bottomAnimatorAdapter;
    private Typeface mTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setElevation(10);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mToolbar.setElevation(10);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        context = getApplicationContext();
        connectionDetector = new ConnectionDetector(context);
        session = new SessionManagement(context);
        STU_ID = session.getGUID();
        mToolbar.setTitle(getIntent().getStringExtra("question"));
        mTypeface = Typeface.createFromAsset(getAssets(), "fonts/flat.ttf");
        textViewQuestion = findViewById(R.id.textViewQuestion);
        textViewQuestion.setText(getIntent().getStringExtra("question"));
        textViewQuestion.setTypeface(mTypeface);
        quesID = getIntent().getStringExtra("quesID");
        // Opened here so the first openSQL finds it open; later reads close it, and openSQL
        // reopens it by this name.
        database = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
        btn_vote = findViewById(R.id.btn_vote);
        btn_vote.setTypeface(mTypeface);
        btn_vote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Both requests go to the voting endpoint: Req_ID 2 carries the question and Req_ID 1
            // carries the answer. They are queued back to back, their responses may arrive in
            // either order, and each one reloads the list.
            if (connectionDetector.isConnectingToInternet()){
                addAnswerQuestion(quesID);
                addAnswers();
            }else{
                Toast.makeText(AnswerActivity.this, R.string.no_net, Toast.LENGTH_SHORT).show();
            }
            }
        });
        pDialog = new DotsProgressDialog(this, getString(R.string.please_wait));
        pDialog.setCancelable(false);
        recyclerView = findViewById(R.id.rvAns);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        // Online, isAnswered decides whether voting is allowed. Offline, answers come only from
        // SQLite and the vote button is disabled.
        if (connectionDetector.isConnectingToInternet()){
            isAnswered(quesID);
        }else{
            Toast.makeText(AnswerActivity.this, R.string.no_net, Toast.LENGTH_SHORT).show();
            getAnswersFromSQL(false);
            btn_vote.setEnabled(false);
        }
    }

    /*
    * Create List
    * */
    protected void createAnswersList(List<An> list , boolean visible) {
        // The visible flag is passed straight to AnswerAdapter, and the adapter is wrapped so rows
        // slide in from the bottom.
        answerAdapter = new AnswerAdapter(context, list, visible);
        bottomAnimatorAdapter = new SlideInBottomAnimatorAdapter<>(answerAdapter, recyclerView);
        recyclerView.setAdapter(bottomAnimatorAdapter);
    }

    private void addAnswers() {
        showDialog();
        // Req_ID 1 sends the answer id held in AnswerAdapter.aID, with Question_ID sent as the
        // fixed string 0.
        StringRequest strReq = new StringRequest(Request.Method.POST, RequestURL.VOTING,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideDialog();
                        // The update query that SQLAnswer.onTableUpdate builds for that same
                        // answer id runs on the local table before the reload.
                        queryAnswerUpdate = SQLAnswer.onTableUpdate(AnswerAdapter.aID);
                        openSQL();
                        database.execSQL(queryAnswerUpdate);
                        closeSQL();
                        getAnswersFromSQL(false);

                        btn_vote.setEnabled(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              // On failure only the dialog closes, and the button stays enabled so the user can
              // vote again.
              hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("GUID", STU_ID);
                params.put("Req_ID", "1");
                params.put("Answer_ID", AnswerAdapter.aID);
                params.put("Question_ID", "0");
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, "answer");
    }

    /**
     * Sends the vote with Req_ID 2, carrying both the question id and AnswerAdapter.aID. Its
     * success handler only reloads the list from SQLite and locks voting; the local table update
     * is done by addAnswers.
     */
    private void addAnswerQuestion(final String qID) {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, RequestURL.VOTING,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideDialog();
                        getAnswersFromSQL(false);
                        btn_vote.setEnabled(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("GUID", STU_ID);
                params.put("Req_ID", "2");
                params.put("Question_ID", qID);
                params.put("Answer_ID", AnswerAdapter.aID);
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq,"question");
    }

    /**
     * Builds the list from the local answer table for quesID. Columns 1 to 4 are read as content,
     * answer id, question id and a checked flag, where only the string 1 means checked. The cursor
     * and database are closed before the list is built. Any exception, including a null in column
     * 4, is swallowed and leaves the shown list as it was.
     */
    private void getAnswersFromSQL(boolean visible) {
        try {
            queryAnswerSelect = SQLAnswer.onTableSelect(quesID);
            openSQL();
            rows = database.rawQuery(queryAnswerSelect, null);
            anArrayList = new ArrayList<>();
            if (rows.moveToFirst()) {
                do {
                    an = new An();
                    an.setContent(rows.getString(1));
                    an.setID(rows.getString(2));
                    an.setQuestions_ID(rows.getString(3));
                    if (rows.getString(4).equals("1")) {
                        an.setChecked(true);
                    } else {
                        an.setChecked(false);
                    }
                    anArrayList.add(an);
                } while (rows.moveToNext());
            }
            rows.close();
            closeSQL();
            createAnswersList(anArrayList , visible);
        } catch (Exception ex) {
        }
    }

    /**
     * Req_ID 3 with Answer_ID 0 asks the server which answers this user gave for the question.
     */
    private void isAnswered(final String qID) {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, RequestURL.VOTING,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideDialog();
                        try {
                            JSONObject resObject = new JSONObject(response);
                            // The reply must be JSON with a boolean status; its data field is
                            // itself a string holding a JSON array of objects with Answer_ID.
                            if(resObject.getBoolean("status")) {
                                String data = resObject.getString("data");
                                JSONArray answers = new JSONArray(data);
                                // A non-empty array means the user already voted. For example, one
                                // item with Answer_ID 7 marks answer 7 locally and disables
                                // voting.
                                if (answers.length()>0) {
                                    for (int i = 0; i < answers.length(); i++) {
                                        JSONObject answer = answers.getJSONObject(i);
                                        queryAnswerUpdate = SQLAnswer.onTableUpdate(answer.getString("Answer_ID"));
                                        // openSQL is called on every pass because
                                        // getAnswersFromSQL closes the database at the end of each
                                        // reload.
                                        openSQL();
                                        database.execSQL(queryAnswerUpdate);
                                        btn_vote.setEnabled(false);
                                        getAnswersFromSQL(false);
                                    }
                                }else{
                                    btn_vote.setEnabled(true);
                                    getAnswersFromSQL(true);
                                }
                            }else{
                                // A false status, a parse error or a network error all fall back
                                // to the stored answers with voting disabled.
                                btn_vote.setEnabled(false);
                                getAnswersFromSQL(false);
                            }
                        } catch (Exception e) {
                            btn_vote.setEnabled(false);
                            getAnswersFromSQL(false);
                        }
                        // Runs after every branch, so the handle is left closed.
                        closeSQL();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                btn_vote.setEnabled(false);
                getAnswersFromSQL(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("GUID", session.getGUID());
                params.put("Question_ID", qID);
                params.put("Answer_ID", "0");
                params.put("Req_ID", "3");
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq,"TAG");
    }
    /**
     * Guarded so that overlapping requests, such as the two sent by one vote, don't show or
     * dismiss the dialog twice.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
    /**
     * Reopens by name only when closed, so it can be called before every database access.
     */
    private void openSQL() {
        if (!database.isOpen()) {
            database = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
        }
    }

    private void closeSQL() {
        if (database.isOpen()) {
            database.close();
        }
    }
}
