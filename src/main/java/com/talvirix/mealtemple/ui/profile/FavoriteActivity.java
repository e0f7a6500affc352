/*
 * Lists the favourite shops held by MockupData in a vertical RecyclerView. Tapping a shop opens
 * ShopDetailActivity with that shop in the "shop" extra.
 */
package com.talvirix.mealtemple.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.Shop;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.home.ShopDetailActivity;
import com.talvirix.mealtemple.ui.home.adpater.ShopListAdapter;

import java.util.List;

public class FavoriteActivity extends BaseActivity {

    private final ShopListAdapter.OnShopClickListener mListener = new ShopListAdapter.OnShopClickListener() {
        @Override
        public void onShopClick(View v, Shop shop) {
            Intent intent = new Intent(FavoriteActivity.this, ShopDetailActivity.class);
            intent.putExtra("shop",shop);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_store);
        ((TextView)findViewById(R.id.title)).setText(R.string.favorite_store);

        // When there are no favourites, the "no data" text is shown and the list is still
        // attached, just empty. Both the check and the list read getFavouriteshops once, in
        // onCreate.
        if (MockupData.getFavouriteshops().isEmpty()) {
            TextView favText = findViewById(R.id.fav_text);
            favText.setText(R.string.no_data_avalible);
            favText.setVisibility(View.VISIBLE);
        }

        RecyclerView recyclerView = findViewById(R.id.list_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<Shop> shops = MockupData.getFavouriteshops();
        ShopListAdapter adapter = new ShopListAdapter(shops,mListener);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to onBackPressed, so the toolbar button behaves like system back.
                FavoriteActivity.this.onBackPressed();
            }
        });
    }
}
