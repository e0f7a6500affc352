package com.talvirix.mealtemple.ui.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.ui.base.BaseFragment;

/**
 * The orders tab of the main screen: a page of ListOrderFragment per status group (in progress,
 * completed, cancelled) and a filter by order kind chosen in FilterBottomSheetFragment.
 */
public class OrderFragment extends BaseFragment implements FilterBottomSheetFragment.ClickFilter {

    /** The pages; notifyDataSetChanged on its adapter builds them anew, which reloads the lists. */
    public static ViewPager storesPager;
    /** The kind shown: "delivery", "service", "send", "amazon_order", or "" for all. */
    public static String ACTION_FILTER_ORDER = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        String[] titles = {getString(R.string.in_progress), getString(R.string.completed_s), getString(R.string.cancelled_s)};
        // Static, so it always points at the pager of the most recently created view.
        storesPager = view.findViewById(R.id.view_pager_order);
        // With this behaviour only the visible page reaches RESUMED; the pages beside it stop at
        // STARTED.
        storesPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // The position follows the titles order: 0 in progress, 1 completed, 2 cancelled.
                return ListOrderFragment.newInstance(titles[position], position);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, which is
                // how a filter change reloads the lists.
                return PagerAdapter.POSITION_NONE;
            }
        });
        ((TabLayout) view.findViewById(R.id.tab_order)).setupWithViewPager(storesPager);
        view.findViewById(R.id.btnFilter).setOnClickListener(v ->
                FilterBottomSheetFragment.newInstance().show(getChildFragmentManager(), "filter"));
        return view;
    }

    @Override
    public void actionClick(String action) {
        // Set before notifying, so the rebuilt pages see the new kind.
        ACTION_FILTER_ORDER = action;
        storesPager.getAdapter().notifyDataSetChanged();
    }
}
