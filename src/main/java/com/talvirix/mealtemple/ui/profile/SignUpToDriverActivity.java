/*
 * First step of driver sign-up. It collects first and last name, phone with country, password and
 * a food-delivery and taxi service choice, then hands them as Intent extras to
 * SignUpToDriver2Activity and closes with RESULT_OK when that step reports OK. onCreate prefills
 * and locks fields from a User passed as the "user" extra and, for accounts whose is_socail value
 * is 0, from the stored "loginBody" map, hiding the password. Both spinners come from the same
 * configured service list split by isDefault: entries with 1 go to the food spinner and entries
 * with 0 to the taxi spinner. Their selections set serviceId and serviceIdTaxi, which onClick
 * validates before moving on.
 */
package com.talvirix.mealtemple.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.model.ServiceTypeDriver;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class SignUpToDriverActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent unchanged as the user_type extra for every sign-up from this screen.
     */
    private final String userType = "USER_ANDROID";
    private TextInputEditText firstNameTv, lastNameTv, passwordTv, phoneNumberTv;
    private CountryCodePicker countryCodePicker;
    /**
     * Service id 0 stands for the hint item in either spinner, so onClick treats 0 in both as "no
     * service chosen".
     */
    private int serviceId;
    private int serviceIdTaxi;
    private String firstName, lastName, phone;

    private Spinner serviceTypeSpinner, service_spinner_taxi;
    private TextView title;

    private User userProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_to_driver);

        serviceTypeSpinner = findViewById(R.id.service_spinner);
        service_spinner_taxi = findViewById(R.id.service_spinner_taxi);
        firstNameTv = findViewById(R.id.txt_first_name_sign_up);
        lastNameTv = findViewById(R.id.txt_last_name_sign_up);
        phoneNumberTv = findViewById(R.id.txt_phone_number_sign_up);
        countryCodePicker = findViewById(R.id.ccp);
        passwordTv = findViewById(R.id.txt_password_sign_up);
        title = findViewById(R.id.title);
        title.setText(getString(R.string.register_here));
        TextInputLayout passwordBorder = findViewById(R.id.password_border_sign_up);
        firstNameTv.setHintTextColor(Color.BLACK);
        passwordTv.setHintTextColor(Color.BLACK);
        lastNameTv.setHintTextColor(Color.BLACK);
        // Names and phone come from the passed User; a null User returns early, leaving every
        // field empty and the buttons without listeners.
        if (getIntent() != null && getIntent().hasExtra("user")) {
            userProfile = (User) getIntent().getSerializableExtra("user");
            if (userProfile == null) {
                return;
            }
            firstName = userProfile.getFirstName();
            lastName = userProfile.getLastName();
            phone = userProfile.getPhoneNumber();
        }
        // Presets the picker from the inherited countryCode; a phone parsed below, or the stored
        // login code, can replace it.
        if (countryCode != null && !countryCode.isEmpty()) {
            countryCodePicker.setCountryForNameCode(countryCode);
        }
        HashMap<String, String> storedMap = Util.getStringBody(SignUpToDriverActivity.this, "loginBody");

        // Prefilled fields are disabled so the second step receives the account's existing values.
        if (firstName != null && !firstName.isEmpty()) {
            firstNameTv.setText(firstName);
            firstNameTv.setEnabled(false);
        }
        if (lastName != null && !lastName.isEmpty()) {
            lastNameTv.setText(lastName);
            lastNameTv.setEnabled(false);
        }
        // The first whitespace-separated token must be a number and becomes the dial code; it is
        // then removed once and all spaces dropped, so "855 12 345 678" gives code 855 and the
        // number "12345678".
        if (phone != null && !phone.isEmpty()) {
            StringTokenizer st = new StringTokenizer(phone);
            String countryCodeUser = st.nextToken();
            countryCodePicker.setCountryForPhoneCode(Integer.parseInt(countryCodeUser));
            phone = phone.replaceFirst(Pattern.quote(countryCodeUser), "");
            phone = phone.replaceAll("\\s+", "");
            phoneNumberTv.setText(phone);
            phoneNumberTv.setEnabled(false);
        }
        // For is_socail 0 the phone, password and country code come from the stored login body;
        // the password field is filled but hidden, so its value still goes to the next step.
        if (userProfile.getIs_socail() == 0) {
            String phone = storedMap.get("phone");
            String password = storedMap.get("password");
            String contryCode = storedMap.get("code");
            phoneNumberTv.setText(phone);
            passwordTv.setText(password);
            passwordTv.setEnabled(false);
            passwordTv.setVisibility(View.GONE);
            passwordBorder.setVisibility(View.GONE);
            passwordBorder.setEndIconMode(TextInputLayout.END_ICON_NONE);
            phoneNumberTv.setEnabled(false);
            countryCodePicker.setCountryForNameCode(contryCode);
            countryCodePicker.setClickable(false);
        }

        getServiceTypeDriver();
        getServiceTaxi();
        findViewById(R.id.btn_sign_up).setOnClickListener(this);
        findViewById(R.id.backButton).setOnClickListener(this);
    }

    // Set adapter to the food delivery type spinner
    private void getServiceTypeDriver() {
        if (Constant.getConfig().getServiceTypeDriver() != null) {
            List<ServiceTypeDriver> listServiceTypeDriver = new ArrayList<>();
            List<ServiceTypeDriver> listService = new ArrayList<>();
            ServiceTypeDriver serviseHint = new ServiceTypeDriver(0, "Choose Food Delivery Type", 1);
            // Hint item
            listServiceTypeDriver.add(serviseHint);
            listServiceTypeDriver.addAll(Constant.getConfig().getServiceTypeDriver());

            List<String> serviceForString = new ArrayList<>();
            // listService and serviceForString are filled in the same loop, so spinner position i
            // maps to listService.get(i).
            for (ServiceTypeDriver serviceTypeDriver : listServiceTypeDriver) {
                if (serviceTypeDriver.getIsDefault() == 1) {
                    serviceForString.add(serviceTypeDriver.getService());
                    listService.add(serviceTypeDriver);
                }
            }
            ArrayAdapter<String> serviceIList = new ArrayAdapter<>(
                    this, android.R.layout.simple_spinner_item, serviceForString);
            serviceIList.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            serviceTypeSpinner.setAdapter(serviceIList);
            // Before any selection event, serviceId becomes the id of the last isDefault 1 entry;
            // with config [A id 5 default 1, B id 7 default 0, C id 9 default 1] it is 9.
            if (listServiceTypeDriver.size() > 0) {
                for (ServiceTypeDriver item : listServiceTypeDriver) {
                    if (item.getIsDefault() == 1) {
                        serviceId = item.getServiceId();
                    }
                }
            }
            serviceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Selecting position 0, the hint, sets serviceId back to 0.
                    ServiceTypeDriver item = listService.get(i);
                    if (item != null) {
                        if (item.getIsDefault() == 1) {
                            serviceId = item.getServiceId();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    /**
     * Mirror of getServiceTypeDriver for isDefault 0 entries; this hint is built with 0 so it
     * heads the taxi list, and the earlier example leaves [hint, B] with serviceIdTaxi starting at
     * 7.
     */
    private void getServiceTaxi() {
        List<ServiceTypeDriver> listServiceTypeDriver = new ArrayList<>();
        List<ServiceTypeDriver> listService = new ArrayList<>();
        ServiceTypeDriver serviseHint = new ServiceTypeDriver(0, "Choose Taxi type", 0);
        // Hint item
        listServiceTypeDriver.add(serviseHint);
        listServiceTypeDriver.addAll(Constant.getConfig().getServiceTypeDriver());

        List<String> serviceForString = new ArrayList<>();
        for (ServiceTypeDriver serviceTypeDriver : listServiceTypeDriver) {
            if (serviceTypeDriver.getIsDefault() == 0) {
                listService.add(serviceTypeDriver);
                serviceForString.add(serviceTypeDriver.getService());
            }
        }
        ArrayAdapter<String> serviceIList = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, serviceForString);
        serviceIList.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        service_spinner_taxi.setAdapter(serviceIList);
        if (listServiceTypeDriver.size() > 0) {
            for (ServiceTypeDriver item : listServiceTypeDriver) {
                if (item.getIsDefault() == 0) {
                    serviceIdTaxi = item.getServiceId();
                }
            }
        }
        service_spinner_taxi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ServiceTypeDriver item = listService.get(i);
                if (item != null) {
                    if (item.getIsDefault() == 0) {
                        serviceIdTaxi = item.getServiceId();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sign_up) {
            // Disabling the button for 50 ms absorbs a rapid double tap that could launch the
            // second step twice.
            v.setEnabled(false);
            v.postDelayed(() -> v.setEnabled(true), 50);
            if (firstNameTv.getText().toString().equals("") || lastNameTv.getText().toString().equals("") || phoneNumberTv.getText().toString().equals("")
            ) {
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.in_correct), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (serviceId == 0 && serviceIdTaxi == 0) {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.pleae_choose_one_service, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (Constant.getBaseUrl() != null) {
                Intent intent = new Intent(SignUpToDriverActivity.this, SignUpToDriver2Activity.class);
                intent.putExtra("code", countryCodePicker.getSelectedCountryNameCode());
                intent.putExtra("password", passwordTv.getText().toString().trim());
                intent.putExtra("phone", phoneNumberTv.getText().toString().trim());
                intent.putExtra("phone_code", countryCodePicker.getFullNumber());
                intent.putExtra("service_id", serviceId);
                intent.putExtra("service_id_taxi", serviceIdTaxi);
                // The food spinner's label goes along as service; the taxi choice travels only as
                // service_id_taxi.
                if (serviceTypeSpinner != null && serviceTypeSpinner.getSelectedItem() != null) {
                    intent.putExtra("service", serviceTypeSpinner.getSelectedItem().toString().trim());
                }
                intent.putExtra("firstname", firstNameTv.getText().toString().trim());
                intent.putExtra("lastname", lastNameTv.getText().toString().trim());
                intent.putExtra("function", "Driver");
                intent.putExtra("user_type", userType);
                // Closes this step with RESULT_OK only when the second step finishes with
                // RESULT_OK, so the caller sees a completed sign-up.
                activityLauncher.launch(intent, result -> {
                    if (Activity.RESULT_OK == result.getResultCode()){
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            }
        }
        if (v.getId() == R.id.backButton) {
            finish();
        }
    }
}
