/*
 * Collects the details needed to register a user as a seller, prefills and locks fields from a
 * User passed in the launching intent, and sends the result to the server through SignUpWs.
 * onCreate wires the views and fills known values. A submit click runs dataCreateAcc to validate
 * the form and build the request map, and isError carries the outcome back to onClick. The address
 * and coordinates come from MapsActivity, and the logo and cover images from BaseCameraActivity,
 * each through an activityLauncher callback that writes into fields read at submit. A server reply
 * either shows a redirect popup or opens SMS confirmation, and both paths can end this activity
 * with RESULT_OK.
 */
package com.talvirix.mealtemple.ui.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.squareup.picasso.Picasso;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.api.request.SignUpWs;
import com.talvirix.mealtemple.helper.FileUtil;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.base.BaseCameraActivity;
import com.talvirix.mealtemple.ui.home.MapsActivity;
import com.talvirix.mealtemple.ui.home.WaitingDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.StringTokenizer;

public class SignUpToSellerActivity extends BaseActivity implements View.OnClickListener {

    private TextInputEditText firstNameTv, lastNameTv, phoneTv, emailTv, passWordTv, confirmPasswordTV;
    private TextInputEditText accNameTv, emailAccTv, phoneAccTv;
    private TextView addTxt, profileText, coverText;
    private Button btnSignUp;
    private CountryCodePicker ccPhone;
    private ImageView coverShop;
    private CircleImageView profileShop;
    private View progressBar;
    /**
     * Written by every check in dataCreateAcc and read by onClick right after the first call. Its
     * value reflects the last check that ran, and every empty field sets it to true.
     */
    private boolean isError = false;
    /**
     * These instance fields hide the static BaseActivity coordinates. They start at 0, are seeded
     * from the statics in onCreate, and are overwritten by a MapsActivity result.
     */
    private double latitude, longitude;
    /**
     * Values copied from the User extra. When the extra is absent they stay null, and the matching
     * fields are left editable.
     */
    private String firstName, lastName, email, phone;
    /**
     * profilePath and coverPath hold encoded image data rather than file paths, and are sent as
     * "logo" and "cover". They stay null if no image is picked.
     */
    private String profilePath, coverPath, mCameraFileName;
    private User userProfile;
    private WaitingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_to_seller);

        firstNameTv = findViewById(R.id.txt_first_name);
        lastNameTv = findViewById(R.id.txt_last_name);
        phoneTv = findViewById(R.id.txt_phone_number);
        emailTv = findViewById(R.id.user_email);
        passWordTv = findViewById(R.id.txt_password_sign_up);
        confirmPasswordTV = findViewById(R.id.txt_confirm_password_sign_up);
        coverShop = findViewById(R.id.shop_cover_sign);
        profileShop = findViewById(R.id.shop_profile);
        ccPhone = findViewById(R.id.ccp);
        CountryCodePicker ccPhoneSub = findViewById(R.id.ccps);

        TextInputLayout passWordBorder = findViewById(R.id.password_border_sign_up);
        TextInputLayout confirmPasswordBorder = findViewById(R.id.confirm_password_border_sign_up);

        // countryCode is inherited rather than declared here. Both pickers start on that country
        // before any stored phone number can override the main picker.
        ccPhone.setDefaultCountryUsingNameCodeAndApply(countryCode);
        ccPhoneSub.setDefaultCountryUsingNameCodeAndApply(countryCode);

        accNameTv = findViewById(R.id.txt_acc_name);
        emailAccTv = findViewById(R.id.acc_email);
        RelativeLayout txtAccAddress = findViewById(R.id.txt_acc_address);
        phoneAccTv = findViewById(R.id.txt_phone_number_acc);
        addTxt = findViewById(R.id.delivery_ad);
        profileText = findViewById(R.id.log_text);
        coverText = findViewById(R.id.cover_text);

        progressBar = findViewById(R.id.progressBar);

        dialog = new WaitingDialog(this, null);

        if (getIntent().hasExtra("delivery_address")) {
            String address = getIntent().getStringExtra("delivery_address");
            addTxt.setText(address);
        }
        // A User extra that deserializes to null ends onCreate here, so the later prefill and the
        // click listeners below are not set up.
        if (getIntent() != null && getIntent().hasExtra("user")) {
            userProfile = (User) getIntent().getSerializableExtra("user");
            if (userProfile == null) {
                return;
            }
            firstName = userProfile.getFirstName();
            lastName = userProfile.getLastName();
            email = userProfile.getEmail();
            phone = userProfile.getPhoneNumber();
        }
        // Each known value is written in and the field is disabled, so the user cannot change data
        // already on the account.
        if (firstName != null && !firstName.isEmpty()) {
            firstNameTv.setText(firstName);
            firstNameTv.setEnabled(false);
        }
        if (lastName != null && !lastName.isEmpty()) {
            lastNameTv.setText(lastName);
            lastNameTv.setEnabled(false);
        }
        if (email != null && !email.isEmpty()) {
            emailTv.setText(email);
            emailTv.setEnabled(false);
        }
        if (phone != null && !phone.isEmpty()) {
            // The first token of the stored number is the dialing code
            StringTokenizer st = new StringTokenizer(phone);
            String phoneCode = st.nextToken();
            // Example: for phone "+855 12 345 678", StringTokenizer splits on whitespace and gives
            // "+855". parseInt accepts the leading plus and yields 855, which selects the country
            // in the picker.
            int codePhone = Integer.parseInt(phoneCode);
            ccPhone.setCountryForPhoneCode(codePhone);
            // Continuing the example, the text after "+855" is " 12 345 678", and removing all
            // whitespace leaves "12345678" for the field.
            phone = phone.substring(phone.indexOf(phoneCode) + phoneCode.length());
            phone = phone.replaceAll("\\s+", "");
            phoneTv.setText(phone);
            phoneTv.setEnabled(false);
        }
        // Reads the saved login body stored under "loginBody". Only its "phone" and "code" entries
        // are used, and only in the branch below.
        HashMap<String, String> login = Util.getStringBody(this, "loginBody");
        // When is_socail is 0, the phone and country come from the saved login and the password
        // pair is hidden. This matches dataCreateAcc, which skips the password checks in this
        // case. The local countryCode hides the inherited field of the same name.
        if (userProfile != null && userProfile.getIs_socail() == 0) {
            String phoneNumber = login.get("phone");
            String countryCode = login.get("code");
            phoneTv.setText(phoneNumber);
            phoneTv.setEnabled(false);
            passWordTv.setEnabled(false);
            confirmPasswordTV.setEnabled(false);
            passWordBorder.setVisibility(View.GONE);
            confirmPasswordBorder.setVisibility(View.GONE);
            passWordBorder.setEndIconMode(TextInputLayout.END_ICON_NONE);
            confirmPasswordBorder.setEndIconMode(TextInputLayout.END_ICON_NONE);
            ccPhone.setCountryForNameCode(countryCode);
            ccPhone.setClickable(false);
        } else if (userProfile != null) {
            String txtEmail = userProfile.getEmail();
            emailTv.setText(txtEmail);
            emailTv.setEnabled(false);
        }
        // A zero static coordinate is treated as unset, so the field keeps its default 0.
        if (BaseActivity.latitude != 0)
            latitude = BaseActivity.latitude;
        if (BaseActivity.longitude != 0)
            longitude = BaseActivity.longitude;

        ImageButton btnBack = findViewById(R.id.iconBackRegister);
        btnSignUp = findViewById(R.id.submitSigUp);
        btnSignUp.setOnClickListener(this);
        txtAccAddress.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        coverShop.setOnClickListener(this);
        profileShop.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // If Constant.getBaseUrl() is null, nothing is validated or sent. Otherwise dataCreateAcc
        // runs once to set isError, and on success it runs again to build the map passed to
        // accountSignUpToSeller.
        if (v.getId() == R.id.submitSigUp) {
            dialog.show();
            progressBar.setVisibility(View.VISIBLE);
            if (Constant.getBaseUrl() != null) {
                dataCreateAcc();
                if (!isError) {
                    new SignUpWs().accountSignUpToSeller(this, dataCreateAcc(), requestServerSignUp);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
            dialog.dismiss();
        } else if (v.getId() == R.id.txt_acc_address) {
            Intent intent = new Intent(this, MapsActivity.class);
            // A missing extra leaves the previous address or coordinate in place. A cancelled
            // result leaves all three unchanged.
            activityLauncher.launch(intent, result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        if (data.hasExtra("delivery_address")) {
                            String address = data.getStringExtra("delivery_address");
                            addTxt.setText(address);
                        }
                        if (data.hasExtra("lat")) {
                            latitude = data.getDoubleExtra("lat", 0);
                        }
                        if (data.hasExtra("lng")) {
                            longitude = data.getDoubleExtra("lng", 0);
                        }
                    }
                }
            });
        } else if (v.getId() == R.id.iconBackRegister) {
            onBackPressed();
        } else if (v.getId() == R.id.shop_cover_sign) {
            startCameraResult(false);
        } else if (v.getId() == R.id.shop_profile) {
            startCameraResult(true);
        }
    }

    /**
     * Opens BaseCameraActivity and stores the returned image as the shop logo when isProfile is
     * true, otherwise as the cover. The encoded data goes into profilePath or coverPath, and the
     * placeholder label is hidden.
     */
    private void startCameraResult(boolean isProfile) {
        Intent intent = new Intent(this, BaseCameraActivity.class);
        activityLauncher.launch(intent, result -> {
            if (RESULT_OK == result.getResultCode()) {
                Intent data = result.getData();
                if (data != null) {
                    // "image_path" carries a captured file URI. It is copied to a File through
                    // FileUtil, encoded from that file's path, and shown with Picasso.
                    if (data.hasExtra("image_path")) {
                        Uri uri = Uri.parse(data.getStringExtra("image_path"));
                        File tempFile = FileUtil.from(this, uri);
                        if (isProfile) {
                            profilePath = Util.getBase64FromPath(tempFile.getAbsolutePath());
                            profileText.setVisibility(View.GONE);
                            Picasso.get().load(tempFile).into(profileShop);
                        } else {
                            coverPath = Util.getBase64FromPath(tempFile.getAbsolutePath());
                            coverText.setVisibility(View.GONE);
                            Picasso.get().load(tempFile).into(coverShop);
                        }
                    }
                    // "select_image" carries a gallery URI that is decoded to a Bitmap, encoded
                    // with Util.convert, and shown with Glide. If both extras are present this
                    // block runs second, and its value replaces the one set above.
                    if (data.hasExtra("select_image")) {
                        Bitmap bitmap = BaseCameraActivity.getImageGallery(Uri.parse(data.getStringExtra("select_image")), this);
                        if (isProfile) {
                            profilePath = Util.convert(bitmap);
                            profileText.setVisibility(View.GONE);
                            Glide.with(this).load(bitmap).into(profileShop);
                        } else {
                            coverPath = Util.convert(bitmap);
                            coverText.setVisibility(View.GONE);
                            Glide.with(this).load(bitmap).into(coverShop);
                        }
                    }
                }
            }
        });
    }

    /**
     * Callback passed to SignUpWs. The status from the server decides whether the account is
     * finished here or still needs SMS confirmation.
     */
    private final SignUpWs.RequestBecome requestServerSignUp = new SignUpWs.RequestBecome() {
        @Override
        public void onLoadBecomeSuccess(int status) {
            dialog.onDismiss();
            btnSignUp.setEnabled(true);
            // A status of 1 shows PopupRedirect, whose cancel callback closes this screen with
            // RESULT_OK. Any other status opens ConfirmSmsActivity, and this screen finishes with
            // RESULT_OK only when that activity also returns RESULT_OK.
            if (status == 1) {
                FragmentManager fm = getSupportFragmentManager();
                PopupRedirect popupRedirect = PopupRedirect.newInstance(344);
                popupRedirect.initListener(cancelPressCallback);
                popupRedirect.show(fm, "fragment_alert");
            } else {
                Intent intent = new Intent(SignUpToSellerActivity.this, ConfirmSmsActivity.class);
                intent.putExtra("confirm_sms_merchant", 344);
                intent.putExtra("action", "no");
                activityLauncher.launch(intent, result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadFail(String error) {
            dialog.onDismiss();
            Util.popupMessage(null, error, SignUpToSellerActivity.this);
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Checks required fields in screen order and stops at the first empty one, returning the
     * partial map. A field holding only spaces counts as filled. The password pair is required
     * unless is_socail is 0.
     */
    private HashMap<String, Object> dataCreateAcc() {
        // The map mixes types: text fields as String, latitude and longitude as Double, and logo
        // and cover as whatever the image picker stored, which may be null.
        HashMap<String, Object> hashMap = new HashMap<>();

        if (!firstNameTv.getText().toString().isEmpty()) {
            isError = false;
            hashMap.put("firstname", firstNameTv.getText().toString());
        } else {
            isError = true;
            firstNameTv.requestFocus();
            firstNameTv.setError(getString(R.string.please_input_all_requied_fields));
            return hashMap;
        }

        if (!lastNameTv.getText().toString().isEmpty()) {
            isError = true;
            hashMap.put("lastname", lastNameTv.getText().toString());
        } else {
            isError = true;
            lastNameTv.requestFocus();
            lastNameTv.setError(getString(R.string.please_input_all_requied_fields));
            return hashMap;
        }

        if (!phoneTv.getText().toString().isEmpty()) {
            isError = false;
            hashMap.put("account_phone", phoneTv.getText().toString());
        } else {
            isError = true;
            phoneTv.requestFocus();
            phoneTv.setError(getString(R.string.please_input_all_requied_fields));
            return hashMap;
        }

        if (!emailTv.getText().toString().isEmpty()) {
            isError = false;
            hashMap.put("account_email", emailTv.getText().toString());
        } else {
            isError = true;
            emailTv.requestFocus();
            emailTv.setError(getString(R.string.please_input_all_requied_fields));
            return hashMap;
        }
        // Example: with no User extra, userProfile is null, so both password fields are required.
        // With a User whose is_socail is 1 they are also required, and with 0 they are skipped.
        if (userProfile == null || userProfile.getIs_socail() != 0) {
            if (!passWordTv.getText().toString().isEmpty()) {
                isError = false;
                hashMap.put("password", passWordTv.getText().toString());
            } else {
                isError = true;
                passWordTv.requestFocus();
                passWordTv.setError(getString(R.string.please_input_all_requied_fields));
                return hashMap;
            }

            if (!confirmPasswordTV.getText().toString().isEmpty()) {
                isError = false;
                hashMap.put("password_confirmation", confirmPasswordTV.getText().toString());
            } else {
                isError = true;
                confirmPasswordTV.requestFocus();
                confirmPasswordTV.setError(getString(R.string.please_input_all_requied_fields));
                return hashMap;
            }
        }
        if (!emailAccTv.getText().toString().isEmpty()) {
            isError = false;
            hashMap.put("admin_email", emailAccTv.getText().toString());
        } else {
            isError = true;
            emailAccTv.requestFocus();
            emailAccTv.setError(getString(R.string.please_input_all_requied_fields));
            return hashMap;
        }

        if (!phoneAccTv.getText().toString().isEmpty()) {
            isError = false;
            hashMap.put("admin_phone", phoneAccTv.getText().toString());
        } else {
            isError = true;
            phoneAccTv.requestFocus();
            phoneAccTv.setError(getString(R.string.please_input_all_requied_fields));
            return hashMap;
        }
        // The account name and address are sent without any empty check, so an empty string can go
        // to the server for either.
        hashMap.put("account_name", accNameTv.getText().toString());
        hashMap.put("country_code", countryCode);
        hashMap.put("address", addTxt.getText().toString());
        // The phone code is taken from the country chosen in the picker.
        hashMap.put("phone_code", ccPhone.getSelectedCountryCodeWithPlus());
        hashMap.put("user_type", "USER_ANDROID");
        // Autoboxed to Double. If no location was known at create time and none was picked on the
        // map, both are sent as 0.0.
        hashMap.put("latitude", latitude);
        hashMap.put("longitude", longitude);
        hashMap.put("logo", profilePath);
        hashMap.put("cover", coverPath);
        // Reached only after every required check has passed, so MockupData receives only complete
        // maps. Early returns leave its previous value in place.
        MockupData.setAccountSignUp(hashMap);
        return hashMap;
    }

    /**
     * Passed to PopupRedirect for the status 1 case. Pressing cancel there closes this screen with
     * RESULT_OK, just as a confirmed SMS does.
     */
    private final PopupRedirect.OnCancelPressCallback cancelPressCallback = () -> {
        setResult(RESULT_OK);
        finish();
    };
}
