/*
 * Sends card details to the authenticated addVisaMaster endpoint after logging the params as JSON,
 * and reports through OnCallBackVisaMaster. A body with data passes the data value as text and the
 * message to onLoadingSuccessFully, and errors from CustomCallback go to onLoadingFail.
 */
package com.talvirix.mealtemple.api.request;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talvirix.mealtemple.api.CustomCallback;
import com.talvirix.mealtemple.api.CustomResponseListener;
import com.talvirix.mealtemple.api.RetrofitGenerator;
import com.talvirix.mealtemple.helper.Util;

import java.util.HashMap;

public class VisaMasterWs {

    public void onAddVisaMaster(Activity activity, HashMap<String, Object> params, OnCallBackVisaMaster onCallBackVisaMaster) {
        Util.logDebug("VisaMasterWs", new Gson().toJson(params));
        RetrofitGenerator.createServiceWithAuth(activity).addVisaMaster(params)
                .enqueue(new CustomCallback(activity, new CustomResponseListener() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        // A body without data produces no callback. When data is present, a
                        // "message" field is read too and must be present for the callback to run.
                        if (jsonObject.has("data")) {
                            String net = jsonObject.get("data").getAsString();
                            String message = jsonObject.get("message").getAsString();
                            onCallBackVisaMaster.onLoadingSuccessFully(net, message);
                        }
                    }

                    @Override
                    public void onError(String err, int code) {
                        onCallBackVisaMaster.onLoadingFail(err);
                    }
                }));
    }

    public interface OnCallBackVisaMaster {
        void onLoadingSuccessFully(String net, String mesage);

        void onLoadingFail(String message);
    }
}
