package com.talvirix.mealtemple.api.request;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.talvirix.mealtemple.api.CustomCallback;
import com.talvirix.mealtemple.api.CustomResponseListener;
import com.talvirix.mealtemple.api.RetrofitGenerator;
import com.talvirix.mealtemple.api.model.User;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Password reset and the requests that turn the signed-in customer into a driver or a seller.
 * Error messages come from CustomCallback, already translated.
 */
public class SignUpWs {

    /**
     * forgetAccountPassword uses only onRequestSuccess and onRequestFailed.
     */
    public interface RequestServer {
        void onRequestSuccess();

        void onRequestFailed(String message);

        void onRequestToken(String token, int expiresIn, User user);
    }

    /**
     * status 1: the account is ready and the driver or seller app can be used now; any other
     * status: the phone number must first be confirmed by SMS.
     */
    public interface RequestBecome {
        void onLoadBecomeSuccess(int status);

        void onLoadFail(String message);
    }

    /**
     * Asks the server to send a reset code. The body of a successful answer is not read; the code
     * is checked afterwards on the SMS confirmation screen.
     */
    public void forgetAccountPassword(Activity activity, HashMap<String, Object> params, final RequestServer requestServer) {
        RetrofitGenerator.createService().forgetPassword(params).enqueue(new CustomCallback(activity, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject response) {
                requestServer.onRequestSuccess();
            }

            @Override
            public void onError(String message, int code) {
                requestServer.onRequestFailed(message);
            }
        }));
    }

    /**
     * Sends the driver form as multipart/form-data. A value naming an existing file is uploaded as
     * that file; any other value, such as the URL of the current profile photo, goes as text.
     */
    public void accountSignUpToDriver(Activity activity, HashMap<String, Object> params, final RequestBecome requestBecome) {
        // FORM gives multipart/form-data. Without it the builder sends multipart/mixed.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The map is a HashMap, so the parts go in no fixed order.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            // Null values are left out, as Gson leaves them out of the JSON bodies.
            if (value == null)
                continue;
            // A File is built for every value, but only a String can be uploaded as a file. An
            // Integer 5 goes as the text "5" even if a file named 5 exists.
            File file = new File(String.valueOf(value));
            // The instanceof test comes first, so isFile is only asked for String values.
            if (value instanceof String && file.isFile()) {
                builder.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse("image/*"), file));
            } else {
                builder.addFormDataPart(entry.getKey(), String.valueOf(value));
            }
        }
        // Both sign-ups share becomeListener, so status is read the same way for each.
        RetrofitGenerator.createServiceWithAuth(activity).signUpToDriver(builder.build())
                .enqueue(new CustomCallback(activity, becomeListener(requestBecome)));
    }

    /**
     * The seller form goes as JSON; logo and cover are already Base64 text in the map.
     */
    public void accountSignUpToSeller(Activity activity, HashMap<String, Object> params, final RequestBecome requestBecome) {
        RetrofitGenerator.createServiceWithAuth(activity).signUpToSeller(params)
                .enqueue(new CustomCallback(activity, becomeListener(requestBecome)));
    }

    /**
     * Both sign-ups answer {"data":{"status":n}}; a missing data or status counts as 0.
     */
    private CustomResponseListener becomeListener(final RequestBecome requestBecome) {
        return new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject response) {
                int status = 0;
                if (response.has("data") && response.get("data").isJsonObject()) {
                    JsonObject data = response.getAsJsonObject("data");
                    // A JSON null status keeps 0, where getAsInt would throw.
                    if (data.has("status") && !data.get("status").isJsonNull())
                        status = data.get("status").getAsInt();
                }
                // Called on every successful answer. A status of 0 leads to the SMS confirmation
                // step.
                requestBecome.onLoadBecomeSuccess(status);
            }

            @Override
            public void onError(String message, int code) {
                requestBecome.onLoadFail(message);
            }
        };
    }
}
