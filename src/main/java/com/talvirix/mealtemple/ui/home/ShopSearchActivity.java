/*
 * Runs a shop search on each text change. Every change increments searchGeneration: a blank query
 * clears the results, otherwise search() sends a request. Each request remembers the generation it
 * started under, and its callbacks ignore themselves once a newer change has happened. As a result
 * only the latest query's answer reaches shopList, which is the adapter's own list, refilled in
 * place.
 */
package com.talvirix.mealtemple.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.Shop;
import com.talvirix.mealtemple.api.request.StoreWs;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.home.adpater.ShopSearchAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches shops by name as the user types, within the category of "categoryId1" when the shop
 * list opened it (0, all shops, from the home screen); a tapped name opens the shop.
 */
public class ShopSearchActivity extends BaseActivity {

    /**
     * This is the same list object the adapter shows. It is never replaced, only cleared and
     * refilled before notifying the adapter.
     */
    private final List<Shop> shopList = new ArrayList<>();
    private ShopSearchAdapter adapter;
    private View progressBar, emptyText;
    private int categoryId;
    /**
     * Counts text changes; only the request started by the newest change is applied.
     */
    private int searchGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_search);
        // Defaults to 0 when the extra is absent.
        categoryId = getIntent().getIntExtra("categoryId1", 0);
        progressBar = findViewById(R.id.progressBar);
        emptyText = findViewById(R.id.empty_text);
        RecyclerView list = findViewById(R.id.list_search);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ShopSearchAdapter(shopList, (view, shop) -> {
            Intent intent = new Intent(this, ShopDetailActivity.class);
            intent.putExtra("shop", shop);
            startActivity(intent);
        });
        list.setAdapter(adapter);
        findViewById(R.id.backButton).setOnClickListener(v -> finish());
        EditText search = findViewById(R.id.search_text);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The increment comes before the branch, so clearing the text also cancels pending
                // answers. Worked example: "pi" starts a request under generation 2, then clearing
                // the text makes it 3. The late "pi" answer sees 2 ≠ 3 and is dropped, so the list
                // stays empty.
                searchGeneration++;
                // The text is trimmed first, so a query of only spaces clears the list instead of
                // searching.
                if (s.toString().trim().isEmpty()) {
                    progressBar.setVisibility(View.GONE);
                    shopList.clear();
                    adapter.notifyDataSetChanged();
                } else
                    search(s.toString().trim());
            }
        });
    }

    private void search(String name) {
        progressBar.setVisibility(View.VISIBLE);
        final int generation = searchGeneration;
        // countryCode, latitude and longitude are inherited and sent with every search.
        new StoreWs().searchStore(this, countryCode, name, latitude, longitude, 20, categoryId, new StoreWs.LoadStoreCallback() {
            @Override
            public void onLoadSuccess(List<Shop> shops) {
                // An answer to an older query is dropped, so it cannot replace newer results.
                if (generation != searchGeneration) return;
                progressBar.setVisibility(View.GONE);
                shopList.clear();
                shopList.addAll(shops);
                adapter.notifyDataSetChanged();
                // The empty message appears only after a finished search returns no shops.
                emptyText.setVisibility(shops.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onLoadStoreDetail(Shop shop) {
            }

            @Override
            public void onLoadFailed(String message) {
                // A failure of an older query is dropped without a popup. The progress bar stays
                // as the newer request set it.
                if (generation != searchGeneration) return;
                progressBar.setVisibility(View.GONE);
                Util.popupMessage(null, message, ShopSearchActivity.this);
            }
        });
    }
}
