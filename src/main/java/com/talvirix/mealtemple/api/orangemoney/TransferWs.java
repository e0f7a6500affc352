/*
 * Sends a transfer request with the parameter map over the authenticated Retrofit service and
 * turns the reply into callback calls. CustomCallback gives either a parsed JSON object to
 * onSuccess or a message and code to onError. The first becomes onTransferSuccess and the second
 * becomes onTransferFailed.
 */
package com.talvirix.mealtemple.api.orangemoney;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.CustomCallback;
import com.talvirix.mealtemple.api.CustomResponseListener;
import com.talvirix.mealtemple.api.RetrofitGenerator;
import com.talvirix.mealtemple.api.model.PaymentSuccess;
import com.talvirix.mealtemple.helper.Util;

import java.util.HashMap;

public class TransferWs {
    public void doTransfer(Context context, HashMap<String, String> params, final TransferCallback callback) {
        RetrofitGenerator.createServiceWithAuth(context).transfer(params).enqueue(new CustomCallback(context, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject response) {
                Util.logDebug("test",response.toString());
                // A reply without "status" ends here, and neither callback method is called.
                if(response.has("status")){

                    int status = response.get("status").getAsInt();
                    String message = response.get("data").getAsJsonObject().get("message").getAsString();
                    PaymentSuccess paymentSuccess=new Gson().fromJson(response.get("data").getAsJsonObject(),PaymentSuccess.class);
                    // The message is replaced by its entry in the server-message map when that map
                    // is loaded and has the key; otherwise it is passed on as sent.
                    if(Constant.serviceLanguage!=null && Constant.serviceLanguage.containsKey(message))
                        callback.onTransferSuccess(status, Constant.serviceLanguage.get(message),paymentSuccess);
                    else
                        callback.onTransferSuccess(status, message,paymentSuccess);
                }

            }

            @Override
            public void onError(String message, int errorCode) {
                // The error code is dropped, and only the message reaches the caller.
                callback.onTransferFailed(message);
            }
        }));
    }


    public interface TransferCallback {

        void onTransferSuccess(int status, String message, PaymentSuccess paymentSuccess);

        void onTransferFailed(String failedReason);
    }
}
