/*
 * Hosts two quiz tabs over a ViewPager filled by TabsQuizAdapter and keeps the tab strip and the
 * pager in step. The static TOKEN_NUM lets other code choose the starting page before the view is
 * built: 4 opens the second tab, and any other value except -1 opens the first. The first tab
 * event afterwards applies the same page and resets the token to -1. From then on, tapping a tab
 * moves the pager normally.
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
import com.lanmedex.fajr.adapter.Cookies.SessionManagement;
import com.lanmedex.fajr.adapter.TabsAdapter.TabsQuizAdapter;

public class TestFragment extends Fragment {
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Context context;
    SessionManagement session;
    Toolbar mToolbar;
    TabsQuizAdapter tabsQuizAdapter;
    /**
     * -1 means no page was requested. Because the field is public static, it outlives the fragment
     * and is read again on every onCreateView.
     */
    public static int TOKEN_NUM = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_test, container , false);
        mToolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(0);//lower elevation for tabLayout

        context = getActivity().getApplicationContext();
        session = new SessionManagement(context);
        fragmentManager = getActivity().getSupportFragmentManager();
        fragmentTransaction =  fragmentManager.beginTransaction();

        //        tabLayout
        final TabLayout tabLayout = view.findViewById(R.id.tabs);
        // Elevation is set only from Lollipop on; on KitKat and below the tab strip gets the solid
        // toolbar color instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tabLayout.setElevation(10);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            tabLayout.setBackgroundColor(getResources().getColor(R.color.toolbar_color));
        }
        final ViewPager viewPager = view.findViewById(R.id.viewPager);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_title_test), 0);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_title_exam), 1);
        // Pager swipes update the selected tab; the listener below does the reverse.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabsQuizAdapter = new TabsQuizAdapter(getChildFragmentManager(), context);
        viewPager.setAdapter(tabsQuizAdapter);
        // Jumps to the requested page without clearing the token; for example, TOKEN_NUM 4 gives
        // page 1 and TOKEN_NUM 2 gives page 0.
        if (TOKEN_NUM != -1) {
            viewPager.setCurrentItem(TOKEN_NUM==4 ? 1 : 0);
        }
        // With a preselected tab too: the first tab event resets the token.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (TOKEN_NUM != -1) {
                    viewPager.setCurrentItem(TOKEN_NUM==4 ? 1 : 0);
                    TOKEN_NUM = -1;
                }
                else {
                    // With no token, the pager follows the tab's position, 0 or 1.
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The selected tab moves the pager; moving it back here would bounce between the pages.
                if (TOKEN_NUM != -1) {
                    viewPager.setCurrentItem(TOKEN_NUM==4 ? 1 : 0);
                    TOKEN_NUM = -1;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // A reselect applies a pending token in the same way as a select; otherwise it
                // keeps the pager on the tapped tab.
                if (TOKEN_NUM != -1) {
                    viewPager.setCurrentItem(TOKEN_NUM==4 ? 1 : 0);
                    TOKEN_NUM = -1;
                }
                else {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }
        });
        return view;
    }
}
