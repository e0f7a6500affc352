/*
 * Hosts a tabbed pager of deposit and withdraw pages for the wallets, user and size passed in the
 * launching intent. onCreate binds the views, then copies the extras into fields, then builds the
 * pager. That order matters because each page fragment is created with whatever the fields hold at
 * that moment. Both the toolbar back button and the system back action set RESULT_OK before
 * finishing, so the caller gets the same result either way.
 */
package com.talvirix.mealtemple.ui.payment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.api.model.Wallets;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.home.adpater.MenuStoreFragmentsPagerAdapter;

import java.util.List;

public class DepositAndWithdrawActivity extends BaseActivity {
    private ImageView backButton;
    private TextView title;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Stays null when the "wallets" extra is absent, and that null is then handed to every page.
     */
    private List<Wallets> walletsList;
    private User user;
    /**
     * Stays 0 when no "size" extra arrives, and each page shows its empty-services marker when it
     * receives 0.
     */
    private int size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_withdraw);
        initView();
        initData();
        initAction();
    }

    private void initView() {
        backButton = findViewById(R.id.backButton);
        title = findViewById(R.id.title);
        viewPager = findViewById(R.id.view_pager_deposit_withdraw);
        tabLayout = findViewById(R.id.tab_deposit_withdraw);
    }

    private void initData() {
        // Each extra is copied only when present, so a missing extra leaves its field at the
        // default (null or 0) instead of failing here.
        if (getIntent().hasExtra("wallets") && getIntent().getSerializableExtra("wallets") != null) {
            walletsList = (List<Wallets>) getIntent().getSerializableExtra("wallets");
        }
        if (getIntent().hasExtra("user") && getIntent().getSerializableExtra("user") != null) {
            user = (User) getIntent().getSerializableExtra("user");
        }
        if (getIntent().hasExtra("size") && getIntent().getSerializableExtra("size") != null) {
            size = getIntent().getIntExtra("size",0);
        }
    }

    private void initAction() {
        title.setText(R.string.deposit_and_withdraw);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
        MenuStoreFragmentsPagerAdapter viewPagerAdapter =
                new MenuStoreFragmentsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // The first tab is the deposit screen, every following tab is withdraw
        boolean isDeposit = true;
        for (String tabTitle : MockupData.getListTabPaymentDepositWithDraw(this)) {
            DepositAndWithdrawFragment fragment;
            if (isDeposit) {
                isDeposit = false;
                // With tab titles [A, B, C], A gets a "deposit" page while B and C both get
                // "withdraw" pages, all sharing the same wallets, user and size.
                fragment = DepositAndWithdrawFragment.newInstance(walletsList, user, size, "deposit");
            } else {
                fragment = DepositAndWithdrawFragment.newInstance(walletsList, user, size, "withdraw");
            }
            viewPagerAdapter.addFragment(fragment, tabTitle);
        }
        // Needed after the loop because the pages are added after setAdapter, and this refresh
        // makes the pager and the linked tabs pick them up.
        viewPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
