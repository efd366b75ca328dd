/*
 * Shows a list of quiz messages, fetched from the server when the connection check passes and read
 * from a local SQLite table otherwise or when the request fails. onCreate opens the database and
 * builds the progress dialog, and onCreateView sets up the list; the first load and every
 * swipe-to-refresh make the same online or offline choice. A successful response empties the cache
 * table, builds the items, posts a seen notice for each row, shows the list, and then refills the
 * table on a background task. The shared database field is reopened by openSQL and closed by
 * closeSQL around each use, so any step can start with it closed.
 */
package com.lanmedex.fajr.Tabs;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
import com.lanmedex.fajr.UI.Animation.ScaleInAnimatorAdapter;
import com.lanmedex.fajr.UI.ProgressDialogLayout.DotsProgressDialog;
import com.lanmedex.fajr.adapter.AppController;
import com.lanmedex.fajr.adapter.CardAdapter.CardAdapter;
import com.lanmedex.fajr.adapter.CardAdapter.DividerItemDecoration;
import com.lanmedex.fajr.adapter.ConnectionDetector;
import com.lanmedex.fajr.adapter.Cookies.SessionManagement;
import com.lanmedex.fajr.adapter.RequestURL;
import com.lanmedex.fajr.adapter.SQLQuery.SQLQuiz;
import com.lanmedex.fajr.model.ALBTEMV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Items are always shown through createView, whichever source they come from.
 */
public class QuizFragment extends Fragment {
    View quizFragmentView;
    Activity activity;
    Context context;
    ConnectionDetector connectionDetector;
    DotsProgressDialog pDialog;
    SessionManagement sessionManagement;
    /**
     * These hold the last SQL text built by SQLQuiz, one string for each kind of statement.
     */
    String queryQuizSelect, queryQuizInsert, queryQuizDelete;
    ALBTEMV albtemv;
    ArrayList<ALBTEMV> albtemvArrayList;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    CardAdapter cardAdapter;
    ScaleInAnimatorAdapter animatorAdapter;
    Snackbar snackbar;
    ImageView imgBG;

    /**
     * This connection is shared by the load and fallback paths, and each path closes it when it
     * finishes.
     */
    SQLiteDatabase database;
    Cursor rows;
    static final String DB_NAME = "std_mng.db";

    SwipeRefreshLayout swipe_refresh_layout;

