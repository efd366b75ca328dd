/*
 * Shows a list of notes in a RecyclerView, fetched from the server when a connection is reported
 * and otherwise read from the copy stored in the local SQLite database. A successful fetch clears
 * the stored table and its photo files, rebuilds the list and reports each row as seen. It then
 * re-inserts the rows on a background task and writes the files on a thread. The fragment-wide
 * database handle is opened with openSQL and closed with closeSQL around each use, while the
 * insert task opens its own connection. Both paths end in createView, which binds the adapter and
 * the tap handler that opens a detail screen.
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
import com.lanmedex.fajr.adapter.SQLQuery.SQLNote;
import com.lanmedex.fajr.model.NEN;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteFragment extends Fragment  {
    /**
     * Sent as Req_ID in the note request; sId below is sent as IntentID in every seen report.
     */
    static final String id = "7";
    static final String sId = "5";
    /**
     * The one database file used by the read, clear and insert paths; every open uses private
     * mode.
     */
    static final String DB_NAME = "std_mng.db";
    Context context;
    ImageView imgBG;
    /**
     * The list currently shown; the tap handler in createView reads it by position, so both load
     * paths replace it just before calling createView.
     */
    ArrayList<NEN> noteList;

    Snackbar snackbar;
    SQLiteDatabase database;
    //file
    ProcessFiles files;
    View noteView;
    //list
    NEN note;
    RecyclerView recyclerView;
    ScaleInAnimatorAdapter animatorAdapter;
    CardViewTouchListener touchListener;
    CardViewAdapter cardViewAdapter;
    SwipeRefreshLayout swipe_refresh_layout;
    RecyclerView.LayoutManager layoutManager;
    DotsProgressDialog pDialog;
    SessionManagement session;
    /**
     * Cursor of the last local read, closed inside getDataFromSQL before the view is rebuilt.
     */
    Cursor rows;
    /**
     * SQL text built by SQLNote and kept in fields; the insert one is overwritten once per row
     * from the background task.
     */
    String queryNoteDelete,
            queryNoteInsert,
            queryNoteSelect;
    //connection
    ConnectionDetector connectionDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The database is opened here, so the first openSQL finds it already open and does
        // nothing.
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        session = new SessionManagement(context);
//        connection
        connectionDetector = new ConnectionDetector(context);
        //        progressBar
        pDialog = new DotsProgressDialog(getActivity(), getString(R.string.please_wait));
        // Not cancelable: it stays until hideDialog runs from a response or error callback.
        pDialog.setCancelable(false);
