/*
 * Collects a new customer's details, checks them on the device, then posts them to the sign-up
 * endpoint. On success the same form map is handed to MockupData and ConfirmSmsActivity is opened
 * through activityLauncher. Only a RESULT_OK from that screen sets isDidLogin, passes RESULT_OK
 * back to this screen's caller and finishes. Any other result, or a server error, leaves the form
 * filled in so the user can try again.
 */
package com.talvirix.mealtemple.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.CustomCallback;
import com.talvirix.mealtemple.api.CustomResponseListener;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.RetrofitGenerator;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;

import java.util.HashMap;

/**
 * A new customer account: name, phone, e-mail and password are sent to the server, which texts a
 * code to the phone; ConfirmSmsActivity checks it and signs the new account in. RESULT_OK then.
 */
public class SignUpActivity extends BaseActivity {

    /**
     * Public and static, so it outlives this activity's finish. This class only ever sets it to
     * true and never resets it.
     */
    public static boolean isDidLogin;

    private CountryCodePicker ccp;
    private EditText firstNameEt, lastNameEt, phoneEt, emailEt, passwordEt, confirmPasswordEt;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        ccp = findViewById(R.id.ccp);
        firstNameEt = findViewById(R.id.first_name);
        lastNameEt = findViewById(R.id.last_name);
        phoneEt = findViewById(R.id.phone_number);
        emailEt = findViewById(R.id.email_address);
        passwordEt = findViewById(R.id.txtPassword);
        confirmPasswordEt = findViewById(R.id.txtConfirmPassword);
        progressBar = findViewById(R.id.progressBar);
        // Presets the picker from BaseActivity.countryCode. The country selected here later
        // supplies both phone_code and code in the request.
        ccp.setDefaultCountryUsingNameCodeAndApply(BaseActivity.countryCode);
        findViewById(R.id.btnSignUp).setOnClickListener(v -> signUp());
        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());
    }

    private void signUp() {
        // Only first name, phone and password are required; last name and e-mail may be empty.
        // Names and phone are trimmed, so spaces alone count as empty, but the password is not, so
        // a password of spaces passes.
        if (firstNameEt.getText().toString().trim().isEmpty() || phoneEt.getText().toString().trim().isEmpty()
                || passwordEt.getText().toString().isEmpty()) {
            Util.popupMessage(null, getString(R.string.please_input_all_requied_fields), this);
            return;
        }
        // Exact comparison of the untrimmed texts, so a trailing space in one field alone counts
        // as a mismatch.
        if (!passwordEt.getText().toString().equals(confirmPasswordEt.getText().toString())) {
            Util.popupMessage(null, getString(R.string.password_not_match), this);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("firstname", firstNameEt.getText().toString().trim());
        params.put("lastname", lastNameEt.getText().toString().trim());
        // The phone goes as typed, without its country code, which travels separately as
        // phone_code from the picker.
        params.put("phone", phoneEt.getText().toString().trim());
        params.put("phone_code", ccp.getFullNumber());
        params.put("code", ccp.getSelectedCountryNameCode());
        params.put("email", emailEt.getText().toString().trim());
        params.put("password", passwordEt.getText().toString());
        params.put("password_confirmation", confirmPasswordEt.getText().toString());
        params.put("user_type", "USER_ANDROID");
        // Both callbacks hide the spinner again, whichever way the call ends.
        progressBar.setVisibility(View.VISIBLE);
        RetrofitGenerator.createService().signUp(params).enqueue(new CustomCallback(this, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject response) {
                progressBar.setVisibility(View.GONE);
                // The whole map, password included, is stored before the confirm screen opens.
                MockupData.setAccountSignUp(params);
                Intent intent = new Intent(SignUpActivity.this, ConfirmSmsActivity.class);
                intent.putExtra("action", "no");
                // Any result other than RESULT_OK, such as backing out of the SMS screen, leaves
                // this screen open with its form unchanged.
                activityLauncher.launch(intent, result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        isDidLogin = true;
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void onError(String message, int code) {
                progressBar.setVisibility(View.GONE);
                Util.popupMessage(null, message, SignUpActivity.this);
            }
        }));
    }
}
