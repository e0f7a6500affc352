/*
 * Collects the sender side of a package delivery: name, phone with country code, a pickup address
 * chosen on MapsActivity and an optional address detail. Name and phone come from the
 * "name_sender"/"name_phone" extras when they are sent, and otherwise from the logged-in user's
 * data in MockupData. The pickup text starts as MockupData.DELIVERY_ADDRESS. Once name and phone
 * are filled in, the values and coordinates are returned as a result intent.
 */
package com.talvirix.mealtemple.ui.delivery_package;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.home.MapsActivity;

import java.util.StringTokenizer;

public class PickupPackageActivity extends BaseActivity {
    private EditText addressDetail;
    private TextInputEditText phoneReceiver;
    private TextInputEditText userName;
    private CountryCodePicker ccp;

    private TextView pickUpTv;

    // Pick-up location coordinates
    private double late;
    private double lng;

    /**
     * Holds the last address returned by the map screen; the text view's content is what gets
     * returned.
     */
    private String deliveryAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_package);

        TextView title = findViewById(R.id.title);
        ImageView backBtn = findViewById(R.id.backButton);

        title.setText(R.string.pick_up_package);

        Button mAddBtn = findViewById(R.id.btnAdd);
        phoneReceiver = findViewById(R.id.txtReceiverPhones);
        userName = findViewById(R.id.user_name);
        addressDetail = findViewById(R.id.add_detail_pick);
        pickUpTv = findViewById(R.id.deliveryPickUp);
        ccp = findViewById(R.id.ccp);

        ccp.setDefaultCountryUsingNameCodeAndApply(countryCode);

        pickUpTv.setText(MockupData.DELIVERY_ADDRESS);
        if (getIntent() != null && getIntent().hasExtra("name_sender")) {
            userName.setText(getIntent().getStringExtra("name_sender"));
            // With "name_sender" present, "name_phone" must be present too, or replace runs on
            // null and throws.
            // The number carries the code that was selected for it, the login phone's or else the
            // default one, with no space after it.
            String numberPhone = getIntent().getStringExtra("name_phone");
            // The first whitespace-separated token of the login phone is taken as its code, and
            // the country switches to it only when the sent number starts with that token.
            String loginCode = new StringTokenizer(MockupData.LOGIN_PHONE).nextToken();
            if (numberPhone.startsWith(loginCode))
                ccp.setCountryForPhoneCode(Integer.parseInt(loginCode));
            // String.replace removes every occurrence of the selected code with its plus sign,
            // e.g. "+85512345678" with +855 selected becomes "12345678".
            phoneReceiver.setText(numberPhone.replace(ccp.getSelectedCountryCodeWithPlus(), ""));
        } else {
            String phone = MockupData.LOGIN_PHONE;
            userName.setText(MockupData.USER_NAME);
            // Example: a login phone of "855 12 345 678" gives code 855 and, after the line below,
            // the local number "12345678". parseInt throws if the first token is not a number.
            String teleCode = new StringTokenizer(phone).nextToken();
            ccp.setCountryForPhoneCode(Integer.parseInt(teleCode));
            // The leading code token is dropped, leaving the local number intact, then whitespace
            // is stripped.
            String number = phone.substring(phone.indexOf(teleCode) + teleCode.length()).replaceAll("\\s+", "");
            phoneReceiver.setText(number);
        }

        if (getIntent().hasExtra("detail_pick")) {
            String detailPick = getIntent().getStringExtra("detail_pick");
            addressDetail.setText(detailPick);
        }

        // Coordinates passed in are kept until the map screen returns new ones; with neither, they
        // stay 0.
        if (getIntent().hasExtra("late")) {
            late = getIntent().getDoubleExtra("late", -1);
        }

        if (getIntent().hasExtra("lng")) {
            lng = getIntent().getDoubleExtra("lng", -1);
        }

        pickUpTv.setOnClickListener(v -> {
            Intent intent = new Intent(this, MapsActivity.class);
            intent.putExtra("gotoMap", "gotoMap");
            intent.putExtra("userLat", latitude);
            intent.putExtra("userLng", longitude);
            // Only extras present in the map result are applied, so a missing lat or lng keeps the
            // earlier value.
            activityLauncher.launch(intent, result -> {
                if (result.getResultCode() == RESULT_OK) {
                    final Intent data = result.getData();

                    if (data != null) {
                        if (data.hasExtra("delivery_address")) {
                            deliveryAddress = data.getStringExtra("delivery_address");
                            pickUpTv.setText(deliveryAddress);
                        }

                        if (data.hasExtra("lat")) {
                            late = data.getDoubleExtra("lat", -1);
                        }

                        if (data.hasExtra("lng")) {
                            lng = data.getDoubleExtra("lng", -1);
                        }
                    }
                }
            });
        });

        backBtn.setOnClickListener(v -> onBackPressed());

        mAddBtn.setOnClickListener(v -> {
            // Only emptiness is checked here; unlike the drop-off screen, there is no minimum
            // phone length.
            if (userName.getText().toString().isEmpty()) {
                Toast.makeText(PickupPackageActivity.this, getString(R.string.please_input_your_name), Toast.LENGTH_LONG).show();
            } else if (phoneReceiver.getText().toString().isEmpty()) {
                Toast.makeText(PickupPackageActivity.this, getString(R.string.please_input_sender_phone), Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent();
                intent.putExtra("addressPickUp", pickUpTv.getText().toString());
                intent.putExtra("senderName", userName.getText().toString());
                // Code and number are joined with no space, the form that the name_phone prefill
                // above expects.
                intent.putExtra("senderPhone", ccp.getSelectedCountryCodeWithPlus() + formatPhone(phoneReceiver.getText().toString()));
                intent.putExtra("detail_pic", addressDetail.getText().toString());
                intent.putExtra("lat_pick", late);
                intent.putExtra("lng_pick", lng);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Strips a leading copy of ccp.getFullNumber() when at least 8 characters remain, e.g.
     * "85512345678" becomes "12345678" if getFullNumber() returns "855". Numbers under 8
     * characters can reach here and come back unchanged.
     */
    private String formatPhone(String number) {
        if (number.length() >= 8 && !phoneReceiver.getText().toString().equals("") && !phoneReceiver.getText().toString().isEmpty()) {
            if (number.substring(0, ccp.getFullNumber().length()).contentEquals(ccp.getFullNumber())) {
                number = number.substring(ccp.getFullNumber().length());
            }

            if (number.length() < 8) {
                number = phoneReceiver.getText().toString();
            }
        }

        return number;

    }
}
