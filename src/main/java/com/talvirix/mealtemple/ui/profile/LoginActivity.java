/*
 * onCreate sets the default country, wires the toggle between phone and e-mail input, and opens
 * the forgot-password and sign-up screens. login checks the input for the active mode, sends it
 * through LoginWs, and on success saves the session and closes. saveSession is static and
 * package-visible so ConfirmSmsActivity can reuse it. It writes the token and ids to storage and
 * fills MockupData's static fields, which the rest of the app reads. finishSignedIn is shared by
 * the login and sign-up paths and builds the same result for both.
 */
package com.talvirix.mealtemple.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.api.request.LoginWs;
import com.talvirix.mealtemple.fcm.MyFirebaseMessagingService;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;

import java.util.HashMap;

/**
 * Sign in with a phone number (and country) or an e-mail address, and a password. Extras:
 * "action" (given back with the result) and "isExpired" (the session ran out). On success the
 * session is saved and the screen closes with RESULT_OK, "action" and "userPhone".
 */
public class LoginActivity extends BaseActivity {

    /**
     * A static flag set to true only after a successful login from this screen; the sign-up path
     * shown here does not set it.
     */
    public static boolean isDidLogin;

    private CountryCodePicker ccp;
    private EditText editTextPhone, editTextEmail, editTextPassword;
    private View progressBar;
    /**
     * False means phone mode; each press on btnChange flips it and swaps which input is shown.
     */
    private boolean useEmail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ccp = findViewById(R.id.ccp);
        editTextPhone = findViewById(R.id.txtPhoneNumber);
        editTextEmail = findViewById(R.id.txtEmail);
        editTextPassword = findViewById(R.id.txtPassword);
        progressBar = findViewById(R.id.progressBar);
        // The picker starts on the country code held in BaseActivity.
        ccp.setDefaultCountryUsingNameCodeAndApply(BaseActivity.countryCode);

        if (getIntent().getBooleanExtra("isExpired", false))
            findViewById(R.id.txtExpired).setVisibility(View.VISIBLE);

        TextView switchInputType = findViewById(R.id.btnChange);
        switchInputType.setOnClickListener(v -> {
            useEmail = !useEmail;
            findViewById(R.id.phone_border).setVisibility(useEmail ? View.GONE : View.VISIBLE);
            editTextEmail.setVisibility(useEmail ? View.VISIBLE : View.GONE);
            switchInputType.setText(useEmail ? R.string.use_your_phone : R.string.use_your_email);
        });
        findViewById(R.id.btnLogin).setOnClickListener(v -> login());
        findViewById(R.id.btnForgotPassword).setOnClickListener(v ->
                startActivity(new Intent(this, ForgotPasswordActivity.class)));
        findViewById(R.id.btnSignUp).setOnClickListener(v ->
                activityLauncher.launch(new Intent(this, SignUpActivity.class), result -> {
                    // A sign-up that ends in RESULT_OK closes this screen as signed in as well;
                    // userPhone is then taken from whatever user MockupData holds.
                    if (result.getResultCode() == RESULT_OK)
                        finishSignedIn();
                }));
        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());
    }

    private void login() {
        String phone = editTextPhone.getText().toString().trim();
        String email = editTextEmail.getText().toString().trim();
        String password = editTextPassword.getText().toString();
        // Only the field for the current mode is checked: in phone mode an empty phone is rejected
        // even if an e-mail was typed. The password is not trimmed, so spaces count.
        if ((useEmail ? email : phone).isEmpty() || password.isEmpty()) {
            Util.popupMessage(null, getString(R.string.please_input_all_requied_fields), this);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // Only the identifier of the active mode goes to the server, while the country name code
        // below is sent in both modes.
        if (useEmail) {
            params.put("email", email);
        } else {
            params.put("phone", phone);
            params.put("phone_code", ccp.getFullNumber());
        }
        params.put("password", password);
        params.put("code", ccp.getSelectedCountryNameCode());
        params.put("user_type", "USER_ANDROID");
        progressBar.setVisibility(View.VISIBLE);
        new LoginWs().loginPhoneEmail(this, params, new LoginWs.LoadLoginCallback() {
            @Override
            public void onLoadSuccess(String token, int userId, User user) {
                progressBar.setVisibility(View.GONE);
                // What the sign-up to driver or seller screens reuse of this login.
                HashMap<String, String> loginBody = new HashMap<>();
                // The stored phone is the phone field's text even in e-mail mode, where it may be
                // empty.
                loginBody.put("phone", phone);
                loginBody.put("password", password);
                loginBody.put("code", ccp.getSelectedCountryNameCode());
                Util.saveStringBody(LoginActivity.this, loginBody, "loginBody");
                // The session is written before the flag and finishSignedIn, because
                // finishSignedIn reads the user back from MockupData.
                saveSession(LoginActivity.this, token, userId, user);
                isDidLogin = true;
                finishSignedIn();
            }

            @Override
            public void onLoadFailed(String message, int code) {
                progressBar.setVisibility(View.GONE);
                Util.popupMessage(null, message, LoginActivity.this);
            }
        });
    }

    /**
     * Keeps a new session as the rest of the app reads it back: the token (the refresh token is
     * saved by the request itself), the user's ids and the cached user fields.
     */
    static void saveSession(BaseActivity activity, String token, int userId, User user) {
        // The token and ids are stored under the keys "token", "user_id" and "global_id".
        Util.saveString("token", token, activity);
        Util.saveString("user_id", String.valueOf(userId), activity);
        Util.saveString("global_id", user.getGlobalId(), activity);
        MockupData.setUser(user);
        // The guest label is used only when both names are null; otherwise the two names are
        // joined with one space.
        MockupData.USER_NAME = user.getFirstName() == null && user.getLastName() == null
                ? activity.getString(R.string.guest) : user.getFirstName() + " " + user.getLastName();
        MockupData.LOGIN_PHONE = user.getPhoneNumber();
        MockupData.EMAIL = user.getEmail();
        MockupData.isLogin = true;
        // The messaging token saved under "fToken" is sent to the server again so that it is tied
        // to the new session.
        MyFirebaseMessagingService.sendRegistrationToServer(Util.getString("fToken", activity), activity);
    }

    private void finishSignedIn() {
        Intent data = new Intent();
        // The caller's "action" is passed back unchanged, and is null if the caller gave none.
        data.putExtra("action", getIntent().getStringExtra("action"));
        User user = MockupData.getUser();
        data.putExtra("userPhone", user != null ? user.getPhoneNumber() : null);
        setResult(RESULT_OK, data);
        finish();
    }
}
