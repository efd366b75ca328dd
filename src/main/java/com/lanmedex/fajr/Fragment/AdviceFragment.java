/*
 * Advice list screen that prefers fresh server data and falls back to a local SQLite cache. When
 * online, getDataFromInternet posts the session GUID and a fixed request ID to the shared
 * endpoint. A true status wipes the cached table and its stored photos, rebuilds the list from the
 * reply, reinserts the rows on a background task and writes the photo files on another thread.
 * When offline, when the status is false or when the request fails, getDataFromSQL reads the
 * cached rows instead. Both paths end in createView, and the shared database field is reopened and
 * closed around each use through openSQL and closeSQL.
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
import com.lanmedex.fajr.adapter.SQLQuery.SQLAdvice;
import com.lanmedex.fajr.model.NEN;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdviceFragment extends Fragment {

    /**
     * The same file name AccountFragment opens, so both screens share one database.
     */
    static final String DB_NAME = "std_mng.db";
    /**
     * Sent as the Req_ID form field with every request from this screen.
     */
    static final String id = "5";
    View rootView, adviceView;
    Context context;
    Snackbar snackbar;
    ImageView imgBG;
    RecyclerView.LayoutManager layoutManager;
    ConnectionDetector connectionDetector;
    DotsProgressDialog pDialog;
    SessionManagement sessionManagement;
    SwipeRefreshLayout swipe_refresh_layout;
    SQLiteDatabase database;
    RecyclerView recyclerView;
    CardViewAdapter cardViewAdapter;
    ScaleInAnimatorAdapter animatorAdapter;
    CardViewTouchListener touchListener;
    /**
     * Backs both the adapter and the tap listener; it is replaced on every load, so a tap reads
     * the list from the most recent load.
     */
    ArrayList<NEN> NENArrayList;
    NEN nen;
    ProcessFiles files;
    /**
     * Built by SQLAdvice just before each use and then run against the database field.
     */
    String queryDataSelect, queryDataInsert, queryDataDelete;
    Cursor rows;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The application context is used for the connection detector, the session, the file
        // helper and reopening the database, so none of these keep a reference to the activity.
        context = getActivity().getApplicationContext();
        connectionDetector = new ConnectionDetector(context);
        sessionManagement = new SessionManagement(context);

        // Progress dialog
        pDialog = new DotsProgressDialog(getActivity(),getString(R.string.please_wait));
        pDialog.setCancelable(false);
        // Opened here, and possibly closed after a load; openSQL reopens it before the next query.
        database = getActivity().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);


        // Removes and writes the stored advice photos on background threads, using the type code
        // 2.
        files = new ProcessFiles(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflates the family layout, which holds the advice container, the list and the
        // background image used by this screen.
        rootView = inflater.inflate(R.layout.fragment_family, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(10);

        imgBG = rootView.findViewById(R.id.imgBG);
        adviceView = rootView.findViewById(R.id.AdviceFragment);

        recyclerView = rootView.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

        swipe_refresh_layout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeResources(
                android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_blue_bright);

        // The try covers only the listener registration. A swipe refresh loads from the server
        // when online, and otherwise shows the no-network toast and reloads the cache.
        try
        {
            swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    if (connectionDetector.isConnectingToInternet())
                        getDataFromInternet();
                    else
                    {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.no_net, Toast.LENGTH_SHORT)
                                .show();
                        getDataFromSQL();
                    }
                }
            });
        } catch (Exception e) { }

        // The initial load makes the same online or offline choice as a refresh, but on this path
        // the toast comes after the cache is read.
        if (connectionDetector.isConnectingToInternet())
            getDataFromInternet();
        else
        {
            getDataFromSQL();
            Toast.makeText(getActivity().getApplicationContext(), R.string.no_net, Toast.LENGTH_SHORT)
                    .show();
        }
        return rootView;
    }

    // get data from internet by using volly library
    private void getDataFromInternet()
    {
        // During a swipe refresh the spinner already shows progress, so the dialog is hidden
        // rather than shown.
        if (swipe_refresh_layout.isRefreshing())
            hideDialog();
        else
            showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, RequestURL.GET_REQ, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                hideDialog();
                // The spinner is stopped on every response, whether the status is true or false.
                swipe_refresh_layout.setRefreshing(false);
                try
                {
                    JSONObject jObj = new JSONObject(response);
                    boolean status = jObj.getBoolean("status");
                    if (status)
                    {
                        // A successful reply replaces the cache. The delete query is built first,
                        // the old photo files are removed on a separate thread, and then the table
                        // rows are deleted on the main thread.
                        queryDataDelete = SQLAdvice.onTableDelete();
                        new Thread()
                        {
                            @Override
                            public void run()
                            {
                                super.run();
                                // Type code 2 is the same value passed to writeFile below and put
                                // as the type extra in createView.
                                files.deleteFile(SQLAdvice.onTableSelectPhoto(), 2);
                            }
                        }.start();
                        // A closeSQL from an earlier load may have closed the shared handle, so it
                        // is reopened before the delete.
                        openSQL();
                        database.execSQL(queryDataDelete);

                        String data = jObj.getString("data");
                        JSONArray jsonArray = new JSONArray(data);

                        NENArrayList = new ArrayList<>();
                        // Every element needs all five keys. A missing key throws JSONException,
                        // which is ignored below, so the cache stays deleted and the list is not
                        // rebuilt.
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            nen = new NEN();
                            nen.setId(jsonObject.getString("ID"));
                            nen.setTitle(jsonObject.getString("Title"));
                            nen.setDate(jsonObject.getString("Date"));
                            nen.setImg(jsonObject.getString("IMG"));
                            nen.setContent(jsonObject.getString("Content"));
                            NENArrayList.add(nen);
                        }
                        // The list is shown before the rows are saved; setDataToSQL reads the same
                        // JSONArray on a background task.
                        createView(NENArrayList);
                        setDataToSQL(jsonArray);
                        new Thread()
                        {
                            @Override
                            public void run()
                            {
                                super.run();
                                // Writes the photos for the new list under the same type code 2.
                                files.writeFile(NENArrayList, 2);
                            }
                        }.start();
                    } else
                        getDataFromSQL();

                } catch (JSONException e) { }
                // Reached after a success, a false status or an ignored JSON error; closeSQL
                // closes the handle only if it is open, since getDataFromSQL may already have
                // closed it.
                closeSQL();

            }}, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On any request error the cached list is shown first, then the dialog is hidden
                // and a snackbar anchored to the advice view reports the error.
                getDataFromSQL();
                hideDialog();
                // Timeout, no-connection and network failures show the no-network text; every
                // other error kind shows the generic error text.
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError)
                    snackbar = Snackbar.make(adviceView, R.string.no_net, Snackbar.LENGTH_SHORT);
                else if (error instanceof ParseError || error instanceof ServerError || error instanceof AuthFailureError)
                    snackbar = Snackbar.make(adviceView, R.string.error, Snackbar.LENGTH_SHORT);
                else
                    snackbar = Snackbar.make(adviceView, R.string.error, Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The logged-in user's GUID is read from the session when Volley builds the
                // request body.
                params.put("GUID", sessionManagement.getGUID());
                params.put("Req_ID", id);
                return params;
            }
        };
        // Queued under the "advice" tag on the app-wide Volley queue.
        AppController.getInstance().addToRequestQueue(strReq, "advice");
    }

    private void createView(List<NEN> nenArrayList)
    {
        // A new adapter is built on each load, so the list always matches the latest data.
        cardViewAdapter = new CardViewAdapter(getActivity(), nenArrayList);
        // Wraps the card adapter so that items animate in with a scale effect.
        animatorAdapter = new ScaleInAnimatorAdapter<>(cardViewAdapter, recyclerView);

        // use this adapter and create animation
        recyclerView.setAdapter(animatorAdapter);
        // Each refresh builds the list again: the last listener goes, so that a tap opens one screen.
        recyclerView.removeOnItemTouchListener(touchListener);
        recyclerView.addOnItemTouchListener(touchListener = new CardViewTouchListener(context, recyclerView, new ClickListener()
        {
            @Override
            public void onClick(View view, final int position) {

                // Reads from NENArrayList, the list from the latest load, which is the same list
                // just passed to the adapter.
                NEN nen = NENArrayList.get(position);
                // Passing data to ContentImageActivity Class
                Intent intent = new Intent(getContext(), ContentImageActivity.class);
                // The image URL is the advice photo base followed by the stored image name; the
                // bare name is also sent as img_name.
                intent.putExtra("img_url", RequestURL.PHOTO_IMG_ADVICE + nen.getImg());
                intent.putExtra("img_name", nen.getImg());
                intent.putExtra("news", nen.getContent());
                intent.putExtra("date", nen.getDate());
                intent.putExtra("title", nen.getTitle());
                intent.putExtra("id", nen.getId());
                // Type code 2, the same one the file helper uses for advice photos.
                intent.putExtra("type", 2);
                startActivity(intent);
                // Slides the new screen in from the right as the list slides out to the left.
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }

            @Override
            public void onLongClick(View view, int position) { }
        }));

        // The background image stays visible while the list is empty; this method only ever hides
        // it and never shows it again.
        if (cardViewAdapter.getItemCount() != 0)
            imgBG.setVisibility(View.INVISIBLE);
    }

    /**
     * Saves the server rows into the cache off the main thread, so the list appears without
     * waiting for the inserts.
     */
    private void setDataToSQL(final JSONArray jsonArray)
    {
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Its own connection: the main thread closes the fragment's one meanwhile.
                    SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
                    // Each row is inserted under its own try, so a bad element is skipped without
                    // stopping the rest.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Arguments are passed in the order ID, Title, Date, Content, IMG.
                            queryDataInsert = SQLAdvice.onTableInsert(jsonObject.getString("ID"),
                                    jsonObject.getString("Title"),
                                    jsonObject.getString("Date"),
                                    jsonObject.getString("Content"),
                                    jsonObject.getString("IMG"));
                            database.execSQL(queryDataInsert);
                        } catch (Exception e) { }
                    }
                    // Closes only this task's own connection; the fragment's database field is
                    // left as it is.
                    database.close();
                    return null;
                }
            }.execute();
        } catch (Exception e) { }
    }

    private void getDataFromSQL()
    {
        try {
            // Reads every cached advice row for this screen; the rows are mapped by column index
            // below.
            queryDataSelect = SQLAdvice.onTableSelect();
            openSQL();
            rows = database.rawQuery(queryDataSelect, null);
            NENArrayList = new ArrayList<>();
            // Column indexes read: 1 id, 2 title, 3 content, 4 date, 5 image; column 0 is not
            // read.
            if (rows.moveToFirst())
            {
                do {
                    nen = new NEN();
                    nen.setId(rows.getString(1));
                    nen.setTitle(rows.getString(2));
                    nen.setDate(rows.getString(4));
                    nen.setImg(rows.getString(5));
                    nen.setContent(rows.getString(3));
                    NENArrayList.add(nen);
                } while (rows.moveToNext());
            }
            rows.close();
            // Reached even when the cache is empty. If the query throws, the view is left unchanged.
            swipe_refresh_layout.setRefreshing(false);
            closeSQL();
            // An empty list still replaces the adapter and the touch listener.
            createView(NENArrayList);
        } catch (Exception e) {
            swipe_refresh_layout.setRefreshing(false);
        }
    }


    // method to open database
    private void openSQL()
    {
        // Reopens the same file only when a previous closeSQL has closed the handle; otherwise the
        // open handle is reused.
        if (!database.isOpen())
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    // method to close database
    private void closeSQL()
    {
        // The isOpen check lets the success path and the cache path both call this without error.
        if (database.isOpen())
            database.close();
    }

    // method to open progress dialog
    private void showDialog()
    {
        // The isShowing check makes a repeated show harmless.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    // method to hide progress dialog
    private void hideDialog()
    {
        // Called on both the success and the error paths, so it must tolerate a dialog that is
        // already hidden.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
