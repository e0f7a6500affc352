/*
 * Wraps two authenticated package-delivery calls, each enqueued asynchronously through
 * CustomCallback. Both report to the one loadSendPackage listener. resendPackage ends in
 * onLoadSuccessfully, getSendPackage ends in onLoadGetDetailSuccess, and a failure of either ends
 * in onLoadingFail with the message and code. A caller must implement all three methods even when
 * it uses only one of the calls.
 */
package com.talvirix.mealtemple.api.request;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talvirix.mealtemple.api.CustomCallback;
import com.talvirix.mealtemple.api.CustomResponseListener;
import com.talvirix.mealtemple.api.RetrofitGenerator;
import com.talvirix.mealtemple.api.model.SendPackageDetail;
import com.talvirix.mealtemple.ui.base.BaseActivity;

import java.util.HashMap;

/**
 * Package delivery requests.
 */
public class SendPackageWs {

    public interface loadSendPackage {
        void onLoadSuccessfully(int orderId);

        void onLoadGetDetailSuccess(SendPackageDetail packageDetail);

        /**
         * Receives the message and code exactly as CustomCallback passed them to onError.
         */
        void onLoadingFail(String error, int code);
    }

    /**
     * Sends the package order again; the map holds the order_id of the order being rebooked. The
     * order id in the answer (data.order_id) is passed on, 0 when the answer has none.
     */
    public void resendPackage(Activity activity, HashMap<String, Object> params, final loadSendPackage callback) {
        RetrofitGenerator.createServiceWithAuth(activity).sendPackage(params)
                .enqueue(new CustomCallback(activity, new CustomResponseListener() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        int orderId = 0;
                        if (response.has("data") && response.get("data").isJsonObject()) {
                            JsonObject data = response.getAsJsonObject("data");
                            // A present but null order_id would throw on getAsInt, so it is
                            // skipped and the id stays 0.
                            if (data.has("order_id") && !data.get("order_id").isJsonNull())
                                orderId = data.get("order_id").getAsInt();
                        }
                        callback.onLoadSuccessfully(orderId);
                    }

                    @Override
                    public void onError(String message, int code) {
                        callback.onLoadingFail(message, code);
                    }
                }));
    }

    /**
     * The price of sending a package between two points (data of api/v1/get-send-packages).
     */
    public void getSendPackage(Activity activity, double pickLat, double pickLng, double dropLat, double dropLng, final loadSendPackage callback) {
        // The coordinates go as their String.valueOf text, so 5.36 is sent as "5.36". The country
        // is the value of the static BaseActivity.countryCode at the moment of the call.
        RetrofitGenerator.createServiceWithAuth(activity).getSendPackage(BaseActivity.countryCode, String.valueOf(pickLat),
                        String.valueOf(pickLng), String.valueOf(dropLat), String.valueOf(dropLng))
                .enqueue(new CustomCallback(activity, new CustomResponseListener() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        // There is no check on "data" here. A missing key gives a null element,
                        // and Gson's fromJson returns null for a null JsonElement, so the callback
                        // can receive null.
                        callback.onLoadGetDetailSuccess(new Gson().fromJson(response.get("data"), SendPackageDetail.class));
                    }

                    @Override
                    public void onError(String message, int code) {
                        callback.onLoadingFail(message, code);
                    }
                }));
    }
}
