/*
 * Collects the receiver side of a package delivery: name, phone with country code, item weight,
 * category and a drop-off location picked on MapsActivity, plus an optional address detail and
 * description. Fields are prefilled from intent extras, so a form returned earlier can be reopened
 * with its values. On confirm the inputs are checked in order, then returned to the caller as a
 * result intent and also written into MockupData's static fields. The chosen category position is
 * shared through MockupData.getState/setState, so it persists between openings of this screen.
 */
package com.talvirix.mealtemple.ui.delivery_package;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.helper.AbsolutefitLayourManager;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.delivery_package.adapter.SelectItemsCategoryAdapter;
import com.talvirix.mealtemple.ui.home.MapsActivity;

import java.util.ArrayList;
import java.util.List;

public class DropPackageActivity extends BaseActivity {

    private EditText addressTxt;
    private TextInputEditText txtUserName;
    private TextInputEditText txtPhone;
    private EditText descriptionTxt;
    private TextView dropTv;
    private Spinner chooseSpinner;

    private String cateGory;
    private int spinnerPosition;

    private CountryCodePicker ccp;

    private double dropLat;
    private double dropLng;

    /**
     * Read from the "user" extra and handed back unchanged in the result.
     */
    private User user;

    /**
     * -1 means no category has been chosen; otherwise it holds the position last tapped in the
     * category grid.
     */
    private int mSelectedPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drop_package);

        TextView title = findViewById(R.id.title);
        ImageView backBtn = findViewById(R.id.backButton);
        Button confirmBtn = findViewById(R.id.btnConfirm);
        dropTv = findViewById(R.id.txtDrop);
        addressTxt = findViewById(R.id.add_detail);
        txtPhone = findViewById(R.id.txRePhone);
        txtUserName = findViewById(R.id.user_names);
        descriptionTxt = findViewById(R.id.descriptionTxt);
        chooseSpinner = findViewById(R.id.chooseW);
        ccp = findViewById(R.id.ccp);

        ccp.setDefaultCountryUsingNameCodeAndApply(countryCode);

        title.setText(R.string.drop_off_package);

        // Read before the adapter is built so the grid receives it as its initial selection; the
        // "cate_gory" extra handled later changes the stored state but not this adapter.
        if (MockupData.getState() != null) {
            mSelectedPos = MockupData.getState();
        }

        RecyclerView categoryRecycler = findViewById(R.id.listca);
        categoryRecycler.setLayoutManager(new AbsolutefitLayourManager(this, 2, 0, false, 4));
        final SelectItemsCategoryAdapter adapter = new SelectItemsCategoryAdapter(MockupData.getCategory(this), itemClick, mSelectedPos);
        categoryRecycler.setAdapter(adapter);

        backBtn.setOnClickListener(v -> onBackPressed());

        dropTv.setOnClickListener(v -> {
            Intent intent = new Intent(this, MapsActivity.class);
            intent.putExtra("gotoMap", "gotoMap");
            intent.putExtra("userLat", latitude);
            intent.putExtra("userLng", longitude);
            // The map screen returns the chosen address text and its coordinates, and each is
            // applied only if present, so a result without coordinates keeps the previous
            // dropLat/dropLng.
            activityLauncher.launch(intent, result -> {
                if (result.getResultCode() == RESULT_OK) {
                    final Intent data = result.getData();

                    if (data != null) {
                        if (data.hasExtra("delivery_address")) {
                            final String address = data.getStringExtra("delivery_address");
                            dropTv.setText(address);
                        }

                        if (data.hasExtra("lat")) {
                            dropLat = data.getDoubleExtra("lat", -1);
                        }

                        if (data.hasExtra("lng")) {
                            dropLng = data.getDoubleExtra("lng", -1);
                        }
                    }
                }
            });
        });

        // Index 0 is the placeholder, followed by 0.25 kg and 0.5 kg, then 1 kg to 15 kg at
        // indices 3 to 17; the text of the chosen entry is what gets returned as the weight.
        List<String> listWeight = new ArrayList<>();
        listWeight.add(getString(R.string.choose));
        listWeight.add("0.25 kg");
        listWeight.add("0.5 kg");
        for (int i = 1; i <= 15; i++) {
            listWeight.add(i + " kg");
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listWeight);
        chooseSpinner.setAdapter(dataAdapter);

        chooseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The confirm check treats position 0 as no weight chosen.
                spinnerPosition = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        confirmBtn.setOnClickListener(v -> {
            // Checks run in this order and only the first failing one is reported: name, phone
            // present, weight, drop-off address, then a phone of at least 8 characters.
            if (txtUserName.getText().toString().isEmpty()) {
                Toast.makeText(DropPackageActivity.this, getString(R.string.please_input_your_name), Toast.LENGTH_LONG).show();
            } else if (txtPhone.getText().toString().isEmpty()) {
                Toast.makeText(DropPackageActivity.this, getString(R.string.please_input_receiver_phone), Toast.LENGTH_LONG).show();
            } else if (spinnerPosition == 0) {
                Toast.makeText(DropPackageActivity.this, getString(R.string.please_input_items_weight), Toast.LENGTH_LONG).show();
            } else if (dropTv.getText().toString().equals("") || dropTv.getText().toString().isEmpty()) {
                Toast.makeText(DropPackageActivity.this, getString(R.string.please_input_drop_off), Toast.LENGTH_LONG).show();
            } else if (txtPhone.getText().length() < 8) {
                Toast.makeText(DropPackageActivity.this, getString(R.string.phone_number_must_bigger_than_digit), Toast.LENGTH_LONG).show();
            } else {
                // Falls back to the document category when no grid item was tapped and no
                // "cate_gory" extra was given.
                if (cateGory == null || cateGory.isEmpty()) {
                    cateGory = getString(R.string.document);
                }
                Intent intent = new Intent();
                intent.putExtra("address_drop", dropTv.getText().toString());
                intent.putExtra("add_detail", addressTxt.getText().toString());
                intent.putExtra("name_drop", txtUserName.getText().toString());
                // Written as "+<code> <number>" with one space, which the "receiver_phone" parsing
                // below splits on when the form is reopened.
                intent.putExtra("phone_drop", ccp.getSelectedCountryCodeWithPlus() + " " + formatPhone(txtPhone.getText().toString()));
                intent.putExtra("category_drop", cateGory);
                // "sate" carries the category position, which is -1 if none was chosen.
                intent.putExtra("sate", mSelectedPos);
                intent.putExtra("weight", chooseSpinner.getSelectedItem().toString());
                intent.putExtra("description_drop", descriptionTxt.getText().toString());
                intent.putExtra("lat_drop", dropLat);
                intent.putExtra("lng_drop", dropLng);
                intent.putExtra("country_code", ccp.getFullNumber());
                intent.putExtra("user", user);
                MockupData.setReceiverAddressDrop(dropTv.getText().toString());
                MockupData.setReceiverName(txtUserName.getText().toString());
                MockupData.setReceiverPhone(ccp.getSelectedCountryCodeWithPlus() + " " + formatPhone(txtPhone.getText().toString()));
                MockupData.setReceiverAddress(addressTxt.getText().toString());
                MockupData.setReceiverCategory(cateGory);
                MockupData.setItemWeight(chooseSpinner.getSelectedItem().toString());
                MockupData.setReceiverDescription(descriptionTxt.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        if (getIntent().hasExtra("user")) {
            user = (User) getIntent().getSerializableExtra("user");
        }

        if (getIntent().hasExtra("address_drop")) {
            String addressDrop = getIntent().getStringExtra("address_drop");
            dropTv.setText(addressDrop);
            dropLat = getIntent().getDoubleExtra("lat_drop", 0);
            dropLng = getIntent().getDoubleExtra("lng_drop", 0);
        }

        if (getIntent().hasExtra("receiver_name")) {
            final String name = getIntent().getStringExtra("receiver_name");

            txtUserName.setText(name);
        }

        if (getIntent().hasExtra("receiver_phone")) {
            // A leading "+<code> " prefix selects that country and is stripped; otherwise only the
            // "+855" prefix is removed.
            String phoneNumber = getIntent().getStringExtra("receiver_phone");
            if (phoneNumber.startsWith("+") && phoneNumber.contains(" ")) {
                // Example: "+855 12345678" selects code 855 and leaves "12345678". The text
                // between "+" and the first space must be digits, or parseInt throws.
                ccp.setCountryForPhoneCode(Integer.parseInt(phoneNumber.substring(1, phoneNumber.indexOf(' '))));
                phoneNumber = phoneNumber.substring(phoneNumber.indexOf(' ') + 1);
            } else {
                phoneNumber = phoneNumber.replace("+855", "");
            }
            txtPhone.setText(phoneNumber.trim());
        }

        if (getIntent().hasExtra("add_detail")) {
            String addDetail = getIntent().getStringExtra("add_detail");
            addressTxt.setText(addDetail);
        }

        if (getIntent().hasExtra("description")) {
            String description = getIntent().getStringExtra("description");
            descriptionTxt.setText(description);
        }

        if (getIntent().hasExtra("cate_gory")) {
            cateGory = getIntent().getStringExtra("cate_gory");
            // Resets the shared category position to 0 without changing mSelectedPos or the grid
            // already built above.
            MockupData.setState(0);
        }

        if (getIntent().hasExtra("weight_tx")) {
            final String weight = getIntent().getStringExtra("weight_tx");

            // Selects the entry whose text equals the weight extra, such as "0.5 kg" at index 2;
            // with no match the spinner stays on the placeholder. The return ends onCreate, so any
            // code added after this loop would be skipped whenever a match is found.
            for (int i = 0; i < listWeight.size(); i++) {
                if (listWeight.get(i).toString().equals(weight)) {
                    chooseSpinner.setSelection(i);
                    return;
                }
            }
        }

    }

    /**
     * Field initialisers run before onCreate, so this callback already exists when the adapter
     * receives it; a tap records the position and name and stores the position in MockupData.
     */
    private final SelectItemsCategoryAdapter.CategoryItemClick itemClick = (name, position, id) -> {
        mSelectedPos = position;
        cateGory = name;
        MockupData.setState(mSelectedPos);
    };

    /**
     * Removes a leading copy of ccp.getFullNumber() from the number, unless that would leave fewer
     * than 8 characters. Example: if getFullNumber() returns "855", "85512345678" becomes
     * "12345678", while "85512345" would shrink to "12345" and so is returned as typed. Inputs
     * under 8 characters come back unchanged, though the confirm check has already required 8 or
     * more.
     */
    private String formatPhone(String number) {
        if (number.length() >= 8 && !txtPhone.getText().toString().equals(" ") && !txtPhone.getText().toString().isEmpty()) {
            if (number.substring(0, ccp.getFullNumber().length()).contentEquals(ccp.getFullNumber())) {
                number = number.substring(ccp.getFullNumber().length());
            }

            if (number.length() < 8) {
                number = txtPhone.getText().toString();
            }
        }

        return number;

    }
}
