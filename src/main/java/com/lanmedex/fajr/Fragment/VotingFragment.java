/*
 * Shows a list of voting questions in a pull-to-refresh list, loaded from the server when online
 * and from a local SQLite cache otherwise. On creation and on every refresh, two POST requests go
 * to the same endpoint and differ only in their Req_ID value: one returns questions, one returns
 * answers. A successful question reply empties the question table, rebuilds the list and refills
 * the table on a background thread; the answer reply does the same for the answer table without
 * touching the list. When the question request fails or its reply says the status is false, the
 * cached table is read instead. The shared database field is reopened on demand by openSQL and
 * closed after each reply.
 */
package com.lanmedex.fajr.Fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lanmedex.fajr.Activity.AnswerActivity;
import com.lanmedex.fajr.R;
import com.lanmedex.fajr.UI.Animation.ScaleInAnimatorAdapter;
import com.lanmedex.fajr.UI.ProgressDialogLayout.DotsProgressDialog;
import com.lanmedex.fajr.adapter.AppController;
import com.lanmedex.fajr.adapter.CardAdapter.CardQuestionAdapter;
import com.lanmedex.fajr.adapter.CardAdapter.CardViewTouchListener;
import com.lanmedex.fajr.adapter.CardAdapter.ClickListener;
import com.lanmedex.fajr.adapter.CardAdapter.DividerItemDecoration;
import com.lanmedex.fajr.adapter.ConnectionDetector;
import com.lanmedex.fajr.adapter.Cookies.SessionManagement;
import com.lanmedex.fajr.adapter.RequestURL;
import com.lanmedex.fajr.adapter.SQLQuery.SQLAnswer;
import com.lanmedex.fajr.adapter.SQLQuery.SQLQuestion;
import com.lanmedex.fajr.model.An;
import com.lanmedex.fajr.model.Qu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one shared SQLite connection plus the views and adapters that createView rebuilds on every
 * load.
 */
public class VotingFragment extends Fragment {
    /**
     * Anchor view for every snackbar shown by the two error listeners.
     */
    View votingFragmentView;
    View rootView;
    Context context;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    ImageView imgBG;

    Snackbar snackbar;

    ConnectionDetector connectionDetector;
    SessionManagement session;

    DotsProgressDialog pDialog;

    SwipeRefreshLayout swipe_refresh_layout;

    CardQuestionAdapter cardQuestionAdapter;
    ScaleInAnimatorAdapter animatorAdapter;
    CardViewTouchListener touchListener;

    /**
     * The list currently on screen; the click handler indexes into it by adapter position, so it
     * must be the same list last passed to createView.
     */
    ArrayList<Qu> quArrayList;
    Qu qu;

    /**
     * Opened in onCreate, closed by closeSQL after each reply, and reopened by openSQL when a
     * later step needs it.
     */
    SQLiteDatabase database;
    static final String DB_NAME = "std_mng.db";
    Cursor rows;
    /**
     * Req_ID value sent by getQuestions; idA below is the value getAnswers sends to the same URL.
     */
    static final String idQ = "9";
    String queryQuestionSelect;
    String queryQuestionDelete;
    String queryQuestionInsert;

    ArrayList<An> anArrayList;
    static final String idA = "10";
    String queryAnswerInsert;
    String queryAnswerDelete;
    An an;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Session, connection check, dialog and database are all set up here, before onCreateView
        // runs its first load, which needs every one of them.
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        session = new SessionManagement(context);
        connectionDetector = new ConnectionDetector(context);
        pDialog = new DotsProgressDialog(getActivity(), getString(R.string.please_wait));
        // Back presses cannot dismiss the dialog, so only hideDialog closes it.
        pDialog.setCancelable(false);
        database = getActivity().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_voting, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(10);

        imgBG = rootView.findViewById(R.id.imgBG);
        votingFragmentView = rootView.findViewById(R.id.VotingFragment);

