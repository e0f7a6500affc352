/*
 * Lets the user pick a transport service for a trip that was planned on the previous screen,
 * choose how to pay, optionally reprice with a coupon, and place the taxi order. onCreate reads
 * the services, route waypoint and order map from the launching intent, and getWallet loads the
 * profile to build the payment choices and preselect one. Tapping a service writes into the shared
 * orderTaxi map and asks for confirmation. From there the flow either goes straight to orderTaxi,
 * or passes through the pin screen, or runs a wallet top-up with timed status polling before
 * ordering. A placed order opens FindDriverActivity. paymentType, walletId, pinCode,
 * checkPayOnline and orderPaymentId are set by earlier callbacks and read by later ones, so the
 * order of those steps matters.
 */
package com.talvirix.mealtemple.ui.taxi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.PaymentDialog;
import com.talvirix.mealtemple.api.model.PaymentHistory;
import com.talvirix.mealtemple.api.model.PaymentSuccess;
import com.talvirix.mealtemple.api.model.Services;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.api.model.Wallets;
import com.talvirix.mealtemple.api.model.Waypoint;
import com.talvirix.mealtemple.api.request.PaymentWs;
import com.talvirix.mealtemple.api.request.ProfileWs;
import com.talvirix.mealtemple.api.request.TaxiWs;
import com.talvirix.mealtemple.helper.RedirectDepositAndWithdrawPayment;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.home.DeliveryAddressActivity;
import com.talvirix.mealtemple.ui.payment.DepositAndWithdrawActivity;
import com.talvirix.mealtemple.ui.payment.PasswordConfirmActivity;
import com.talvirix.mealtemple.ui.payment.PaymentMethodActivity;
import com.talvirix.mealtemple.ui.payment.PaymentMethodDialogFragment;
import com.talvirix.mealtemple.ui.payment.adapter.PaymentHistoryAdapter;
import com.talvirix.mealtemple.ui.taxi.adapter.ChooseTransportAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements the payment dialog's listener, so PaymentMethodDialogFragment reports the user's
 * choice back through onPayByWallet, onaPayByPaymentHistory and onOpenPaymentMethod.
 */
