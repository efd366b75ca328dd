/*
 * Shows the user's late notices as a list of message-and-date rows. The rows come from the server
 * when a connection is detected, and from the local SQLite cache otherwise. getDataFromInternet
 * posts the request; a successful reply empties the late table, draws the parsed rows, reports
 * each row as seen and hands the array to a background task that refills the table. A false
 * status, malformed JSON or a request error falls back to getDataFromSQL. The shared handle is
 * reopened by openSQL before each use and closed after it, while the background writer opens its
 * own connection.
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
import com.lanmedex.fajr.adapter.AppController;
import com.lanmedex.fajr.adapter.CardAdapter.CardAdapter;
import com.lanmedex.fajr.adapter.CardAdapter.DividerItemDecoration;
import com.lanmedex.fajr.adapter.ConnectionDetector;
import com.lanmedex.fajr.adapter.Cookies.SessionManagement;
import com.lanmedex.fajr.adapter.RequestURL;
import com.lanmedex.fajr.adapter.SQLQuery.SQLLate;
import com.lanmedex.fajr.model.ALBTEMV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LateFragment extends Fragment {
    //Views
    SwipeRefreshLayout swipe_refresh_layout;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    ImageView imgBG;
    View lateLayout;
    //Snackbar
    Snackbar snackbar;
    //Variables
    CardAdapter cardAdapter;
    ALBTEMV albtemv;
    /**
     * Backing list of the rows on screen, rebuilt from scratch on every server or cache load.
     */
    ArrayList<ALBTEMV> albtemvArrayList;
    /**
     * Cursor from the latest cache read; it is closed before drawing.
     */
    Cursor rows;

    Context context;
    Activity activity;

    /**
     * Built around cardAdapter and set on the RecyclerView in its place.
     */
    ScaleInAnimatorAdapter animatorAdapter;
    //SQL
    SQLiteDatabase database;
    /**
     * Same file that ExamFragment opens; the queries for the late rows come from SQLLate.
     */
    static final String DB_NAME = "std_mng.db";
    String queryLateSelect, queryLateInsert, queryLateDelete;
    //Connection Detector
    ConnectionDetector connectionDetector;
    // User Session Manager Class
    SessionManagement sessionManagement;

    // Request ID for late notices
    static final String id = "3";
    // Intent ID sent with the seen notice
    static final String sId = "2";

    public LateFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The application context is kept for the background writer, which opens its own
        // connection through it.
        context = getActivity().getApplicationContext();
        connectionDetector = new ConnectionDetector(context);
        sessionManagement = new SessionManagement(context);
        // Opened once here; openSQL reopens it after each closeSQL.
        database = getActivity().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_late, container, false);
        imgBG = v.findViewById(R.id.imgBG);

        lateLayout = v.findViewById(R.id.LateFragment);

        recyclerView = v.findViewById(R.id.rv);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        // Draws dividers between rows. No touch listener is added here, so the rows are not
        // tappable.
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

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
                        // The spinner is stopped later, by the reply path or the error path, not
                        // here.
                        getDataFromInternet();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                        getDataFromSQL();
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
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            // We cant connect to Internet then get the data from SQL
            getDataFromSQL();
        }
        return v;
    }

    //SET QUERY TO GET DATA FROM SERVER
    private void getDataFromInternet() {
        //Create request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RequestURL.GET_REQ, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Stopped before parsing, so any reply ends the refresh.
                    swipe_refresh_layout.setRefreshing(false);
                    JSONObject jsonObject = new JSONObject(response);

                    //Request Status
                    boolean status = jsonObject.getBoolean("status");
                    // Unlike the exam tab, a false status here redraws from the cache.
                    if (status) {
                        // The table is emptied synchronously, before the background refill is
                        // started.
                        queryLateDelete = SQLLate.onTableDelete();
                        openSQL();
                        database.execSQL(queryLateDelete);

                        //Getting Data from server
                        String data = jsonObject.getString("data");
                        //Declare Array
                        JSONArray jsonArray = new JSONArray(data);

                        albtemvArrayList = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            //Create model object
                            albtemv = new ALBTEMV();

                            // MSG becomes the title and Date the date; the ID is used only for the
                            // seen notice and is never stored. For example,
                            // {"ID":"5","MSG":"m","Date":"d"} gives a row titled m, dated d, and a
                            // seen notice for row 5.
                            albtemv.setTitle(obj.getString("MSG"));
                            albtemv.setDate(obj.getString("Date"));

                            // Sent before the row is added. If a later row throws, earlier rows
                            // are already reported but nothing is drawn, and the catch reads the
                            // table emptied above.
                            sendSeen(obj.getString("ID"));
                            albtemvArrayList.add(albtemv);
                        }
                        //Set data to the view
                        createView(albtemvArrayList);
                        // Closed right after drawing, so the closeSQL at the end of this callback
                        // finds it shut and does nothing.
                        closeSQL();
                        //Save data to SQL
                        setDataToSQL(jsonArray);
                    } else {
                        // getDataFromSQL opens and closes the handle itself.
                        getDataFromSQL();
                    }
                } catch (JSONException e) {
                    // Uknown error then get data from SQL
                    getDataFromSQL();
                }
                // Runs on every reply path; the isOpen check in closeSQL makes a repeat a no-op.
                closeSQL();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Error Response
                getDataFromSQL();
                //Errors messages
                if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError || volleyError instanceof NetworkError) {
                    snackbar = Snackbar.make(lateLayout, R.string.no_net, Snackbar.LENGTH_SHORT);
                } else if (volleyError instanceof ParseError || volleyError instanceof ServerError || volleyError instanceof AuthFailureError) {
                    snackbar = Snackbar.make(lateLayout, R.string.error, Snackbar.LENGTH_SHORT);
                } else {
                    snackbar = Snackbar.make(lateLayout, R.string.error, Snackbar.LENGTH_SHORT);
                }
                snackbar.show();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // GUID identifies the session and Req_ID carries this tab's late-notice request ID
                // on GET_REQ.
                params.put("GUID", sessionManagement.getGUID());
                params.put("Req_ID", id);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "late");
    }

    // Tell the server that the row was seen
    private void sendSeen(final String rowID) {
        // The thread only enqueues the request; the reply and any error are ignored, so a failed
        // notice is not retried.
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
                        params.put("UID", sessionManagement.getGUID());
                        // sId is this tab's own value, distinct from the one ExamFragment sends.
                        params.put("IntentID", sId);
                        params.put("RID", rowID);
                        return params;
                    }
                };
                AppController.getInstance().addToRequestQueue(stringRequest);
            }
        }.start();
    }

    // Create the view
    private void createView(List<ALBTEMV> list) {
        // The plain adapter is set and then immediately replaced by the scale-in adapter built
        // around it.
        cardAdapter = new CardAdapter(getActivity(), list);
        recyclerView.setAdapter(cardAdapter);
        animatorAdapter = new ScaleInAnimatorAdapter<>(cardAdapter, recyclerView);
        recyclerView.setAdapter(animatorAdapter);
        // The background image is hidden only when there is at least one row; an empty list leaves
        // its visibility unchanged.
        if (cardAdapter.getItemCount() != 0) {
            imgBG.setVisibility(View.INVISIBLE);
        }
    }

    //SET DATA TO SQL
    private void setDataToSQL(final JSONArray jsonArray) {
        try {
            // Runs off the main thread; the caller does not wait for it, and nothing is redrawn
            // when it ends.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Its own connection: the main thread closes the fragment's one meanwhile.
                    SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each row has its own try, so a row missing MSG or Date is skipped and
                        // the rest are still inserted.
                        try {

                            JSONObject obj = jsonArray.getJSONObject(i);
                            // Stores only MSG and Date, the two values getDataFromSQL reads back.
                            queryLateInsert = SQLLate.onTableInsert(obj.getString("MSG"), obj.getString("Date"));
                            database.execSQL(queryLateInsert);
                        } catch (Exception e) {
                            // uknown error
                        }
                    }

                    // Closes only this task's connection, not the shared handle.
                    database.close();
                    return null;
                }
            }.execute();
        } catch (Exception e) {
            // Uknown Error
        }
    }

    //GET DATA FROM SQL
    private void getDataFromSQL() {
        try {
            queryLateSelect = SQLLate.onTableSelect();

            openSQL();
            // Column 1 is the message and column 2 the date, and column 0 is not read. The select
            // query must keep this order.
            rows = database.rawQuery(queryLateSelect, null);
            albtemvArrayList = new ArrayList<>();
            // An empty table gives an empty list, which still replaces the rows on screen.
            if (rows.moveToFirst()) {
                do {
                    //Create model object
                    albtemv = new ALBTEMV();
                    albtemv.setTitle(rows.getString(1));
                    albtemv.setDate(rows.getString(2));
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
            // A failure in the query or in drawing only stops the spinner; the screen keeps its
            // previous rows.
            swipe_refresh_layout.setRefreshing(false);
            // Cant recieve  any data from SQL
        }
    }

    //Open database
    private void openSQL() {
        // Reopens the handle closed after the previous load, so repeated refreshes can still
        // query.
        if (!database.isOpen()) {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
    }

    //Close database
    private void closeSQL() {
        // The check turns a second close in the same reply into a no-op.
        if (database.isOpen()) {
            database.close();
        }
    }
}
