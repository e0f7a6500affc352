/*
 * Lets a user set a first PIN, change an existing one, or reset a forgotten one, choosing the mode
 * from the intent extra it was started with. Set and change send the entered PINs to
 * PaymentWs.setUserPin and finish with a status extra of true on success; back finishes with
 * status false, still under RESULT_OK. Reset checks the two fields locally, confirms by dialog,
 * and requests an SMS through SignUpWs using the user's stored phone. It then hands the new PIN to
 * ConfirmSmsActivity. The forgot link relaunches this same activity in reset mode and finishes
 * when that child reports RESULT_OK.
 */
package com.talvirix.mealtemple.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.api.request.PaymentWs;
import com.talvirix.mealtemple.api.request.SignUpWs;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Change PIN or Set PIN and reset PIN
 */
public class SetChangePinActivity extends BaseActivity {
    private EditText pinEt1, pinEt2;
    private MaterialButton btnConfirm;
    private EditText oldPinEt;
    private ImageView backButton;
    private TextView title;
    private TextView btnForgotPin;
    private TextView txtForgotPin;
    private ImageView imgChangePin;
    /**
     * Comes from the intent extras. It may be replaced by the edited profile returned from
     * EditProfileActivity, so the reset flow reads the phone number current at the time of the
     * press.
     */
    private User user;
    /**
     * Selects the branch the confirm button takes; true only when the activity was started with
     * the forgotUser extra.
     */
    private boolean isForgotPin = false;
    private View progress_loading;
    /**
     * Never attached to the layout. It is built in initAction and used by forgotPinParam only to
     * map a numeric phone code to a country.
     */
    private CountryCodePicker countryCodePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pin);
        initView();
        initData();
        initAction();
    }

    private void initView() {
        pinEt1 = findViewById(R.id.pinEt1);
        pinEt2 = findViewById(R.id.pinEt2);
        btnConfirm = findViewById(R.id.btnConfirm);
        oldPinEt = findViewById(R.id.oldPinEt);
        backButton = findViewById(R.id.backButton);
        title = findViewById(R.id.title);
        btnForgotPin = findViewById(R.id.btnForgotPin);
        progress_loading = findViewById(R.id.progress_loading);
        txtForgotPin = findViewById(R.id.txtForgotPin);
        imgChangePin = findViewById(R.id.imgChangePin);
    }

    private void initData() {
        if (getIntent() != null && getIntent().hasExtra("user")) {
            user = (User) getIntent().getSerializableExtra("user");

            // A user who already confirmed a PIN must supply the old one, so the old-PIN field and
            // forgot link stay visible only in that case.
            if (user.isConfirmPin())
                title.setText(R.string.change_pin);
            else {
                oldPinEt.setVisibility(View.GONE);
                title.setText(R.string.set_pin);
                btnForgotPin.setVisibility(View.GONE);
            }
            isForgotPin = false;
        } else if (getIntent() != null && getIntent().hasExtra("forgotUser")) {
            user = (User) getIntent().getSerializableExtra("forgotUser");
            imgChangePin.setVisibility(View.VISIBLE);
            txtForgotPin.setText(R.string.please_input_uour_new_pin);
            oldPinEt.setVisibility(View.GONE);
            isForgotPin = true;
            title.setText(R.string.reset_pin);
            pinEt1.setHint(R.string.input_new_pin);
            pinEt2.setHint(R.string.input_confirm_new_pin);
            btnForgotPin.setVisibility(View.GONE);
        }
    }

    private void initAction() {
        countryCodePicker = new CountryCodePicker(this);
        btnConfirm.setOnClickListener(view -> {
            HashMap<String, Object> strParm = new HashMap<>();
            // Set and change send the fields without checking length or match here. Any rejection
            // comes back as the message passed to onTopUpWalletsCallBack.onError.
            if (!isForgotPin) {
                progress_loading.setVisibility(View.VISIBLE);
                // old_pin_password is sent only when the user already has a confirmed PIN, which
                // matches when oldPinEt is visible.
                if (user != null && user.isConfirmPin() && !isForgotPin)
                    strParm.put("old_pin_password", oldPinEt.getText().toString());

                strParm.put("pin_password", pinEt1.getText().toString());
                strParm.put("pin_password_confirm", pinEt2.getText().toString());
                new PaymentWs().setUserPin(SetChangePinActivity.this, strParm, onTopUpWalletsCallBack);
            } else {
                // Both entries must be exactly four characters and equal before the SMS dialog
                // opens. For example, "12" and "12" show the four-character message, while "1234"
                // and "1243" show the mismatch message.
                if (pinEt1.getText().toString().length() == 4 && pinEt2.getText().toString().length() == 4) {
                    if (pinEt1.getText().toString().equals(pinEt2.getText().toString())) {
                        popMakeSureSendSMS();
                    } else {
                        progress_loading.setVisibility(View.GONE);
                        Toast.makeText(SetChangePinActivity.this, getString(R.string.pin_not_crrently), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    progress_loading.setVisibility(View.GONE);
                    Toast.makeText(SetChangePinActivity.this, getString(R.string.pin_much_4), Toast.LENGTH_SHORT).show();
                }
            }

        });
        // Back still reports RESULT_OK, so callers tell cancel from success by the status extra,
        // which is false here.
        backButton.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("status", false);
            setResult(RESULT_OK, intent);
            finish();
        });
        btnForgotPin.setOnClickListener(view -> {
            // A reset needs a phone to send the SMS to; without one, the user is offered the
            // profile editor instead.
            if (user.getPhoneNumber() != null && !user.getPhoneNumber().equals("")) {

                Intent intent = new Intent(SetChangePinActivity.this, SetChangePinActivity.class);
                intent.putExtra("forgotUser", user);
                // Any RESULT_OK from the child closes this screen as well, without a status extra.
                // That includes the child's own back press, which also reports RESULT_OK.
                activityLauncher.launch(intent, result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });

            } else
                popupMessageUpdatePhone(getString(R.string.error), this);
        });
    }

    /**
     * Builds the forgot-password request from the stored phone. The phone must start with a
     * numeric country-code token followed by whitespace, since the first token goes to
     * Integer.parseInt. The picker, set to that code, supplies phone_code and the country name
     * code, and the remaining digits are sent as phone. MockupData.setAccountSignUp receives the
     * same map before the request is sent.
     */
    private void forgotPinParam() {
        HashMap<String, Object> strParm = new HashMap<>();
        String userPhone = user.getPhoneNumber();
        StringTokenizer stringTokenizer = new StringTokenizer(userPhone);
        String countryCode = stringTokenizer.nextToken();
        countryCodePicker.setCountryForPhoneCode(Integer.parseInt(countryCode));
        // Only the leading code token is removed; for example, "855 8558" leaves "8558".
        userPhone = userPhone.substring(userPhone.indexOf(countryCode) + countryCode.length()).replaceAll("\\s+", "");
        strParm.put("phone", userPhone);
        strParm.put("phone_code", countryCodePicker.getFullNumberWithPlus());
        strParm.put("code", countryCodePicker.getSelectedCountryNameCode());

        strParm.put("user_type", "USER_ANDROID");
        strParm.put("function", "Customer");
        MockupData.setAccountSignUp(strParm);
        new SignUpWs().forgetAccountPassword(SetChangePinActivity.this, strParm, requestServer);
    }

    private final SignUpWs.RequestServer requestServer = new SignUpWs.RequestServer() {
        @Override
        public void onRequestSuccess() {
            progress_loading.setVisibility(View.GONE);
            HashMap<String, Object> strParm = new HashMap<>();
            strParm.put("pin_password", pinEt1.getText().toString());
            strParm.put("pin_password_confirm", pinEt2.getText().toString());

            Intent intent = new Intent(SetChangePinActivity.this, ConfirmSmsActivity.class);
            intent.putExtra("forgotPINParam", strParm);
            intent.putExtra("action", "no");
            activityLauncher.launch(intent, result -> {
                if (result.getResultCode() == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        @Override
        public void onRequestFailed(String messageJsonStr) {
            progress_loading.setVisibility(View.GONE);
            Toast.makeText(SetChangePinActivity.this, messageJsonStr, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestToken(String tokenAutorizationn, int expires_timer, User user) {
        }
    };


    /**
     * Shows the phone number the code will go to. On OK it checks again that both PINs are equal
     * and non-empty before starting the request.
     */
    private void popMakeSureSendSMS() {
        String message = String.format("%s : %s", getString(R.string.we_will_send_sms_to_verify_with_this_phone), user.getPhoneNumber());
        AlertDialog.Builder builder = new AlertDialog.Builder(SetChangePinActivity.this, R.style.DialogTheme);
        builder.setMessage(message);
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
            if (pinEt1.getText().toString().equals(pinEt2.getText().toString())
                    && !pinEt1.getText().toString().equals("") && !pinEt2.getText().toString().equals("")) {
                progress_loading.setVisibility(View.VISIBLE);

                forgotPinParam();
            } else {
                progress_loading.setVisibility(View.GONE);
                Util.popupMessage(getString(R.string.error), getString(R.string.pin_code_are_incorrect), SetChangePinActivity.this);
            }
        });
        builder.show();
    }

    /**
     * Logs an analytics event, then on OK opens EditProfileActivity. A RESULT_OK that carries a
     * user replaces the field, so the next press of the forgot link sees the updated phone.
     */
    private void popupMessageUpdatePhone(String messageTitle, Activity activity) {
        Util.firebaseAnalytics(this, "error_message", "user_information_missing");
        AlertDialog.Builder builder = new AlertDialog.Builder(SetChangePinActivity.this, R.style.DialogTheme);
        if (messageTitle != null)
            builder.setTitle(messageTitle);
        builder.setMessage(R.string.you_miss_data);
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
            Intent intent = new Intent(SetChangePinActivity.this, EditProfileActivity.class);
            intent.putExtra("user", user);
            activityLauncher.launch(intent, result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        user = (User) data.getSerializableExtra("user");
                    }
                }
            });
        });
        builder.show();
    }

    /**
     * Shared by set and change. Success closes the screen with status true, while an error leaves
     * it open with the entered values.
     */
    private final PaymentWs.OnPaymentWalletsCallBack onTopUpWalletsCallBack = new PaymentWs.OnPaymentWalletsCallBack() {
        @Override
        public void onSuccess(String message, String transaction_id) {
            progress_loading.setVisibility(View.GONE);
            Toast.makeText(SetChangePinActivity.this, message, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("status", true);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onError(String message) {
            progress_loading.setVisibility(View.GONE);
            Util.popupMessage(getString(R.string.error), message, SetChangePinActivity.this);
        }
    };

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("status", false);
        setResult(RESULT_OK, intent);
        finish();
    }
}
