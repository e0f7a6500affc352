package com.talvirix.mealtemple.helper;

import android.app.Activity;

import com.talvirix.mealtemple.api.model.PaymentSuccess;
import com.talvirix.mealtemple.api.request.PaymentWs;

import java.util.HashMap;

/**
 * Sends a top-up ("deposit") or a withdrawal (any other screen type) of the wallet with the
 * details a payment screen gathered, and hands the answer to OnResponse together with the
 * provider type it was made with.
 */
public class RedirectDepositAndWithdrawPayment {

    public interface OnResponse {
        void onSuccess(String message, String paymentId, PaymentSuccess paymentSuccess, String pspType);

        void onResponseMessage(String message);
    }

    /**
     * pspType goes to the request and comes back in onSuccess, so the caller knows which provider
     * the payment used. onResponse must be non-null.
     */
    public static void checkPaymentTopUpAndWithdraw(Activity activity, HashMap<String, Object> params, String pspType,
                                                    String screenType, OnResponse onResponse) {
        new PaymentWs().topUpOrWithdrawWallets(params, activity, pspType, screenType, new PaymentWs.OnTopUpWalletsCallBack() {
            @Override
            public void onSuccess(String result, String paymentId, PaymentSuccess payment) {
                onResponse.onSuccess(result, paymentId, payment, pspType);
            }

            @Override
            public void onError(String error) {
                // Failures arrive only as a message; there is no separate error type.
                onResponse.onResponseMessage(error);
            }
        });
    }
}
