/*
 * Lists one exam's marks from the local SQLite cache, read once on the main thread in onCreate
 * with no network request. The extra "ID" is bound as the single argument of SQLMark's select, and
 * each row becomes a Ma built from columns 2, 3 and 4. The finished list is handed to MarkAdapter
 * inside a divided vertical list, and the extra "title" names the toolbar.
 */
package com.lanmedex.fajr.Activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lanmedex.fajr.R;
import com.lanmedex.fajr.adapter.CardAdapter.DividerItemDecoration;
import com.lanmedex.fajr.adapter.CardAdapter.MarkAdapter;
import com.lanmedex.fajr.adapter.SQLQuery.SQLMark;
import com.lanmedex.fajr.model.Ma;

import java.util.ArrayList;

/**
 * The marks of one exam (extras "title" and "ID"), as ExamFragment cached them.
 */
public class ExamActivity extends AppCompatActivity {

    /**
     * The same file name AbsenceFragment opens, so this screen reads tables written elsewhere;
     * openOrCreateDatabase creates an empty file if none exists.
     */
    static final String DB_NAME = "std_mng.db";
    Toolbar mToolbar;
    RecyclerView recyclerView;
    ArrayList<Ma> maArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("title"));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        SQLiteDatabase database = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
        // The ID is passed as a bind argument rather than joined into the SQL, so quotes in it
        // cannot change the query.
        Cursor rows = database.rawQuery(SQLMark.onTableSelect(), new String[]{getIntent().getStringExtra("ID")});
        maArrayList = new ArrayList<>();
        while (rows.moveToNext()) {
            maArrayList.add(new Ma(rows.getString(2), rows.getString(3), rows.getString(4)));
        }
        // The cursor is closed before the database and before the adapter is set; the adapter only
        // gets the Ma objects copied out of it.
        rows.close();
        database.close();
        recyclerView.setAdapter(new MarkAdapter(this, maArrayList));
    }
}
