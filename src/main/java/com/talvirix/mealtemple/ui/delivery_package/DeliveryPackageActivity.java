/*
 * Pulls the parcel's two ends from two child screens and prices the trip between them. It then
 * posts the order and hands it to FindDriverActivity. Each child screen's OK result overwrites
 * this screen's fields and calls showDetails. showDetails redraws both lines and asks the server
 * for a price only when senderName and receiverName are both set. A price that arrives enables the
 * order button, and order() turns the same fields into one request map. A "pick" extra refills
 * every field before any tap, so such a start is priced at once.
 */
package com.talvirix.mealtemple.ui.delivery_package;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.SendPackageDetail;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.api.request.SendPackageWs;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.taxi.FindDriverActivity;

import java.util.HashMap;
import java.util.Locale;

/**
 * Sending a parcel: the sender (PickupPackageActivity) and the receiver (DropPackageActivity), the
 * price of the trip between them, then the order and the wait for a driver (FindDriverActivity).
 * After a cancel, FindDriverActivity reopens this screen with the places of the cancelled order;
 * the sender is read back from that order ("param"), and the receiver from MockupData, where
 * DropPackageActivity left it.
 */
public class DeliveryPackageActivity extends BaseActivity {
    private TextView senderTv;
    private TextView receiverTv;
    private TextView priceTv;
    private Button orderBtn;
    private View progressBar;
    private User user;

