/*
 * Shows one item's title, date and text from intent extras, together with its picture. The picture
 * is read from a file cached under the app's files folder or, if no file is there, downloaded over
 * the network. The item type picks the cache subfolder, and the date and id name the file within
 * it. Tapping the picture opens a dialog with a full view and a button that saves it to the device
 * gallery. Going back also brings StartActivity forward.
 */
package com.lanmedex.fajr.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.lanmedex.fajr.R;
import com.lanmedex.fajr.UI.ProgressDialogLayout.DotsProgressDialog;
import com.lanmedex.fajr.adapter.AppController;
import com.lanmedex.fajr.adapter.ConnectionDetector;
import com.lanmedex.fajr.adapter.Cookies.SessionManagement;

import java.io.File;
import java.util.Date;

public class ContentImageActivity extends AppCompatActivity {

    /**
     * Intent extras kept for building the cached file path; xDate and xId form the file name.
     */
    String xTitle , xDate , xId ;


    TextView textViewFeed,
            textViewDate,
            textViewContent;
    Typeface mTypeFace;
    Context context;
    SessionManagement session;
    ConnectionDetector connectionDetector;
    /**
     * The bitmap last shown, from either the file or the download. It stays null when neither
     * succeeds, and openImage and the save button both use it.
     */
    Bitmap image;
    ImageView img_view;
    String img_url ;
    Toolbar mToolbar;
    DotsProgressDialog pDialog;
    int type ;
    /**
     * Subfolder chosen from type, set in onCreate before loadImageFromStorage reads it.
     */
    String imgType ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        context = getApplicationContext();

        session = new SessionManagement(context);
        connectionDetector = new ConnectionDetector(context);
        pDialog = new DotsProgressDialog(this,getString(R.string.please_wait));
        pDialog.setCancelable(false);
        mTypeFace = Typeface.createFromAsset(context.getAssets(),
                "fonts/flat.ttf");
        // getExtras must be non-null here; every value below comes from the launching intent.
        xId = getIntent().getExtras().getString("id");
        textViewDate = findViewById(R.id.textViewDate);
        textViewDate.setText(getIntent().getExtras().getString("date"));


        textViewFeed = findViewById(R.id.textViewFeed);
        textViewFeed.setTypeface(mTypeFace);
        xTitle = getIntent().getExtras().getString("title");
        xDate = getIntent().getExtras().getString("date");
        textViewFeed.setText(getIntent().getExtras().getString("title"));

        textViewContent = findViewById(R.id.textViewContent);
        textViewContent.setText(getIntent().getExtras().getString("news"));
        textViewContent.setTypeface(mTypeFace);

        img_view = findViewById(R.id.img_view);
        img_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImage(image);

            }
        });


        img_url = getIntent().getExtras().getString("img_url");

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setElevation(10);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mToolbar.setElevation(10);
        }
        setTitle(getIntent().getExtras().getString("title"));
        setSupportActionBar(mToolbar);
        // Navigation runs the overridden onBackPressed, which also returns to StartActivity.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
         imgType = "";
        type = getIntent().getExtras().getInt("type");
        // Types 1 to 4 map to the news, advice, massage and note subfolders. Any other value
        // leaves imgType empty, so the date is appended straight after the files path with no
        // separator.
        if (type == 1) {
             imgType = "/news/";
        } else if (type == 2) {
             imgType = "/advice/";
        } else if (type == 3) {
             imgType = "/massage/";
        } else if (type == 4) {
             imgType = "/note/";
        }

        // For example, type 2, date d1 and id 5 give filesDir/advice/d1_5.jpg.
        File f = new File(context.getFilesDir().getPath() + imgType + xDate + "_" + xId + ".jpg");
        if (f.exists() && f.canRead()) {
            loadImageFromStorage();

        } else {
            if (connectionDetector.isConnectingToInternet()) {
                showDialog();
                // Spaces in the URL are encoded as %20 before the request, and a zero maximum
                // width and height let Volley decode at full size. The downloaded bitmap is kept
                // only in image and is not written to the cache file.
                ImageRequest imageRequest = new ImageRequest(img_url.replace(" " , "%20"), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        hideDialog();
                        img_view.setImageBitmap(response);
                        image = response;
                    }
                }, 0, 0, null, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideDialog();
                        // On failure the image view collapses to zero size, leaving only the text.
                        img_view.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                    }
                });
                AppController.getInstance().addToRequestQueue(imageRequest);
            } else {
                // Offline with no cached file, image stays null and the view keeps its layout
                // content.
                Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadImageFromStorage() {

        try {

            // decodeFile returns null rather than throwing when the file can't be decoded, and
            // that case collapses the view just as a failed download does.
            Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir().getPath()
                    + imgType + xDate
                    + "_" + xId + ".jpg");
            image = bitmap;
            if (bitmap != null){
                img_view.setImageBitmap(bitmap);
            }else{
                img_view.setLayoutParams(new LinearLayout.LayoutParams(0,0));
            }

        } catch (Exception e) {

        }

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // SINGLE_TOP reuses StartActivity if it is already on top of the stack instead of creating
        // another.
        Intent intent = new Intent(this,StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
    /**
     * Shows bitmap in a dialog built from the image_view layout. The save button writes the image
     * field, which is what onCreate's click handler passes in as bitmap.
     */
    public void openImage(Bitmap bitmap) {
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View subView = inflater.inflate(R.layout.image_view, null);
        AlertDialog.Builder builder = new AlertDialog.Builder
                (new ContextThemeWrapper(this, R.style.myDialog));
        builder.setView(subView);
        ImageView displayImage = subView.findViewById(R.id.disImg);
        ImageView saveImage = subView.findViewById(R.id.saveImg);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        displayImage.setImageBitmap(bitmap);
        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Date date = new Date();
                // The gallery title is the current hour and minute without padding, for example
                // 9:5, and the description is the app name. The toast appears without checking the
                // insert result.
                MediaStore.Images.Media.insertImage(getContentResolver(), image,
                        (date.getHours() + ":" + date.getMinutes()), getString(R.string.app_name));
                Toast.makeText(context, R.string.save_img, Toast.LENGTH_SHORT).show();

            }
        });



    }
    /**
     * The guards stop show or dismiss from being repeated on a dialog that is already shown or
     * hidden.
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
