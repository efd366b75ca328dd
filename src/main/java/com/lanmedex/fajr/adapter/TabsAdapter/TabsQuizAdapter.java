/*
 * Creates a fresh fragment each time the pager needs a page and leaves keeping page state to
 * FragmentStatePagerAdapter, which may destroy pages away from view.
 */
package com.lanmedex.fajr.adapter.TabsAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanmedex.fajr.R;
import com.lanmedex.fajr.Tabs.QuizFragment;
import com.lanmedex.fajr.Tabs.ExamFragment;

/**
 * The pages of the tests tabs: quizzes, then exams. The tab screen hands its child fragment manager, so the pages
 * go with it.
 */
public class TabsQuizAdapter extends FragmentStatePagerAdapter {

    private Context context;

    public TabsQuizAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is QuizFragment; any other, in practice 1, is ExamFragment.
        return position == 0 ? new QuizFragment() : new ExamFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Resolved through the held context at call time.
        return context.getString(position == 0 ? R.string.tab_title_test : R.string.tab_title_exam);
    }
}