    /**
     * senderName and receiverName are the "chosen" markers that showDetails and both click
     * handlers test, and they stay null until a child screen or a reopened order sets them. Of the
     * strings here only senderDetail starts as "", and on the next line only receiverDetail and
     * description do; every other string starts null.
     */
    private String pickAddress, senderName, senderPhone, senderDetail = "";
    private String dropAddress, receiverName, receiverPhone, receiverDetail = "", category, weight, description = "";
    /**
     * phoneCode stays null until the receiver screen or a reopened order sets it. paymentType
     * stays "cash" unless a non-null paymentType extra replaces it, and order() sends it
     * upper-cased.
     */
    private String phoneCode, paymentType = "cash";
    /**
     * Drop coordinates stay 0.0 until the receiver screen returns or a reopened order supplies
     * them, so a request can only carry them as 0.0 before then.
     */
    private double latPick, lngPick, latDrop, lngDrop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_package);
        senderTv = findViewById(R.id.txtSender);
        receiverTv = findViewById(R.id.txtReceiver);
        priceTv = findViewById(R.id.txtPrice);
        orderBtn = findViewById(R.id.btnOrder);
        progressBar = findViewById(R.id.progressBar);
        // The user is sent on to DropPackageActivity and replaced by the one it returns.
        user = (User) getIntent().getSerializableExtra("user");
        // The pickup point starts at the position inherited from BaseActivity, so the sender
        // screen opens there before anything is picked; extras or the sender screen's result
        // replace it.
        latPick = latitude;
        lngPick = longitude;
        // A "pick" extra marks a reopened order; any coordinate extra that is absent reads as 0.
        if (getIntent().hasExtra("pick")) {
            pickAddress = getIntent().getStringExtra("pick");
            dropAddress = getIntent().getStringExtra("drop");
            latPick = getIntent().getDoubleExtra("lat_p", 0);
            lngPick = getIntent().getDoubleExtra("lng_p", 0);
            latDrop = getIntent().getDoubleExtra("lat_d", 0);
            lngDrop = getIntent().getDoubleExtra("lng_d", 0);
            phoneCode = getIntent().getStringExtra("phoneCode");
            description = getIntent().getStringExtra("description");
            if (getIntent().getStringExtra("paymentType") != null)
                paymentType = getIntent().getStringExtra("paymentType");
            // The cast map is read with the same keys order() writes, for example sender_name, so
            // the sender comes back as it was sent.
            HashMap<?, ?> order = (HashMap<?, ?>) getIntent().getSerializableExtra("param");
            senderName = (String) order.get("sender_name");
            senderPhone = (String) order.get("sender_phone");
            senderDetail = (String) order.get("sender_address_detail");
            receiverName = MockupData.getReceiverName();
            receiverPhone = MockupData.getReceiverPhone();
            receiverDetail = MockupData.getReceiverAddress();
            category = MockupData.getReceiverCategory();
            weight = MockupData.getItemWeight();
            // Both names are normally set by now, so this call draws both lines and requests the
            // price straight away.
            showDetails();
        }

        // Name and phone go to the sender screen only once a sender exists, while the detail and
        // coordinates always go: "" and the start position on a first visit.
        senderTv.setOnClickListener(v -> {
            Intent intent = new Intent(this, PickupPackageActivity.class);
            if (senderName != null) {
                intent.putExtra("name_sender", senderName);
                intent.putExtra("name_phone", senderPhone);
            }
            intent.putExtra("detail_pick", senderDetail);
            intent.putExtra("late", latPick);
            intent.putExtra("lng", lngPick);
            // Only RESULT_OK with data replaces the sender; a cancelled screen leaves the fields,
            // the drawn line and any price as they were. A missing coordinate reads as 0.
            activityLauncher.launch(intent, result -> {
                Intent data = result.getData();
                if (result.getResultCode() == RESULT_OK && data != null) {
                    pickAddress = data.getStringExtra("addressPickUp");
                    senderName = data.getStringExtra("senderName");
                    senderPhone = data.getStringExtra("senderPhone");
                    senderDetail = data.getStringExtra("detail_pic");
                    latPick = data.getDoubleExtra("lat_pick", 0);
                    lngPick = data.getDoubleExtra("lng_pick", 0);
                    showDetails();
                }
            });
        });

        // Earlier receiver values are sent back for editing only when receiverName is set, so a
        // first visit opens the screen with just the user.
        receiverTv.setOnClickListener(v -> {
            Intent intent = new Intent(this, DropPackageActivity.class);
            intent.putExtra("user", user);
            if (receiverName != null) {
                intent.putExtra("address_drop", dropAddress);
                intent.putExtra("lat_drop", latDrop);
                intent.putExtra("lng_drop", lngDrop);
                intent.putExtra("receiver_name", receiverName);
                intent.putExtra("receiver_phone", receiverPhone);
                intent.putExtra("add_detail", receiverDetail);
                intent.putExtra("description", description);
                intent.putExtra("cate_gory", category);
                intent.putExtra("weight_tx", weight);
            }
            // The returned keys differ from the ones sent, for example name_drop against
            // receiver_name. The result also overwrites phoneCode and user, which order() and the
            // FindDriverActivity intent use later.
            activityLauncher.launch(intent, result -> {
                Intent data = result.getData();
                if (result.getResultCode() == RESULT_OK && data != null) {
                    dropAddress = data.getStringExtra("address_drop");
                    receiverDetail = data.getStringExtra("add_detail");
                    receiverName = data.getStringExtra("name_drop");
                    receiverPhone = data.getStringExtra("phone_drop");
                    category = data.getStringExtra("category_drop");
                    weight = data.getStringExtra("weight");
                    description = data.getStringExtra("description_drop");
                    latDrop = data.getDoubleExtra("lat_drop", 0);
                    lngDrop = data.getDoubleExtra("lng_drop", 0);
                    phoneCode = data.getStringExtra("country_code");
                    user = (User) data.getSerializableExtra("user");
                    showDetails();
                }
            });
        });

        // The order button is switched on only by a successful price in showDetails, and order()
        // switches it off while its request runs.
        orderBtn.setOnClickListener(v -> order());
        findViewById(R.id.backButton).setOnClickListener(v -> finish());
    }

    /**
     * Shows the sender and the receiver, and once both are known, reads the price of the trip.
     */
    private void showDetails() {
        // Each chosen side is drawn as "name, phone" above its address, for example "Dara, 012\nSt
        // 240"; a side not chosen yet keeps the text the layout gave it.
        if (senderName != null)
            senderTv.setText(String.format("%s, %s\n%s", senderName, senderPhone, pickAddress));
        if (receiverName != null)
            receiverTv.setText(String.format("%s, %s\n%s", receiverName, receiverPhone, dropAddress));
        // With either end missing, no request is sent and the price and button stay as they were.
        if (senderName == null || receiverName == null)
            return;
        progressBar.setVisibility(View.VISIBLE);
        // Every call sends a new price request for the current four coordinates. This request
        // reports through onLoadGetDetailSuccess, and its onLoadSuccessfully does nothing.
        new SendPackageWs().getSendPackage(this, latPick, lngPick, latDrop, lngDrop, new SendPackageWs.loadSendPackage() {
            @Override
            public void onLoadSuccessfully(int orderId) {
            }

            @Override
            public void onLoadGetDetailSuccess(SendPackageDetail packageDetail) {
                progressBar.setVisibility(View.GONE);
                String price = Util.formatPrice(packageDetail.getTotalPrice());
                // The configured currency sign is put before the formatted total with a space, for
                // example "$ " before the formatted 3.5. With no config or no sign the bare number
                // shows.
                if (Constant.getConfig() != null && Constant.getConfig().getCurrencySign() != null)
                    price = Constant.getConfig().getCurrencySign() + " " + price;
                priceTv.setText(price);
                orderBtn.setEnabled(true);
            }

            @Override
            public void onLoadingFail(String error, int code) {
                progressBar.setVisibility(View.GONE);
                // A failed price hides the spinner but leaves the button as it was, so a button
                // enabled by an earlier price stays enabled.
                Util.popupMessage(null, error, DeliveryPackageActivity.this);
            }
        });
    }

    private void order() {
        // These keys are the request's field names as sent, spelling included (pickup_latitute).
        // The same map also travels to FindDriverActivity as "param".
        HashMap<String, Object> params = new HashMap<>();
        params.put("pickup_latitute", latPick);
        params.put("pickup_longitute", lngPick);
        params.put("dropoff_latitute", latDrop);
        params.put("dropoff_longitute", lngDrop);
        params.put("pickup_address", pickAddress);
        params.put("dropoff_address", dropAddress);
        params.put("sender_name", senderName);
        params.put("sender_phone", senderPhone);
        params.put("sender_address_detail", senderDetail);
        params.put("receiver_name", receiverName);
        params.put("receiver_phone", receiverPhone);
        params.put("receiver_address_detail", receiverDetail);
        params.put("category", category);
        params.put("weight", weight);
        params.put("description", description);
        // country_code is filled from the inherited countryCode, not from phoneCode; phoneCode
        // goes only into the FindDriverActivity intent.
        params.put("country_code", countryCode);
        // Locale.ROOT makes the upper-casing the same on every device locale: "cash" becomes
        // "CASH".
        params.put("payment_type", paymentType.toUpperCase(Locale.ROOT));
        progressBar.setVisibility(View.VISIBLE);
        // Switching the button off before sending stops a second tap from posting a second order
        // while this one runs; onLoadingFail switches it back on.
        orderBtn.setEnabled(false);
        // Without an order_id the request places a new order.
        new SendPackageWs().resendPackage(this, params, new SendPackageWs.loadSendPackage() {
            @Override
            public void onLoadSuccessfully(int orderId) {
                progressBar.setVisibility(View.GONE);
                // The new order id, both places and the request map go to FindDriverActivity, and
                // finish() takes this screen off the back stack, so a cancel there has to rebuild
                // it from these extras.
                Intent intent = new Intent(DeliveryPackageActivity.this, FindDriverActivity.class);
                intent.putExtra("order_Id", orderId);
                intent.putExtra("send_package", "send");
                intent.putExtra("add_pick", pickAddress);
                intent.putExtra("add_drop", dropAddress);
                intent.putExtra("latePick", latPick);
                intent.putExtra("lngPick", lngPick);
                intent.putExtra("latDrop", latDrop);
                intent.putExtra("lngDrop", lngDrop);
                intent.putExtra("phone_code", phoneCode);
                intent.putExtra("type_order", "send");
                intent.putExtra("description", description);
                intent.putExtra("paymentType", paymentType);
                intent.putExtra("param", params);
                startActivity(intent);
                finish();
            }

            @Override
            public void onLoadGetDetailSuccess(SendPackageDetail packageDetail) {
            }

            @Override
            public void onLoadingFail(String error, int code) {
                // After a failed order the button is usable again and the error is shown in a
                // popup, so the user can retry with the same fields.
                progressBar.setVisibility(View.GONE);
                orderBtn.setEnabled(true);
                Util.popupMessage(null, error, DeliveryPackageActivity.this);
            }
        });
    }
}
