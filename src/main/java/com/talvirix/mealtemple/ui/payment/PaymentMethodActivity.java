/*
 * Shows the user's own wallets with a summed balance, and below them wallet balances fetched from
 * other servers, one section per server. onCreate binds views, then initData takes the user and
 * server list from the intent and starts the network loads, then initAction wires the buttons.
 * getWallet reloads the profile and setActiveWalletView redraws the balance. This happens on
 * pull-to-refresh and whenever the deposit, scan or transfer screen returns RESULT_OK. listServer
 * is shared by getUrls and getServer, which hand off to each other until a non-empty server list
 * exists or the URL read returns none.
 */
package com.talvirix.mealtemple.ui.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.AvailableServer;
import com.talvirix.mealtemple.api.model.Balance;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.api.model.Wallets;
import com.talvirix.mealtemple.api.request.ProfileWs;
import com.talvirix.mealtemple.api.request.ServerUrlWs;
import com.talvirix.mealtemple.api.request.UserWalletWs;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.home.ScannerActivity;
import com.talvirix.mealtemple.ui.profile.adapter.UserWalletsAdapter;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentMethodActivity extends BaseActivity {

    /**
     * Lists the current user's wallets; recyclerViewUserWallet lists the wallets held on other
     * servers.
     */
    private RecyclerView recyclerViewActiveListWallet;
    private TextView balanceTv, currencyTv;
    private ImageView noHistoryImg;
    private ImageView backButton;
    private LinearLayout btnDeposit;
    private View progressBar;
    private RecyclerView recyclerViewUserWallet;
    private TextView txtActiveWallet;
    private TextView txtWalletStatus;
    private LinearLayout btnTransfer, btnMyCode, btnScanMe;
    /**
     * Servers whose wallets are queried. It is replaced whole by the intent extra, by mock data or
     * by the URL read result, and never appended to.
     */
    private List<AvailableServer> listServer = new ArrayList<>();
    /**
     * Backs recyclerViewUserWallet and is cleared and refilled on each wallet response.
     */
    private final SectionedRecyclerViewAdapter sectionAdapter = new SectionedRecyclerViewAdapter();
    /**
     * Backs recyclerViewActiveListWallet and holds one section at a time.
     */
    private final SectionedRecyclerViewAdapter itemSectionUserAdapter = new SectionedRecyclerViewAdapter();
    /**
     * Holds whichever section was built last, since both setActiveWalletView and initUserWallet
     * reassign it.
     */
    private UserWalletsAdapter itemSection;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Null until the intent extra or a profile load supplies it, and replaced by each successful
     * getWallet.
     */
    private User myUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method);
        // Order matters. initView must run first because initData's loads show the progress bar
        // and initAction uses the bound views. initData must come before initAction so myUser is
        // set before the balance is drawn.
        initView();
        initData();
        initAction();
    }

    private void initView() {
        recyclerViewActiveListWallet = findViewById(R.id.active_list_wallet);
        balanceTv = findViewById(R.id.balanceTv);
        currencyTv = findViewById(R.id.currencyTv);
        noHistoryImg = findViewById(R.id.txtNoHistory);
        backButton = findViewById(R.id.backButton);
        btnDeposit = findViewById(R.id.btnDeposit);
        progressBar = findViewById(R.id.progressBar);
        recyclerViewUserWallet = findViewById(R.id.list_user_wallet);
        txtActiveWallet = findViewById(R.id.txtActiveWallet);
        btnTransfer = findViewById(R.id.btnTransfer);
        btnMyCode = findViewById(R.id.btnMyCode);
        btnScanMe = findViewById(R.id.btnScan);
        refreshLayout = findViewById(R.id.pull_fresh);
        txtWalletStatus = findViewById(R.id.txtWalletStatus);
    }

    /**
     * The "user" extra may be absent, leaving myUser null; initAction then skips the balance view,
     * and the deposit button then does nothing.
     */
    private void initData() {
        if (getIntent().hasExtra("user") && getIntent().getSerializableExtra("user") != null) {
            myUser = (User) getIntent().getSerializableExtra("user");
        }
        // An empty list in the extra is swapped for MockupData's list before querying. Without the
        // extra, server URLs are fetched first and getServer follows from getUrls.
        if (getIntent().hasExtra("user_wallet")) {
            listServer = (List<AvailableServer>) getIntent().getSerializableExtra("user_wallet");
            if (listServer.isEmpty()) {
                listServer = MockupData.listServerWallets();
            }
            getServer();
        } else {
            getUrls();
        }
    }

    private void initAction() {
        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.my_wallet));
        // The currency label and setActiveWalletView both read the first wallet, so the list must
        // not be empty.
        if (myUser != null && myUser.getWalletsList().size() != 0) {
            // set balance
            currencyTv.setText(String.format("%s : %s", getString(R.string.currency), myUser.getWalletsList().get(0).getCurrency()));
            setActiveWalletView(myUser);
        }

        backButton.setOnClickListener(view -> {
            // Both this button and onBackPressed report RESULT_OK, whatever happened on this
            // screen.
            this.setResult(RESULT_OK);
            finish();
        });

        btnDeposit.setOnClickListener(v -> {
            if (myUser == null) return;
            Intent intent = new Intent(PaymentMethodActivity.this, DepositAndWithdrawActivity.class);
            intent.putExtra("wallets", (Serializable) myUser.getWalletsList());
            intent.putExtra("user", myUser);
            intent.putExtra("size", Util.checkVisiblePaymentService());
            // Only a RESULT_OK return reloads the profile; a cancelled deposit leaves the shown
            // balances as they were.
            activityLauncher.launch(intent, result -> {
                if (result.getResultCode() == RESULT_OK) {
                    getWallet();
                }
            });
        });

        btnScanMe.setOnClickListener(view -> {
            Intent intent = new Intent(PaymentMethodActivity.this, ScannerActivity.class);
            intent.putExtra("user", myUser);
            activityLauncher.launch(intent, result -> {
                if (result.getResultCode() == RESULT_OK) {
                    getWallet();
                }
            });
        });

        btnTransfer.setOnClickListener(view -> {
            Intent intent = new Intent(PaymentMethodActivity.this, TransferActivity.class);
            intent.putExtra("user", myUser);
            intent.putExtra("transfer", true);
            activityLauncher.launch(intent, result -> {
                if (result.getResultCode() == RESULT_OK) {
                    getWallet();
                }
            });
        });

        btnMyCode.setOnClickListener(view -> {
            // The code dialog returns no result, so balances are not refreshed after it closes.
            ScanMeFragment dialog = ScanMeFragment.newInstance();
            dialog.show(getSupportFragmentManager(), ScanMeFragment.class.getName());
        });
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Refresh reloads only the profile balances through getWallet; the other-server sections
        // are not refetched. getWallet's success and error callbacks both clear the progress bar
        // and the spinner.
        refreshLayout.setOnRefreshListener(() -> {
            progressBar.setVisibility(View.VISIBLE);
            getWallet();
        });
    }

    /**
     * Copies each Wallets into a Balance, sums the balances as doubles and rebuilds the
     * single-section adapter. For example, balances "12.50" and "7.5" give totalBalance 20.0,
     * shown with the first wallet's currency sign. Double.parseDouble throws NumberFormatException
     * on a non-numeric balance string, and get(0) needs at least one wallet.
     */
    private void setActiveWalletView(User user) {
        List<Balance> mListUserActiveWallet = new ArrayList<>();
        double totalBalance = 0;
        for (Wallets wallets : user.getWalletsList()) {
            Balance balance = new Balance();
            totalBalance = totalBalance + Double.parseDouble(wallets.getBalance());
            balance.setBalance(wallets.getBalance());
            balance.setType(wallets.getDefaultType());
            balance.setCurrencySign(wallets.getCurrencySign());
            balance.setCurrency(wallets.getCurrency());
            balance.setDecimalPlaces(wallets.getDecimalPlaces());
            balance.setIsWalletBlocked(wallets.getIsWalletBlocked());
            mListUserActiveWallet.add(balance);
        }
        balanceTv.setText(String.format("%s %s", user.getWalletsList().get(0).getCurrencySign(), Util.formatPrice(totalBalance)));
        recyclerViewActiveListWallet.setLayoutManager(new LinearLayoutManager(PaymentMethodActivity.this));
        // Clearing before adding keeps repeated refreshes from stacking duplicate sections.
        itemSectionUserAdapter.removeAllSections();
        // The empty title and the true flag mark this as the active section; initUserWallet passes
        // the server name and false.
        itemSection = new UserWalletsAdapter(PaymentMethodActivity.this, "", mListUserActiveWallet, true);
        itemSectionUserAdapter.addSection(itemSection);
        recyclerViewActiveListWallet.setAdapter(itemSectionUserAdapter);
    }

    /**
     * Shows the progress bar, encodes the stored global_id with Util.encodeByPublicKey and asks
     * UserWalletWs for the wallets on each listed server. userWalletsInterface hides the progress
     * bar again when the result arrives.
     */
    private void getServer() {
        progressBar.setVisibility(View.VISIBLE);
        // With no servers known, getUrls is started; when it loads a non-empty list it calls
        // getServer again.
        if (listServer.size() == 0) {
            getUrls();
        }
        String encodeUserId = Util.encodeByPublicKey(Util.getString("global_id", PaymentMethodActivity.this));
        HashMap<String, String> param = new HashMap<>();
        param.put("global_id", encodeUserId);
        UserWalletWs walletWs = new UserWalletWs();
        walletWs.getListUserWallet(PaymentMethodActivity.this, param, listServer, userWalletsInterface);
    }

    /**
     * The status flag is ignored, and whatever map arrives is rendered.
     */
    private final UserWalletWs.UserWalletsInterface userWalletsInterface = (map, status) -> {
        progressBar.setVisibility(View.GONE);
        initUserWallet(map);
    };

    /**
     * The map is keyed by server name. The entry for the configured current server is removed from
     * the list and its name labels txtActiveWallet instead. For example, config name "A" and a map
     * with keys A and B give the label "A (" plus the current string plus ")", and a single
     * section for B.
     */
    private void initUserWallet(HashMap<String, List<Balance>> map) {
        if (Constant.getConfig() != null && Constant.getConfig().getName() != null) {
            String current = String.format("%s (%s)", Constant.getConfig().getName(), getString(R.string.current));
            txtActiveWallet.setText(current);
            // The map is changed in place, so the caller's map also loses this entry.
            map.remove(Constant.getConfig().getName());
        }
        sectionAdapter.removeAllSections();
        for (Map.Entry<String, List<Balance>> m : map.entrySet()) {
            recyclerViewUserWallet.setLayoutManager(new LinearLayoutManager(PaymentMethodActivity.this));
            itemSection = new UserWalletsAdapter(PaymentMethodActivity.this, m.getKey(), m.getValue(), false);
            sectionAdapter.addSection(itemSection);
        }
        // The adapter is set even for an empty map, which leaves the list empty after
        // removeAllSections.
        recyclerViewUserWallet.setAdapter(sectionAdapter);
    }

    @Override
    public void onBackPressed() {
        this.setResult(RESULT_OK);
        finish();
    }

    /**
     * Reloads the profile through ProfileWs and redraws the active wallets; only the load and
     * error callbacks act.
     */
    private void getWallet() {
        new ProfileWs().viewProfiles(this, new ProfileWs.ProfileViewAndUpdate() {
            @Override
            public void onUpdateProfilesSuccess(boolean isUpdate, User user) {

            }

            @Override
            public void onLoadProfileSuccess(User user) {
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                myUser = user;
                // A profile with no wallets keeps the previous balance view, since
                // setActiveWalletView needs at least one wallet.
                if (myUser.getWalletsList().size() != 0) {
                    setActiveWalletView(myUser);
                }
            }

            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                Toast.makeText(PaymentMethodActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads server URLs for countryCode, keeps them and then queries getServer; an empty list is
     * not asked for again, and a failure leaves the progress bar visible.
     */
    private void getUrls() {
        ServerUrlWs urlWs = new ServerUrlWs();
        urlWs.readServerUrl(countryCode, new ServerUrlWs.loadServerUrl() {
            @Override
            public void onLoadSuccess(boolean status, List<AvailableServer> list) {
                progressBar.setVisibility(View.GONE);
                // listServer is replaced even by an empty result.
                listServer = list;
                if (!list.isEmpty()) getServer();
            }

            @Override
            public void onLoadFailed(String error) {

            }
        });
    }
}
