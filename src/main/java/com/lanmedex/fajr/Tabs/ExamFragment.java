/*
 * Shows the signed-in user's exam list as tappable cards. The list comes from the server when a
 * connection is detected, and from a local SQLite cache otherwise. On create and on each
 * pull-to-refresh, getDataFromInternet posts the exam request and getMarks posts the marks
 * request. A successful exam reply empties the exam table, builds the cards, reports each row as
 * seen and hands the raw array to a background task that refills the table. Failures fall back to
 * getDataFromSQL, which reads the cache into the same list field. The fragment's database handle
 * is shared: openSQL and closeSQL reopen and close it around each use, while background writers
 * open their own.
 */
package com.lanmedex.fajr.Tabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.lanmedex.fajr.Activity.ExamActivity;
import com.lanmedex.fajr.R;
import com.lanmedex.fajr.UI.Animation.ScaleInAnimatorAdapter;
import com.lanmedex.fajr.adapter.AppController;
import com.lanmedex.fajr.adapter.CardAdapter.CardAdapter;
import com.lanmedex.fajr.adapter.CardAdapter.CardViewTouchListener;
import com.lanmedex.fajr.adapter.CardAdapter.ClickListener;
import com.lanmedex.fajr.adapter.ConnectionDetector;
import com.lanmedex.fajr.adapter.Cookies.SessionManagement;
import com.lanmedex.fajr.adapter.RequestURL;
import com.lanmedex.fajr.adapter.SQLQuery.SQLExam;
import com.lanmedex.fajr.adapter.SQLQuery.SQLMark;
import com.lanmedex.fajr.model.ALBTEMV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamFragment extends Fragment {
    //Views
    SwipeRefreshLayout swipe_refresh_layout;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    ImageView imgBG;
    View examLayout;
    //Variables
    CardAdapter cardAdapter;
    /**
     * Scratch model object for the parse loops; each iteration assigns a fresh ALBTEMV before
     * adding it to the list.
     */
    ALBTEMV albtemv;
    /**
     * Backing list of the cards on screen. The click handler indexes it by adapter position, so it
     * must be the same list last passed to createView.
     */
    ArrayList<ALBTEMV> albtemvArrayList;
    /**
     * Cursor from the latest cache read; it is closed before the list is drawn.
     */
    Cursor rows;
    //Snackbar
    Snackbar snackbar;

    Context context;
    Activity activity;

    /**
     * Built around cardAdapter and set on the RecyclerView in its place, so this is the adapter
     * the list is actually bound to.
     */
    ScaleInAnimatorAdapter animatorAdapter;
    /**
     * Null until the first createView; afterwards it holds the listener currently registered on
     * the list.
     */
    CardViewTouchListener touchListener;
    //SQL
    SQLiteDatabase database;
    /**
     * Every open call here uses this one file name, so the foreground handle and the background
     * writers reach the same database.
     */
    static final String DB_NAME = "std_mng.db";
    /**
     * Built by the SQLExam and SQLMark helpers just before each use and kept in these fields.
     */
    String queryExamSelect, queryExamInsert, queryExamDelete,
            queryMarkInsert, queryMarkDelete;
    //Connection Detector
    ConnectionDetector connectionDetector;
    // User Session Manager Class
    SessionManagement sessionManagement;

    // Request ID for exams
    static final String id = "2";
    // Intent ID sent with the seen notice
    static final String sId = "4";
    // Request ID for marks
    static final String rid = "11";
    public ExamFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        // The application context is kept because the background tasks later open their own
        // connections through it.
        context = activity.getApplicationContext();

        connectionDetector = new ConnectionDetector(context);
        sessionManagement = new SessionManagement(context);
        // Opens the shared handle once; later reads and writes go through openSQL, which reopens
        // it whenever a previous closeSQL has shut it.
        database = getActivity().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up and the list is configured before any load starts, because both load
        // paths end in createView and setRefreshing on these views.
        View v = inflater.inflate(R.layout.fragment_exam, container, false);
        activity = getActivity();

        imgBG = v.findViewById(R.id.imgBG);
        examLayout = v.findViewById(R.id.ExamFragment);

        recyclerView = v.findViewById(R.id.rv);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        swipe_refresh_layout = v.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_blue_bright);
        try {
            // When user refresh the fragment
            swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Check if connecting to Internet
                    if (connectionDetector.isConnectingToInternet()) {
                        // An online refresh sends both requests; the marks reply only refills the
                        // marks table and never changes this list.
                        getDataFromInternet();
                        getMarks();
                    } else {
                        // An offline refresh redraws from the cache; getDataFromSQL also stops the
                        // refresh spinner.
                        getDataFromSQL();
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            // cant get the swipe layout
        }
        // Check if connecting to Internet
        if (connectionDetector.isConnectingToInternet()) {
            // Start recieving data from server
            getDataFromInternet();
            // Send request to get marks
            getMarks();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            // We cant connect to Internet then get the data from SQL
            getDataFromSQL();
        }
        return v;
    }

    // Tell the server that the row was seen
    private void sendSeen(final String rowID) {
        // The thread only builds the request and puts it in the queue; the reply and any error are
        // ignored, so a failed notice is not retried.
        new Thread() {
            @Override
            public void run() {
                super.run();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, RequestURL.SEEN, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        // Sends the user, this tab's seen-notice ID and the exam row ID taken from
                        // the server reply.
                        params.put("UID", sessionManagement.getGUID());
                        params.put("IntentID", sId);
                        params.put("RID", rowID);
                        return params;
                    }
                };
                // Queued without a tag, unlike the exam and marks requests.
                AppController.getInstance().addToRequestQueue(stringRequest);
            }
        }.start();
    }

    //SET QUERY TO GET DATA FROM SERVER
    private void getDataFromInternet() {
        //Create request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RequestURL.GET_REQ, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The spinner stops as soon as any reply arrives, before parsing, so a
                    // malformed reply cannot leave it running.
                    swipe_refresh_layout.setRefreshing(false);

                    // A body that is not a JSON object, or that lacks status, throws JSONException
                    // and drops to the cache read in the catch.
                    JSONObject jsonObject = new JSONObject(response);

                    //Request Status
                    boolean status = jsonObject.getBoolean("status");
                    // When status is false nothing is redrawn or stored, so the list and the table
                    // keep their previous contents.
                    if (status) {
                        // The exam table is emptied synchronously, before the background insert is
                        // started, so the delete always precedes the refill.
                        queryExamDelete = SQLExam.onTableDelete();
                        openSQL();
                        database.execSQL(queryExamDelete);
                        //Getting Data from server
                        String data = jsonObject.getString("data");
                        //Declare Array
                        JSONArray jsonArray = new JSONArray(data);

                        // A fresh list for each reply, so cards from an earlier load are not
                        // carried over.
                        albtemvArrayList = new ArrayList<>();

                        // For example, [{"ID":"7","Name":"Math"}] gives one card with ID 7 and
                        // title Math, and one seen notice for row 7.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            //Create model object
                            albtemv = new ALBTEMV();

                            albtemv.setID(obj.getString("ID"));
                            // Each notice is sent as its row is parsed. If a later row lacks ID or
                            // Name, earlier rows are already reported, but nothing is drawn or
                            // stored, and the catch reads the table that was emptied above.
                            sendSeen(obj.getString("ID"));
                            albtemv.setTitle(obj.getString("Name"));

                            albtemvArrayList.add(albtemv);
                        }
                        //Set data to the view
                        createView(albtemvArrayList);
                        //Save data to SQL
                        setDataToSQL(jsonArray);
                    }
                } catch (JSONException e) {
                    // Uknown error then get data from SQL
                    getDataFromSQL();
                }
                // Runs after both the success path and the JSONException path; getDataFromSQL may
                // already have closed the handle, and the isOpen check in closeSQL turns that
                // repeat into a no-op.
                closeSQL();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Error Response
                getDataFromSQL();
                //Errors messages
                if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError || volleyError instanceof NetworkError) {
                    snackbar = Snackbar.make(examLayout, R.string.no_net, Snackbar.LENGTH_SHORT);
                } else if (volleyError instanceof ParseError || volleyError instanceof ServerError || volleyError instanceof AuthFailureError) {
                    snackbar = Snackbar.make(examLayout, R.string.error, Snackbar.LENGTH_SHORT);
                } else {
                    snackbar = Snackbar.make(examLayout, R.string.error, Snackbar.LENGTH_SHORT);
                }
                snackbar.show();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // GUID identifies the session and Req_ID carries the exam request ID; getMarks
                // posts to the same GET_REQ endpoint with rid instead.
                params.put("GUID", sessionManagement.getGUID());
                params.put("Req_ID", id);
                return params;
            }
        };
        // Tagged "exam" in the shared queue, separate from the "marks" tag.
        AppController.getInstance().addToRequestQueue(stringRequest, "exam");
    }

    //SET QUERY TO GET MARKS FROM SERVER
    private void getMarks() {
        //Create request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RequestURL.GET_REQ, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Unlike the exam reply, this one never touches the spinner or the view; it only
                // rebuilds the marks table.
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    //Request Status
                    boolean status = jsonObject.getBoolean("status");
                    // An exception before the delete leaves the marks table unchanged. One raised
                    // while parsing data after the delete leaves the table empty.
                    if (status) {
                        queryMarkDelete = SQLMark.onTableDelete();
                        // The handle is opened here but not closed in this callback, so it stays
                        // open until the next closeSQL.
                        openSQL();
                        database.execSQL(queryMarkDelete);
                        //Getting Data from server
                        String data = jsonObject.getString("data");
                        //Declare Array
                        JSONArray jsonArray = new JSONArray(data);
                        //Save data to SQL
                        setMarksToSQL(jsonArray);
                    }
                } catch (Exception e) {
                    // Cant recieve  any data from server
                }
            }
        }, new Response.ErrorListener() {
            // Errors are silent here, and the marks table keeps its previous rows.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("GUID", sessionManagement.getGUID());
                // Same endpoint and session as the exam request, but with the marks request ID
                // rid.
                params.put("Req_ID", rid);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "marks");
    }

    // Create the view
    private void createView(List<ALBTEMV> list) {
        // The plain card adapter is set and then immediately replaced by the scale-in adapter
        // built around it.
        cardAdapter = new CardAdapter(getActivity(), list);
        recyclerView.setAdapter(cardAdapter);
        animatorAdapter = new ScaleInAnimatorAdapter<>(cardAdapter, recyclerView);
        recyclerView.setAdapter(animatorAdapter);

        // Each refresh builds the list again: the last listener goes, so that a tap opens one screen.
        recyclerView.removeOnItemTouchListener(touchListener);
        recyclerView.addOnItemTouchListener(touchListener = new CardViewTouchListener(context, recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Onclick Event
                ALBTEMV albtemv = albtemvArrayList.get(position);
                // The tapped row is looked up in albtemvArrayList rather than in the list
                // argument; both callers pass that field, so positions match. Title and ID travel
                // to ExamActivity as extras.
                Intent intent = new Intent(getContext(), ExamActivity.class);
                intent.putExtra("title", albtemv.getTitle());
                intent.putExtra("ID", albtemv.getID());
                startActivity(intent);
                // Called right after startActivity, so the slide-in and slide-out animations apply
                // to this transition.
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }

            // Long presses are received but do nothing.
            @Override
            public void onLongClick(View view, int position) {
                // OnLongClick Event
            }
        }));

        // The background image is hidden only when there is at least one card; with zero cards its
        // visibility is left as it was.
        if (cardAdapter.getItemCount() != 0) {
            imgBG.setVisibility(View.INVISIBLE);
        }
    }

    //SET DATA TO SQL
    private void setDataToSQL(final JSONArray jsonArray) {
        try {
            // The insert loop runs off the main thread. The caller does not wait for it, and
            // nothing is redrawn when it ends.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Its own connection: the main thread closes the fragment's one meanwhile.
                    SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        // Each row has its own try, so a row missing ID or Name is skipped and the
                        // rest are still inserted.
                        try {
                            JSONObject obj = jsonArray.getJSONObject(i);

                            // For example, {"ID":"7","Name":"Math"} becomes an insert of 7, Math
                            // and an empty string for the third value.
                            queryExamInsert = SQLExam.onTableInsert(obj.getString("ID"), obj.getString("Name"), "");
                            database.execSQL(queryExamInsert);
                        } catch (Exception e) {
                            // Uknown error
                        }

                    }

                    // Closes only this task's connection, never the fragment's shared handle.
                    database.close();
                    return null;
                }
            }.execute();
        } catch (Exception e) {
            // Uknown error
        }
    }

    //SET MARKS TO SQL
    private void setMarksToSQL(final JSONArray jsonArray) {
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Its own connection: the main thread closes the fragment's one meanwhile.
                    SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
                    // One try wraps the whole loop, so the first row missing a field stops the
                    // inserts; rows inserted before it stay in the table.
                    try {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);

                            // Type is passed as both the first and the last argument;
                            // subject_Name, max_rate and rate fill the places between.
                            queryMarkInsert = SQLMark.onTableInsert(obj.getString("Type"), obj.getString("subject_Name"), obj.getString("max_rate"), obj.getString("rate"), obj.getString("Type"));
                            database.execSQL(queryMarkInsert);
                        }
                    } catch (Exception e) {
                        // Uknown error
                    }

                    // Reached after a full or a partial loop, so the connection is closed either
                    // way.
                    database.close();
                    return null;
                }
            }.execute();
        } catch (Exception e) {
            // Uknown error
        }
    }

    //GET DATA FROM SQL
    private void getDataFromSQL() {
        try {
            queryExamSelect = SQLExam.onTableSelect();

            openSQL();
            // Columns are read by position: column 1 is the ID and column 2 the title, and column
            // 0 is not read. The select query must keep that order.
            rows = database.rawQuery(queryExamSelect, null);
            albtemvArrayList = new ArrayList<>();
            // An empty table gives an empty list, which createView still draws, replacing any
            // cards on screen.
            if (rows.moveToFirst()) {
                do {
                    //Create model object
                    albtemv = new ALBTEMV();
                    albtemv.setID(rows.getString(1));
                    albtemv.setTitle(rows.getString(2));

                    albtemvArrayList.add(albtemv);
                } while (rows.moveToNext());
            }
            // The cursor and the handle are closed before drawing, because createView needs only
            // the list.
            rows.close();
            swipe_refresh_layout.setRefreshing(false);
            closeSQL();
            createView(albtemvArrayList);
        } catch (Exception e) {
            // A failure in the query or in drawing only stops the spinner; the screen keeps
            // whatever it showed before.
            swipe_refresh_layout.setRefreshing(false);
            // Cant recieve  any data from SQL
        }
    }

    //Open database
    private void openSQL() {
        // Reopening is needed because the handle is closed after each load and is used again on
        // the next refresh.
        if (!database.isOpen()) {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
    }

    //Close database
    private void closeSQL() {
        // The check turns a second close, such as after getDataFromSQL has already closed the
        // handle, into a no-op.
        if (database.isOpen()) {
            database.close();
        }
    }
}
