/*
 * Shows a text-only item passed in through the intent extras "title", "date" and "news". The
 * toolbar and the first text view both carry the title. The custom font from assets is applied to
 * the title and the body but not to the date, and the image view of the shared layout is hidden.
 */
package com.lanmedex.fajr.Activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lanmedex.fajr.R;

/**
 * An item without an image: its title, date and text, in activity_content with the image hidden.
 */
public class ContentTextActivity extends AppCompatActivity {

    TextView textViewFeed,
            textViewDate,
            textViewContent;
    Typeface mTypeFace;
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The up arrow is wired by the listener below to onBackPressed, so it returns to whichever
        // screen started this one rather than to a fixed parent.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("title"));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mTypeFace = Typeface.createFromAsset(getAssets(), "fonts/flat.ttf");
        textViewFeed = findViewById(R.id.textViewFeed);
        textViewFeed.setTypeface(mTypeFace);
        textViewFeed.setText(getIntent().getStringExtra("title"));
        textViewDate = findViewById(R.id.textViewDate);
        textViewDate.setText(getIntent().getStringExtra("date"));
        textViewContent = findViewById(R.id.textViewContent);
        textViewContent.setTypeface(mTypeFace);
        textViewContent.setText(getIntent().getStringExtra("news"));
        // GONE rather than INVISIBLE, so the empty image takes no space above the text.
        findViewById(R.id.img_view).setVisibility(View.GONE);
    }
}
