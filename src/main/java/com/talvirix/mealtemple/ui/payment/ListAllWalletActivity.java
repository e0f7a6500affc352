/*
 * Opens a screen with a back button that finishes the activity and a title taken from the
 * launching Intent's "title" extra when present. It reads a wallet list from the "listWallet"
 * extra into a local variable and gives the RecyclerView a vertical LinearLayoutManager.
 */
package com.talvirix.mealtemple.ui.payment;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.Wallets;
import com.talvirix.mealtemple.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ListAllWalletActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_wallet);
        ImageView backButton = findViewById(R.id.backButton);
        TextView title = findViewById(R.id.title);
        RecyclerView listAllWallet = findViewById(R.id.listAllWallet);
        List<Wallets> walletsList = new ArrayList<>();
        if (getIntent().hasExtra("listWallet")) {
            // Without the extra, the local list stays an empty ArrayList.
            walletsList = (List<Wallets>) getIntent().getSerializableExtra("listWallet");
        }

        if (getIntent().hasExtra("title")) {
            title.setText(getIntent().getStringExtra("title"));
        }
        listAllWallet.setLayoutManager(new LinearLayoutManager(this));

        backButton.setOnClickListener(view -> finish());
    }
}
