/*
 * Runs a transfer as a chain of asynchronous steps. findPayee validates nothing itself; it looks
 * up the payee's code on the server. confirm then opens the confirmation screen, and pay sends the
 * transfer with the returned PIN. Each step starts only from the successful callback of the one
 * before, so a failure or cancel at any point stops the chain with no transfer made. The amount
 * field is read again in both confirm and pay, so its text at each of those moments is what gets
 * sent.
 */
package com.talvirix.mealtemple.ui.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.CustomCallback;
import com.talvirix.mealtemple.api.CustomResponseListener;
import com.talvirix.mealtemple.api.RetrofitGenerator;
import com.talvirix.mealtemple.api.model.MyQRCode;
import com.talvirix.mealtemple.api.model.PaymentSuccess;
import com.talvirix.mealtemple.api.orangemoney.TransferWs;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;

import java.util.HashMap;

/**
 * Transfer to another user: the payee's account (typed here, or read from a QR code by
 * ScannerActivity) and the amount, then ConfirmTransferActivity shows the payee and returns the
 * PIN, the transfer is paid and its receipt shown. Returns RESULT_OK once paid.
 */
public class TransferActivity extends BaseActivity {

    /**
     * Holds the payee's account id, which is editable only when the "transfer" extra is true.
     */
    protected EditText payee;
    private EditText amount;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        ((TextView) findViewById(R.id.title)).setText(R.string.transfer);
        findViewById(R.id.backButton).setOnClickListener(v -> finish());
        payee = findViewById(R.id.payee);
        amount = findViewById(R.id.amount);
        progressBar = findViewById(R.id.progressBar);
        // "transfer": the payee is typed by hand; otherwise a scanned code fills it in
        payee.setEnabled(getIntent().getBooleanExtra("transfer", false));
        findViewById(R.id.btnNext).setOnClickListener(v -> {
            // The payee is trimmed before both the check and the lookup, but the amount is only
            // checked for being empty and is sent exactly as typed.
            if (payee.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, R.string.please_input_all_requied_fields, Toast.LENGTH_SHORT).show();
            } else if (amount.getText().toString().isEmpty()) {
                Toast.makeText(this, R.string.please_enter_amount, Toast.LENGTH_SHORT).show();
            } else {
                findPayee(payee.getText().toString().trim());
            }
        });
    }

    private void findPayee(String id) {
        progressBar.setVisibility(View.VISIBLE);
        // The typed id is resolved to the payee's record, whose "data" object becomes the MyQRCode
        // passed on to confirmation.
        RetrofitGenerator.createServiceWithAuth(this).getUserQRCode(id).enqueue(new CustomCallback(this, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject object) {
                progressBar.setVisibility(View.GONE);
                confirm(new Gson().fromJson(object.get("data"), MyQRCode.class));
            }

            @Override
            public void onError(String message, int code) {
                progressBar.setVisibility(View.GONE);
                Util.popupMessage(null, message, TransferActivity.this);
            }
        }));
    }

    private void confirm(MyQRCode code) {
        Intent intent = new Intent(this, ConfirmTransferActivity.class);
        intent.putExtra("code", code);
        intent.putExtra("amount", amount.getText().toString());
        // Only RESULT_OK with data continues to payment; a back press or an empty result leaves
        // this screen as it was, without paying.
        activityLauncher.launch(intent, result -> {
            if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                pay(code, result.getData().getStringExtra("pin"));
            }
        });
    }

    private void pay(MyQRCode code, String pin) {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        // The account id comes from the server's record of the payee, not from the typed text.
        params.put("account_id", code.getAccountId());
        params.put("amount", amount.getText().toString());
        // The PIN goes through Util.encodeByPublicKey rather than being sent as the confirmation
        // screen returned it.
        params.put("pin_code", Util.encodeByPublicKey(pin));
        new TransferWs().doTransfer(this, params, new TransferWs.TransferCallback() {
            @Override
            public void onTransferSuccess(int status, String message, PaymentSuccess paymentSuccess) {
                progressBar.setVisibility(View.GONE);
                Intent intent = new Intent(TransferActivity.this, PaymentSuccessActivity.class);
                intent.putExtra("paymentSuccess", paymentSuccess);
                intent.putExtra("action", "transfer");
                // The receipt screen's own result is ignored: once it closes, this screen reports
                // RESULT_OK and finishes, because the payment has already gone through.
                activityLauncher.launch(intent, result -> {
                    setResult(RESULT_OK);
                    finish();
                });
            }

            @Override
            public void onTransferFailed(String failedReason) {
                progressBar.setVisibility(View.GONE);
                // On failure the fields stay filled, so the user can press Next again and restart
                // the chain from the payee lookup.
                Util.popupMessage(null, failedReason, TransferActivity.this);
            }
        });
    }
}
