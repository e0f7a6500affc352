/*
 * Shows the shops of one category as tabs, one tab per store tag. The base tab activity first
 * passes in the category through getIntent, then asks for the header and the pager contents, and
 * both of those read the category. listTags loads the tags and adds a ShopListFragment per tag
 * once the data arrives, with an "all" tab placed first. Leaving through the toolbar or the back
 * key returns RESULT_OK.
 */
package com.talvirix.mealtemple.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.Category;
import com.talvirix.mealtemple.api.model.StoreGroup;
import com.talvirix.mealtemple.api.request.CategoryWs;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.base.BaseTabLayoutViewPagerActivity;
import com.talvirix.mealtemple.ui.home.adpater.MenuStoreFragmentsPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShopListActivity extends BaseTabLayoutViewPagerActivity implements ShopListFragment.OnRefresh{
/**
 * Must be set by getIntent before onAddViewOnViewPager and setViewPager run, since both read it
 * directly.
 */
private  Category category;
    /**
     * Filled only once the tag request succeeds: a synthetic group with id 0 comes first, followed
     * by the server's groups in order.
     */
    private final List<StoreGroup> storeGroupsByCategory = new ArrayList<>();

    @Override
    protected void onAddViewOnViewPager(LinearLayout viewPagerContainer) {
        // Inflated without a parent and then added to the container as the first view above the
        // pager.
        Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.custom_toolbar, null);
        TextView title = toolbar.findViewById(R.id.title);
        TextView btnEndView = toolbar.findViewById(R.id.btnEndView);
        btnEndView.setVisibility(View.VISIBLE);
        title.setText(category.getName());
        toolbar.findViewById(R.id.backButton).setOnClickListener(v -> {
            setResult(BaseActivity.RESULT_OK);
            finish();
        });
        btnEndView.setOnClickListener(v -> {
            // Search is scoped to this category through the "categoryId1" extra.
            Intent intent = new Intent(this, ShopSearchActivity.class);
            intent.putExtra("categoryId1", category.getId());
            startActivity(intent);
        });
        viewPagerContainer.addView(toolbar);
    }

    @Override
    protected void setViewPager(MenuStoreFragmentsPagerAdapter menuStoreFragmentsPagerAdapter) {
        // The pages are added asynchronously when the tag request succeeds, not here, so the pager
        // starts empty.
        listTags(BaseActivity.countryCode, category.getId(), menuStoreFragmentsPagerAdapter);
    }

    @Override
    protected void onTabSelect(String tabLabel) {

    }

    @Override
    protected void getIntent(Object extraData) {
        category = (Category) extraData;
    }

    private void listTags(String countryCode, int categoryId, MenuStoreFragmentsPagerAdapter menuStoreFragmentsPagerAdapter) {
        String language;
        // The stored language preference is sent with the request so tag labels come back in that
        // language.
        language = Util.getString("language", this);

        new CategoryWs().loadCategoryTag(this, countryCode, categoryId, language, new CategoryWs.LoadTagCallback() {
            @Override
            public void onLoadSuccess(List<StoreGroup> storeGroups) {
                // Example: if the server returns two tags, the pager gets three tabs, "all" with
                // id 0 and then the two tags. Each tab's fragment receives the category id and the
                // group id as its tag id.
                storeGroupsByCategory.add(new StoreGroup(0, getString(R.string.all)));
                storeGroupsByCategory.addAll(storeGroups);
                for (StoreGroup storeGroup : storeGroupsByCategory) {
                    menuStoreFragmentsPagerAdapter.addFragment(ShopListFragment.newInstance(category.getId(), storeGroup.getId()), storeGroup.getLabel());
                }
                // With no tags only the "all" tab exists, so the tab strip is hidden while its
                // single page stays visible.
                if (storeGroups.isEmpty())
                    findViewById(R.id.tablayout).setVisibility(View.GONE);
                menuStoreFragmentsPagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadFailed(String error) {
                // On failure no pages are added and the error is shown in a popup.
                Util.popupMessage(null, error, ShopListActivity.this);
            }
        });
    }

    @Override
    public void onRefreshShop(boolean isRefresh) {

    }

    @Override
    public void onBackPressed() {
        // Returns the same result as the toolbar back button.
        setResult(BaseActivity.RESULT_OK);
        finish();
    }
}
