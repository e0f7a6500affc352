/*
 * Second step of driver sign-up. It collects the plate number, vehicle color, date of birth and
 * four photos (driver, licence front, licence back, vehicle), merges them with the first-step
 * fields carried in the launching Intent, and submits the result through SignUpWs. The form is
 * mirrored in MockupData's account sign-up map: getSignUpParam writes the map on submit and on
 * back, and onCreate reads it back through initOldData, so reopening the screen restores earlier
 * entries. startCameraResult fills the photo paths from camera or gallery results. The outcome
 * arrives on the sigUp callback, which either shows PopupRedirect or moves on to
 * ConfirmSmsActivity, and both routes end this activity with RESULT_OK.
 */
package com.talvirix.mealtemple.ui.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Picasso;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.request.SignUpWs;
import com.talvirix.mealtemple.helper.FileUtil;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.base.BaseCameraActivity;
import com.talvirix.mealtemple.ui.home.WaitingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements OnSelectDate so the date picked in DatePickerBottomSheetDialog comes back through
 * getDate and lands in birthDayTv.
 */
public class SignUpToDriver2Activity extends BaseActivity implements DatePickerBottomSheetDialog.OnSelectDate {

    private TextView birthDayTv;
    private TextInputEditText platNumberEt;
    private SingleDateAndTimePickerDialog.Builder dataPicker;
    private ImageView userProleImg;
    private ImageView frontImg, backImg, vehicleImg;
    /**
     * The four image fields hold a local absolute path, or a value reloaded from MockupData, and
     * null means no image, in which case getSignUpParam leaves that key out; color only carries a
     * restored value so getColors can reselect it, while the submitted color is read from the
     * spinner.
     */
    private String imgProfilePath, imgVehiclePhotoPath, imgLicenceFrontPath, imgLicenceBackPath, color;
    private Spinner vehicleColorListSpinner;
    private WaitingDialog mDialog;
    private View progressLoading;
    /**
     * Receives the result of accountSignUpToDriver started in doSigUp; both methods hide the
     * loading indicator again, since the submit button showed it.
     */
    private final SignUpWs.RequestBecome sigUp = new SignUpWs.RequestBecome() {

        @Override
        public void onLoadBecomeSuccess(int status) {
            mDialog.onDismiss();
            progressLoading.setVisibility(View.GONE);
            // Status 1 shows the redirect popup, whose cancel callback closes this screen with
            // RESULT_OK; any other status goes to SMS confirmation, passing the same 345 value the
            // popup gets.
            if (status == 1) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                PopupRedirect alertDialog = PopupRedirect.newInstance(345);
                alertDialog.initListener(cancelPressCallback);
                alertDialog.show(fragmentManager, "fragment_alert");
            } else {
                Intent intent = new Intent(SignUpToDriver2Activity.this, ConfirmSmsActivity.class);
                intent.putExtra("confirm_sms_driver", 345);
                intent.putExtra("action", "no");
                // Only an OK result from ConfirmSmsActivity propagates RESULT_OK and closes this
                // step; any other result leaves the form open.
                activityLauncher.launch(intent, result -> {
                    if (Activity.RESULT_OK == result.getResultCode()){
                        mDialog.onDismiss();
                        setResult(Activity.RESULT_OK);
                        progressLoading.setVisibility(View.GONE);
                        finish();
                    }
                });
            }
        }

