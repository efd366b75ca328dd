/*
 * Lists messages fetched from the server as cards, with a local SQLite table and saved files as
 * the offline copy. When online, getDataFromInternet posts the request; on a true status it wipes
 * the table and the stored photos, shows the new list, then writes rows and files again on
 * background threads. When offline, on a false status or on any failure, it falls back to
 * getDataFromSQL. The database field is opened in onCreate but closed after each load, so openSQL
 * must run before any query. Tapping a card opens a PDF, image or text screen, depending on the
 * item's IMG value.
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
import com.lanmedex.fajr.Activity.PdfActivity;
import com.lanmedex.fajr.R;
import com.lanmedex.fajr.UI.Animation.ScaleInAnimatorAdapter;
import com.lanmedex.fajr.UI.ProgressDialogLayout.DotsProgressDialog;
import com.lanmedex.fajr.adapter.AppController;
import com.lanmedex.fajr.adapter.CardAdapter.CardViewMsgAdapter;
import com.lanmedex.fajr.adapter.CardAdapter.CardViewTouchListener;
import com.lanmedex.fajr.adapter.CardAdapter.ClickListener;
import com.lanmedex.fajr.adapter.CardAdapter.DividerItemDecoration;
import com.lanmedex.fajr.adapter.ConnectionDetector;
import com.lanmedex.fajr.adapter.Cookies.SessionManagement;
import com.lanmedex.fajr.adapter.ProcessFiles;
import com.lanmedex.fajr.adapter.RequestURL;
import com.lanmedex.fajr.adapter.SQLQuery.SQLMassage;
import com.lanmedex.fajr.model.NEN;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MassageFragment extends Fragment {


    /**
     * Request identifier sent as Req_ID.
     */
    static final String id = "8";
    static final String DB_NAME = "std_mng.db";
    Context context;
    RecyclerView recyclerView;
    ImageView imgBG;
    ArrayList<NEN> NENArrayList;
    NEN nen;
    CardViewMsgAdapter cardViewAdapter;
    View massageFragmentView;
    Snackbar snackbar;
    RecyclerView.LayoutManager layoutManager;
    ConnectionDetector connectionDetector;
    SessionManagement session;
    /**
     * Closed by closeSQL after every load and reopened on demand by openSQL; setDataToSQL opens a
     * connection of its own instead of using this one.
     */
    SQLiteDatabase database;
    String queryMassageSelect;
    String queryMassageInsert;
    String queryMassageDelete;
    Cursor rows;
    DotsProgressDialog pDialog;
    SwipeRefreshLayout swipe_refresh_layout;
    ScaleInAnimatorAdapter animatorAdapter;
    CardViewTouchListener touchListener;
    ProcessFiles files;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity().getApplicationContext();

        session = new SessionManagement(context);
        connectionDetector = new ConnectionDetector(context);

        pDialog = new DotsProgressDialog(getActivity(), getString(R.string.please_wait));
        pDialog.setCancelable(false);

        database = getActivity().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);

        files = new ProcessFiles(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_massage, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(10);

        imgBG = view.findViewById(R.id.imgBG);

        massageFragmentView = view.findViewById(R.id.MassageFragment);

        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

        swipe_refresh_layout = view.findViewById(R.id.swipe_refresh_layout);

        swipe_refresh_layout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_blue_bright);

        // A swipe reloads from the server when online; offline it shows a toast and reloads the
        // local copy, which also stops the spinner.
        try {
            swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    if (connectionDetector.isConnectingToInternet())
                        getDataFromInternet();
                    else {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                        getDataFromSQL();
                    }
                }
            });
        } catch (Exception ignored) {

        }

        // Every view creation starts a load, so returning to this screen while online fetches the
        // list again.
        if (connectionDetector.isConnectingToInternet()) {
            getDataFromInternet();
        } else {
            getDataFromSQL();
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
        }

        return view;
    }


    private void getDataFromInternet() {

        // A swipe already shows its own spinner, so the dialog is hidden in that case and shown
        // only for loads that a swipe did not start.
        if (swipe_refresh_layout.isRefreshing())
            hideDialog();
        else
            showDialog();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, RequestURL.GET_REQ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Both spinners stop as soon as any response arrives, whether or not it
                        // parses.
                        hideDialog();
                        swipe_refresh_layout.setRefreshing(false);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.getBoolean("status")) {

                                queryMassageDelete = SQLMassage.onTableDelete();

                                // Stored photos are removed on a separate thread while the table
                                // is cleared here; the photo query comes from SQLMassage, not from
                                // this connection.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        files.deleteFile(SQLMassage.onTableSelectPhoto(), 3);
                                    }
                                }.start();

                                // An earlier load may have closed the connection, so it is
                                // reopened before the delete.
                                openSQL();

                                database.execSQL(queryMassageDelete);

                                String data = jObj.getString("data");
                                JSONArray dataArray = new JSONArray(data);

                                NENArrayList = new ArrayList<>();

                                // org.json returns a JSON null from getString as the text null,
                                // which the tap handler in createView treats as no attachment.
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject jsonObject = dataArray.getJSONObject(i);
                                    nen = new NEN();
                                    nen.setId(jsonObject.getString("ID"));
                                    nen.setTitle(jsonObject.getString("MSG"));
                                    nen.setDate(jsonObject.getString("Date"));
                                    nen.setImg(jsonObject.getString("IMG"));
                                    NENArrayList.add(nen);
                                }

                                // The list is shown from memory at once and the rows are saved
                                // afterwards, so the screen does not wait for the inserts.
                                createView(NENArrayList);

                                setDataToSQL(dataArray);

                                // Files for the new items are written on another thread from the
                                // same list the view holds.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        files.writeFile(NENArrayList, 3);
                                    }
                                }.start();

                            } else {
                                getDataFromSQL();
                            }
                        } catch (JSONException e) {
                            getDataFromSQL();
                        }
                        // Runs after success and after a JSON failure; getDataFromSQL also closes
                        // the connection, so closeSQL checks isOpen first.
                        closeSQL();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The cached list is shown first, then a snackbar: no_net for
                        // connection-type failures and the generic error for everything else.
                        getDataFromSQL();
                        hideDialog();
                        if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError || volleyError instanceof NetworkError) {
                            snackbar = Snackbar.make(massageFragmentView, R.string.no_net, Snackbar.LENGTH_SHORT);
                        } else if (volleyError instanceof ParseError || volleyError instanceof ServerError || volleyError instanceof AuthFailureError) {
                            snackbar = Snackbar.make(massageFragmentView, R.string.error, Snackbar.LENGTH_SHORT);
                        } else {
                            snackbar = Snackbar.make(massageFragmentView, R.string.error, Snackbar.LENGTH_SHORT);
                        }
                        snackbar.show();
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

        AppController.getInstance().addToRequestQueue(stringRequest, "massage");
    }

    /**
     * Replaces the adapter and the touch listener with ones built on the given list. Taps read
     * NENArrayList at tap time, so that field must hold the list being shown. The background
     * picture is hidden once there is at least one card.
     */
    private void createView(List<NEN> nenList) {
        cardViewAdapter = new CardViewMsgAdapter(getActivity(), nenList);
        animatorAdapter = new ScaleInAnimatorAdapter<>(cardViewAdapter, recyclerView);

        recyclerView.setAdapter(animatorAdapter);
        // Each refresh builds the list again: the last listener goes, so that a tap opens one screen.
        recyclerView.removeOnItemTouchListener(touchListener);
        recyclerView.addOnItemTouchListener(touchListener = new CardViewTouchListener(context, recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {

                NEN nen = NENArrayList.get(position);

                // An IMG equal to the text null means no attachment, so the text screen opens with
                // only the date, title and id.
                if (!nen.getImg().equals("null")) {

                    // The file type is taken from the last three characters of the name:
                    // report.pdf gives pdf and opens the PDF screen, and photo.jpg gives jpg and
                    // opens the image screen. Both get a full URL built from their own base, the
                    // bare name, and type 3.
                    String extStr = nen.getImg().substring(nen.getImg().length() - 3);

                    if (extStr.equals("pdf")) {

                        Intent intent = new Intent(getContext(), PdfActivity.class);
                        intent.putExtra("img_url", RequestURL.FILE_MASSAGE + nen.getImg());
                        intent.putExtra("img_name", nen.getImg());
                        intent.putExtra("news", "");
                        intent.putExtra("date", nen.getDate());
                        intent.putExtra("title", nen.getTitle());
                        intent.putExtra("id", nen.getId());
                        intent.putExtra("type", 3);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                    } else {

                        Intent intent = new Intent(getContext(), ContentImageActivity.class);
                        intent.putExtra("img_url", RequestURL.PHOTO_IMG_MASSAGE + nen.getImg());
                        intent.putExtra("img_name", nen.getImg());
                        intent.putExtra("news", "");
                        intent.putExtra("date", nen.getDate());
                        intent.putExtra("title", nen.getTitle());
                        intent.putExtra("id", nen.getId());
                        intent.putExtra("type", 3);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                    }

                } else {

                    Intent intent = new Intent(getContext(), ContentTextActivity.class);
                    intent.putExtra("news", "");
                    intent.putExtra("date", nen.getDate());
                    intent.putExtra("title", nen.getTitle());
                    intent.putExtra("id", nen.getId());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                }

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        if (cardViewAdapter.getItemCount() != 0)
            imgBG.setVisibility(View.INVISIBLE);

    }

    /**
     * Inserts each server entry on a background task, each with an empty fourth value. An entry
     * that fails to parse or insert is skipped without stopping the rest. Because the task is
     * asynchronous, the table may still be filling when the method returns.
     */
    private void setDataToSQL(final JSONArray array) {

        try {

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {

                    // Its own connection: the main thread closes the fragment's one meanwhile.
                    SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);

                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject jsonObject = array.getJSONObject(i);
                            queryMassageInsert = SQLMassage.onTableInsert(jsonObject.getString("ID"), jsonObject.getString("MSG"), jsonObject.getString("Date"), "", jsonObject.getString("IMG"));
                            database.execSQL(queryMassageInsert);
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
     * Reads every row in query order using column indices 1 for id, 2 for title, 4 for date and 5
     * for img, skipping 0 and 3. After closing the cursor and the connection it rebuilds the view.
     * On any exception only the refresh spinner is stopped and the old list stays.
     */
    private void getDataFromSQL() {

        try {
            queryMassageSelect = SQLMassage.onTableSelect();
            openSQL();
            rows = database.rawQuery(queryMassageSelect, null);
            NENArrayList = new ArrayList<>();

            if (rows.moveToFirst()) {
                do {
                    nen = new NEN();
                    nen.setId(rows.getString(1));
                    nen.setTitle(rows.getString(2));
                    nen.setDate(rows.getString(4));
                    nen.setImg(rows.getString(5));
                    NENArrayList.add(nen);
                } while (rows.moveToNext());
            }
            rows.close();

            swipe_refresh_layout.setRefreshing(false);

            closeSQL();

            createView(NENArrayList);

        } catch (Exception ignored) {
            swipe_refresh_layout.setRefreshing(false);

        }
    }

    /**
     * Reopens the shared connection only if an earlier closeSQL shut it.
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
     * Both dialog helpers check isShowing first, so calling either one twice has no extra effect.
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
