/*
 * Setup runs in a fixed order. The subclass first gets the "category" extra, then adds its views
 * to the container, then fills the adapter that is already attached to the pager and linked to the
 * tabs. After that, each tab the user selects is passed on by its label.
 */
package com.talvirix.mealtemple.ui.base;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.ui.home.adpater.MenuStoreFragmentsPagerAdapter;

/**
 * A screen of tabbed pages: a subclass gets the "category" extra, adds its toolbar above the
 * tabs, and fills the pager's adapter; it hears the label of each tab the user selects.
 */
public abstract class BaseTabLayoutViewPagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_layout_view_pager);
        // This calls the subclass's getIntent(Object), not Activity.getIntent(). It runs first so
        // the later hooks can use the extra, which is null when the extra is missing.
        getIntent(getIntent().getSerializableExtra("category"));
        onAddViewOnViewPager(findViewById(R.id.viewPagerContainer));
        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tablayout);
        // The adapter is attached and linked to the tabs before setViewPager fills it, so the tabs
        // come from whatever pages the subclass adds.
        MenuStoreFragmentsPagerAdapter adapter = new MenuStoreFragmentsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        setViewPager(adapter);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab with no text gives the label "null" here.
                onTabSelect(String.valueOf(tab.getText()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    protected abstract void onAddViewOnViewPager(LinearLayout viewPagerContainer);

    protected abstract void setViewPager(MenuStoreFragmentsPagerAdapter menuStoreFragmentsPagerAdapter);

    protected abstract void onTabSelect(String tabLabel);

    protected abstract void getIntent(Object extraData);
}
