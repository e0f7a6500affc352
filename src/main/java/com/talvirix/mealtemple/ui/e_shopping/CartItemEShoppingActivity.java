/*
 * Shows the saved e-shopping cart, lets the user change quantities or remove items through
 * EShoppingCartItemAdapter, and keeps the quantity and subtotal labels current. The cart comes
 * from MockupData.getEShoppingCart, and that same list object is handed to the adapter, so the
 * adapter's quantity changes and removals show up here and in calPriceAndQty. Leaving through the
 * back button or a back press writes the list back with saveEShoppingCart. Checkout also saves and
 * then forwards the list to ConfirmationEShoppingActivity when a token is stored; otherwise it
 * offers the login screen.
 */
package com.talvirix.mealtemple.ui.e_shopping;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.ProductEShoppingDetail;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.e_shopping.adapter.EShoppingCartItemAdapter;
import com.talvirix.mealtemple.ui.profile.LoginActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CartItemEShoppingActivity extends BaseActivity implements View.OnClickListener {

    private TextView totalQtyTv, subTotalTv, totalAfterProTv;
    private TextView shopNameTv;
    private RecyclerView recyclerView;
    private View progressBar;
    private AlertDialog.Builder builder;
    private EShoppingCartItemAdapter eShoppingCartItemAdapter;
    /**
     * Starts as an empty list so the emptiness check below still works when no cart is stored.
     */
    private List<ProductEShoppingDetail> productEShoppingDetailList = new ArrayList<>();
    private ImageView imgNoRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out_cart);
        builder = new AlertDialog.Builder(this, R.style.DialogTheme);

        totalQtyTv = findViewById(R.id.totalQty);
        subTotalTv = findViewById(R.id.subTotal);
        totalAfterProTv = findViewById(R.id.subTotal_After);
        shopNameTv = findViewById(R.id.shopName);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.cart_items);
        imgNoRecord = findViewById(R.id.imgNoRecord);
        findViewById(R.id.cart_checkout).setOnClickListener(this);
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.checkout_order).setOnClickListener(this);

        TextView title = findViewById(R.id.title);
        title.setText(R.string.cart);

        shopNameTv.setText("E-Shopping");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (MockupData.getEShoppingCart(this) != null) {
            productEShoppingDetailList = MockupData.getEShoppingCart(this);
            double totalP = 0.0;
            int totalQ = 0;
            // Each price is first converted by priceAmazoneAfterExchange and then multiplied by
            // its quantity; for example, converted prices 3.0 at qty 2 and 5.0 at qty 1 give a
            // subtotal of 11.0 and a quantity of 3.
            for (ProductEShoppingDetail pro : productEShoppingDetailList) {
                double p = Util.priceAmazoneAfterExchange(pro.getPrice());
                totalP += pro.getQty() * p;
                totalQ += pro.getQty();
            }
            subTotalTv.setText(Constant.CURRENCYSIGNAMAZON + " " + Util.formatPriceAmazonNoExchangeAfterDot(totalP));
            totalQtyTv.setText(" " + totalQ);

        }
        // An empty cart shows the placeholder image and disables cart_checkout; checkout_order
        // stays enabled, but onClick ignores it while the list is empty.
        if (productEShoppingDetailList.isEmpty()) {
            imgNoRecord.setVisibility(View.VISIBLE);
            findViewById(R.id.cart_checkout).setEnabled(false);
        }

        // The "edit" mode makes the adapter show the plus and minus buttons and the editable price
        // format.
        eShoppingCartItemAdapter = new EShoppingCartItemAdapter(onOrderItemEditQtyListener, productEShoppingDetailList,
                "edit");
        recyclerView.setAdapter(eShoppingCartItemAdapter);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cart_checkout || v.getId() == R.id.checkout_order) {
            if (!productEShoppingDetailList.isEmpty()) {
                // An empty stored token is treated as not logged in.
                if (Util.getString("token", this).isEmpty()) {
                    progressBar.setVisibility(View.GONE);
                    loginAlert();
                } else {
                    // The cart is saved before leaving, and the same list is also sent in the
                    // intent under "product".
                    MockupData.saveEShoppingCart(this, productEShoppingDetailList);
                    Intent i = new Intent(this, ConfirmationEShoppingActivity.class);
                    i.putExtra("product", (Serializable) productEShoppingDetailList);
                    startActivity(i);
                }
            }
        } else if (v.getId() == R.id.backButton) {
            // Persists any edits and returns RESULT_OK so the caller can refresh its view of the
            // cart.
            MockupData.saveEShoppingCart(this, productEShoppingDetailList);
            setResult(RESULT_OK);
            finish();
        }
    }

    private void loginAlert() {
        Util.firebaseAnalytics(this, "error_message", "not_login");
        AlertDialog.Builder builder = new AlertDialog.Builder(CartItemEShoppingActivity.this, R.style.DialogTheme);
        builder.setMessage(R.string.you_havent_acc);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.checkLogin), (dialog, which) -> {
            Intent i = new Intent(this, LoginActivity.class);
            i.putExtra("action", "checkout");
            // The result callback is empty, so returning from login reloads nothing here.
            activityLauncher.launch(i, result -> {
            });
        });
        builder.show();
    }

    private final EShoppingCartItemAdapter.onItemEditedListener onOrderItemEditQtyListener = new EShoppingCartItemAdapter.onItemEditedListener() {
        @Override
        public void onOrderItemEditQty(String action, ProductEShoppingDetail product, int pos) {
            // For "edit", the product and its row position go to the detail screen; any other
            // action means a quantity already changed in place.
            if (action.equals("edit")) {
                Intent intent = new Intent(CartItemEShoppingActivity.this, ProductEShoppingDetailActivity.class);
                intent.putExtra("updateProduct", product);
                intent.putExtra("position", pos);
                activityLauncher.launch(intent, result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        // On RESULT_OK the stored cart is treated as the source of truth and
                        // reloaded, since the detail screen may have changed it.
                        productEShoppingDetailList = MockupData.getEShoppingCart(CartItemEShoppingActivity.this);
                        // Empties the list held by the old adapter before it is replaced.
                        eShoppingCartItemAdapter.clear();
                        // A new adapter over the reloaded list restores the shared-list link
                        // between this screen and the adapter.
                        eShoppingCartItemAdapter = new EShoppingCartItemAdapter(onOrderItemEditQtyListener, productEShoppingDetailList, "edit");
                        recyclerView.setAdapter(eShoppingCartItemAdapter);
                        calPriceAndQty();
                    }
                });
            } else {
                // The adapter has already written the new quantity into the shared product, so
                // only the totals need recomputing.
                calPriceAndQty();
            }
        }

        @Override
        public void onLastItemRemove(ProductEShoppingDetail productEShoppingDetail) {
            // The adapter calls this before its own remove(p); when both hold the same list, the
            // adapter's later remove finds nothing more to delete.
            productEShoppingDetailList.remove(productEShoppingDetail);
            if (productEShoppingDetailList.isEmpty()) {
                imgNoRecord.setVisibility(View.VISIBLE);
                findViewById(R.id.cart_checkout).setEnabled(false);
            }
            calPriceAndQty();
        }
    };

    /**
     * Uses the same conversion and summing as onCreate, run over the current list.
     */
    private void calPriceAndQty() {
        double totalA = 0.0;
        int q = 0;
        for (ProductEShoppingDetail pro : productEShoppingDetailList) {
            double p = Util.priceAmazoneAfterExchange(pro.getPrice());
            totalA += pro.getQty() * p;
            q += pro.getQty();
        }
        subTotalTv.setText(Constant.CURRENCYSIGNAMAZON + " " + Util.formatPriceAmazonNoExchangeAfterDot(totalA));
        totalQtyTv.setText(" " + q);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
        // The save still runs after finish(), because finish() does not end this method.
        MockupData.saveEShoppingCart(this, productEShoppingDetailList);

    }
}
