/*
 * Hosts the app's main screens: a drawer toggle tied to the toolbar, a navigation listener that
 * swaps fragments into the container, and a language switch. Permissions are checked on every
 * creation, and the first screen depends on whether the session holds a GUID. Every fragment
 * change goes through showFragment, which also keeps the toolbar title in step with the shown
 * screen.
 */
package com.lanmedex.fajr.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lanmedex.fajr.Fragment.AccountFragment;
import com.lanmedex.fajr.Fragment.AdviceFragment;
import com.lanmedex.fajr.Fragment.AttendeeFragment;
import com.lanmedex.fajr.Fragment.ChatFragment;
import com.lanmedex.fajr.Fragment.MassageFragment;
import com.lanmedex.fajr.Fragment.NewsFragment;
import com.lanmedex.fajr.Fragment.NoteFragment;
import com.lanmedex.fajr.Fragment.TestFragment;
import com.lanmedex.fajr.Fragment.VotingFragment;
import com.lanmedex.fajr.R;
import com.lanmedex.fajr.adapter.AppLang;
import com.lanmedex.fajr.adapter.AppPermission;
import com.lanmedex.fajr.adapter.Cookies.SessionManagement;

/**
 * The home screen: a toolbar, the navigation drawer and the screen chosen in it. With no account
 * signed in it shows the login screen, else the news.
 */
public class StartActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawer;
    Toolbar mToolbar;
    SessionManagement session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, mToolbar,
                R.string.nav_open, R.string.nav_close);
        drawer.addDrawerListener(toggle);
        // syncState draws the toolbar's drawer icon in the state that matches the drawer, which is
        // closed on a fresh start.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        session = new SessionManagement(this);
        // Runs on every creation, including after a rotation.
        new AppPermission(this).checkPermission(this);

        // On recreation the FragmentManager restores the fragment that was shown, so a new one is
        // only picked on a fresh start; replacing it here would reset the user's screen.
        if (savedInstanceState == null) {
            if (session.getGUID() == null) {
                showFragment(new AccountFragment(), getString(R.string.nav_item_account));
            } else {
                showFragment(new NewsFragment(), getString(R.string.nav_item_home));
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer is closed first, so it slides away while the new screen loads.
        drawer.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_home:
                showFragment(new NewsFragment(), item.getTitle());
                break;
            case R.id.nav_advice:
                showFragment(new AdviceFragment(), item.getTitle());
                break;
            case R.id.nav_massage:
                showFragment(new MassageFragment(), item.getTitle());
                break;
            case R.id.nav_note:
                showFragment(new NoteFragment(), item.getTitle());
                break;
            case R.id.nav_attendee:
                showFragment(new AttendeeFragment(), item.getTitle());
                break;
            case R.id.nav_test:
                showFragment(new TestFragment(), item.getTitle());
                break;
            case R.id.nav_voting:
                showFragment(new VotingFragment(), item.getTitle());
                break;
            case R.id.nav_chat:
                showFragment(new ChatFragment(), item.getTitle());
                break;
            case R.id.nav_account:
                showFragment(new AccountFragment(), item.getTitle());
                break;
            case R.id.nav_about:
                // About is a separate activity, so the current fragment and title stay as they are
                // and Back returns here.
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.nav_lang:
                // Arabic and English take turns; setLang starts MainActivity in the new language.
                AppLang.setLang(this, "ar".equals(AppLang.getLang(session)) ? "en" : "ar", session);
                // Finishing drops this screen, so Back from the restarted app cannot reach the one
                // in the old language.
                finish();
                break;
        }
        // Returning true marks the tapped item as selected in the drawer; this includes About and
        // the language item.
        return true;
    }

    private void showFragment(Fragment fragment, CharSequence title) {
        getSupportActionBar().setTitle(title);
        // replace removes whatever fragment was in the container, so only one screen is held at a
        // time; commit is asynchronous and takes effect on a later pass of the main thread.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }
}
