package com.talvirix.mealtemple.ui.payment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;

/**
 * Asks for the 4-digit payment PIN and gives it back as "pin" with RESULT_OK; the caller encodes
 * it and the server checks it. Extra "orderType" (optional): what the PIN pays, shown as a note.
 */
public class PasswordConfirmActivity extends BaseActivity {

    private EditText pinEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_confirm);
        pinEt = findViewById(R.id.pinEt);
        TextView orderTypeTv = findViewById(R.id.txtOrderType);
        // Any other or missing "orderType" leaves the note as the layout has it.
        if ("payWallet".equals(getIntent().getStringExtra("orderType")))
            orderTypeTv.setText(R.string.pin_to_pay_by_wallet);
        else if ("payAuto".equals(getIntent().getStringExtra("orderType")))
            orderTypeTv.setText(R.string.pin_to_pay_by_account);
        findViewById(R.id.btnConfirm).setOnClickListener(v -> confirm());
        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());
    }

    private void confirm() {
        String pin = pinEt.getText().toString();
        // Only the length is checked here; the server checks the PIN itself.
        if (pin.length() != 4) {
            Util.popupMessage(null, getString(R.string.pin_much_4), this);
            return;
        }
        // The PIN goes back as typed; the caller encodes it.
        Intent data = new Intent();
        data.putExtra("pin", pin);
        setResult(RESULT_OK, data);
        finish();
    }
}