public class ChooseTransportActivity extends BaseActivity implements PaymentMethodDialogFragment.PaymentClickListener {
    private List<Services> servicesLists = new ArrayList<>();
    private RecyclerView recyclerView;
    private double pickLat;
    private double pickLng;
    private double dropLat;
    private double dropLng;
    /**
     * Request map sent to TaxiWs.orderDriverService, taken from the "pickDropPlace" extra;
     * chooseTaxi and orderTaxi add service, coupon, phone and payment keys to it, and those keys
     * stay in the map between attempts until overwritten or removed.
     */
    private HashMap<String, Object> orderTaxi;
    private Services services;
    private View progressBar;
    private ChooseTransportAdapter chooseTransportAdapter;
    private EditText applyCouponTv;
    private Waypoint waypoint;
    private String pinCode;
    private TextView setPaymentMethod;
    private ImageView imageEdit;
    private ImageView imgPayment;
    /**
     * Null until getWallet preselects a method or the dialog reports one; orderTaxi's switch only
     * adds payment keys for "wallet", "back_wallet" and "cash".
     */
    private String paymentType;
    /**
     * True once a payment history entry is picked; confirmation then goes to the pin screen and a
     * top-up instead of ordering directly.
     */
    private boolean checkPayOnline = false;
    private PaymentHistory payByPaymentHistory;
    private PaymentHistory paymentHistory;
    /**
     * Set when the pin screen returns OK, so the onResume that follows that return does not
     * restart top-up polling.
     */
    private boolean isOnResume;
    private final boolean checkShipping = false;
    /**
     * True when both drop coordinates arrived as "0.0"; passed to the adapter.
     */
    private boolean checkOrderWithoutDropLatLng = false;
    private TextView titleProgress;
    /**
     * True when no waypoint was passed; getWallet then forces cash as the payment type.
     */
    private boolean isDropOff = true;
    private String userId = " ";
    private List<Wallets> walletsList = new ArrayList<>();
    private User myUser;
    private List<PaymentHistory> paymentHistories = new ArrayList<>();
    /**
     * Set after a history top-up succeeds; orderTaxi then sends the PSP name as payment_type
     * instead of WALLET.
     */
    private boolean isPayByHistory = false;
    private List<PaymentDialog> paymentDialogs = new ArrayList<>();
    /**
     * Wallet placed in the request as wallet_id; set by the wallet preselection, the cash-back
     * lookup or topUpByHistory.
     */
    private int walletId;
    private String phoneNumber = "";
    /**
     * Id of the pending top-up being polled; an empty string means nothing is pending.
     */
    private String orderPaymentId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_transport);
        // Resets the static selection positions shared with the payment dialog and history
        // adapter, so a highlight from an earlier screen does not carry over.
        PaymentHistoryAdapter.noteHistoryPostion = -1;
        PaymentMethodDialogFragment.notePosition = -1;
        TextView distance = findViewById(R.id.distanceValue);
        TextView duration = findViewById(R.id.durationValue);
        TextView title = findViewById(R.id.title);
        progressBar = findViewById(R.id.progressBar);
        titleProgress = findViewById(R.id.title_view);
        RelativeLayout payment = findViewById(R.id.payment);
        LinearLayout payment1 = findViewById(R.id.payment1);
        setPaymentMethod = findViewById(R.id.setPaymentMethod);
        imageEdit = findViewById(R.id.imageEdit);
        imgPayment = findViewById(R.id.imgPayment);
        title.setText(R.string.transport_option);
        // Stays visible until the profile call in getWallet finishes.
        progressBar.setVisibility(View.VISIBLE);
        phoneNumber = MockupData.LOGIN_PHONE;
        if (Constant.getBaseUrl() != null)
            getWallet();


        // All trip data is read only when "servicesList" is present; without it orderTaxi stays
        // null and the list stays empty, so no service can be tapped.
        if (getIntent() != null && getIntent().hasExtra("servicesList")) {
            servicesLists = (List<Services>) getIntent().getSerializableExtra("servicesList");
            if (getIntent() != null && getIntent().hasExtra("taxiWaypoint")) {
                waypoint = (Waypoint) getIntent().getSerializableExtra("taxiWaypoint");
            }
            orderTaxi = (HashMap<String, Object>) getIntent().getSerializableExtra("pickDropPlace");
            // The values are compared to the string "0.0", so the caller must store coordinates as
            // strings; when both match, the drop keys are removed from the request and the order
            // is marked as having no drop point.
            if (orderTaxi.get("dropoff_latitute").equals("0.0")
                    && orderTaxi.get("dropoff_longitute").equals("0.0")) {
                orderTaxi.remove("dropoff_latitute");
                orderTaxi.remove("dropoff_longitute");
                checkOrderWithoutDropLatLng = true;
            }
            // Each coordinate is read only if its extra exists, otherwise the field keeps 0.0;
            // these four values are used only for the coupon request.
            if (getIntent() != null && getIntent().hasExtra("pickup_lat")) {
                pickLat = getIntent().getDoubleExtra("pickup_lat", -1D);
            }
            if (getIntent() != null && getIntent().hasExtra("pickup_long")) {
                pickLng = getIntent().getDoubleExtra("pickup_long", -1D);
            }
            if (getIntent() != null && getIntent().hasExtra("drop_lat")) {
                dropLat = getIntent().getDoubleExtra("drop_lat", -1D);
            }
            if (getIntent() != null && getIntent().hasExtra("drop_long")) {
                dropLng = getIntent().getDoubleExtra("drop_long", -1D);
            }


            if (waypoint != null) {
                isDropOff = false;
                // The distance is divided by 1000 before formatting, so 5400 is shown as the
                // formatted value of 5.4 followed by " Km".
                distance.setText(String.format("%s", Util.formatDistance(((float) waypoint.getDistance()) / 1000)) + " Km ");
                // Seconds are turned into whole minutes and split into hours when 60 or more: 3690
                // s gives 61.5, rounded to 62, shown as "1 h : 2 mins"; below 60 the minute count
                // goes to Util.formatTime.
                int minuete = (int) Math.round(waypoint.getDuration() / 60.0);
                double s;
                if (minuete >= 60) {
                    String checkType;
                    if (minuete >= 60)
                        checkType = (minuete / 60) + " h : " + (minuete % 60) + " mins";
                    else
                        checkType = minuete + " mins";
                    duration.setText("" + checkType);
                } else {
                    s = Math.ceil(minuete);
                    duration.setText(Util.formatTime((int) s));
                }
            } else {
                // Without a route, the payment row is disabled, the edit icon is hidden and
                // placeholder distance and duration are shown.
                isDropOff = true;
                payment.setEnabled(false);
                distance.setText("--- Km");
                duration.setText("--- mins");
                imageEdit.setVisibility(View.GONE);
            }
        }
        recyclerView = findViewById(R.id.list_transport);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created only for a non-empty list; the last argument is 0 here and 1
        // after a coupon has been applied.
        if (servicesLists != null && !servicesLists.isEmpty()) {
            chooseTransportAdapter = new ChooseTransportAdapter(onTransportClickListener, servicesLists, checkOrderWithoutDropLatLng
                    , 0);
            recyclerView.setAdapter(chooseTransportAdapter);
        }

        payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses whatever getWallet has loaded so far; before the profile returns, both
                // lists are the empty lists from the field initialisers.
                loadPaymentDialog(paymentDialogs, paymentHistories);
            }
        });

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        userId = Util.getString("user_id", this);

        applyCouponTv = findViewById(R.id.coupon_codes);
        MaterialButton applyCoupon = findViewById(R.id.apply_coupons);
        // Hides the keyboard, rereads the stored user id and rejects an empty coupon; the id must
        // parse as an int or Integer.parseInt throws NumberFormatException.
        applyCoupon.setOnClickListener(view -> {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(applyCouponTv.getWindowToken(), 0);
            userId = Util.getString("user_id", this);
            if (applyCouponTv.getText().toString().isEmpty())
                Util.popupMessage(null, getString(R.string.please_input_your_coupon), this);
            else if (null != userId && !userId.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
                // A fresh list, so onLoadSuccess's addAll leaves only the coupon-priced services
                // in it.
                servicesLists = new ArrayList<>();
                applyCoupon(pickLat, pickLng, dropLat, dropLng, Integer.parseInt(userId), applyCouponTv.getText().toString());
            }
        });
    }


    /**
     * Opens the payment choice with the loaded entries; the fragment answers through this
     * activity's PaymentClickListener methods.
     */
    public void loadPaymentDialog(List<PaymentDialog> paymentDialogs, List<PaymentHistory> paymentHistories) {
        PaymentMethodDialogFragment paymentMethodDialogFragment = PaymentMethodDialogFragment.newInstance(paymentDialogs, paymentHistories, false);
        paymentMethodDialogFragment.show(getSupportFragmentManager(), "PaymentMethodDialogFragment");
    }

    private void applyCoupon(double pickLat, double pickLng, double dropLat,
                             double dropLng, int userId, String coupon) {
        // Asks the server to reprice the services for this route with the coupon. Only
        // onLoadSuccess changes the list; the other callbacks hide the progress bar, and a failure
        // also shows the message.
        new TaxiWs().applyCoupon(this, pickLat, pickLng, dropLat,
                dropLng, userId, coupon, new TaxiWs.getDriverCallback() {
                    @Override
                    public void onLoadSuccess(List<Services> servicesList, Waypoint waypoint) {
                        progressBar.setVisibility(View.GONE);
                        // The old adapter is cleared and replaced by a new one over the refilled
                        // list, built with flag 1.
                        chooseTransportAdapter.clear();
                        servicesLists.addAll(servicesList);
                        chooseTransportAdapter = new ChooseTransportAdapter(onTransportClickListener, servicesLists, checkOrderWithoutDropLatLng, 1);
                        recyclerView.setAdapter(chooseTransportAdapter);
                        chooseTransportAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onLoadSuccessWithoutDrop(List<Services> servicesList) {
                        progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onLoadFailed(String message, int code) {
                        progressBar.setVisibility(View.GONE);
                        Util.popupMessage(null, message, ChooseTransportActivity.this);
                    }

                    @Override
                    public void onOrder(String orderId) {
                        progressBar.setVisibility(View.GONE);
                    }

                });
    }

    private final ChooseTransportAdapter.OnTransportClickListener onTransportClickListener = new ChooseTransportAdapter.OnTransportClickListener() {
        @Override
        public void onTransportClick(View view, Services services) {
            // Records the chosen service type in analytics, then refuses to book while
            // notifications are disabled for the app.
            Util.firebaseAnalytics(ChooseTransportActivity.this, "service_name", services.getServiceType());
            if (!NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled())
                Util.buildAlertMessageNoNotification(ChooseTransportActivity.this);
            else
                chooseTaxi(services, applyCouponTv.getText().toString());
        }
    };

    private void chooseTaxi(Services services, String coupon) {
        // Keeps the service, whose total price topUpByHistory uses later.
        this.services = services;
        orderTaxi.put("service_id", String.valueOf(services.getServiceId()));
        orderTaxi.put("country_code", BaseActivity.countryCode);
        orderTaxi.put("coupon_code", coupon);
        // phoneNumber starts as MockupData.LOGIN_PHONE and is replaced when the wrong-phone flow
        // returns a delivery number.
        orderTaxi.put("phone", phoneNumber);

        popupOrderTaxi(getString(R.string.booking),
                getString(R.string.do_you_want_to_book) + " " + this.services.getServiceType() + "?",
                this, services
        );
    }

    /**
     * Asks the user to confirm the booking and continues with the chosen payment.
     *
     * @param title    popup title
     * @param message  popup message
     * @param activity activity
     */
    private void popupOrderTaxi(String title, String message,
                                final Activity activity, Services services) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);

        builder.setPositiveButton(activity.getString(R.string.ok), (dialogInterface, i) -> {
            progressBar.setVisibility(View.GONE);
            // Online payment always asks for the pin ("payAuto") and then tops up; otherwise the
            // branch depends on paymentType.
            if (!checkPayOnline) {
                if (paymentType == null) {
                    // Nothing was preselected or chosen yet: the payment choice opens first.
                    loadPaymentDialog(paymentDialogs, paymentHistories);
                } else if (paymentType.equals("wallet")) {
                    // The plain wallet option always pays from the first wallet in the list.
                    walletId = walletsList.get(0).getWalletId();
                    startPasswordActivityResult("payWallet");

                } else if (paymentType.equals("back_wallet")) {
                    // Picks the first wallet whose default type is CASH_BACK_WALLET; if none
                    // matches, walletId keeps its earlier value.
                    for (Wallets wallets : myUser.getWalletsList()) {
                        if (wallets.getDefaultType().equalsIgnoreCase("CASH_BACK_WALLET")) {
                            walletId = wallets.getWalletId();
                            break;
                        }
                    }
                    startPasswordActivityResult("payWallet");
                } else {
                    // Any other type, such as cash, drops wallet_id and pin_code left by an
                    // earlier wallet attempt so they are not sent with this order.
                    if (orderTaxi.containsKey("wallet_id")) {
                        orderTaxi.remove("wallet_id");
                        orderTaxi.remove("pin_code");
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    orderTaxi();
                }
            } else {
                startPasswordActivityResult("payAuto");
            }
        });

        builder.setNegativeButton(activity.getString(R.string.cancel), null);
        builder.show();

    }

    /**
     * Start PasswordConfirmActivity and handle the entered pin.
     */
    private void startPasswordActivityResult(String noteOrder) {
        Intent intent = new Intent(this, PasswordConfirmActivity.class);
        // The "orderType" extra tells the pin screen which flow asked for it.
        intent.putExtra("orderType", noteOrder);
        activityLauncher.launch(intent, result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                // Marks this return so onResume does not treat it as a return from an outside
                // payment page.
                isOnResume = true;
                if (data != null && data.hasExtra("pin")) {
                    progressBar.setVisibility(View.GONE);
                    // The pin is stored only in encoded form and is reused by orderTaxi or the
                    // top-up; failures clear it so it must be entered again.
                    pinCode = Util.encodeByPublicKey(data.getStringExtra("pin"));
                    // Online payment tops up the service's total price first; the order is placed
                    // only after polling sees success.
                    if (checkPayOnline)
                        topUpByHistory(paymentHistory, services.getTotalPrice());
                    else {
                        progressBar.setVisibility(View.VISIBLE);
                        orderTaxi();
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * This method is order taxi
     */
    private void orderTaxi() {
        // Every caller reaches this with paymentType set; a switch on a null String would throw
        // NullPointerException. Types other than the three cases add nothing, so payment_type
        // keeps any value already in the map.
        switch (paymentType) {
            case "back_wallet":
                Util.firebaseAnalytics(this, "Allowance Wallet", Constant.WALLET_SHOW(this));
                // After a successful history top-up, payment_type is the PSP name of the history
                // entry instead of WALLET.
                if (isPayByHistory)
                    orderTaxi.put("payment_type", payByPaymentHistory.getPspName());
                else
                    orderTaxi.put("payment_type", "wallet".toUpperCase(Locale.ROOT));
                orderTaxi.put("wallet_id", walletId);
                orderTaxi.put("pin_code", pinCode);
                break;
            case "wallet":
                Util.firebaseAnalytics(this, "payment_type", Constant.WALLET_SHOW(this));
                if (isPayByHistory)
                    orderTaxi.put("payment_type", payByPaymentHistory.getPspName());
                else
                    orderTaxi.put("payment_type", "wallet".toUpperCase(Locale.ROOT));
                orderTaxi.put("wallet_id", walletId);
                orderTaxi.put("pin_code", pinCode);
                break;
            case "cash":
                Util.firebaseAnalytics(this, "payment_type", Constant.CASH_SHOW(this));
                orderTaxi.put("payment_type", "cash".toUpperCase(Locale.ROOT));
                break;
        }

        // Only onLoadFailed and onOrder do anything for an order request.
        new TaxiWs().orderDriverService(this, orderTaxi, new TaxiWs.getDriverCallback() {
            @Override
            public void onLoadSuccess(List<Services> servicesList, Waypoint waypointList) {
            }

            @Override
            public void onLoadSuccessWithoutDrop(List<Services> servicesList) {

            }

            @Override
            public void onLoadFailed(String message, int code) {
                pinCode = "";
                progressBar.setVisibility(View.GONE);
                // Code 405 gets a popup offering a deposit; any other failure goes to
                // popupMessage, which can lead to the phone correction screen.
                if (code == 405) {
                    popupPayment(getString(R.string.error), message, ChooseTransportActivity.this, code);
                } else {
                    popupMessage(message, ChooseTransportActivity.this);
                }

            }

            @Override
            public void onOrder(String orderId) {
                progressBar.setVisibility(View.GONE);
                // Clears the saved "waypointDrive" value, then hands the order id and the full
                // request map to FindDriverActivity; this screen is not finished, so going back
                // returns here.
                Util.clearString(ChooseTransportActivity.this, "waypointDrive");
                Intent intent = new Intent(ChooseTransportActivity.this, FindDriverActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("type_order", "service");
                intent.putExtra("orderTaxi", orderTaxi);
                startActivity(intent);
            }

        });
    }

    /**
     * The exact text "The phone is incorrect." turns OK into a jump to DeliveryAddressActivity; a
     * returned "deliveryPhoneNumber" replaces phoneNumber, which the next service tap writes into
     * the request, so the order is not resent by itself.
     */
    private void popupMessage(String message, final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        builder.setMessage(message);
        builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (message != null && message.equals("The phone is incorrect.")) {
                    Intent intent = new Intent(ChooseTransportActivity.this, DeliveryAddressActivity.class);
                    intent.putExtra("taxi", "wrongPhone");
                    activityLauncher.launch(intent, result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent intent1 = result.getData();
                            if (intent1.hasExtra("deliveryPhoneNumber")) {
                                phoneNumber = intent1.getStringExtra("deliveryPhoneNumber");
                            }
                        }
                    });


                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();

    }

    /**
     * This method is view profile.
     */
    private void getWallet() {
        // Loads the profile and builds the payment dialog entries from it: "noWallet" when there
        // is no wallet, otherwise the first wallet's currency and formatted balance.
        new ProfileWs().viewProfiles(this, new ProfileWs.ProfileViewAndUpdate() {
            @Override
            public void onLoadProfileSuccess(User user) {
                if (user.getWalletsList() == null || user.getWalletsList().size() == 0) {
                    paymentDialogs = MockupData.getPaymentDialogs("send", "noWallet", ChooseTransportActivity.this, user.getWalletsList());
                } else {
                    paymentDialogs = MockupData.getPaymentDialogs("send",
                            user.getWalletsList().get(0).getCurrency() + " " + Util.stringFormatPrice(user.getWalletsList().get(0).getBalance()),
                            ChooseTransportActivity.this,
                            user.getWalletsList());
                }
                progressBar.setVisibility(View.GONE);
                // These lists feed loadPaymentDialog, the wallet branches and the deposit screen.
                walletsList = user.getWalletsList();
                paymentHistories = user.getPaymentHistories();
                myUser = user;
                // myUser.getWalletsList() is the same list that was tested above; a null list
                // skips the wallet preselection.
                if (myUser.getWalletsList() != null && myUser.getWalletsList().size() != 0) {
                    // When the first wallet is marked as default payment, the wallet option is
                    // preselected; it is the last dialog entry, so notePosition points at size -
                    // 1.
                    if (walletsList.get(0).getDefaultPayment() == 1) {
                        setPaymentMethod.setText(paymentDialogs.get(paymentDialogs.size() - 1).getTitle());
                        walletId = walletsList.get(0).getWalletId();
                        paymentType = "wallet";
                        PaymentMethodDialogFragment.notePosition = paymentDialogs.size() - 1;
                        imgPayment.setBackgroundResource(R.drawable.ic_pay_by_wallet);
                    } else {
                        // Otherwise cash at position 0 is preselected only when
                        // Util.checkIsHaveCash() returns false.
                        if (!Util.checkIsHaveCash()) {
                            PaymentMethodDialogFragment.notePosition = 0;
                            paymentType = "cash";
                            setPaymentMethod.setText(Constant.CASH_SHOW(ChooseTransportActivity.this));
                            Picasso.get().load(Constant.ICON_PAY_BY_CASH).into(new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    imgPayment.setBackground(new BitmapDrawable(bitmap));
                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                }
                            });
                        }
                    }
                }

                // Trips without a route are always set to cash, overriding the wallet preselection
                // above.
                if (isDropOff) {
                    PaymentMethodDialogFragment.notePosition = 0;
                    paymentType = "cash";
                    setPaymentMethod.setText(Constant.CASH_SHOW(ChooseTransportActivity.this));

                }
            }

            @Override
            public void onUpdateProfilesSuccess(boolean success, User user) {
            }

            @Override
            public void onError(String error) {
                // On failure the payment lists keep their previous contents, empty on a first
                // load.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ChooseTransportActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This method is top up by history payment.
     */
    private void topUpByHistory(PaymentHistory paymentHistory, Double total) {
        // Remembered so orderTaxi can send this entry's PSP name once the top-up succeeds.
        payByPaymentHistory = paymentHistory;
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, Object> payment = new HashMap<>();
        payment.put("psp_id", paymentHistory.getPivot().getPspId());
        // The entry's payment token is sent under the "phone" key, with the PSP id taken from its
        // pivot.
        payment.put("phone", paymentHistory.getPaymentToken());
        // The amount is sent as a whole number that covers the price: 12.4 becomes 13.
        payment.put("amount", (int) Math.ceil(total));
        // The top-up always goes to the first wallet in the list, which then pays the ride.
        walletId = walletsList.get(0).getWalletId();
        payment.put("wallet_id", walletId);
        payment.put("code", BaseActivity.countryCode);
        payment.put("pin_code", pinCode);
        // Starts the deposit through the PSP type of the history entry; success returns a payment
        // id, which is then polled until paid.
        RedirectDepositAndWithdrawPayment.checkPaymentTopUpAndWithdraw(this, payment, payByPaymentHistory.getPspType(), "deposit", new RedirectDepositAndWithdrawPayment.OnResponse() {
            @Override
            public void onSuccess(String paymentLink, String paymentId, PaymentSuccess paymentSuccess, String pspType) {
                Util.logDebug("checkPaymentId", "onSuccess: " + paymentId);
                orderPaymentId = paymentId;
                countTime();
                titleProgress.setText(R.string.place_verify_code);
                // Resets the check counter so the new payment gets the full number of status
                // checks.
                count = 0;
            }

            @Override
            public void onResponseMessage(String msg) {
                // A rejected top-up clears the pin, so the next attempt asks for it again.
                pinCode = "";
                progressBar.setVisibility(View.GONE);
                Util.popupMessage(getString(R.string.error), msg, ChooseTransportActivity.this);
            }
        });
    }

    private int count = 0;
    private boolean isPolling = false;

    /**
     * Each call waits 20 seconds and then makes one status check; getStatusTopUp raises count and
     * restarts the wait until the payment succeeds. Checks run at 20, 40, 60, 80 and 100 s, and
     * the wait ending at 120 s sees count 5 and stops with a time-out message.
     */
    private void countTime() {
        CountDownTimer countDownTimer = new CountDownTimer(20000L, 1000) {
            public void onTick(long millisUntilFinished) {
                Util.logDebug("paymentStatusTimer", " second :" + millisUntilFinished / 1000);
            }

            public void onFinish() {
                Util.logDebug("paymentStatusTimer", " count :" + count);
                if (count != 5) {
                    getStatusTopUp();
                } else {
                    count = 0;
                    isPolling = false;
                    titleProgress.setText(getString(R.string.loading));
                    progressBar.setVisibility(View.GONE);
                    if (!isFinishing())
                        Toast.makeText(ChooseTransportActivity.this, "Time out", Toast.LENGTH_LONG).show();
                }
            }
        };
        // Marks polling as running so onResume does not start a second timer.
        isPolling = true;
        countDownTimer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from an outside payment page with online payment selected restarts the
        // status polling when a payment is pending and no poll is running. A return from the pin
        // screen only clears the one-shot flag.
        if (checkPayOnline && !isOnResume && !isPolling && !orderPaymentId.isEmpty())
            countTime();
        else
            isOnResume = false;
    }

    private void getStatusTopUp() {
        // Asks for the status of the pending top-up; every answer, paid or not, counts toward the
        // limit of five checks.
        new PaymentWs().getPaymentStatus(this, orderPaymentId, new PaymentWs.OnPaymentWalletsCallBack() {
            @Override
            public void onSuccess(String payType, String paymentLink) {
                count++;
                // The status is compared to "SUCCESSFULL" ignoring case; success clears the
                // pending id and places the order with the PSP name as payment type.
                if (payType.equalsIgnoreCase("SUCCESSFULL")) {
                    isPayByHistory = true;
                    isPolling = false;
                    orderPaymentId = "";
                    orderTaxi();
                } else {
                    countTime();
                }
            }

            @Override
            public void onError(String msg) {
                // A failed status request stops polling and shows the message.
                isPolling = false;
                Util.popupMessage(null, msg, ChooseTransportActivity.this);
            }
        });
    }

    /**
     * Shows an error with an option to open the deposit screen.
     *
     * @param title      popup title
     * @param message    popup message
     * @param activity   activity
     * @param statusCode the deposit screen opens only for 405
     */
    private void popupPayment(String title, String message,
                              final Activity activity, int statusCode) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);

        builder.setPositiveButton(activity.getString(R.string.deposit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The deposit screen needs the loaded profile; a successful return reloads it so
                // balances and payment entries refresh, and the user taps a service again to
                // retry.
                if (statusCode == 405 && myUser != null) {
                    Intent intent = new Intent(ChooseTransportActivity.this, DepositAndWithdrawActivity.class);
                    intent.putExtra("wallets", (Serializable) walletsList);
                    intent.putExtra("user", myUser);
                    intent.putExtra("size", Util.checkVisiblePaymentService());
                    activityLauncher.launch(intent, result -> {
                        if (RESULT_OK == result.getResultCode()) {
                            progressBar.setVisibility(View.GONE);
                            getWallet();
                        }
                    });

                } else {
                    dialog.dismiss();
                }

            }
        });

        builder.setNegativeButton(activity.getString(R.string.cancel), null);
        builder.show();

    }

    @Override
    public void onPayByWallet(String selectedText, String paymentType, Object paymentIconRes) {
        checkPayOnline = false;
        setPaymentMethod.setText(selectedText);
        this.paymentType = paymentType;
        // The icon is either a drawable resource id or an image URL loaded with Picasso; any other
        // value leaves the current icon.
        if (paymentIconRes instanceof Integer) {
            imgPayment.setBackgroundResource(Integer.parseInt(paymentIconRes.toString()));
        } else if (paymentIconRes instanceof String) {
            Picasso.get().load(paymentIconRes.toString()).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    imgPayment.setBackground(new BitmapDrawable(bitmap));
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }

    }

    @Override
    public void onaPayByPaymentHistory(PaymentHistory paymentHistory) {
        this.paymentHistory = paymentHistory;
        // Choosing a history entry marks online payment: once the top-up succeeds, orderTaxi pays
        // the ride from the wallet that was topped up.
        checkPayOnline = true;
        paymentType = "wallet";
        // Shows the entry as "PSP name : payment token".
        setPaymentMethod.setText(String.format("%s : %s", paymentHistory.getPspName(), paymentHistory.getPaymentToken()));
    }

    @Override
    public void onOpenPaymentMethod() {
        // Clears the history highlight, then opens the payment method screen with the user and
        // MockupData's server wallets; an OK result reloads the profile so a newly added method
        // shows up.
        PaymentHistoryAdapter.noteHistoryPostion = -1;
        Intent intent = new Intent(this, PaymentMethodActivity.class);
        intent.putExtra("user", myUser);
        intent.putExtra("user_wallet", (Serializable) MockupData.listServerWallets());
        activityLauncher.launch(intent, result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                progressBar.setVisibility(View.GONE);
                getWallet();
            }
        });
    }

}