//        files
        files = new ProcessFiles(context);
        //        db
        database = getActivity().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(10);
        imgBG = view.findViewById(R.id.imgBG);
        noteView = view.findViewById(R.id.NoteFragment);
        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        swipe_refresh_layout = view.findViewById(R.id.swipe_refresh_layout);
        //progress bar of swipe layout
        swipe_refresh_layout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_blue_bright);
        // An exception while attaching the listener is swallowed; the first load below still runs.
        try {
            swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull repeats the choice made on first load: the network if a connection is
                    // reported, otherwise a toast and the stored copy.
                    if (connectionDetector.isConnectingToInternet()) {
                        getDataFromInternet();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                        getDataFromSQL();
                    }
                }
            });
        } catch (Exception e) {
        }  //process data
        if (connectionDetector.isConnectingToInternet()) {
            getDataFromInternet();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            getDataFromSQL();
        }
        return view;
    }

    /**
     * The blocking dialog appears only when the load did not come from a pull, because then the
     * swipe spinner already shows progress.
     */
    private void getDataFromInternet() {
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
                swipe_refresh_layout.setRefreshing(false);
                try {
                    // Expected reply: an object with a boolean status and a data field, read as
                    // text and then parsed as an array of objects with ID, MSG, Date and IMG.
                    JSONObject main = new JSONObject(response);
                    if (main.getBoolean("status")) {
                        // clear the stored notes
                        queryNoteDelete = SQLNote.onTableDelete();
                        // Deletes the stored photo files away from the main thread, using the
                        // photo query from SQLNote and the same type 4 that writeFile gets below.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                files.deleteFile(SQLNote.onTableSelectPhoto(), 4);
                            }
                        }.start();
                        openSQL();
                        // The table is cleared before the data is parsed, so if parsing then
                        // throws, the fallback getDataFromSQL reads an empty table.
                        database.execSQL(queryNoteDelete);
                        String jsString = main.getString("data");
                        JSONArray js_arr = new JSONArray(jsString);
                        noteList = new ArrayList<>();
                        // Each element becomes one NEN; a missing key throws JSONException, which
                        // leaves the loop and falls back to the stored copy.
                        for (int i = 0; i < js_arr.length(); i++) {
                            JSONObject jsonObject = js_arr.getJSONObject(i);
                            note = new NEN();
                            note.setId(jsonObject.getString("ID"));
                            note.setTitle(jsonObject.getString("MSG"));
                            note.setDate(jsonObject.getString("Date"));
                            note.setImg(jsonObject.getString("IMG"));
                            // One seen report per row, sent as soon as the row is parsed and
                            // before the list is shown.
                            sendSeen(jsonObject.getString("ID"));
                            noteList.add(note);
                        }
                        //create view
                        createView(noteList);
//                            insertData to database
                        setDataToSQL(js_arr);
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                files.writeFile(noteList, 4);
                            }
                        }.start();
                    } else { //no data
                        // With status false nothing was deleted, so the previously stored notes
                        // are shown.
                        getDataFromSQL();
                    }
                } catch (JSONException e) {
                    getDataFromSQL();
                }
                // Runs after every branch; getDataFromSQL has already closed the handle in the
                // fallback cases, and closeSQL skips a closed handle.
                closeSQL();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure first shows the stored copy, which also stops the swipe spinner.
                // Timeout and connection errors then get the no_net snackbar, and every other
                // error gets the generic error text.
                getDataFromSQL();
                hideDialog();
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    snackbar = Snackbar.make(noteView, R.string.no_net, Snackbar.LENGTH_SHORT);
                } else if (error instanceof ParseError || error instanceof ServerError || error instanceof AuthFailureError) {
                    snackbar = Snackbar.make(noteView, R.string.error, Snackbar.LENGTH_SHORT);
                } else {
                    snackbar = Snackbar.make(noteView, R.string.error, Snackbar.LENGTH_SHORT);
                }
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                //posting parameter
                Map<String, String> mapping = new HashMap<>();
                // Volley calls this while building the body, so the GUID is read from the session
                // at send time.
                mapping.put("GUID", session.getGUID());
                mapping.put("Req_ID", id);
                return mapping;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "note");

    }

    /**
     * Each call makes a fresh adapter, wraps it in the scale-in animator and replaces the previous
     * one on the RecyclerView.
     */
    private void createView(List<NEN> list) {
//        CardView
        cardViewAdapter = new CardViewAdapter(getActivity(), list);
        animatorAdapter = new ScaleInAnimatorAdapter(cardViewAdapter, recyclerView);
        recyclerView.setAdapter(animatorAdapter);

        //item click
        // Each refresh builds the list again: the last listener goes, so that a tap opens one screen.
        recyclerView.removeOnItemTouchListener(touchListener);
        recyclerView.addOnItemTouchListener(touchListener = new CardViewTouchListener(context, recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                NEN note = noteList.get(position);
                // An image name that is the text null means no picture, so the note opens the text
                // screen. Any other name opens the image screen, with the URL made from the photo
                // base plus the name.
                if (!note.getImg().equals("null")) {
                    Intent intent = new Intent(getContext(), ContentImageActivity.class);
                    intent.putExtra("img_url", RequestURL.PHOTO_IMG_NOTE + note.getImg());
                    intent.putExtra("img_name", note.getImg());
                    intent.putExtra("date", note.getDate());
                    intent.putExtra("title", note.getTitle());
                    intent.putExtra("id", note.getId());
                    intent.putExtra("type", 4);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                } else {
                    Intent intent = new Intent(getContext(), ContentTextActivity.class);
                    intent.putExtra("date", note.getDate());
                    intent.putExtra("title", note.getTitle());
                    intent.putExtra("id", note.getId());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }

            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));

//        setting the background invisible if adapter is not empty
        if (cardViewAdapter.getItemCount() != 0) {
            imgBG.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Inserts each array element as one row; an element that lacks a key or fails to insert is
     * skipped, and the later elements still go in. The outer catch only covers starting the task.
     */
    private void setDataToSQL(final JSONArray js_arr) {
//        insert into db and open it in thread
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Its own connection: the main thread closes the fragment's one meanwhile.
                    SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
                    for (int i = 0; i < js_arr.length(); i++) {
                        try {
                            JSONObject jsonObject = js_arr.getJSONObject(i);
                            queryNoteInsert = SQLNote.onTableInsert(jsonObject.getString("ID"),
                                    jsonObject.getString("MSG"), jsonObject.getString("Date"), jsonObject.getString("IMG"));
                            database.execSQL(queryNoteInsert);
                        } catch (Exception e) {
                            //invalid data
                        }
                    }
                    // Closes only this task's connection; the fragment's handle is untouched.
                    database.close();
                    return null;
                }
            }.execute();
        }catch (Exception e){
            //error in db
        }
    }

    /**
     * Reads every stored row into a new noteList, taking cursor columns 1 to 4 as id, title, date
     * and image (column 0 is not read). It then stops the spinner, closes the handle and rebuilds
     * the view. On any exception it only stops the spinner, and the list on screen stays as it
     * was.
     */
    private void getDataFromSQL() {
        try{
            queryNoteSelect = SQLNote.onTableSelect();
            openSQL(); // open db
            rows = database.rawQuery(queryNoteSelect, null);
            noteList = new ArrayList<>();
            // An empty table skips the loop, so createView gets an empty list.
            if (rows.moveToFirst()) {
                do {
                    note = new NEN();
                    note.setId(rows.getString(1));
                    note.setTitle(rows.getString(2));
                    note.setDate(rows.getString(3));
                    note.setImg(rows.getString(4));
                    noteList.add(note);
                } while (rows.moveToNext());
            }
            rows.close();
            swipe_refresh_layout.setRefreshing(false);
            closeSQL(); // close db
            //create view
            createView(noteList);
        }catch (Exception e) {
            swipe_refresh_layout.setRefreshing(false);
        }
    }

    /**
     * Posts UID, IntentID and RID for one note and ignores both the reply and any error. The
     * request is only built on the new thread; the shared Volley queue does the network work.
     */
    private void sendSeen(final String rowID) {
        new Thread(){
            public void run(){
                super.run();
                StringRequest strReq = new StringRequest(Request.Method.POST,
                        RequestURL.SEEN, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        //posting parameter
                        Map<String, String> mapping = new HashMap<>();
                        mapping.put("UID", session.getGUID());
                        mapping.put("IntentID", sId);
                        mapping.put("RID", rowID);
                        return mapping;
                    }
                };
                AppController.getInstance().addToRequestQueue(strReq);
            }
        }.start();
    }

    private void openSQL() {
        // Reopens only a closed handle, because closeSQL ends each use.
        if (!database.isOpen()) {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
    }

    private void closeSQL() {
        if (database.isOpen()) {
            database.close();
        }
    }
    private void showDialog() {
        // Both dialog helpers do nothing when the dialog is already in the wanted state, so a
        // response after a pull, or a double call, has no effect.
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void hideDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }



}
