package com.talvirix.mealtemple.ui.home.adpater;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a tab strip: one fragment per tab, with the tab's title. Pages are added after the
 * adapter is attached; notifyDataSetChanged then rebuilds them.
 */
public class MenuStoreFragmentsPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public MenuStoreFragmentsPagerAdapter(FragmentManager fragmentManager) {
        // Only the visible page is resumed. The other pages stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Fragments and titles are parallel lists, kept at the same index.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes every page be rebuilt on notifyDataSetChanged, so pages added after
        // attaching appear.
        return POSITION_NONE;
    }
}
