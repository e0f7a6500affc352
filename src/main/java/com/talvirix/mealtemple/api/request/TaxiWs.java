/*
 * Requests taxi service options, coupon-adjusted quotes, bookings and cancellations, and reports
 * every result through the getDriverCallback interface at the end. The two quote methods choose
 * between a with-drop and a without-drop endpoint, treating a drop point of exactly (0, 0) as no
 * destination. They then deliver onLoadSuccess with a parsed Waypoint when data carries a non-null
 * waypoint object, or onLoadSuccessWithoutDrop otherwise. Quote requests use the header-bearing
 * service and send BaseActivity.countryCode, while booking and cancelling use the authenticated
 * service built from the activity. Server messages pass through Constant.serviceLanguage where a
 * key matches.
 */
package com.talvirix.mealtemple.api.request;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.CustomCallback;
import com.talvirix.mealtemple.api.CustomResponseListener;
import com.talvirix.mealtemple.api.RetrofitGenerator;
import com.talvirix.mealtemple.api.ServiceAPI;
import com.talvirix.mealtemple.api.model.Services;
import com.talvirix.mealtemple.api.model.Waypoint;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaxiWs {
    public void getDriverServices(Activity activity, double pickupLat, double pickupLng, double dropLat, double dropLng,
                                  getDriverCallback driverCallback) {
        Call<JsonElement> call;
        ServiceAPI service = RetrofitGenerator.createServiceWithHeader();
        // Both coordinates must be exactly zero to drop the destination. A drop at latitude 0 and
        // longitude 10 still uses the with-drop endpoint.
        if (dropLat == 0 && dropLng == 0) {
            call = service.getDriverServicesWithoutDrop(BaseActivity.countryCode, pickupLat, pickupLng);
        } else {
            call = service.getDriverServices(BaseActivity.countryCode, pickupLat, pickupLng, dropLat, dropLng);
        }
        call.enqueue(new CustomCallback(activity, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (jsonObject.has("success") && jsonObject.get("success").getAsBoolean()) {
                    JsonArray array = jsonObject.getAsJsonObject("data").getAsJsonArray("services");
                    List<Services> servicesList = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        JsonElement service = array.get(i);
                        Gson gson = new Gson();
                        Services servicesM = gson.fromJson(service, Services.class);
                        servicesList.add(servicesM);
                    }

                    // Anything thrown while reading the waypoint, or thrown by the callback
                    // methods themselves, is only printed. In that case the caller receives
                    // neither success nor failure.
                    try {
                        // The conditions are tested left to right, so the has() check runs before
                        // the value of "waypoint" is read.
                        if (!jsonObject.getAsJsonObject("data").has("waypoint") || jsonObject.getAsJsonObject("data").get("waypoint").isJsonNull()
                                || jsonObject.getAsJsonObject("data").getAsJsonObject("waypoint") == null) {
                            // Reached when waypoint is absent or JSON null. A waypoint that is
                            // present but not an object makes getAsJsonObject throw, so it ends in
                            // the catch instead.
                            driverCallback.onLoadSuccessWithoutDrop(servicesList);
                        } else {
                            JsonObject waypoint = jsonObject.getAsJsonObject("data").getAsJsonObject("waypoint");
                            Gson gson = new Gson();
                            Waypoint waypointM = gson.fromJson(waypoint, Waypoint.class);
                            driverCallback.onLoadSuccess(servicesList, waypointM);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String message, int code) {
                // The code from CustomCallback is forwarded as the status argument.
                driverCallback.onLoadFailed(message, code);
            }
        }));
    }

    /**
     * Asks for quotes with a coupon name and filter. The result depends on the body. Services plus
     * a waypoint gives onLoadSuccess. Services, no waypoint and a coupon_message give onLoadFailed
     * with status 0. Services, no waypoint and no message give onLoadSuccessWithoutDrop. No
     * services but a coupon_message gives onLoadFailed.
     */
    public void applyCoupon(Activity activity, double pickupLat, double pickupLng, double dropLat, double dropLng,
                            int filter, String nameCoupon, getDriverCallback driverCallback) {
        Call<JsonElement> call;
        ServiceAPI service = RetrofitGenerator.createServiceWithHeader();
        if (dropLat == 0 && dropLng == 0) {
            call = service.applyCouponWithoutDrop(BaseActivity.countryCode, pickupLat, pickupLng, filter, nameCoupon);
        } else {
            call = service.applyCouponDrop(BaseActivity.countryCode, pickupLat, pickupLng, dropLat, dropLng, filter, nameCoupon);
        }
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful() && response.body() instanceof JsonObject) {
                    JsonObject jsonObject = response.body().getAsJsonObject();
                    if (jsonObject.has("success") && jsonObject.get("success").getAsBoolean() && jsonObject.has("data")) {
                        JsonObject dataJson = jsonObject.getAsJsonObject("data");
                        if (dataJson.has("services")) {
                            JsonArray arrService = dataJson.getAsJsonArray("services");
                            List<Services> servicesList = new ArrayList<>();
                            for (int i = 0; i < arrService.size(); i++) {
                                JsonElement service = arrService.get(i);
                                Gson gson = new Gson();
                                Services servicesM = gson.fromJson(service, Services.class);
                                servicesList.add(servicesM);
                            }

                            try {
                                if (!jsonObject.getAsJsonObject("data").has("waypoint") || jsonObject.getAsJsonObject("data").get("waypoint").isJsonNull()
                                        || jsonObject.getAsJsonObject("data").getAsJsonObject("waypoint") == null) {
                                    // Without a waypoint, a coupon_message wins over the parsed
                                    // services, which are then discarded. With a waypoint, any
                                    // coupon_message is ignored and the services are delivered.
                                    if (dataJson.has("coupon_message")) {
                                        String couponMessage = dataJson.get("coupon_message").getAsString();
                                        if (Constant.serviceLanguage.containsKey(couponMessage)) {
                                            driverCallback.onLoadFailed(Constant.serviceLanguage.get(couponMessage), 0);
                                        } else {
                                            driverCallback.onLoadFailed(couponMessage, 0);
                                        }
                                    } else {
                                        driverCallback.onLoadSuccessWithoutDrop(servicesList);
                                    }
                                } else {
                                    JsonObject waypoint = jsonObject.getAsJsonObject("data").getAsJsonObject("waypoint");
                                    Gson gson = new Gson();
                                    Waypoint waypointM = gson.fromJson(waypoint, Waypoint.class);
                                    driverCallback.onLoadSuccess(servicesList, waypointM);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // With no services array, the caller hears back only when a
                            // coupon_message is present.
                            if (dataJson.has("coupon_message")) {
                                String couponMessage = dataJson.get("coupon_message").getAsString();
                                if (Constant.serviceLanguage.containsKey(couponMessage)) {
                                    driverCallback.onLoadFailed(Constant.serviceLanguage.get(couponMessage), 0);
                                } else {
                                    driverCallback.onLoadFailed(couponMessage, 0);
                                }
                            }
                        }
                    }
                } else {
                    if (response.errorBody() != null) {
                        ResponseBody responseBody = response.errorBody();
                        try {
                            String err = responseBody.string();
                            Util.logDebug("errror", err);
                            JSONObject jsonObject = new JSONObject(err);
                            String message = "";
                            // status and message keep 0 and an empty string when the error body
                            // lacks them. Unlike StoreWs, every error body that parses as JSON
                            // produces a callback, even one with no message.
                            int status = 0;
                            if (jsonObject.has("status")) {
                                status = jsonObject.getInt("status");
                            }
                            if (jsonObject.has("message")) {
                                message = jsonObject.getString("message");
                            }
                            if (Constant.serviceLanguage.containsKey(message)) {
                                driverCallback.onLoadFailed(Constant.serviceLanguage.get(message), status);
                            } else {
                                driverCallback.onLoadFailed(message, status);
                            }
                            Util.logDebug("notTranslate", "onResponse: " + message);
                        } catch (JSONException e) {
                            driverCallback.onLoadFailed(activity.getString(R.string.something_went_wrong), 0);
                            e.printStackTrace();
                            Log.e(e.getClass().getName(), e.getMessage());
                        } catch (IOException e) {
                            driverCallback.onLoadFailed(activity.getString(R.string.something_went_wrong), 0);
                        }
                    }
                }
            }

            // Transport failures are reported to the caller with status 0.
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // The throwable's own text, which may be null, is passed instead of a localized
                // string.
                driverCallback.onLoadFailed(t.getMessage(), 0);
            }
        });
    }

    /**
     * Books a ride with the caller-built params, which are first logged as JSON. The success flag
     * is not checked here, only whether data exists.
     */
    public void orderDriverService(Activity activity, HashMap<String, Object> params, getDriverCallback driverCallback) {
        ServiceAPI serviceAPI = RetrofitGenerator.createServiceWithAuth(activity);
        Util.logDebug("map", new Gson().toJson(params));
        serviceAPI.orderDriverService(params)
                .enqueue(new CustomCallback(activity, new CustomResponseListener() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        if (jsonObject.has("data")) {
                            // data.order_id is read as an integer and handed over as text, for
                            // example 1542 becomes "1542". Without data, onOrder receives the
                            // literal "Rebooking success", so callers get either a number as text
                            // or that phrase.
                            int orderId = jsonObject.getAsJsonObject("data").get("order_id").getAsInt();
                            driverCallback.onOrder(String.valueOf(orderId));
                        } else {
                            driverCallback.onOrder("Rebooking success");
                        }
                    }

                    @Override
                    public void onError(String message, int code) {
                        driverCallback.onLoadFailed(message, code);
                    }
                }));
    }

    /**
     * Cancels an order and reuses onOrder to carry the server's cancellation message, translated
     * when the map has it. A body that is unsuccessful or lacks data produces no callback.
     */
    public void cancelTaxi(Activity activity, int cancelOrderId, getDriverCallback driverCallback) {
        ServiceAPI serviceAPI = RetrofitGenerator.createServiceWithAuth(activity);
        serviceAPI.cancelTaxi(cancelOrderId)
                .enqueue(new CustomCallback(activity, new CustomResponseListener() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        if (jsonObject.has("success")
                                && jsonObject.get("success").getAsBoolean()) {
                            if (jsonObject.has("data")) {
                                String message = jsonObject.getAsJsonObject("data").get("message").getAsString();
                                if (Constant.serviceLanguage.containsKey(message)) {
                                    driverCallback.onOrder(Constant.serviceLanguage.get(message));
                                } else {
                                    driverCallback.onOrder(message);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String message, int code) {
                        driverCallback.onLoadFailed(message, code);
                    }
                }));
    }

    /**
     * onOrder carries an order id from orderDriverService but a message text from cancelTaxi.
     * onLoadFailed's status is 0 for coupon messages, parse failures and transport failures.
     */
    public interface getDriverCallback {
        void onLoadSuccess(List<Services> servicesList, Waypoint waypoint);

        void onLoadSuccessWithoutDrop(List<Services> serviceList);

        void onLoadFailed(String err, int status);

        void onOrder(String orderId);
    }
}
