/*
 * Shows a receipt after a payment or top-up, built from the paymentSuccess and action extras. A
 * "top_up" action hides the from-account row, names the recipient from MockupData's user and shows
 * the amount with a plus sign. Any other action shows both accounts and a minus sign. Fee,
 * reference, type and date are filled only when present, and both the button and back return
 * RESULT_OK.
 */
package com.talvirix.mealtemple.ui.payment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.PaymentSuccess;
import com.talvirix.mealtemple.helper.DateUtil;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;

public class PaymentSuccessActivity extends BaseActivity {
    private PaymentSuccess paymentSuccess;
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_success);
        if (getIntent() != null) {
            if (getIntent().hasExtra("paymentSuccess")) {
                paymentSuccess = (PaymentSuccess) getIntent().getSerializableExtra("paymentSuccess");
            }
        }
        if (getIntent() != null && getIntent().hasExtra("action")) {
            action = getIntent().getStringExtra("action");
        }
        MaterialButton button = findViewById(R.id.backbtn);
        TextView amount = findViewById(R.id.txtAmount);
        TextView txtRefId = findViewById(R.id.txtRefId);
        TextView txtPaymentType = findViewById(R.id.txtPaymentType);
        TextView txtTransactionDate = findViewById(R.id.txtTransactionDate);
        TextView txtToAccount = findViewById(R.id.txtToAccount);
        TextView txtFee = findViewById(R.id.txtFee);
        TextView txtFromAccount = findViewById(R.id.txtFromAccount);
        LinearLayout vFromAccount = findViewById(R.id.viewFromAccount);
        if (action.equals("top_up")) {
            vFromAccount.setVisibility(View.GONE);
        }

        if (action.equals("top_up")) {
            txtToAccount.setText(MockupData.getUser().getFirstName() + " " + MockupData.getUser().getLastName());
            // Colour and sign follow the direction, and the currency sign comes from
            // Constant.getConfig(), not from the payment. For example, amount 5 with sign "$"
            // shows "+ $ " followed by Util.formatPrice(5.0).
            amount.setTextColor(Color.parseColor("#00c853"));
            amount.setText("+ " + Constant.getConfig().getCurrencySign() + " " + Util.formatPrice(paymentSuccess.getAmount().doubleValue()));
        } else {
            txtToAccount.setText(paymentSuccess.getToAccount());
            txtFromAccount.setText(paymentSuccess.getFromAccount());
            amount.setTextColor(Color.parseColor("#af1022"));
            amount.setText("- " + Constant.getConfig().getCurrencySign() + " " + Util.formatPrice(paymentSuccess.getAmount().doubleValue()));
        }
        // Each optional field is set only when non-null; otherwise the layout's default text
        // stays.
        if (paymentSuccess.getFee() != null) {
            txtFee.setText(Constant.getConfig().getCurrencySign() + " " + Util.stringFormatPrice(paymentSuccess.getFee()));
        }
        if (paymentSuccess.getTxnId() != null) {
            txtRefId.setText(paymentSuccess.getTxnId());
        }
        if (paymentSuccess.getType() != null) {
            // Underscores become spaces, so "bank_transfer" shows as "bank transfer".
            txtPaymentType.setText(paymentSuccess.getType().replaceAll("_", " "));
        }

        if (paymentSuccess.getTransactionDate() != null) {
            // The stored date is reformatted by DateUtil for the device's region.
            txtTransactionDate.setText(DateUtil.formatDateUptoCurrentRegion(paymentSuccess.getTransactionDate()));
        }
        button.setOnClickListener(view -> {
            this.setResult(RESULT_OK);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        this.setResult(RESULT_OK);
        finish();
    }
}