    /**
     * This value is sent as IntentID in every seen post.
     */
    final static String sId = "3";
    /**
     * This value is sent as Req_ID when the quizzes are fetched.
     */
    final static String id = "4";

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The application context is later used to reopen the database in openSQL and in the
        // background insert task.
        context = activity.getApplicationContext();
        connectionDetector = new ConnectionDetector(context);
        sessionManagement = new SessionManagement(context);
        pDialog = new DotsProgressDialog(getActivity(),
                getString(R.string.please_wait));
        // The dialog cannot be cancelled by the user, so it stays up until hideDialog runs.
        pDialog.setCancelable(false);
        // This opens the database before the first load, and the first closeSQL call closes it
        // again.
        database = getActivity().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_quiz, container, false);
        activity = getActivity();
        imgBG = view.findViewById(R.id.imgBG);
        quizFragmentView = view.findViewById(R.id.QuizFragment);
        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

        swipe_refresh_layout = view.findViewById(R.id.swipe_refresh_layout);
        // Set the color scheme of the SwipeRefreshLayout by providing 3 color resource ids
        swipe_refresh_layout.setColorSchemeResources(
                android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_blue_bright);
        // The try only covers registering the listener; exceptions thrown later inside the lambda
        // are not caught here.
        try {
            // Set the OnRefreshListener on the SwipeRefreshLayout
            swipe_refresh_layout.setOnRefreshListener(() -> {
                if (connectionDetector.isConnectingToInternet()) {
                    getDataFromInternet();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                    getDataFromSQL();
                }
            });
        } catch (Exception e) {
        }
        // The load runs every time the view is created, not only on the first creation.
        if (connectionDetector.isConnectingToInternet()) {
            getDataFromInternet();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            getDataFromSQL();
        }
        return view;
    }

    /**
     * The thread only enqueues the request, and its responses and errors are ignored. Each call
     * posts UID, IntentID = sId and RID = rowID, one request for each quiz row.
     */
    private void sendSeen(final String rowID) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                StringRequest strReq = new StringRequest(Request.Method.POST,
                        RequestURL.SEEN, response -> {
                }, error -> {
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("UID", sessionManagement.getGUID());
                        params.put("IntentID", sId);
                        params.put("RID", rowID);
                        return params;
                    }
                };
                AppController.getInstance().addToRequestQueue(strReq);
            }
        }.start();
    }

    /**
     * Fetches quizzes from the server (posts GUID and Req_ID) and caches them locally.
     */
    private void getDataFromInternet() {
        // A load started by the swipe gesture already has the refresh spinner showing, so the
        // blocking dialog is hidden instead of being stacked on top of it.
        if (swipe_refresh_layout.isRefreshing()) {
            hideDialog();
        } else {
            showDialog();
        }
        StringRequest strReq = new StringRequest(Request.Method.POST,
                RequestURL.GET_REQ, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                // The spinner is stopped on both the success path and the parse-failure path,
                // before parsing starts.
                swipe_refresh_layout.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        // The cache is emptied only when status is true. A false status leaves the
                        // old rows for getDataFromSQL.
                        queryQuizDelete = SQLQuiz.onTableDelete();
                        openSQL();
                        database.execSQL(queryQuizDelete);
                        // getString returns the text of the "data" value, which is then parsed as
                        // a JSON array.
                        String parsStr = jsonObject.getString("data");
                        JSONArray parsJsonArr = new JSONArray(parsStr);
                        albtemvArrayList = new ArrayList<>();
                        for (int i = 0; i < parsJsonArr.length(); i++) {
                            JSONObject quiz = parsJsonArr.getJSONObject(i);
                            albtemv = new ALBTEMV();
                            albtemv.setTitle(quiz.getString("MSG"));
                            albtemv.setDate(quiz.getString("Date"));
                            // A seen notice goes out for every row, before the list is displayed.
                            sendSeen(quiz.getString("ID"));
                            albtemvArrayList.add(albtemv);
                        }
                        // The list is shown first, and the rows are written to the cache off the
                        // main thread afterwards.
                        createView(albtemvArrayList);
                        setDataToSQL(parsJsonArr);
                    } else {
                        getDataFromSQL();
                    }
                } catch (JSONException e) {
                    getDataFromSQL();
                }
                // getDataFromSQL has already closed the connection on the fallback paths. closeSQL
                // checks isOpen, so a second close does nothing.
                closeSQL();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any Volley error the cached rows are shown first, and then the error message.
                getDataFromSQL();
                hideDialog();
                // Timeout and connection errors show no_net. Every other error type shows the same
                // generic error text.
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    snackbar = Snackbar.make(quizFragmentView, R.string.no_net, Snackbar.LENGTH_SHORT);
                } else if (error instanceof ParseError || error instanceof ServerError || error instanceof AuthFailureError) {
                    snackbar = Snackbar.make(quizFragmentView, R.string.error, Snackbar.LENGTH_SHORT);
                } else {
                    snackbar = Snackbar.make(quizFragmentView, R.string.error, Snackbar.LENGTH_SHORT);
                }
                snackbar.show();
            }
        }) {
            /**
             * POST parameters of the request
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("GUID", sessionManagement.getGUID());
                params.put("Req_ID", id);
                return params;
            }
        };
        // The request has a 25000 ms timeout and one retry. With a multiplier of 1, the timeout
        // grows by itself, so the retry waits 25000 + 25000 = 50000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "quiz");
    }

    /**
     * The animator wraps cardAdapter, so the second setAdapter call is the one that stays on the
     * list. The background image is hidden only when there are items, and nothing here makes it
     * visible again.
     */
    private void createView(List<ALBTEMV> mData) {
        cardAdapter = new CardAdapter(getActivity(), mData);
        recyclerView.setAdapter(cardAdapter);
        animatorAdapter = new ScaleInAnimatorAdapter<>(cardAdapter, recyclerView);
        recyclerView.setAdapter(animatorAdapter);
        if (cardAdapter.getItemCount() != 0) imgBG.setVisibility(View.INVISIBLE);
    }

    /**
     * Each row is inserted on its own, so a bad row is skipped and the loop continues with the
     * next one.
     */
    private void setDataToSQL(final JSONArray jsonArray) {
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Its own connection: the main thread closes the fragment's one meanwhile.
                    SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Only MSG and Date are stored, so rows read from the cache have no ID
                            // to send as seen.
                            queryQuizInsert = SQLQuiz.onTableInsert(object.getString("MSG"), object.getString("Date"));
                            database.execSQL(queryQuizInsert);
                        } catch (Exception e) {
                        }
                    }
                    database.close();
                    return null;
                }
            }.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the cache table into items, using column 1 as the title and column 2 as the date, and
     * then displays them.
     */
    private void getDataFromSQL() {
        try {
            queryQuizSelect = SQLQuiz.onTableSelect();
            openSQL();
            rows = database.rawQuery(queryQuizSelect, null);
            albtemvArrayList = new ArrayList<>();
            // An empty table gives an empty list. createView then shows zero items and leaves the
            // background image as it was.
            if (rows.moveToFirst()) {
                do {
                    albtemv = new ALBTEMV();
                    albtemv.setTitle(rows.getString(1));
                    albtemv.setDate(rows.getString(2));
                    albtemvArrayList.add(albtemv);
                } while (rows.moveToNext());
            }
            rows.close();
            // The spinner is stopped here because this path can be reached from a refresh gesture
            // while offline.
            swipe_refresh_layout.setRefreshing(false);
            closeSQL();
            createView(albtemvArrayList);
        } catch (Exception e) {
            swipe_refresh_layout.setRefreshing(false);
        }
    }

    /**
     * Because of the isOpen check, openSQL can be called on an open connection without opening it
     * twice.
     */
    private void openSQL() {
        if (!database.isOpen())
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    private void closeSQL() {
        if (database.isOpen())
            database.close();
    }

    /**
     * The isShowing checks let showDialog and hideDialog be called more than once, from any load
     * path, without stacking or repeating a dismiss.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
