/*
 * Hosts the app's tab screens. onCreate applies an optional language from the intent and then
 * inflates the layout. It connects the bottom navigation to show(), which asks tab() for a new
 * fragment and puts it into the container. On a first start it opens the requested tab; on a
 * recreation it leaves the restored state alone.
 */
package com.talvirix.mealtemple;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.home.HomeFragment;
import com.talvirix.mealtemple.ui.order.OrderFragment;
import com.talvirix.mealtemple.ui.profile.ProfileFragment;

/**
 * The main screen: a tab for each part of the app under a bottom navigation. Extras: "tabId", the
 * tab to open (home by default), and "lang", the language to show.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String lang = getIntent().getStringExtra("lang");
        // This runs before setContentView, so the views inflated below are built after the
        // language change.
        if (lang != null && !lang.isEmpty())
            Util.changeLanguage(this, lang);
        setContentView(R.layout.activity_main);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnItemSelectedListener(item -> show(item.getItemId()));
        // On a recreated activity the fragment manager has already restored the fragment in the
        // container. Replacing it again would throw away that fragment's state.
        if (savedInstanceState != null)
            return;
        int tabId = getIntent().getIntExtra("tabId", R.id.navigation_home);
        // An id that the menu does not contain, such as a missing or stray extra, falls back to
        // the home tab.
        if (navigation.getMenu().findItem(tabId) == null)
            tabId = R.id.navigation_home;
        // When the wanted tab is already the selected item, setting it again is not a new
        // selection, so show() is called directly to fill the empty container.
        if (navigation.getSelectedItemId() == tabId)
            show(tabId);
        else
            navigation.setSelectedItemId(tabId);
    }

    /**
     * Always returns true, so the navigation marks the tapped item as selected even when tab() has
     * no fragment for it and the container keeps its content.
     */
    private boolean show(int itemId) {
        Fragment fragment = tab(itemId);
        if (fragment != null)
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        return true;
    }

    /** The fragment of a tab. */
    private Fragment tab(int itemId) {
        if (itemId == R.id.navigation_home)
            return new HomeFragment();
        if (itemId == R.id.navigation_order)
            return new OrderFragment();
        if (itemId == R.id.navigation_notifications)
            return new ProfileFragment();
        // Any other id yields null, and show() then leaves the container unchanged.
        return null;
    }
}
