/*
 * Shows a list of news items, fetched from the server with a Volley POST when a connection is
 * detected and read from the local SQLite table when offline or when the request or its parsing
 * fails. A good response empties the table, rebuilds the list and adapter, and then stores the
 * rows again on a background task while another thread hands the list to ProcessFiles. The
 * `database` field is opened in onCreate, closed after every load and reopened by openSQL, and
 * NENArrayList is replaced on every load and read by the tap listener. onCreate must run before
 * onCreateView, which uses the detector, dialog and database it sets up.
 */
package com.lanmedex.fajr.Fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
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
import com.lanmedex.fajr.Activity.ContentImageActivity;
import com.lanmedex.fajr.Activity.ContentTextActivity;
import com.lanmedex.fajr.R;
import com.lanmedex.fajr.UI.Animation.ScaleInAnimatorAdapter;
import com.lanmedex.fajr.UI.ProgressDialogLayout.DotsProgressDialog;
import com.lanmedex.fajr.adapter.AppController;
import com.lanmedex.fajr.adapter.CardAdapter.CardViewAdapter;
import com.lanmedex.fajr.adapter.CardAdapter.CardViewTouchListener;
import com.lanmedex.fajr.adapter.CardAdapter.ClickListener;
import com.lanmedex.fajr.adapter.CardAdapter.DividerItemDecoration;
import com.lanmedex.fajr.adapter.ConnectionDetector;
import com.lanmedex.fajr.adapter.Cookies.SessionManagement;
import com.lanmedex.fajr.adapter.ProcessFiles;
import com.lanmedex.fajr.adapter.RequestURL;
import com.lanmedex.fajr.adapter.SQLQuery.SQLNews;
import com.lanmedex.fajr.model.NEN;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {

    /**
     * The same file name is used by onCreate, openSQL and the background insert, so all three
     * connections reach one database.
     */
    static final String DB_NAME = "std_mng.db";
    Context context;
    ConnectionDetector connectionDetector;
    SessionManagement sessionManagement;
    DotsProgressDialog pDialog;
    View rootView;
    View newsView;
    ImageView imgBG;
    RecyclerView recyclerView;
    SQLiteDatabase database;
    Cursor rows;
    /**
     * Replaced with a new list on every load and passed to createView, so the tap listener's
     * adapter position indexes the same items that are on screen.
     */
    ArrayList<NEN> NENArrayList;
    NEN nen;
    /**
     * Sent as the Req_ID form parameter of the news request.
     */
    static final String id ="6";
    CardViewAdapter cardViewAdapter;
    String queryDataSelect , queryDataInsert , queryDataDelete;
    RecyclerView.LayoutManager layoutManager;
    SwipeRefreshLayout swipe_refresh_layout;
    Snackbar snackbar;
    ProcessFiles files;
    ScaleInAnimatorAdapter animatorAdapter;
    CardViewTouchListener touchListener;

    public NewsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The detector, session, database and files use this application context, while the dialog
        // below is given the activity itself.
        context = getActivity().getApplicationContext();
        connectionDetector = new ConnectionDetector(context);
        sessionManagement = new SessionManagement(context);
        pDialog = new DotsProgressDialog(getActivity(), getString(R.string.please_wait));
        // Not cancelable, so it stays up until hideDialog dismisses it.
        pDialog.setCancelable(false);
        // Closed after each load by closeSQL, which is why later reads and deletes go through
        // openSQL first.
        database = getActivity().openOrCreateDatabase(DB_NAME,Context.MODE_PRIVATE,null);
        files = new ProcessFiles(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_news,container,false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(10);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.nav_item_home));
        imgBG = rootView.findViewById(R.id.imgBG);
        newsView = rootView.findViewById(R.id.NewsFragment);
        recyclerView = rootView.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

        // SwipeRefreshLayout
        swipe_refresh_layout = rootView.findViewById(R.id.swipe_refresh_layout);
        // Sets the colors used in the refresh animation
        swipe_refresh_layout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_blue_bright);

        try {
            // Reload the news when the user swipes down
            swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Same choice as the first load: the server if a connection is detected,
                    // otherwise cached rows plus a short no-connection toast.
                    if (connectionDetector.isConnectingToInternet()) {
                        getDataFromInternet();
                    } else {
                        getDataFromSQL();
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();

                    }
                }
            });
        } catch (Exception ignored) {
        }

        // get request News
        if (connectionDetector.isConnectingToInternet()) {
            getDataFromInternet();
        } else {
            getDataFromSQL();
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }
    private void getDataFromInternet() {

        // A swipe already shows the refresh spinner, so the blocking dialog is only shown for
        // loads not started by a swipe.
        if (swipe_refresh_layout.isRefreshing()){
            hideDialog();

        }else {
            showDialog();

        }

        // The response and error listeners run on the main thread, which is why they touch views
        // directly.
        StringRequest request = new StringRequest(Request.Method.POST,RequestURL.GET_REQ, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both progress indicators stop before parsing, so they end whether the body is
                // accepted, rejected or malformed.
                hideDialog();
                swipe_refresh_layout.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A false status, like a JSONException, falls back to the rows already stored
                    // locally.
                    if (jsonObject.getBoolean("status")){

                        // The table is emptied on the main thread before setDataToSQL starts
                        // inserting, so the new rows do not mix with the old ones.
                        queryDataDelete = SQLNews.onTableDelete();
                        new Thread() {
                            public void run() {
                                super.run();
                                files.deleteFile(SQLNews.onTableSelectPhoto(),1);
                            }
                        }.start();
                        openSQL();
                        database.execSQL(queryDataDelete);
                        String ofData = jsonObject.getString("data");
                        JSONArray jsonArray = new JSONArray(ofData);

                        NENArrayList =  new ArrayList<>();
                        // Every item needs all five keys; getString throws on a missing one, and
                        // the catch below then shows the stored rows instead.
                        for (int i = 0; i < jsonArray.length(); i++){
                            JSONObject jo = jsonArray.getJSONObject(i);
                            nen = new NEN();
                            nen.setId(jo.getString("ID"));
                            nen.setTitle(jo.getString("Title"));
                            nen.setDate(jo.getString("Date"));
                            nen.setImg(jo.getString("IMG"));
                            nen.setContent(jo.getString("Content"));
                            NENArrayList.add(nen);
                        }

                        // The list is shown from memory straight away; the database insert and the
                        // file work finish later on other threads.
                        createView(NENArrayList);
                        setDataToSQL(jsonArray);

                        new Thread() {
                            public void run() {
                                super.run();
                                files.writeFile(NENArrayList,1);
                            }
                        }.start();

                    }else {
                        getDataFromSQL();
                    }

                } catch (JSONException e) {
                    getDataFromSQL();
                }
                // Runs after every outcome; the fallback path may already have closed the
                // database, and closeSQL checks isOpen so a second call does nothing.
                closeSQL();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stored rows are shown first, then a snackbar says why the server could not be
                // used.
                getDataFromSQL();
                hideDialog();
                // Timeout, no-connection and network errors report no_net; every other error,
                // matched or not, reports the generic error text.
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    snackbar = Snackbar.make(newsView, R.string.no_net, Snackbar.LENGTH_SHORT);

                } else if (error instanceof ParseError || error instanceof ServerError || error instanceof AuthFailureError) {
                    snackbar = Snackbar.make(newsView, R.string.error, Snackbar.LENGTH_SHORT);

                }else {
                    snackbar = Snackbar.make(newsView, R.string.error, Snackbar.LENGTH_SHORT);
                }

                snackbar.show();

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                // Each request is identified by the session GUID and the fixed Req_ID.
                params.put("GUID",sessionManagement.getGUID());
                params.put("Req_ID",id);
                return params;
            }
        };

        // Queued under the "news" tag on the shared application request queue.
        AppController.getInstance().addToRequestQueue(request,"news");
    }

    /**
     * Builds a new adapter for the given list, wraps it in the scale-in animator, and swaps in a
     * fresh tap listener.
     */
    private void createView(List<NEN> list) {

        cardViewAdapter = new CardViewAdapter(getActivity(), list);
        animatorAdapter = new ScaleInAnimatorAdapter<>(cardViewAdapter, recyclerView);
        recyclerView.setAdapter(animatorAdapter);
        // Each refresh builds the list again: the last listener goes, so that a tap opens one screen.
        recyclerView.removeOnItemTouchListener(touchListener);
        recyclerView.addOnItemTouchListener(touchListener = new CardViewTouchListener(context,recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                final NEN item = NENArrayList.get(position);
                // The image name is compared with the four-letter text "null" rather than a Java
                // null; any other value opens the image screen.
                if (!item.getImg().equals("null")){
                    Intent intent = new Intent(getContext(), ContentImageActivity.class);
                    // The full image URL is the PHOTO_IMG_NEWS base with the item's image name
                    // appended; the bare name goes along separately.
                    intent.putExtra("img_url", RequestURL.PHOTO_IMG_NEWS+item.getImg());
                    intent.putExtra("img_name",item.getImg());
                    intent.putExtra("news", item.getContent());
                    intent.putExtra("date", item.getDate());
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("id", item.getId());
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                }else {
                    Intent intent = new Intent(getContext(), ContentTextActivity.class);
                    intent.putExtra("news", item.getContent());
                    intent.putExtra("date", item.getDate());
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("id", item.getId());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            }
            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // The background image is hidden once there are items; nothing here makes it visible again
        // when a later list is empty.
        if (cardViewAdapter.getItemCount() != 0){
            imgBG.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Inserts the server items on an AsyncTask so the database writes stay off the main thread.
     */
    private void setDataToSQL(final JSONArray jsonArray) {

        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {

                    // Its own connection: the main thread closes the fragment's one meanwhile.
                    SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject item = jsonArray.getJSONObject(i);
                            // Each item is built and inserted separately, so one item that fails
                            // to read or insert is skipped without stopping the rest.
                            queryDataInsert = SQLNews.onTableInsert(item.getString("ID"), item.getString("Title"),
                                    item.getString("Date"), item.getString("Content"), item.getString("IMG")
                            );
                            database.execSQL(queryDataInsert);
                        } catch (Exception ignored) {
                        }
                    }
                    database.close();
                    return null;
                }
            }.execute();
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads the stored rows into a new list and shows them; any exception only stops the refresh
     * spinner and leaves the current list on screen.
     */
    private void getDataFromSQL() {
        try {
            queryDataSelect = SQLNews.onTableSelect();
            openSQL();
            rows = database.rawQuery(queryDataSelect, null);
            NENArrayList = new ArrayList<>();
            if (rows.moveToFirst()) {
                do {
                    nen = new NEN();
                    // Columns are read by index: 1 id, 2 title, 3 content, 4 date, 5 image name;
                    // column 0 is not read, so a row (0, "7", "T", "C", "D", "x.jpg") gives id "7"
                    // and image "x.jpg".
                    nen.setId(rows.getString(1));
                    nen.setTitle(rows.getString(2));
                    nen.setDate(rows.getString(4));
                    nen.setImg(rows.getString(5));
                    nen.setContent(rows.getString(3));

                    NENArrayList.add(nen);
                }while (rows.moveToNext());
            }
            rows.close();
            // The spinner stops and the connection closes before the view is rebuilt from the list
            // held in memory.
            swipe_refresh_layout.setRefreshing(false);
            closeSQL();
            createView(NENArrayList);
        } catch (Exception ignored) {
            swipe_refresh_layout.setRefreshing(false);
        }
    }

    /**
     * Reopens the shared field only when closeSQL or an earlier load has closed it, so the calls
     * before delete and select always get an open connection.
     */
    private void openSQL(){
        if (!database.isOpen()) {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
    }

    private void closeSQL(){
        if (database.isOpen()) {
            database.close();
        }
    }

    /**
     * The isShowing guard keeps a second load from calling show on a dialog that is already up.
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
