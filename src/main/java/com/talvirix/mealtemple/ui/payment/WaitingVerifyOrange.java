/*
 * Shows a waiting screen for a wallet payment and, on each tap of the complete button, asks the
 * server for that payment's status through PaymentWs.getPaymentStatus. Intent extras supply the
 * payment id, the action (default "e_shopping"), an optional message, a PaymentSuccess record to
 * forward, and a PaymentService whose logo is loaded. A "SUCCESSFULL" status sends "top_up" to
 * PaymentSuccessActivity and every other action to OrderCompletedActivity, first resetting shared
 * static order state for "food". Any other status, or an error, keeps the user here with a popup
 * so the check can be repeated.
 */
package com.talvirix.mealtemple.ui.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.PaymentService;
import com.talvirix.mealtemple.api.model.PaymentSuccess;
import com.talvirix.mealtemple.api.request.PaymentWs;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.home.DeliveryAddressActivity;
import com.talvirix.mealtemple.ui.home.MapsActivity;
import com.talvirix.mealtemple.ui.home.OrderCompletedActivity;

import java.util.HashMap;

public class WaitingVerifyOrange extends BaseActivity {
    View progress;
    private String paymentId;
    /**
     * Default when the intent has no "action" extra; it controls both the hidden title and where a
     * confirmed payment leads.
     */
    String action = "e_shopping";
    PaymentSuccess paymentSuccess;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_orange);
        TextView title = findViewById(R.id.title);
        MaterialButton btnComplete = findViewById(R.id.btnComplete);
        progress = findViewById(R.id.progress);
        ImageView imgLogo = findViewById(R.id.imgLogo);
        TextView txtTitleVerify = findViewById(R.id.txtTitleVerify);
        TextView txtVerify = findViewById(R.id.txtVerify);
        // Without this extra paymentId stays null, and that null is what the status request is
        // then sent.
        if(getIntent().hasExtra("paymentId")){
            paymentId = getIntent().getStringExtra("paymentId");
        }
        if (getIntent().hasExtra("action")){
            action = getIntent().getStringExtra("action");
        }
        if (getIntent().hasExtra("message")){
            txtVerify.setText(getIntent().getStringExtra("message"));
        }

        if (action.equals("top_up")){
            txtTitleVerify.setVisibility(View.GONE);
        }

        if (getIntent().hasExtra("paymentSuccess")){
            paymentSuccess = (PaymentSuccess) getIntent().getSerializableExtra("paymentSuccess");
        }
        if(getIntent().hasExtra("paymentService")){
            PaymentService paymentService = (PaymentService) getIntent().getSerializableExtra("paymentService");
            Glide.with(this).load(paymentService.getLogo()).into(imgLogo);
        }
        title.setText(R.string.confirm);
        // Each tap starts a new status request; the progress view stays visible until onSuccess or
        // onError hides it.
        btnComplete.setOnClickListener(v -> {
            progress.setVisibility(View.VISIBLE);
            PaymentWs paymentWs = new PaymentWs();
            paymentWs.getPaymentStatus(WaitingVerifyOrange.this, paymentId, new PaymentWs.OnPaymentWalletsCallBack() {
                @Override
                public void onSuccess(String message, String paymentId) {
                    progress.setVisibility(View.GONE);
                    // The match ignores case, so any casing of "SUCCESSFULL" counts; any other
                    // message means the payment is not confirmed yet.
                    if(message.equalsIgnoreCase("SUCCESSFULL")){
                        if (action.equals("top_up")){
                            Intent i = new Intent(WaitingVerifyOrange.this, PaymentSuccessActivity.class);
                            i.putExtra("paymentSuccess", paymentSuccess);
                            i.putExtra("action", "top_up");

                            // finish() is handed to the launcher as the result callback instead of
                            // being called straight away as on the order path below.
                            activityLauncher.launch(i, result -> finish());
                        } else {
                            if (action.equals("food")){
                                // A finished food order clears the order details, delivery time
                                // and date, highlighted items, edited shipping address, phone
                                // number and house number kept in static fields, so the next order
                                // starts empty.
                                MockupData.setCurrentOrderDetail(null);
                                MockupData.DELIVERY_TIME = null;
                                MockupData.DELIVERY_DATE = null;
                                MockupData.highLightItemIds = new HashMap<>();
                                MapsActivity.oldEditShippingDeliver = null;
                                DeliveryAddressActivity.phoneNumber = null;
                                MockupData.setHouseNumber("");
                            }

                            Intent intent = new Intent(WaitingVerifyOrange.this, OrderCompletedActivity.class);
                            // Only "e_shopping" is forwarded as an extra; "food" and any other
                            // action reach OrderCompletedActivity with no action extra.
                            if (action.equals("e_shopping")){
                                intent.putExtra("action", "e_shopping");
                            }
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Util.popupMessage("", getString(R.string.you_not_verify_your_orange_pay_otp_yet), WaitingVerifyOrange.this);
                    }
                }

                @Override
                public void onError(String message) {
                    progress.setVisibility(View.GONE);
                    Util.popupMessage("", message, WaitingVerifyOrange.this);
                }
            });
        });
        findViewById(R.id.backButton).setOnClickListener(view -> {
            finish();
        });
    }
}