        recyclerView = rootView.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayout.VERTICAL));

        swipe_refresh_layout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light, android.R.color.holo_blue_bright);

        try {
            // A pull-to-refresh repeats the same online or offline choice as the first load below.
            swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (connectionDetector.isConnectingToInternet()) {
                        // Both requests start together and finish in either order; each reply
                        // hides the dialog and stops the spinner on its own.
                        getQuestions();
                        getAnswers();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                        // Offline, only cached questions are shown; cached answers are left as
                        // they are.
                        getQuestionsFromSQL();
                    }
                }
            });
        } catch (Exception e) {

        }

        // First load on view creation, using the same branch as a refresh.
        if (connectionDetector.isConnectingToInternet()) {
            getQuestions();
            getAnswers();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            getQuestionsFromSQL();
        }

        return rootView;
    }

    private void createView(List<Qu> questions) {
        // A new adapter is made on every load rather than the old one being updated, so each load
        // replays the scale-in animation.
        cardQuestionAdapter = new CardQuestionAdapter(getActivity(), questions);
        animatorAdapter = new ScaleInAnimatorAdapter<>(cardQuestionAdapter, recyclerView);
        recyclerView.setAdapter(animatorAdapter);

        // Each refresh builds the list again: the last listener goes, so that a tap opens one screen.
        recyclerView.removeOnItemTouchListener(touchListener);
        recyclerView.addOnItemTouchListener(touchListener = new CardViewTouchListener(context, recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The position comes from the adapter built over the same list, since both callers
                // pass quArrayList to createView.
                Qu question = quArrayList.get(position);
                Intent intent = new Intent(getContext(), AnswerActivity.class);
                intent.putExtra("question", question.getTitle());
                intent.putExtra("quesID", question.getID());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }

            @Override
            public void onLongClick(View view, final int position) {

            }
        }));

        // The background image is only ever hidden here; this class never makes it visible again,
        // so an empty list shows whatever state it was last left in.
        if (cardQuestionAdapter.getItemCount() != 0) {
            imgBG.setVisibility(View.INVISIBLE);
        }
    }

    private void getQuestions() {
        // On a pull-to-refresh the swipe spinner already shows progress, so the dialog is hidden
        // rather than shown on top of it.
        if (swipe_refresh_layout.isRefreshing()) {
            hideDialog();
        } else {
            showDialog();
        }
        StringRequest postRequest = new StringRequest(Request.Method.POST, RequestURL.GET_REQ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideDialog();
                        swipe_refresh_layout.setRefreshing(false);
                        try {
                            // The reply must be a JSON object with a boolean "status"; any parse
                            // error or missing key lands in the catch, which falls back to the
                            // cache.
                            JSONObject obj = new JSONObject(response);
                            boolean status = obj.getBoolean("status");
                            if (status) {
                                // Old rows are deleted before the new ones are written, so the
                                // table holds only the latest reply and not duplicates.
                                queryQuestionDelete = SQLQuestion.onTableDelete();
                                openSQL();
                                database.execSQL(queryQuestionDelete);

                                // "data" is read as text and parsed again into an array, whose
                                // elements must each carry Content, Date and ID.
                                String data = obj.getString("data");
                                JSONArray jsonArray = new JSONArray(data);
                                quArrayList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    qu = new Qu();
                                    qu.setTitle(object.getString("Content"));
                                    qu.setDate(object.getString("Date"));
                                    qu.setID(object.getString("ID"));
                                    quArrayList.add(qu);
                                }
                                // The list is shown first; the rows are written afterwards on a
                                // separate thread, so the screen does not wait for the inserts.
                                createView(quArrayList);
                                setQuestionsToSQL(jsonArray);
                            } else {
                                // A reply with status false shows the cached questions instead.
                                getQuestionsFromSQL();
                            }
                        } catch (Exception e) {
                            getQuestionsFromSQL();
                        }
                        // getQuestionsFromSQL has already closed the connection on the fallback
                        // paths; closeSQL checks isOpen, so a second call does nothing.
                        closeSQL();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Cached questions are shown first, which also stops the refresh spinner, and then
                // the cause is reported.
                getQuestionsFromSQL();
                hideDialog();
                // Timeouts and connection or network errors read as no_net; every other error type
                // shows the generic error text.
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    snackbar = Snackbar.make(votingFragmentView, R.string.no_net, Snackbar.LENGTH_SHORT);
                } else if (error instanceof ParseError || error instanceof ServerError || error instanceof AuthFailureError) {
                    snackbar = Snackbar.make(votingFragmentView, R.string.error, Snackbar.LENGTH_SHORT);
                } else {
                    snackbar = Snackbar.make(votingFragmentView, R.string.error, Snackbar.LENGTH_SHORT);
                }
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("GUID", session.getGUID());
                params.put("Req_ID", idQ);
                return params;
            }
        };
        // Tagged "vote" in the shared queue, separate from the "answers" tag used by getAnswers.
        AppController.getInstance().addToRequestQueue(postRequest, "vote");
    }

    private void getAnswers() {
        // Same dialog rule as getQuestions; when both start from a non-refresh load, showDialog's
        // guard makes the second show do nothing.
        if (swipe_refresh_layout.isRefreshing()) {
            hideDialog();
        } else {
            showDialog();
        }
        StringRequest postRequest = new StringRequest(Request.Method.POST, RequestURL.GET_REQ,
                response -> {
                    hideDialog();
                    swipe_refresh_layout.setRefreshing(false);
                    try {
                        JSONObject obj = new JSONObject(response);
                        boolean status = obj.getBoolean("status");
                        // With status false, or when parsing throws, nothing is written and no
                        // fallback runs; answers are only read back from the table by other code.
                        if (status) {
                            queryAnswerDelete = SQLAnswer.onTableDelete();
                            openSQL();
                            database.execSQL(queryAnswerDelete);

                            String data = obj.getString("data");
                            JSONArray jsonArray = new JSONArray(data);
                            // The parsed answers are kept in anArrayList, but this class only uses
                            // the JSON array to fill the table.
                            anArrayList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                an = new An();
                                an.setContent(object.getString("Content"));
                                an.setQuestions_ID(object.getString("Questions_ID"));
                                an.setID(object.getString("ID"));
                                // Every answer starts unchecked.
                                an.setChecked(false);
                                anArrayList.add(an);
                            }
                            setAnswersToSQL(jsonArray);
                        }
                    } catch (Exception e) {

                    }
                    closeSQL();
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike getQuestions there is no cache fallback here, and the refresh spinner is
                // left for the questions request to stop.
                hideDialog();
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    snackbar = Snackbar.make(votingFragmentView, R.string.no_net, Snackbar.LENGTH_SHORT);
                } else if (error instanceof ParseError || error instanceof ServerError || error instanceof AuthFailureError) {
                    snackbar = Snackbar.make(votingFragmentView, R.string.error, Snackbar.LENGTH_SHORT);
                } else {
                    snackbar = Snackbar.make(votingFragmentView, R.string.error, Snackbar.LENGTH_SHORT);
                }
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Same fields as the questions request, differing only in Req_ID.
                Map<String, String> params = new HashMap<>();
                params.put("GUID", session.getGUID());
                params.put("Req_ID", idA);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest, "answers");
    }

    /**
     * Rebuilds the list from the question table, so it shows whatever the last successful question
     * reply wrote.
     */
    private void getQuestionsFromSQL() {
        try {
            queryQuestionSelect = SQLQuestion.onTableSelect();
            openSQL();
            // A null selection-args array is fine because the query string from onTableSelect
            // takes no parameters.
            rows = database.rawQuery(queryQuestionSelect, null);
            quArrayList = new ArrayList<>();
            // An empty table makes moveToFirst false, giving an empty list and an empty adapter.
            if (rows.moveToFirst()) {
                do {
                    qu = new Qu();
                    // Columns are read by position: 1 is the ID, 2 the title and 3 the date, so
                    // the select must return them in that order; column 0 is not read.
                    qu.setTitle(rows.getString(2));
                    qu.setDate(rows.getString(3));
                    qu.setID(rows.getString(1));
                    quArrayList.add(qu);
                } while (rows.moveToNext());
            }
            rows.close();
            // Cursor and connection are closed before the view is built, because the list is
            // already in memory.
            swipe_refresh_layout.setRefreshing(false);
            closeSQL();
            createView(quArrayList);
        } catch (Exception e) {
            // On failure only the spinner stops; the list on screen stays as it was.
            swipe_refresh_layout.setRefreshing(false);

        }
    }

    /**
     * Writes the question rows on a new thread so the inserts do not block the response callback.
     */
    private void setQuestionsToSQL(JSONArray jsonArray) {
        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Its own connection: the response handler and the other thread close the shared one.
                    SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
                    // Each row has its own try, so one bad element skips only that insert and the
                    // loop continues.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Arguments go in the order ID, Content, Date, which is how
                            // SQLQuestion.onTableInsert takes them.
                            queryQuestionInsert = SQLQuestion.onTableInsert(object.getString("ID"), object.getString("Content"),
                                    object.getString("Date"));
                            database.execSQL(queryQuestionInsert);
                        } catch (Exception e) {

                        }
                    }
                    database.close();
                }
            };
            new Thread(runnable).start();
        } catch (Exception e) {

        }
    }

    /**
     * Same pattern as setQuestionsToSQL, for the answer table.
     */
    private void setAnswersToSQL(JSONArray jsonArray) {
        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Its own connection: the response handler and the other thread close the shared one.
                    SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Arguments go in the order Content, Questions_ID, ID, then the fixed
                            // "0" used for every row.
                            queryAnswerInsert = SQLAnswer.onTableInsert(object.getString("Content"), object.getString("Questions_ID"),
                                    object.getString("ID"), "0");
                            database.execSQL(queryAnswerInsert);
                        } catch (Exception e) {

                        }
                    }
                    database.close();
                }
            };
            new Thread(runnable).start();
        } catch (Exception e) {

        }
    }

    /**
     * Reopens the shared connection only when a previous reply has closed it; an open one is
     * reused.
     */
    private void openSQL() {
        if (!database.isOpen()) {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
    }

    /**
     * Checks isOpen first, so calling it twice in a row is harmless.
     */
    private void closeSQL() {
        if (database.isOpen()) {
            database.close();
        }
    }

    private void showDialog() {
        // The guard keeps back-to-back calls from getQuestions and getAnswers from showing the
        // dialog twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // Whichever reply arrives first dismisses the dialog, even while the other request is
        // still pending.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
