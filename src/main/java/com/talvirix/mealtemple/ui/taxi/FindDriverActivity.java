/*
 * Waiting screen shown after a taxi, service or package order is placed. It counts down 120
 * seconds, then asks the server for the order's status. An accepted order opens
 * OrderDetailActivity; any other status asks the user to book again or cancel. Booking again
 * re-sends the order through TaxiWs for service orders or SendPackageWs otherwise, and restarts
 * the countdown. Cancelling calls cancelTaxi and, on success, returns to the package form or the
 * taxi map depending on the send flag. The intent extras read in onCreate fill fields that these
 * later steps reuse.
 */
package com.talvirix.mealtemple.ui.taxi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.model.Order;
import com.talvirix.mealtemple.api.model.OrderEShoppingDetail;
import com.talvirix.mealtemple.api.model.SendPackageDetail;
import com.talvirix.mealtemple.api.model.Services;
import com.talvirix.mealtemple.api.model.Waypoint;
import com.talvirix.mealtemple.api.model.response.OrderResponseDetail;
import com.talvirix.mealtemple.api.model.response.ResponseOrderDetailTaxi;
import com.talvirix.mealtemple.api.request.OrderWs;
import com.talvirix.mealtemple.api.request.SendPackageWs;
import com.talvirix.mealtemple.api.request.TaxiWs;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.delivery_package.DeliveryPackageActivity;
import com.talvirix.mealtemple.ui.order.OrderDetailActivity;

import java.util.HashMap;
import java.util.List;

public class FindDriverActivity extends BaseActivity {

    private TextView findingDriver;
    private CountDownTimer countDownTimer;
    /**
     * Taxi request map from the launch intent. It is reused when re-sending a service order and is
     * handed back to the taxi map after a cancel.
     */
    private HashMap<String, Object> orderTaxi;
    private int orderId;
    private View progressBar;

