/*
 * Keeps one growing list of transactions for the user's first wallet. loadPage fetches it a page
 * at a time, and the scroll listener calls it again whenever the list cannot scroll further down.
 * The loading and lastPage flags keep these calls one at a time and stop them after a short page.
 * Export runs through two sheets: CustomDateBottomSheetFragment stores its dates through
 * getDateFromAndTo, and ExportBottomSheetFragment's onClickExport uses them when its action is
 * "custom".
 */
package com.talvirix.mealtemple.ui.payment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.PaymentTransaction;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.api.request.PaymentWs;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.payment.adapter.PaymentTransactionAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * The transactions of the user's wallet (extra "user"), a page at a time as the list is scrolled
 * to its end, and their export as a PDF for a range chosen in ExportBottomSheetFragment (a preset
 * or, through CustomDateBottomSheetFragment, custom dates).
 */
public class PaymentTransactionActivity extends BaseActivity implements ExportBottomSheetFragment.OnClickButton,
        CustomDateBottomSheetFragment.GetDate {

    /**
     * A page shorter than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 10;
    private final List<PaymentTransaction> transactions = new ArrayList<>();
    private PaymentTransactionAdapter adapter;
    private View progressBar;
    private TextView txtNoTransaction;
    private int walletId;
    /**
     * Counts the pages loaded so far; the next request asks for page + 1, so the first request
     * asks for page 1.
     */
    private int page = 0;
    private boolean loading, lastPage;
    /**
     * The request handle given back through onCancelService; onDestroy cancels it.
     */
    private Call<JsonElement> call;
    private String customFrom = "", customTo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_transaction);
        User user = (User) getIntent().getSerializableExtra("user");
        // Only the first wallet is listed; with no user or no wallets, walletId stays 0.
        if (user != null && !user.getWalletsList().isEmpty()) walletId = user.getWalletsList().get(0).getWalletId();
        ((TextView) findViewById(R.id.title)).setText(R.string.transactions);
        findViewById(R.id.backButton).setOnClickListener(v -> finish());
        progressBar = findViewById(R.id.progressBar);
        txtNoTransaction = findViewById(R.id.txtNoTransaction);
        findViewById(R.id.btnExport).setOnClickListener(v ->
                ExportBottomSheetFragment.newInstance().show(getSupportFragmentManager(), "ExportBottomSheetFragment"));
        RecyclerView list = findViewById(R.id.listTransaction);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PaymentTransactionAdapter(transactions, transaction -> { }, this);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false at the bottom. onScrolled fires often, so the
                // flags stop duplicate requests and stop loading after the last page.
                if (!recyclerView.canScrollVertically(1) && !loading && !lastPage) loadPage();
            }
        });
        loadPage();
    }

    private void loadPage() {
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        new PaymentWs().getUserPaymentTransaction(this, page + 1, walletId, new PaymentWs.OnGetPaymentTransaction() {
            @Override
            public void onSuccess(List<PaymentTransaction> result) {
                loading = false;
                // The page count advances only on success, so after an error the next scroll to
                // the end asks for the same page again.
                page++;
                // With 10 results more may follow; with 7 the list is complete, and scrolling
                // stops loading.
                lastPage = result.size() < PAGE_SIZE;
                progressBar.setVisibility(View.GONE);
                int start = transactions.size();
                transactions.addAll(result);
                // Only the new rows are announced: with 20 shown and 10 added, positions 20 to 29
                // are inserted.
                adapter.notifyItemRangeInserted(start, result.size());
                txtNoTransaction.setVisibility(transactions.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String msg) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                Util.popupMessage(null, msg, PaymentTransactionActivity.this);
            }

            @Override
            public void onCancelService(Call<JsonElement> c) {
                call = c;
            }
        });
    }

    @Override
    public void onClickExport(String fromDate, String toDate, String action) {
        if (action.equals("custom")) {
            // The custom dates stay empty strings until the custom date sheet has reported.
            fromDate = customFrom;
            toDate = customTo;
        }
        progressBar.setVisibility(View.VISIBLE);
        new PaymentWs().exportTransaction(this, walletId, fromDate, toDate, new PaymentWs.OnCallBackExport() {
            @Override
            public void onSuccess(byte[] resultBytes, File pathFile) {
                progressBar.setVisibility(View.GONE);
                // The message shows where the exported file was written.
                Util.popupMessage(null, getString(R.string.export_saved, pathFile.getPath()), PaymentTransactionActivity.this);
            }

            @Override
            public void onFailed(String msg) {
                progressBar.setVisibility(View.GONE);
                Util.popupMessage(null, msg, PaymentTransactionActivity.this);
            }
        });
    }

    @Override
    public void onClickCustom(TextView txtCustom) {
        CustomDateBottomSheetFragment.newInstance().show(getSupportFragmentManager(), "CustomDateBottomSheetFragment");
    }

    @Override
    public void getDateFromAndTo(String from, String to) {
        // Kept until the next export with action "custom"; a later pick overwrites them.
        customFrom = from;
        customTo = to;
    }

    @Override
    protected void onDestroy() {
        // Cancels the last page request still in flight when the screen goes.
        if (call != null) call.cancel();
        super.onDestroy();
    }
}
