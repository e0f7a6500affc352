/*
 * Checks a coupon against an order through the authenticated Retrofit service and reports the
 * discount or a failure message to a listener. CustomCallback hands a parsed reply to onSuccess,
 * where the "success" flag chooses between the two listener methods. Anything CustomCallback
 * reports through onError goes to onVerifyError.
 */
package com.talvirix.mealtemple.api.request;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.CustomCallback;
import com.talvirix.mealtemple.api.CustomResponseListener;
import com.talvirix.mealtemple.api.RetrofitGenerator;
import com.talvirix.mealtemple.api.model.CouponDis;
import com.talvirix.mealtemple.api.model.OrderRequestParams;
import com.talvirix.mealtemple.helper.Util;

public class CouponWs {

    public void couponVerify(Activity activity, OrderRequestParams orderRequestParams, final VerifyCouponListener listener) {
        RetrofitGenerator.createServiceWithAuth(activity).couponVerify(orderRequestParams).enqueue(new CustomCallback(activity, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject response) {
                if (response.has("success") && response.get("success").getAsBoolean()) {
                    // data must hold coupon_discount (an object parsed into CouponDis), value
                    // (read as the float base amount) and token. For example, value 12.5 gives
                    // baseAmount 12.5f.
                    JsonObject data = (JsonObject) response.getAsJsonObject().get("data").getAsJsonObject().get("coupon_discount");
                    float baseAmount = response.getAsJsonObject().get("data").getAsJsonObject().get("value").getAsFloat();
                    String token = response.getAsJsonObject().get("data").getAsJsonObject().get("token").getAsString();
                    CouponDis couponDis = new Gson().fromJson(data, CouponDis.class);
                    // The top-level "message" is read in both branches and is passed on translated
                    // when Constant.serviceLanguage has it.
                    if(Constant.serviceLanguage.containsKey(response.get("message").getAsString()))
                        listener.onVerifyCouponSuccess(couponDis, token, baseAmount,Constant.serviceLanguage.get(response.get("message").getAsString()));
                    else
                        listener.onVerifyCouponSuccess(couponDis, token, baseAmount,response.get("message").getAsString());
                }else {

                    // Reached when "success" is false or missing; the server message becomes the
                    // verify error.
                    String message = response.get("message").getAsString();
                    if(Constant.serviceLanguage.containsKey(message))
                        listener.onVerifyError(Constant.serviceLanguage.get(message));
                    else
                        listener.onVerifyError(message);

                    Util.logDebug("notTranslate", "onResponse: "+ message);
                }
            }

            @Override
            public void onError(String message, int errorCode) {
                // The error code is not forwarded.
                listener.onVerifyError(message);
            }
        }));

    }


    /**
     * At most one method is called per couponVerify request.
     */
    public interface VerifyCouponListener {
        void onVerifyCouponSuccess(CouponDis couponDis, String token, float baseAmount,String message);

        void onVerifyError(String message);
    }
}