    /**
     * These fields are read only on the "order_Id" launch form. They are carried back to
     * DeliveryPackageActivity when the send flag equals "send".
     */
    String pick = "", drop = "", send = "";
    double latPick, lngPick, latDrop, lngDrop;
    String phoneCode, typeOrder = "", description = "", paymentType;
    /**
     * Starts as an empty map, so the package re-send can add order_id even when no "param" extra
     * was given.
     */
    HashMap<String, Object> resendPackage = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_driver);
        findingDriver = findViewById(R.id.txtfindDriver);
        progressBar = findViewById(R.id.progressBar);

        // There are two launch forms. "orderId" carries the id as a String and is parsed, which
        // throws NumberFormatException if it is not numeric. "order_Id" carries an int.
        if (getIntent() != null && getIntent().hasExtra("orderId")) {
            orderId = Integer.parseInt(getIntent().getStringExtra("orderId"));
            if (getIntent().hasExtra("orderTaxi"))
                    orderTaxi = (HashMap<String, Object>) getIntent().getSerializableExtra("orderTaxi");
            if (getIntent().hasExtra("type_order")) {
                typeOrder = getIntent().getStringExtra("type_order");
            }
        } else if (getIntent() != null && getIntent().hasExtra("order_Id")) {
            // Falls back to -1 if the extra is not an int.
            orderId = getIntent().getIntExtra("order_Id", -1);
            if (getIntent().hasExtra("send_package"))
                send = getIntent().getStringExtra("send_package");
            if (getIntent().hasExtra("add_pick"))
                pick = getIntent().getStringExtra("add_pick");
            if (getIntent().hasExtra("add_drop"))
                drop = getIntent().getStringExtra("add_drop");
            if (getIntent().hasExtra("latePick"))
                latPick = getIntent().getDoubleExtra("latePick", -1);
            if (getIntent().hasExtra("lngPick"))
                lngPick = getIntent().getDoubleExtra("lngPick", -1);
            if (getIntent().hasExtra("latDrop"))
                latDrop = getIntent().getDoubleExtra("latDrop", -1);
            if (getIntent().hasExtra("lngDrop"))
                lngDrop = getIntent().getDoubleExtra("lngDrop", -1);
            if (getIntent().hasExtra("phone_code"))
                phoneCode = getIntent().getStringExtra("phone_code");
            if (getIntent().hasExtra("type_order")) {
                typeOrder = getIntent().getStringExtra("type_order");
            }
            if (getIntent().hasExtra("description")) {
                description = getIntent().getStringExtra("description");
            }
            if (getIntent().hasExtra("paymentType")) {
                paymentType = getIntent().getStringExtra("paymentType");
            }
            if (getIntent().hasExtra("param")) {
                resendPackage = (HashMap<String, Object>) getIntent().getSerializableExtra("param");

            }
        }
        
        // Starts the first countdown. countTime is called again after each successful re-send.
        countTime();

        findViewById(R.id.btnCancelTaxi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button for 100 ms stops a quick double tap from opening two
                // confirmation dialogs.
                v.setEnabled(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                },100);
                popupMessageCancle(getString(R.string.order), FindDriverActivity.this);
            }
        });

    }


    /**
     * The dialog's Cancel button only dismisses it. OK shows the progress bar and cancels the
     * order, but only when Constant.getBaseUrl() is non-null.
     */
    private void popupMessageCancle(String title, Activity ctx) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx , R.style.DialogTheme);

        if (title != null) {
            alertDialog.setTitle(title);
        }
        alertDialog.setMessage(R.string.are_you_sure_to_cancel);

        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), null);

        alertDialog.setPositiveButton(getResources().getString(R.string.ok),
                (dialog, which) -> {
                    if (Constant.getBaseUrl() != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        cancelDriver();
                    }
                });
        alertDialog.show();
    }

    /**
     * super.onBackPressed is not called, so Back never closes the screen directly and only asks
     * whether to cancel the order.
     */
    @Override
    public void onBackPressed() {

        popupMessageCancle(getString(R.string.order), this);


    }

    private void countTime(){
         // The timer runs 120000 ms with a tick every 1000 ms. Each tick shows whole seconds left
         // using integer division, so l = 45500 displays "45 s".
         countDownTimer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long l) {
                findingDriver.setText(getString(R.string.find_driver_in) + " " + l / 1000 + " s");
            }

            @Override
            public void onFinish() {
                // When the wait runs out, the screen checks the server rather than giving up, and
                // the reply decides what happens next.
                checkOrderStatus(orderId);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each countTime call stores a new timer here, so only the latest one is cancelled. This
        // keeps onFinish from querying the order after the screen is gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Offered when the order was not accepted in time. Cancel cancels the order without showing
     * the progress bar, and Try again re-sends the order.
     */
    private void popupMessageFindDriver(ResponseOrderDetailTaxi detailTaxi, Activity ctx) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx , R.style.DialogTheme);

        alertDialog.setMessage(R.string.do_you_want_to_book_again);

        alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
            cancelDriver();
        });


        alertDialog.setPositiveButton(R.string.try_again, (dialog, which) -> {
            progressBar.setVisibility(View.VISIBLE);
            // Service orders are re-sent with the taxi map from the intent; every other type
            // resends the package params. orderTaxi is only set in the "orderId" launch form, so a
            // service order from the other form is re-sent with a new map holding only the id and
            // country code.
            if (detailTaxi.getTypeOrder().equalsIgnoreCase("service")) {
                if (orderTaxi == null)
                    orderTaxi = new HashMap<>();
                orderTaxi.put("order_id", String.valueOf(orderId));
                orderTaxi.put("country_code", countryCode);
                TaxiWs ws = new TaxiWs();
                ws.orderDriverService(this, orderTaxi, new TaxiWs.getDriverCallback() {
                    @Override
                    public void onLoadSuccess(List<Services> list, Waypoint dropLatLng) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadSuccessWithoutDrop(List<Services> list) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(String msg, int code) {
                        progressBar.setVisibility(View.GONE);
                        Util.popupMessage(getString(R.string.error), msg, FindDriverActivity.this);
                    }

                    // A new order from the service re-send restarts the 120-second wait.
                    @Override
                    public void onOrder(String orderId) {
                        progressBar.setVisibility(View.GONE);
                        countTime();
                    }
                });
            } else {
                // The package map gets the id as an int, whereas the taxi map above gets it as a
                // String.
                resendPackage.put("order_id", (orderId));
                SendPackageWs ws = new SendPackageWs();
                ws.resendPackage(this, resendPackage, new SendPackageWs.loadSendPackage() {
                    @Override
                    public void onLoadSuccessfully(int orderId) {
                        progressBar.setVisibility(View.GONE);
                        // A successful package re-send restarts the 120-second wait in the same
                        // way.
                        countTime();
                    }

                    @Override
                    public void onLoadGetDetailSuccess(SendPackageDetail packageDetail) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFail(String error, int code) {
                        progressBar.setVisibility(View.GONE);
                        Util.popupMessage(getString(R.string.error) ,error, FindDriverActivity.this);
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Cancels the order on the server. Only the onOrder callback leaves the screen; a failure
     * shows the message and keeps the user waiting here.
     */
    private void cancelDriver(){
        new TaxiWs().cancelTaxi(this, orderId, new TaxiWs.getDriverCallback() {
            @Override
            public void onLoadSuccess(List<Services> list, Waypoint dropLatLng) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadSuccessWithoutDrop(List<Services> list) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(String msg, int code) {
                progressBar.setVisibility(View.GONE);
                Util.popupMessage(null ,msg, FindDriverActivity.this);
            }

            @Override
            public void onOrder(String orderId) {
                progressBar.setVisibility(View.GONE);
                Intent intent;
                // send defaults to "", so the taxi launch form always goes to the taxi map. The
                // callback's orderId string shadows the int field, so the server's value is the
                // one forwarded as "orderId".
                if (send.equals("send")) {
                    intent = new Intent(FindDriverActivity.this, DeliveryPackageActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("pick", pick);
                    intent.putExtra("drop", drop);
                    intent.putExtra("lat_p", latPick);
                    intent.putExtra("lng_p", lngPick);
                    intent.putExtra("lat_d", latDrop);
                    intent.putExtra("lng_d", lngDrop);
                    intent.putExtra("phoneCode", phoneCode);
                    intent.putExtra("description", description);
                    intent.putExtra("paymentType", paymentType);
                    intent.putExtra("param", resendPackage);
                } else {
                    intent = new Intent(FindDriverActivity.this, TaxiMapActivity.class);
                    // The taxi map receives the original request map under the "dropLatLng" key.
                    // This map is null if the screen was opened through the package form.
                    intent.putExtra("dropLatLng", orderTaxi);
                }
                startActivity(intent);
                // Finishing removes the waiting screen from the back stack, so Back from the next
                // screen does not return here.
                finish();
            }
        });
    }

    /**
     * The parameter shadows the field. The detail request always passes the "service" type, and
     * only the taxi-detail callback acts on the result.
     */
    private void checkOrderStatus(int orderId){
        OrderWs ws = new OrderWs();
        ws.readOrderDetail(orderId, this, "service", new OrderWs.GetOrderListener() {
            @Override
            public void onLoadOrderSuccess(List<Order> list) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String err) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(FindDriverActivity.this , err, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadDetailSuccess(OrderResponseDetail orderResponseDetail) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadDetailTaxiSuccess(ResponseOrderDetailTaxi taxi) {
                progressBar.setVisibility(View.GONE);
                // "ACCEPTED" or "send" counts as a driver found. FLAG_ACTIVITY_NEW_TASK is set
                // because the intent starts from the base context, which is not an Activity.
                if (taxi.getDeliveryStatus().equals("ACCEPTED") ||
                        taxi.getDeliveryStatus().equals("send")) {
                    Intent intent = new Intent(getBaseContext(), OrderDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("status", taxi.getDeliveryStatus());
                    intent.putExtra("typeOrder", taxi.getTypeOrder());
                    intent.putExtra("orderId", String.valueOf(taxi.getOrderId()));
                    startActivity(intent);
                    finish();
                } else
                    popupMessageFindDriver(taxi ,FindDriverActivity.this);
            }

            @Override
            public void onLoadDetailAmaZon(OrderEShoppingDetail orderResponseDetail) {

            }
        });
    }
}