        @Override
        public void onLoadFail(String message) {
            // Shows the server message, then dismisses and cancels the waiting dialog so the user
            // can edit and resubmit.
            Util.popupMessage(null, message, SignUpToDriver2Activity.this);
            mDialog.onDismiss();
            mDialog.cancel();
            progressLoading.setVisibility(View.GONE);
        }
    };
    /**
     * Used by the status 1 popup: cancelling it still counts as a finished sign-up, so the caller
     * gets RESULT_OK.
     */
    private final PopupRedirect.OnCancelPressCallback cancelPressCallback = new PopupRedirect.OnCancelPressCallback() {
        @Override
        public void onCancel() {
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_to_driver2);
        mDialog = new WaitingDialog(this, null);
        birthDayTv = findViewById(R.id.service_date);
        vehicleColorListSpinner = findViewById(R.id.service_color);
        RelativeLayout driverPhoto = findViewById(R.id.driver_photo);
        RelativeLayout drivingFront = findViewById(R.id.driving_licence_front);
        RelativeLayout drivingBack = findViewById(R.id.driving_licence_back);
        RelativeLayout vehiclePhoto = findViewById(R.id.vehicle_photo);

        userProleImg = findViewById(R.id.user_profile_im);
        progressLoading = findViewById(R.id.progress_loading);
        // Default driver photo shown until initOldData restores a saved one or the camera supplies
        // a new one.
        imgProfilePath = MockupData.PHOTO_PROFILE;
        Glide.with(this).load(imgProfilePath).into(userProleImg);

        frontImg = findViewById(R.id.image_front);
        backImg = findViewById(R.id.image_back);
        vehicleImg = findViewById(R.id.image_ve);
        ImageButton backButton = findViewById(R.id.iconBackRegister);
        platNumberEt = findViewById(R.id.txt_plate);
        MaterialButton btnSubmitSigUp = findViewById(R.id.submitSigUp);
        TextView textViewTitle = findViewById(R.id.text2);
        textViewTitle.setText(getText(R.string.register_here));

        // The token is read once here, and the submit lambda only checks that captured value; with
        // an empty token, tapping submit does nothing.
        String token = Util.getString("token", SignUpToDriver2Activity.this);
        btnSubmitSigUp.setOnClickListener(view -> {
            if (!token.isEmpty()) {
                progressLoading.setVisibility(View.VISIBLE);
                doSigUp();
            }
        });
        backButton.setOnClickListener(view -> {
            // Saving the current form before leaving lets initOldData refill it if this step is
            // opened again.
            MockupData.setAccountSignUp(getSignUpParam());
            finish();
        });
        // Today's date as year-month-day with Locale.US digits is the birth date until the picker
        // or restored data replaces it.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String time = dateFormat.format(Calendar.getInstance().getTime());
        birthDayTv.setText(time);
        birthDayTv.setOnClickListener(v -> showDateTimePicker());

        // Each photo tile opens the camera only when the inherited countryCode is set; the action
        // string decides which path and preview the result fills.
        driverPhoto.setOnClickListener(view -> {
            if (countryCode != null) {
                startCameraResult("user");
            }
        });
        drivingFront.setOnClickListener(view -> {
            if (countryCode != null) {
                startCameraResult("front");
            }
        });
        drivingBack.setOnClickListener(view -> {
            if (countryCode != null) {
                startCameraResult("back");
            }
        });
        vehiclePhoto.setOnClickListener(view -> {
            if (countryCode != null) {
                startCameraResult("moto");
            }
        });
        // initOldData assigns the saved color first, so getColors reselects it.
        if (MockupData.getAccountSignUp() != null) {
            initOldData();
        }
        getColors();
    }

    /**
     * Builds the spinner from the configured colors and selects the first entry equal to color;
     * for colors [Red, Blue] and color "Blue" the selection is index 1, while a null or unknown
     * color keeps the spinner's default first item.
     */
    private void getColors() {
        ArrayAdapter<String> serviceIList = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, Constant.getConfig().getColors());
        vehicleColorListSpinner.setAdapter(serviceIList);
        for (int i = 0; i < Constant.getConfig().getColors().size(); i++) {
            if (Constant.getConfig().getColors().get(i).equals(color)) {
                vehicleColorListSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Copies each key present in the saved map into its field or view; absent keys keep the
     * defaults set in onCreate (today's date, the default photo, empty plate).
     */
    private void initOldData() {
        HashMap<String, Object> accountSignUp = MockupData.getAccountSignUp();
        if (accountSignUp == null) {
            return;
        }
        if (accountSignUp.containsKey("plate_number")) {
            String platNumber = String.valueOf(accountSignUp.get("plate_number"));
            platNumberEt.setText(platNumber);
        }
        if (accountSignUp.containsKey("color")) {
            color = String.valueOf(accountSignUp.get("color"));
        }
        if (accountSignUp.containsKey("date_of_birth")) {
            String birthDay = String.valueOf(accountSignUp.get("date_of_birth"));
            birthDayTv.setText(birthDay);
        }
        if (accountSignUp.containsKey("driver_photo")) {
            imgProfilePath = String.valueOf(accountSignUp.get("driver_photo"));
            Glide.with(this).load(imgProfilePath).into(userProleImg);
        }
        if (accountSignUp.containsKey("licence_photo_front")) {
            imgLicenceFrontPath = String.valueOf(accountSignUp.get("licence_photo_front"));
            Glide.with(this).load(imgLicenceFrontPath).into(frontImg);
        }
        if (accountSignUp.containsKey("licence_photo_back")) {
            imgLicenceBackPath = String.valueOf(accountSignUp.get("licence_photo_back"));
            Glide.with(this).load(imgLicenceBackPath).into(backImg);
        }
        if (accountSignUp.containsKey("vehicle_photo")) {
            imgVehiclePhotoPath = String.valueOf(accountSignUp.get("vehicle_photo"));
            Glide.with(this).load(imgVehiclePhotoPath).into(vehicleImg);
        }
    }

    /**
     * The sheet is shown with no arguments; the chosen date returns through getDate.
     */
    public void showDateTimePicker() {
        DatePickerBottomSheetDialog bottomSheetDialog = new DatePickerBottomSheetDialog();
        bottomSheetDialog.show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * Launches BaseCameraActivity and, on RESULT_OK with data, turns the returned URI into a local
     * File via FileUtil.from, storing its absolute path in the field that matches action; an
     * unrecognised action matches no case and changes nothing.
     */
    private void startCameraResult(String action) {
        activityLauncher.launch(new Intent(SignUpToDriver2Activity.this, BaseCameraActivity.class), result -> {
            if (Activity.RESULT_OK == result.getResultCode()){
                Intent data = result.getData();
                if (data != null) {
                    if (data.hasExtra("image_path")) {
                        // image_path is the camera result; Picasso previews the copied file
                        // directly.
                        Uri uri = Uri.parse(data.getStringExtra("image_path"));
                        File file = FileUtil.from(SignUpToDriver2Activity.this, uri);
                        switch (action) {
                            case "user":
                                imgProfilePath = file.getAbsolutePath();
                                Picasso.get().load(file).into(userProleImg);
                                break;
                            case "back":
                                imgLicenceBackPath = file.getAbsolutePath();
                                Picasso.get().load(file).into(backImg);
                                break;
                            case "front":
                                imgLicenceFrontPath = file.getAbsolutePath();
                                Picasso.get().load(file).into(frontImg);
                                break;
                            case "moto":
                                imgVehiclePhotoPath = file.getAbsolutePath();
                                Picasso.get().load(file).into(vehicleImg);
                                break;
                        }
                    }
                    // A gallery pick arrives as select_image. It is copied into a local File like
                    // a camera shot, while the preview uses a bitmap decoded from the URI.
                    if (data.hasExtra("select_image")) {
                        Uri uri = Uri.parse(data.getStringExtra("select_image"));
                        File file = FileUtil.from(SignUpToDriver2Activity.this, uri);
                        Bitmap mBitmap = BaseCameraActivity.getImageGallery(uri, SignUpToDriver2Activity.this);
                        switch (action) {
                            case "user":
                                imgProfilePath = file.getAbsolutePath();
                                Glide.with(SignUpToDriver2Activity.this).load(mBitmap).into(userProleImg);
                                break;
                            case "back":
                                imgLicenceBackPath = file.getAbsolutePath();
                                Glide.with(SignUpToDriver2Activity.this).load(mBitmap).into(backImg);
                                break;
                            case "front":
                                imgLicenceFrontPath = file.getAbsolutePath();
                                Glide.with(SignUpToDriver2Activity.this).load(mBitmap).into(frontImg);
                                break;
                            case "moto":
                                imgVehiclePhotoPath = file.getAbsolutePath();
                                Glide.with(SignUpToDriver2Activity.this).load(mBitmap).into(vehicleImg);
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the sign-up map from the first step's Intent extras plus this form, and also stores
     * it in MockupData as a side effect, so both submit and back persist it.
     */
    private HashMap<String, Object> getSignUpParam() {
        Intent intent = getIntent();
        String firstName = intent.getStringExtra("firstname");
        String lastName = intent.getStringExtra("lastname");
        String phone = intent.getStringExtra("phone");
        String code = intent.getStringExtra("code");
        String phone_code = intent.getStringExtra("phone_code");
        int serviceId = intent.getIntExtra("service_id", -1);
        int serviceIdTaxi = intent.getIntExtra("service_id_taxi", -1);
        String service = intent.getStringExtra("service");
        String password = intent.getStringExtra("password");
        String funcation = intent.getStringExtra("function");
        String userType = intent.getStringExtra("user_type");
        // Joins both service ids as "food,taxi": service_id 3 and service_id_taxi 0 give "3,0",
        // and a missing extra falls back to -1, giving "-1,-1" when neither is set.
        String serviceIds = "" + serviceId + "," + serviceIdTaxi;
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("password", password);
        params.put("phone", phone);
        params.put("phone_code", phone_code);
        params.put("service_ids", serviceIds);
        params.put("firstname", firstName);
        params.put("lastname", lastName);
        params.put("function", funcation);
        params.put("user_type", userType);
        // The color key is added only when the spinner has a selected item, so an empty configured
        // color list submits no color.
        if (vehicleColorListSpinner != null && vehicleColorListSpinner.getSelectedItem() != null) {
            params.put("color", vehicleColorListSpinner.getSelectedItem().toString());
        }

        // The plate number is sent even when empty, as an empty string, whenever the editable text
        // is non-null.
        if (platNumberEt.getText() != null) {
            params.put("plate_number", platNumberEt.getText().toString());
        }
        // Always present, since birthDayTv starts with today's date.
        params.put("date_of_birth", birthDayTv.getText().toString());
        if (imgProfilePath != null) {
            params.put("driver_photo", imgProfilePath);
        }
        if (imgLicenceFrontPath != null) {
            params.put("licence_photo_front", imgLicenceFrontPath);
        }
        if (imgLicenceBackPath != null) {
            params.put("licence_photo_back", imgLicenceBackPath);
        }
        if (imgVehiclePhotoPath != null) {
            params.put("vehicle_photo", imgVehiclePhotoPath);
        }
        MockupData.setAccountSignUp(params);
        return params;
    }

    /**
     * Builds fresh params on every tap, so the latest photos and spinner choice are the ones sent.
     */
    private void doSigUp() {
        new SignUpWs().accountSignUpToDriver(this, getSignUpParam(), sigUp);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void getDate(String date) {
        birthDayTv.setText(date);
    }

}
