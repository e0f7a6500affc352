/*
 * Lets the user edit the profile passed in the "user" extra. onCreate fills the name, gender,
 * email and NUI fields from it, and splits the stored phone into a dialling code for the country
 * picker and the local digits. Save opens a confirmation dialog; confirming shows the progress bar
 * and calls saveProfile, which checks the input, packs the fields into userData and sends them
 * through ProfileWs. The profileViewAndUpdate callbacks then either hand off to SMS confirmation
 * or return RESULT_OK with the user and userData.
 */
package com.talvirix.mealtemple.ui.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.api.model.UserRole;
import com.talvirix.mealtemple.api.request.ProfileWs;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.base.WebViewDialogActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class EditProfileActivity extends BaseActivity implements View.OnClickListener {

    private EditText firstNameEt, lastNameEt, emailEt, nui_number;
    private TextView txtNui;
    private Spinner genderSpinner;
    private String genderSp;
    private EditText phoneNumberEt;
    private CountryCodePicker countryCodePicker;
    private User user;
    private String phoneText;
    private View progressBar;
    /**
     * Filled by saveProfile and then read by MockupData, the profile request and the result
     * intents. Because the same map is reused, a second save overwrites the keys left by the
     * first.
     */
    private final HashMap<String, Object> userData = new HashMap<>();
    private final int REQUEST_CODE_EDIT_PROFILE = 5678;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.save_profile).setOnClickListener(this);
        countryCodePicker = findViewById(R.id.ccp);
        countryCodePicker.setDefaultCountryUsingNameCodeAndApply(BaseActivity.countryCode);
        firstNameEt = findViewById(R.id.first_name);
        lastNameEt = findViewById(R.id.last_name);
        genderSpinner = findViewById(R.id.gender);
        phoneNumberEt = findViewById(R.id.phone_number);
        emailEt = findViewById(R.id.email_address);
        progressBar = findViewById(R.id.progressBar);
        txtNui = findViewById(R.id.txtNui);
        nui_number = findViewById(R.id.nui_number);

        // The NUI section is shown only when the "action" extra equals "update_nui"; in every
        // other case the layout's default visibility applies.
        if (getIntent().hasExtra("action") && getIntent().getStringExtra("action").equals("update_nui")) {
            findViewById(R.id.viewNui).setVisibility(View.VISIBLE);
        }
        // Spinner Drop down elements
        final List<String> genderList = new ArrayList<String>();
        // Index 0 is a placeholder and indexes 1 and 2 are female and male. The gender
        // preselection below and the gender mapping in saveProfile both depend on this order.
        genderList.add(getString(R.string.select_gender));
        genderList.add(getString(R.string.female));
        genderList.add(getString(R.string.male));

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, genderList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTypeface(ResourcesCompat.getFont(EditProfileActivity.this, R.font.lexend_deca_regular_title));
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTypeface(ResourcesCompat.getFont(EditProfileActivity.this, R.font.lexend_deca_regular_title));
                return view;
            }
        };

        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        genderSpinner.setAdapter(dataAdapter);

        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The placeholder at position 0 is stored as an empty string; any other position
                // stores its localized label.
                genderSp = position == 0 ? "" : genderList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        if (getIntent() != null && getIntent().hasExtra("user")) {
            user = (User) getIntent().getSerializableExtra("user");
            if (user == null) {
                // Returning here also skips the txtNui underline and click setup at the end of
                // onCreate.
                return;
            }
            // "Guest" is shown only when both names are null. If only the first name is null, the
            // field is set to null and shows empty.
            firstNameEt.setText(user.getFirstName() == null && user.getLastName() == null ? getString(R.string.guest) : user.getFirstName());
            lastNameEt.setText(user.getLastName());
            if (user.getNui_number() != null) {
                nui_number.setText(user.getNui_number());
            }
            if(user.getGender() != null)
            {
                // Any gender value other than "FEMALE" (case-insensitive) selects position 2.
                int g = user.getGender().equalsIgnoreCase("FEMALE") ? 1 : 2;
                genderSpinner.setSelection(g);
                genderSp = (String) genderSpinner.getItemAtPosition(g);
            }
            if(user.getEmail() != null)
            {
                emailEt.setEnabled(false);
            }
            if (user.getPhoneNumber() != null && !user.getPhoneNumber().isEmpty()) {
                phoneText = user.getPhoneNumber();
                // The stored phone is expected to be a code, whitespace, then the local part. For
                // example, "237 6 99 11 22 33" gives the token "237", which selects the country.
                // Trimming and cutting 3 characters leaves " 6 99 11 22 33", and removing
                // whitespace gives "699112233". A token that is not a number makes parseInt throw
                // NumberFormatException.
                String phoneCode = new StringTokenizer(phoneText).nextToken();
                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(phoneCode));
                // Only the leading code is removed, so digits matching the code inside the local
                // part are kept.
                phoneText = phoneText.trim().substring(phoneCode.length());
                phoneText = phoneText.replaceAll("\\s+", "");
                phoneNumberEt.setText(phoneText);
                // This runs only when a phone exists, so the email field stays disabled only for
                // users who have an email but no phone.
                if(user.getPhoneNumber() != null && user.getEmail() != null)
                {
                    emailEt.setEnabled(true);
                }
            } else {
                // When there is no stored phone, the picker is made visible so the user can choose
                // a code.
                countryCodePicker.setVisibility(View.VISIBLE);
            }

            emailEt.setText(user.getEmail());
        }

        // Underlines the NUI label. Tapping it opens an explanatory page in WebViewDialogActivity,
        // with the label text as the toolbar title.
        txtNui.setPaintFlags(txtNui.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtNui.setOnClickListener((v) -> {
            Intent intent = new Intent(this, WebViewDialogActivity.class);
            intent.putExtra("linkUrl", "https://www.entreprendrefacile.cm/blog/numero-d-identification-unique.amp");
            intent.putExtra("toolBarTitle", txtNui.getText().toString());
            startActivity(intent);
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            Util.hideSoftKeyboard(v);
            Intent intent = new Intent();
            intent.putExtra("datauser", userData);
            intent.putExtra("user", user);
            finish();
        } else if (v.getId() == R.id.save_profile) {
            Util.hideSoftKeyboard(v);
            // Saving always goes through the confirmation dialog rather than calling saveProfile
            // directly.
            popupUpdateProfile();
        }
    }

    /**
     * Checks run in order: a user exists, the phone is non-empty, and both names are non-empty;
     * email is not required. Each failure hides the progress bar that the caller showed and pops
     * up a message. On success the progress bar stays up until a ProfileWs callback hides it.
     */
    private void saveProfile() {
        if (user != null) {
            if (phoneNumberEt.getText().toString().trim().isEmpty()) {
                progressBar.setVisibility(View.GONE);
                Util.popupMessage(null, getString(R.string.please_input_your_phone_email), this);
            } else {
                if (!firstNameEt.getText().toString().equals("") && !lastNameEt.getText().toString().equals("")) {
                    userData.put("phone", formatPhone(phoneNumberEt.getText().toString().trim()));
                    userData.put("phone_code", countryCodePicker.getFullNumber());
                    userData.put("code", countryCodePicker.getSelectedCountryNameCode());
                    userData.put("email", emailEt.getText().toString());
                    userData.put("firstname", firstNameEt.getText().toString().equals("") && lastNameEt.getText().toString().equals("") ? "Guest" : firstNameEt.getText().toString().trim());
                    userData.put("lastname", lastNameEt.getText().toString().trim());
                    // Position 1 sends FEMALE; any other position, including the placeholder 0,
                    // sends MALE.
                    userData.put("gender", genderSpinner.getSelectedItemPosition() == 1 ? "FEMALE" : "MALE");
                    userData.put("shipping_address", user.getShipping_address() != null ? user.getShipping_address() : "");
                    userData.put("image", user.getUrl_Image());
                    userData.put("user_type", "USER_ANDROID");
                    userData.put("nui_number", nui_number.getText().toString());
                    // The map is stored in MockupData before the request is sent, so it is kept
                    // there even if the update fails.
                    MockupData.setAccountSignUp(userData);
                    ProfileWs ws = new ProfileWs();
                    ws.updateProfiles(this, userData, profileViewAndUpdate);
                } else {
                    progressBar.setVisibility(View.GONE);
                    Util.popupMessage(null, getString(R.string.please_input_all_requied_fields), this);
                }
            }
        } else {
            progressBar.setVisibility(View.GONE);
            Util.popupMessage(null, getString(R.string.invalid), this);
        }
    }

    /**
     * Works only on input of 8 or more characters. It strips a leading copy of the picker's full
     * number: if that is "237", then "237699112233" becomes "699112233". If stripping leaves fewer
     * than 8 characters, the untrimmed field text is restored. For example, "237612345" becomes
     * "612345", so the raw text is used instead.
     */
    private String formatPhone(String phone) {
        if (phone.length() >= 8 && !phoneNumberEt.getText().toString().equals(" ") && !phoneNumberEt.getText().toString().isEmpty()) {
            if (phone.substring(0, countryCodePicker.getFullNumber().length()).contentEquals(countryCodePicker.getFullNumber())) {
                phone = phone.substring(countryCodePicker.getFullNumber().length());
            }
            if (phone.length() < 8) {
                phone = phoneNumberEt.getText().toString();
            }
        }
        return phone;
    }

    /**
     * Discard closes the activity without saving. Update shows the progress bar and runs
     * saveProfile, the same path as the Yes button in popupUpdateProfile.
     */
    private void popupMessage(String message, final Activity activity) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        builder.setTitle(null);
        builder.setMessage(message);

        builder.setNegativeButton(String.format(Locale.US, "%s", activity.getString(R.string.discard)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditProfileActivity.this.finish();
            }
        });

        builder.setPositiveButton(String.format(Locale.US, "%s", activity.getString(R.string.update)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                progressBar.setVisibility(View.VISIBLE);
                saveProfile();
            }
        });
        builder.show();
    }

    /**
     * Closes without saving anything, the same as the back button in onClick.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("datauser", userData);
        intent.putExtra("user", user);
        finish();
    }

    /**
     * Receives the results of updateProfiles; every callback hides the progress bar.
     */
    private final ProfileWs.ProfileViewAndUpdate profileViewAndUpdate = new ProfileWs.ProfileViewAndUpdate() {
        @Override
        public void onLoadProfileSuccess(User user) {
            progressBar.setVisibility(View.GONE);

        }

        @Override
        public void onError(String message) {
            progressBar.setVisibility(View.GONE);
            // The activity stays open after an error, so the user can change the input and save
            // again.
            Util.popupMessage(null, message, EditProfileActivity.this);
        }

        @Override
        public void onUpdateProfilesSuccess(boolean isSendSMC, User user) {
            if (!phoneNumberEt.getText().toString().isEmpty())
                MockupData.LOGIN_PHONE = countryCodePicker.getSelectedCountryCodeWithPlus() + " " + phoneNumberEt.getText().toString();
            MockupData.USER_NAME = firstNameEt.getText().toString() + " " + lastNameEt.getText().toString();
            progressBar.setVisibility(View.GONE);
            // The returned user takes the NUI from the field.
            user.setNui_number(nui_number.getText().toString());
            // When an SMS must be confirmed, ConfirmSmsActivity opens with action "update". This
            // activity then finishes with RESULT_OK, without the data intent, only if the
            // confirmation returns RESULT_OK; otherwise it stays open.
            if (isSendSMC) {
                Intent intent = new Intent(EditProfileActivity.this, ConfirmSmsActivity.class);
                intent.putExtra("action", "update");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activityLauncher.launch(intent, (result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }));
            } else {
                Intent intent = new Intent();
                intent.putExtra("datauser", userData);
                intent.putExtra("user", user);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    /**
     * When user is null, no dialog appears and tapping save does nothing. The update note is shown
     * if any role is named Admin or Driver (case-insensitive), and the loop stops at the first
     * match.
     */
    private void popupUpdateProfile() {
        if (user != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.layout_update_profile, null); // Custom layout for dialog
            builder.setView(dialogView);
            Button btnYes = dialogView.findViewById(R.id.btnYes);
            Button btnNo = dialogView.findViewById(R.id.btnNo);
            TextView view_note_update = dialogView.findViewById(R.id.view_note_update);

            if (user.getUserRoles() != null) {
                for (UserRole userRole : user.getUserRoles()) {
                    if ("Admin".equalsIgnoreCase(userRole.getName())) {
                        view_note_update.setVisibility(View.VISIBLE);
                        break;
                    } else if ("Driver".equalsIgnoreCase(userRole.getName())) {
                        view_note_update.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
            AlertDialog dialog = builder.create();
            // Dims the activity behind the dialog. getWindow is called after create, when the
            // dialog's window exists.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            btnNo.setOnClickListener((v) -> {
                dialog.dismiss();
            });
            btnYes.setOnClickListener((v) -> {
                progressBar.setVisibility(View.VISIBLE);
                saveProfile();
                // The dialog closes as soon as the request starts; the outcome arrives later
                // through profileViewAndUpdate.
                dialog.dismiss();
            });
            dialog.show();
        }
    }

}
