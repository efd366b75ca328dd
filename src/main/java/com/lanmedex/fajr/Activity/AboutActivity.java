/*
 * Shows a contact screen with three phone numbers, an email address, a website link, the app's
 * version name and a map with one marker. Every contact view sends its taps to the single onClick,
 * which turns the tapped view's text into a dial, mail or browse intent. onCreate sizes the map
 * fragment from the display height. onMapReady fills in the map later, once the map has loaded.
 */
package com.lanmedex.fajr.Activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmedex.fajr.R;
import com.lanmedex.fajr.adapter.RequestURL;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Acts as its own click listener for all contact views and as its own map callback, so onCreate
 * registers this object in both roles.
 */
public class AboutActivity extends FragmentActivity implements View.OnClickListener, OnMapReadyCallback {

    TextView phone_1, phone_2, phone_3, email, website, txtComName;
    ImageView imgPhone_1, imgPhone_2, imgPhone_3;
    Typeface mTypeFace;
    GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        phone_1 = findViewById(R.id.phone_1);
        phone_1.setOnClickListener(this);

        phone_2 = findViewById(R.id.phone_2);
        phone_2.setOnClickListener(this);

        phone_3 = findViewById(R.id.phone_3);
        phone_3.setOnClickListener(this);

        imgPhone_1 = findViewById(R.id.imgPhone_1);
        imgPhone_1.setOnClickListener(this);

        imgPhone_2 = findViewById(R.id.imgPhone_2);
        imgPhone_2.setOnClickListener(this);

        imgPhone_3 = findViewById(R.id.imgPhone_3);
        imgPhone_3.setOnClickListener(this);

        website = findViewById(R.id.website);
        website.setOnClickListener(this);

        email = findViewById(R.id.email);
        email.setOnClickListener(this);

        txtComName = findViewById(R.id.txtComName);

        // One typeface loaded from the assets folder is shared by every text view on the screen.
        mTypeFace = Typeface.createFromAsset(getAssets(), "fonts/flat.ttf");

        txtComName.setTypeface(mTypeFace);
        phone_1.setTypeface(mTypeFace);
        phone_2.setTypeface(mTypeFace);
        phone_3.setTypeface(mTypeFace);
        website.setTypeface(mTypeFace);
        email.setTypeface(mTypeFace);

        Display display = getWindowManager().getDefaultDisplay();

        int height = display.getHeight();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (height / 5);

        TextView ver = findViewById(R.id.ver);
        PackageInfo pInfo = null;
        // The app looks up its own package, so the version name is normally found. If the lookup
        // throws, the version view keeps its layout text and default font.
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ver.setText(pInfo.versionName);
            ver.setTypeface(mTypeFace);
        } catch (PackageManager.NameNotFoundException e) {
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map view ends up one third of the display height at full width, for example 640
        // pixels tall on a 1920-pixel display.
        layoutParams.height = (height / 3);
        mapFragment.getView().setLayoutParams(layoutParams);
        // Map setup waits for onMapReady, which the maps library calls once the map is ready.
        mapFragment.getMapAsync(this);
    }


    @Override
    public void onClick(View v) {
        // Each phone number and its icon share one branch, so tapping either one dials the number
        // currently shown in the text view.
        switch (v.getId()) {
            case R.id.phone_1:
            case R.id.imgPhone_1:
                call(phone_1.getText().toString());
                break;
            case R.id.phone_2:
            case R.id.imgPhone_2:
                call(phone_2.getText().toString());
                break;
            case R.id.phone_3:
            case R.id.imgPhone_3:
                call(phone_3.getText().toString());
                break;

            case R.id.email:
                sendEmail();
                break;

            case R.id.website:
                visitWeb();
                break;
        }
    }
    private void call(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }
    private void visitWeb() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(RequestURL.COM_LINK));
        startActivity(i);
    }

    private void sendEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The rfc822 type narrows the chooser toward mail apps. The recipient is whatever text the
        // email view shows.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email.getText().toString()});
        startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
    }



    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The marker sits at fixed coordinates and uses the company name string as its title. The
        // camera centres on it without changing the zoom.
        LatLng school = new LatLng(33.53603, 36.29911);
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.addMarker(new MarkerOptions().position(school).title(getString(R.string.com_name)));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(school));
    }
}
