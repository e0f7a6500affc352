/*
 * Checks that the password is not empty and matches its confirmation. It then copies the shared
 * reset map, adds the password twice, and sends it to the forget-password request. On success it
 * shows a toast and returns to the existing sign-in screen. On error it shows the server's message
 * and keeps the typed passwords, so the user can try again.
 */
package com.talvirix.mealtemple.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.CustomCallback;
import com.talvirix.mealtemple.api.CustomResponseListener;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.RetrofitGenerator;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;

import java.util.HashMap;

/**
 * The new password of a reset: after ForgotPasswordActivity's code was confirmed, the reset form
 * (MockupData's account sign-up map, with the accepted code) goes again to the forget-password
 * request with the new password. Then back to the sign-in screen.
 */
public class NewPasswordActivity extends BaseActivity {

    private EditText passwordEt, confirmPasswordEt;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        passwordEt = findViewById(R.id.txtPassword);
        confirmPasswordEt = findViewById(R.id.txtConfirmPassword);
        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.btnConfirm).setOnClickListener(v -> savePassword());
        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());
    }

    private void savePassword() {
        String password = passwordEt.getText().toString();
        // The password is not trimmed, so only a completely empty field is rejected here.
        if (password.isEmpty()) {
            Util.popupMessage(null, getString(R.string.please_input_all_requied_fields), this);
            return;
        }
        if (!password.equals(confirmPasswordEt.getText().toString())) {
            Util.popupMessage(null, getString(R.string.password_not_match), this);
            return;
        }
        // The shared map is copied so the password never lands in MockupData. It must be non-null:
        // the HashMap copy constructor throws NullPointerException otherwise.
        HashMap<String, Object> params = new HashMap<>(MockupData.getAccountSignUp());
        params.put("password", password);
        // The confirmation is sent as the same value because the match was already checked
        // locally.
        params.put("password_confirmation", password);
        progressBar.setVisibility(View.VISIBLE);
        // This uses the plain service, not createServiceWithAuth as the other screens do.
        RetrofitGenerator.createService().forgetPassword(params).enqueue(new CustomCallback(this, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject response) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(NewPasswordActivity.this, R.string.password_changed, Toast.LENGTH_LONG).show();
                // Back to the sign-in screen that opened the reset, closing the reset screens.
                Intent intent = new Intent(NewPasswordActivity.this, LoginActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses the LoginActivity already in the back stack:
                // the activities above it are finished, and it gets the intent in onNewIntent
                // instead of being created again.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(String message, int code) {
                progressBar.setVisibility(View.GONE);
                Util.popupMessage(null, message, NewPasswordActivity.this);
            }
        }));
    }
}
