/*
 * Hands the pager a new fragment whenever it asks for a page; FragmentStatePagerAdapter saves the
 * state of pages it drops and restores it into the next instance.
 */
package com.lanmedex.fajr.adapter.TabsAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanmedex.fajr.R;
import com.lanmedex.fajr.Tabs.AbsenceFragment;
import com.lanmedex.fajr.Tabs.LateFragment;

/**
 * The pages of the attendance tabs: absence, then late. The tab screen hands its child fragment manager, so the pages
 * go with it.
 */
public class TabsAttendeeAdapter extends FragmentStatePagerAdapter {

    private Context context;

    public TabsAttendeeAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position but 0 gives LateFragment; getCount keeps positions to 0 and 1.
        return position == 0 ? new AbsenceFragment() : new LateFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from resources via the stored context, so they follow the current language.
        return context.getString(position == 0 ? R.string.tab_title_absence : R.string.tab_title_late);
    }
}
