/*
 * Login screen that also lists the accounts already stored on the device. A tap on the sign-in
 * button checks both fields and connectivity, then posts the credentials to the login endpoint
 * through the shared Volley queue. A reply with a true status is parsed into a User, which is
 * stored through the app database's user DAO after the other users are marked logged out, is
 * written to the session, and StartActivity is opened. Meanwhile the stored users and their
 * notification counts are observed, and each emission rebuilds the list, whose item tap switches
 * the session to that user in the same order.
 */
package com.lanmedex.fajr.Fragment;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.lanmedex.fajr.Activity.StartActivity;
import com.lanmedex.fajr.R;
import com.lanmedex.fajr.UI.ProgressDialogLayout.DotsProgressDialog;
import com.lanmedex.fajr.adapter.AppController;
import com.lanmedex.fajr.adapter.AppDatabase;
import com.lanmedex.fajr.adapter.CardAdapter.UserAdapter;
import com.lanmedex.fajr.adapter.ConnectionDetector;
import com.lanmedex.fajr.adapter.Cookies.SessionManagement;
import com.lanmedex.fajr.adapter.RequestURL;
import com.lanmedex.fajr.model.User;
import com.lanmedex.fajr.model.UserNotifyCount;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends Fragment
{
    /**
     * The same database file name as AdviceFragment; the connection opened in onCreate stays open
     * until onDestroy closes it.
     */
    private static final String DB_NAME = "std_mng.db";

    /**
     * Replaced by a new dialog on every login attempt, so showDialog and hideDialog act on
     * whichever dialog checkLogin created last.
     */
    private DotsProgressDialog pDialog;
    private ConnectionDetector connection;

    private FrameLayout frameLayout;
    private SessionManagement session;

    private String PREF_SECTION;
    private Button sign_in_button;
    private EditText password,username;

    private User user;

    private UserAdapter userAdapter;
    private Cursor rows;
    private SQLiteDatabase database;


    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    public AccountFragment()
    {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened once per fragment instance rather than per view, so it outlives view recreation
        // until onDestroy.
        database = getActivity().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        // Written after a successful login and again whenever a stored account is tapped in the
        // list.
        session = new SessionManagement(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        database.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
            super.onViewCreated(view, savedInstanceState);
            recyclerView = view.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);

            layoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false);

            recyclerView.setLayoutManager(layoutManager);

            sign_in_button=view.findViewById(R.id.sign_in_button);
            password=view.findViewById(R.id.password);
            username=view.findViewById(R.id.username);
            frameLayout=view.findViewById(R.id.frameLayout);

            connection = new ConnectionDetector(getActivity());

            // Progress dialog
            pDialog = new DotsProgressDialog(getActivity(),getString(R.string.please_wait));
            // Not cancellable, so the user cannot dismiss it by hand; checkLogin replaces this
            // instance before any request is shown.
            pDialog.setCancelable(false);

            // Login button Click Event
            sign_in_button.setOnClickListener(v -> {
                // Both fields must be non-empty, and the text is not trimmed, so whitespace counts
                // as input: a username of " " with password "x" passes and is sent as is.
                if(!username.getText().toString().isEmpty() && !password.getText().toString().isEmpty())
                {
                    // With no connectivity no request is made; the user is pointed to the network
                    // settings instead.
                    if(connection.isConnectingToInternet())
                    {
                        checkLogin(username.getText().toString(),password.getText().toString());
                    }
                    else
                    {
                        connection.openConnectionSettings(getActivity(), getString(R.string.desc_open_net));
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.fill_data, Toast.LENGTH_SHORT).show();
                }
            });
            // Called only after recyclerView is bound, because every observer emission sets an
            // adapter on it.
            getUser();
    }

    /**
     * function to verify login details with the server
     */
    private void checkLogin(String username, String password)
    {
        // A fresh dialog with the logging-in message; both Volley callbacks below dismiss this one
        // through hideDialog.
        pDialog = new DotsProgressDialog(getActivity(),getString(R.string.logging_in));
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                RequestURL.LOG_IN, response ->
        {
            // Dismissed before parsing, so a JSON failure below cannot leave the dialog on screen.
            hideDialog();
            try {
                JSONObject jObj = new JSONObject(response);
                // A missing or non-boolean status throws JSONException, which falls to the outer
                // catch and shows the wrong name-or-password message.
                boolean status = jObj.getBoolean("status");
                if (status)
                {
                    // The data field holds a JSON array encoded as a string; only its first
                    // element is read, so an empty array throws inside the inner try and its
                    // message is toasted.
                    String data = jObj.getString("data");
                    JSONArray jsonArray = new JSONArray(data);
                    try
                    {
                        // FullName, GUID and Gender are all read from the first element of the
                        // array; a missing key throws and is reported by the inner catch.
                        User user = new User(null,
                                jsonArray.getJSONObject(0).getString("FullName"),
                                jsonArray.getJSONObject(0).getString("GUID"),
                                jsonArray.getJSONObject(0).getString("Gender"),
                                PREF_SECTION,
                                true);
                        // The other users are marked logged out before the insert, which is the
                        // same order createView uses when it switches to a stored account.
                        AppDatabase.Companion.getAppDatabase(getActivity()).userDao().updateToLogOutAll();
                        AppDatabase.Companion.getAppDatabase(getActivity()).userDao().insert(user);
                        session.createLoginSession(user);
                        Intent i = new Intent(getActivity(), StartActivity.class);
                        startActivity(i);
                    } catch (Exception e)
                    {
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else{
                    Toast.makeText(getActivity(), R.string.err_name_pass, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e)
            {
                Toast.makeText(getActivity(), R.string.err_name_pass, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            // Timeout, no-connection and network failures show the no-network text; every other
            // error kind shows the generic error text.
            if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError)
            {
                Toast.makeText(getActivity(), R.string.no_net, Toast.LENGTH_SHORT).show();
            } else if (error instanceof ParseError || error instanceof ServerError || error instanceof AuthFailureError)
            {
                Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            }
            // On this path the dialog is dismissed after the toast, whereas the success path
            // dismisses it first.
            hideDialog();
        })
        {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields of the POST body. The lambda captures the method parameters,
                // not the EditText fields of the same names.
                Map<String,String> params = new HashMap<>();
                params.put("username",username);
                params.put("password",password);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "login");
    }

    private void getUser() {
        try {
            // Observed with this fragment's view as lifecycle owner, so the list is rebuilt on every
            // change to the user table while the view lasts. If an exception is thrown here it is
            // ignored and the list stays empty.
            AppDatabase.Companion.getAppDatabase(getContext()).userDao().getAllUserWithNotificationCount().observe(getViewLifecycleOwner(), new Observer<List<UserNotifyCount>>() {
                @Override
                public void onChanged(List<UserNotifyCount> userNotifyCounts)
                {
                    createView(userNotifyCounts);
                }
            });
        } catch (Exception ignore) {}
    }

    /**
     * Builds a new adapter on every emission instead of updating the existing one. A tap on an
     * account marks every user logged out, marks that user's GUID as the current session, stores
     * the user in the session and opens StartActivity.
     */
    private void createView(List<UserNotifyCount> userNotifyCounts) {
        userAdapter = new UserAdapter(userNotifyCounts, user -> {
            AppDatabase.Companion.getAppDatabase(getActivity()).userDao().updateToLogOutAll();
            AppDatabase.Companion.getAppDatabase(getActivity()).userDao().updateCurrentUserSession(user.getGuid());
            session.createLoginSession(user);
            Intent i = new Intent(getActivity(), StartActivity.class);
            startActivity(i);
        });
        recyclerView.setAdapter(userAdapter);
    }

    /**
     * The isShowing guard makes repeated calls harmless.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Both Volley callbacks call this method, so the guard avoids dismissing a dialog that is not
     * showing.
     */
    private void hideDialog() {
        if (pDialog.isShowing()){
            pDialog.dismiss();
        }
    }
}
