/*
 * Takes the order id and kind either from an Order in the extras or from a "typeOrder" extra with
 * a numeric "orderId" String. It shows what is known at once and asks OrderWs for the detail. Food
 * orders go through readOrder and every other kind through readOrderDetail, with the kind passed
 * on. One listener receives the answer; each callback hides the spinner and fills in the fields it
 * carries, replacing values shown from the extras.
 */
package com.talvirix.mealtemple.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.Order;
import com.talvirix.mealtemple.api.model.OrderEShoppingDetail;
import com.talvirix.mealtemple.api.model.OrderItem;
import com.talvirix.mealtemple.api.model.OrderItemEShopping;
import com.talvirix.mealtemple.api.model.response.OrderResponseDetail;
import com.talvirix.mealtemple.api.model.response.ResponseOrderDetailTaxi;
import com.talvirix.mealtemple.api.request.OrderWs;
import com.talvirix.mealtemple.helper.DateUtil;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;

import java.util.List;
import java.util.Locale;

/**
 * One order's detail, for each kind the app places: food ("delivery", read from api/v1/order/{id}),
 * ride or parcel ("service", "send") and e-shopping ("amazon_order"), read from api/v2/order/{id}.
 * Extras: from the order list "order" (Order) and "status"; from a push or the driver search
 * "status", "typeOrder" and "orderId" (a String). Going back answers RESULT_OK, so the list reloads.
 */
public class OrderDetailActivity extends BaseActivity {

    /**
     * Filled first from the extras, then partly rewritten by the detail callbacks.
     */
    private TextView txtOrderNumber, txtStatus, txtItems, txtTotal;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());
        TextView title = findViewById(R.id.title);
        txtOrderNumber = findViewById(R.id.txtOrderNumber);
        txtStatus = findViewById(R.id.txtStatus);
        txtItems = findViewById(R.id.txtItems);
        txtTotal = findViewById(R.id.txtTotal);
        progressBar = findViewById(R.id.progressBar);

        String typeOrder = getIntent().getStringExtra("typeOrder");
        int orderId;
        Order order = (Order) getIntent().getSerializableExtra("order");
        if (order != null) {
            // An Order in the extras overrides any "typeOrder" extra.
            typeOrder = order.getType_order();
            orderId = order.getOrderId();
            txtOrderNumber.setText(String.format(Locale.US, "%s: %d", getString(R.string.order_number), order.getOrder_number()));
            ((TextView) findViewById(R.id.txtShopName)).setText(order.getAccountName());
            ((TextView) findViewById(R.id.txtDate)).setText(DateUtil.formatDateUptoCurrentRegion(order.getDateOrder()));
            // The amount is formatted with the order's own decimal places, and the currency sign
            // is put in front.
            txtTotal.setText(String.format("%s %s", order.getCurrencySign(), Util.formatPrice(order.getAmount(), order.getDecimalPlaces())));
        } else {
            // Without an Order, "orderId" must hold a decimal integer; null or other text makes
            // parseInt throw NumberFormatException.
            orderId = Integer.parseInt(getIntent().getStringExtra("orderId"));
            // On this path the id is shown where the order number goes, since no order number is
            // known yet.
            txtOrderNumber.setText(String.format(Locale.US, "%s: %d", getString(R.string.order_number), orderId));
        }
        // Both paths show the "status" extra until a callback replaces it.
        txtStatus.setText(getIntent().getStringExtra("status"));

        progressBar.setVisibility(View.VISIBLE);
        // The test ignores case; a null kind fails it and takes the else branch, where the title
        // falls back to the taxi one.
        if ("delivery".equalsIgnoreCase(typeOrder)) {
            title.setText(R.string.food_st);
            new OrderWs().readOrder(orderId, this, getOrderListener);
        } else {
            if ("send".equalsIgnoreCase(typeOrder))
                title.setText(R.string.send_st);
            else if ("amazon_order".equalsIgnoreCase(typeOrder))
                title.setText(R.string.e_shopping);
            else
                title.setText(R.string.taxi_st);
            new OrderWs().readOrderDetail(orderId, this, typeOrder, getOrderListener);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set on every exit through back, whether the detail loaded or not.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Shared by both requests; the views it writes are found in onCreate before either request
     * starts.
     */
    private final OrderWs.GetOrderListener getOrderListener = new OrderWs.GetOrderListener() {
        @Override
        public void onLoadOrderSuccess(List<Order> orders) {
        }

        @Override
        public void onLoadDetailSuccess(OrderResponseDetail detail) {
            progressBar.setVisibility(View.GONE);
            StringBuilder lines = new StringBuilder();
            for (OrderItem item : detail.getItems())
                lines.append(String.format(Locale.US, "%d x %s\n", item.getQty(), item.getName()));
            txtItems.setText(lines.toString().trim());
        }

        @Override
        public void onLoadDetailAmaZon(OrderEShoppingDetail detail) {
            progressBar.setVisibility(View.GONE);
            // The server's order_no replaces whatever the extras put on this line.
            txtOrderNumber.setText(String.format("%s: %s", getString(R.string.order_number), detail.getOrder_no()));
            txtStatus.setText(detail.getStatus());
            StringBuilder lines = new StringBuilder();
            for (OrderItemEShopping item : detail.getOrder_items())
                lines.append(String.format(Locale.US, "%d x %s\n", item.getQty(), item.getProduct_name()));
            txtItems.setText(lines.toString().trim());
            // The grand total is shown as the server sends it, without the price formatting used
            // for Order amounts.
            txtTotal.setText(String.format("%s %s", detail.getCurrency_sign(), detail.getGrand_total()));
        }

        @Override
        public void onLoadDetailTaxiSuccess(ResponseOrderDetailTaxi detail) {
            progressBar.setVisibility(View.GONE);
            // Ride and parcel answers update only the status; the other fields keep what the
            // extras gave.
            txtStatus.setText(detail.getDeliveryStatus());
        }

        @Override
        public void onError(String message) {
            // On error the spinner goes and the screen keeps the values from the extras.
            progressBar.setVisibility(View.GONE);
            Util.popupMessage(null, message, OrderDetailActivity.this);
        }
    };
}
