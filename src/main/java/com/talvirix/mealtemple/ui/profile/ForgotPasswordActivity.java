/*
 * Starts a password reset using either a phone number or an email. A toggle switches the visible
 * input between the phone field with its country picker and the email field. The reset button
 * rejects empty input, then forgetPass sends the request through SignUpWs. On success the user
 * goes to ConfirmSmsActivity and, if that returns RESULT_OK, on to NewPasswordActivity; failures
 * appear in a popup.
 */
package com.talvirix.mealtemple.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.api.request.SignUpWs;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;

import java.util.HashMap;

public class ForgotPasswordActivity extends BaseActivity {

    /**
     * Used as tag values on the toggle. The tag names the option the toggle offers, not the field
     * on screen: at start the tag is EMAIL while the phone field is visible.
     */
    private final String EMAIL = "Use your Email Address";
    private final String PHONE = "Use your Phone Number";
    private String inputType = EMAIL;
    private CountryCodePicker ccp;
    private EditText editTextEmail, editTextPhone;
    private Button btnRest;
    private ImageView btnBack;
    private final String action = null;
    private final String userType = "USER_ANDROID";
    private final String countryCode = BaseActivity.countryCode;
    private View progressBar;

    /**
     * Set to true when a reset request succeeds and never reset within this class. Being static,
     * it is shared by every instance and readable from other classes.
     */
    public static boolean isDidLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        ccp = findViewById(R.id.ccp);
        editTextEmail = findViewById(R.id.txtEmail);
        findViewById(R.id.email_border).setVisibility(View.GONE);
        editTextPhone = findViewById(R.id.txtPhoneNumber);
        btnRest = findViewById(R.id.btnRest);
        btnBack = findViewById(R.id.btnBackLogin);
        progressBar = findViewById(R.id.progressBar);

        ccp.setDefaultCountryUsingNameCodeAndApply(BaseActivity.countryCode);

        final TextView switchInputType = findViewById(R.id.btnChange);
        switchInputType.setTag(inputType);
        switchInputType.setText(getString(R.string.use_your_email));
        switchInputType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching clears the stored email and login phone in MockupData, as well as the
                // hidden field. That way forgetPass sees only the field the user can see.
                MockupData.EMAIL = "";
                MockupData.LOGIN_PHONE = "";
                if (switchInputType.getTag().equals(PHONE)) {
                    inputType = EMAIL;
                    findViewById(R.id.email_border).setVisibility(View.GONE);
                    findViewById(R.id.phone_border).setVisibility(View.VISIBLE);
                    ccp.setVisibility(View.VISIBLE);
                    editTextEmail.getText().clear();
                    switchInputType.setText(getString(R.string.use_your_email));
                } else {
                    inputType = PHONE;
                    findViewById(R.id.phone_border).setVisibility(View.GONE);
                    ccp.setVisibility(View.GONE);
                    findViewById(R.id.email_border).setVisibility(View.VISIBLE);
                    editTextPhone.getText().clear();
                    switchInputType.setText(getString(R.string.use_your_phone));
                }
                view.setTag(inputType);
            }
        });

        btnRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                progressBar.setVisibility(View.VISIBLE);
                // The button is disabled for 500 ms to absorb double taps, and the posted runnable
                // re-enables it whatever the request outcome.
                v.setEnabled(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 500);

                // Only the case where both fields are empty is rejected here; format is not
                // checked.
                if (editTextPhone.getText().toString().isEmpty() && editTextEmail.getText().toString().isEmpty()) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(ForgotPasswordActivity.this, R.string.please_input_your_phone_email, Toast.LENGTH_LONG).show();
                } else {
                    forgetPass();
                }
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPasswordActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Holds the SignUpWs callbacks for the reset request; both the success and failure paths hide
     * the progress bar.
     */
    private final SignUpWs.RequestServer requestServer = new SignUpWs.RequestServer() {
        @Override
        public void onRequestSuccess() {
            progressBar.setVisibility(View.GONE);
            isDidLogin=true;
            Intent intent = new Intent(ForgotPasswordActivity.this, ConfirmSmsActivity.class);
            intent.putExtra("action", "no");
            // The confirmation result is handled in a nested callback, and NewPasswordActivity is
            // started only when it returns RESULT_OK.
            activityLauncher.launch(intent, (result) -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent intent2 = new Intent(ForgotPasswordActivity.this, NewPasswordActivity.class);
                    startActivity(intent2);
                }
            });
        }

        @Override
        public void onRequestFailed(String msg) {
            progressBar.setVisibility(View.GONE);
            Util.popupMessage("", msg, ForgotPasswordActivity.this);
        }

        // Token callbacks are ignored for this flow.
        @Override
        public void onRequestToken(String msg, int step, User user) {
        }
    };


    /**
     * The phone wins when both fields hold text, and it is sent with the picker's full number. The
     * country name code is added in every case, email included. The map is stored in MockupData
     * before the request is sent.
     */
    public void forgetPass() {
        HashMap<String, Object> forgetPassword = new HashMap<>();

        if (!editTextPhone.getText().toString().isEmpty()) {
            forgetPassword.put("phone", editTextPhone.getText().toString().trim());
            forgetPassword.put("phone_code", ccp.getFullNumber());
        } else if (!editTextEmail.getText().toString().isEmpty()) {
            forgetPassword.put("email", editTextEmail.getText().toString().trim());
        }
        forgetPassword.put("code", ccp.getSelectedCountryNameCode());
        forgetPassword.put("user_type", userType);
        forgetPassword.put("function","Customer");
        MockupData.setAccountSignUp(forgetPassword);
        SignUpWs signUpWs = new SignUpWs();
        signUpWs.forgetAccountPassword(this, forgetPassword, requestServer);
    }

}
