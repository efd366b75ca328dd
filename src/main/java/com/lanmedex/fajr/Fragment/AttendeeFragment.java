/*
 * Hosts two tabs in a pager and lets other code preselect one through the static TOKEN_NUM. The
 * tabs are added by hand, page swipes update the tab strip, and tab events move the pager. While
 * TOKEN_NUM is set, a tab event moves the pager to the preselected page instead and resets
 * TOKEN_NUM to -1.
 */
package com.lanmedex.fajr.Fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmedex.fajr.R;
import com.lanmedex.fajr.adapter.TabsAdapter.TabsAttendeeAdapter;

public class AttendeeFragment extends Fragment {

    Context context;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Toolbar mToolbar;
    /**
     * -1 means no tab is preselected. A value of 2 selects page index 1, and any other value
     * selects index 0, so 2 gives the second tab and 0 or 1 give the first. Because the field is
     * static, it keeps its value across instances until a tab event resets it.
     */
    public static int TOKEN_NUM = -1;
    TabsAttendeeAdapter tabsAttendeeAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedState) {
        View view = inflater.inflate(R.layout.fragment_attendee, container, false);

        context = getActivity().getApplicationContext();

        fragmentManager = getActivity().getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        mToolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(0);

        final TabLayout tabLayout = view.findViewById(R.id.tabs);
        final ViewPager viewPager = view.findViewById(R.id.viewPager);

        // The tabs are added explicitly at positions 0 and 1 rather than being generated from the
        // adapter.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_title_absence), 0);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_title_late), 1);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Elevation is set only from Lollipop on; on KitKat and below the strip gets the solid
        // toolbar color instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            tabLayout.setElevation(10);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
        {
            tabLayout.setBackgroundColor(getResources().getColor(R.color.toolbar_color));
        }

        // Creating TabsAdapter and passing it to ViewPager
        tabsAttendeeAdapter = new TabsAttendeeAdapter(getChildFragmentManager(), context);
        // The adapter uses the child fragment manager, so the tab pages belong to this fragment
        // rather than to the activity.
        viewPager.setAdapter(tabsAttendeeAdapter);
        // With a preselected tab, the pager jumps straight to it. The tab listener is installed
        // either way, and the first tab event resets TOKEN_NUM.
        if (TOKEN_NUM != -1)
            viewPager.setCurrentItem(TOKEN_NUM == 2 ? 1 : 0);
        // Setting the ViewPager For the TabsLayout
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
                // A reselected tab still moves the pager to the preselected page, and then clears
                // the preselection so that later taps behave normally.
                if (TOKEN_NUM != -1)
                {
                    viewPager.setCurrentItem(TOKEN_NUM == 2 ? 1 : 0);
                    TOKEN_NUM = -1;
                } else
                    viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                // The selected tab moves the pager; moving it back here would bounce between the pages.
                if (TOKEN_NUM != -1)
                {
                    viewPager.setCurrentItem(TOKEN_NUM == 2 ? 1 : 0);
                    TOKEN_NUM = -1;
                }
            }

            @Override
            public void onTabSelected(final TabLayout.Tab tab)
            {
                if (TOKEN_NUM != -1)
                {
                    // Example: with TOKEN_NUM at 2, the first selection event moves the pager to
                    // index 1 and resets TOKEN_NUM to -1, so later selections follow the tapped
                    // tab's position.
                    viewPager.setCurrentItem(TOKEN_NUM == 2 ? 1 : 0);
                    TOKEN_NUM = -1;
                } else
                    viewPager.setCurrentItem(tab.getPosition());
            }
        });

        return view;
    }
}
