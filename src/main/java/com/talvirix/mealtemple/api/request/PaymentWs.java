/*
 * Wraps the wallet and payment endpoints of ServiceAPI. Each public method gets a service from
 * RetrofitGenerator, enqueues one asynchronous call and turns the reply into calls on one of the
 * four nested callback interfaces. JSON replies pass through CustomCallback, which hands a parsed
 * JsonObject, or an error message and code, to a CustomResponseListener. The export call instead
 * uses a plain Retrofit Callback on a raw ResponseBody and writes it to a file. Server message
 * strings are looked up in Constant.serviceLanguage and replaced by the mapped text when a key
 * matches. The class has no fields, so its methods can be called in any order.
 */
package com.talvirix.mealtemple.api.request;

import android.app.Activity;
import android.os.Environment;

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
import com.talvirix.mealtemple.api.model.PaymentSuccess;
import com.talvirix.mealtemple.api.model.PaymentTransaction;
import com.talvirix.mealtemple.helper.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentWs {

    /**
     * Results of a deposit or withdrawal; what lands in each argument depends on the branch taken
     * in topUpOrWithdrawWallets, as noted there.
     */
    public interface OnTopUpWalletsCallBack{
        void onSuccess(String result, String htmlConfirm, PaymentSuccess payment);
        void onError(String error);
    }

    public interface OnPaymentWalletsCallBack{
        void onSuccess(String result, String id);
        void onError(String error);
    }

    public interface OnGetPaymentTransaction{
        void onSuccess(List<PaymentTransaction> result);
        void onError(String msg);
        void onCancelService(Call<JsonElement> call);
    }

    /**
     * Receives the exported bytes together with the file they were saved to.
     */
    public interface OnCallBackExport{
        void onSuccess(byte[] resultBytes, File pathFile);
        void onFailed(String msg);
    }


    /**
     * Chooses the endpoint from serviceName, ignoring case: "deposit" calls topUpWallets, and
     * every other value calls withdrawPayment. The map is logged as JSON and sent unchanged.
     * serviceName must not be null, since equalsIgnoreCase is called on it.
     */
    public void topUpOrWithdrawWallets(HashMap<String, Object> map, Activity activity, String paymentType,
                                       String serviceName, OnTopUpWalletsCallBack onTopUpWalletsCallBack){
        Util.logDebug("map", new Gson().toJson(map));
        ServiceAPI service = RetrofitGenerator.createServiceWithAuth(activity);
        if(serviceName.equalsIgnoreCase("deposit")){
            Call<JsonElement> topUp = service.topUpWallets(map);
            topUp.enqueue(new CustomCallback(activity, new CustomResponseListener() {
                @Override
                public void onSuccess(JsonObject object) {
                    // paymentType is compared case-sensitively, so "card" takes the non-card
                    // branch. When data is missing or JSON null in this branch, neither callback
                    // is called.
                    if(paymentType.equals("CARD")){
                        if(object.has("data") && !object.get("data").isJsonNull()){
                            JsonObject data = object.get("data").getAsJsonObject();
                            PaymentSuccess payment = new Gson().fromJson(data, PaymentSuccess.class);
                            // payment_data must be present and an object, otherwise
                            // getAsJsonObject throws inside the listener.
                            JsonObject paymentData = data.get("payment_data").getAsJsonObject();
                            // When 3DS is required, the confirmation HTML (or "" if it is absent)
                            // goes in the result argument and the fixed card label goes in the
                            // second argument. The caller tells this case from the plain one by
                            // the second argument.
                            if(paymentData.has("required_3ds") && paymentData.get("required_3ds").getAsBoolean()){
                                String htmlConfirmPayment = "";
                                if(paymentData.has("html_confirm_payment")){
                                    htmlConfirmPayment = paymentData.get("html_confirm_payment").getAsString();
                                }
                                onTopUpWalletsCallBack.onSuccess(htmlConfirmPayment, "Visa Master Card", payment);
                            }else {
                                // Without 3DS the server description is the result and the second
                                // argument is empty.
                                onTopUpWalletsCallBack.onSuccess(data.get("description").getAsString(), "", payment);
                            }
                        }
                    }
                    else {
                        if(object.has("data") && !object.get("data").isJsonNull()){
                            JsonObject data = object.getAsJsonObject("data").getAsJsonObject();
                            // The condition passes when txn_id is absent or holds a value; only a
                            // txn_id that is present but JSON null leads to the error branch
                            // below. For example, {"description":"ok"} passes with txnId "", while
                            // {"txn_id":null,"description":"x"} reports onError("x").
                            if(!data.has("txn_id") || !data.get("txn_id").isJsonNull()){
                                JsonObject data1 = object.getAsJsonObject("data").getAsJsonObject();
                                String txnId = "";
                                if(data1.has("txn_id") && !data1.get("txn_id").isJsonNull()){
                                    txnId = data1.get("txn_id").getAsString();
                                }
                                PaymentSuccess payment =
                                        new Gson().fromJson(object.getAsJsonObject("data").getAsJsonObject(),
                                                PaymentSuccess.class);
                                // Success needs a non-null description; a transaction id without
                                // one is still reported as an error.
                                if(data1.has("description") && !data1.get("description").isJsonNull()){
                                    onTopUpWalletsCallBack.onSuccess(data1.get("description").getAsString(),
                                            txnId, payment);
                                }else {
                                    onTopUpWalletsCallBack.onError(activity.getString(R.string.something_went_wrong));
                                }
                            }else {
                                if(data.has("description") && !data.get("description").isJsonNull()){
                                    onTopUpWalletsCallBack.onError(data.get("description").getAsString());
                                }else {
                                    onTopUpWalletsCallBack.onError(activity.getString(R.string.something_went_wrong));
                                }
                            }
                        }else {
                            onTopUpWalletsCallBack.onError(activity.getString(R.string.something_went_wrong));
                        }
                    }
                }

                @Override
                public void onError(String msg, int code) {
                    onTopUpWalletsCallBack.onError(msg);
                }
            }));
        }else {
            Call<JsonElement> withdraw = service.withdrawPayment(map);
            withdraw.enqueue(new CustomCallback(activity, new CustomResponseListener() {
                @Override
                public void onSuccess(JsonObject object) {
                    // For withdrawals data.transaction must be an object; its payment_id becomes
                    // the second callback argument, or "" when it is missing or null.
                    if(object.has("data") && !object.get("data").isJsonNull()){
                        JsonObject data = object.get("data").getAsJsonObject();
                        PaymentSuccess payment = new Gson().fromJson(data, PaymentSuccess.class);
                        String paymentId = "";
                        if(data.get("transaction").getAsJsonObject().has("payment_id") && !data.get("transaction").getAsJsonObject().get("payment_id").isJsonNull()){
                            paymentId = data.get("transaction").getAsJsonObject().get("payment_id").getAsString();
                        }
                        String msg = activity.getString(R.string.something_went_wrong);
                        if(data.get("transaction").getAsJsonObject().has("description")){
                            msg =  data.get("transaction").getAsJsonObject().get("description").getAsString();
                        }
                        // A description that matches a key in Constant.serviceLanguage is replaced
                        // by the mapped text, so the caller gets display text rather than the
                        // server key; the fallback string goes through the same lookup.
                        if(Constant.serviceLanguage.containsKey(msg)){
                            onTopUpWalletsCallBack.onSuccess(Constant.serviceLanguage.get(msg), paymentId, payment);
                        }else {
                            onTopUpWalletsCallBack.onSuccess(msg, paymentId, payment);
                        }
                    }else {
                        onTopUpWalletsCallBack.onError(activity.getString(R.string.something_went_wrong));
                    }
                }

                @Override
                public void onError(String msg, int code) {
                    onTopUpWalletsCallBack.onError(msg);
                }
            }));
        }
    }

    /**
     * Deletes one history entry by its id. The second success argument is always "".
     */
    public void deletePaymentHistory(Activity activity, int hId, OnPaymentWalletsCallBack onTopUpWalletsCallBack){
        ServiceAPI service = RetrofitGenerator.createServiceWithAuth(activity);
        service.deletePaymentHistory(hId).enqueue(new CustomCallback(activity, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject object) {
                // A success reply without a non-null message calls neither callback.
                if(object.has("message") && !object.get("message").isJsonNull()){
                    String msg = object.get("message").getAsString();
                    if(Constant.serviceLanguage.containsKey(msg)){
                        onTopUpWalletsCallBack.onSuccess(Constant.serviceLanguage.get(msg), "");
                    }else {
                        onTopUpWalletsCallBack.onSuccess(msg, "");
                    }
                }
            }

            @Override
            public void onError(String msg, int code) {
                onTopUpWalletsCallBack.onError(msg);
            }
        }));
    }

    /**
     * Loads one page of transactions. The Call is handed to onCancelService before it is enqueued,
     * so the caller can hold it and cancel it.
     */
    public void getUserPaymentTransaction(Activity activity, int page, int docsPerPage,
                                          OnGetPaymentTransaction onTopUpWalletsCallBack){
        ServiceAPI service = RetrofitGenerator.createServiceWithAuth(activity);
        Call<JsonElement> userPayment = service.getUserPaymentTransaction(page, docsPerPage);
        onTopUpWalletsCallBack.onCancelService(userPayment);
        userPayment.enqueue(new CustomCallback(activity, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject object) {
                // Expects data to be an object holding a second data array; each element is mapped
                // to a PaymentTransaction in order. A reply without data calls no callback, and an
                // empty array yields an empty list.
                if(object.has("data")){
                    JsonArray transaction = object.get("data").getAsJsonObject().get("data").getAsJsonArray();
                    List<PaymentTransaction> paymentTransactionList = new ArrayList<>();
                    for(int index = 0; index < transaction.size(); index ++){
                        JsonElement item = transaction.get(index);
                        PaymentTransaction paymentTransaction =
                                new Gson().fromJson(item, PaymentTransaction.class);
                        paymentTransactionList.add(paymentTransaction);
                    }
                    onTopUpWalletsCallBack.onSuccess(paymentTransactionList);
                }
            }

            @Override
            public void onError(String msg, int code) {
                // Errors from a cancelled call are dropped, so cancelling through the handle from
                // onCancelService produces no error message.
                if(!userPayment.isCanceled()){
                    onTopUpWalletsCallBack.onError(msg);
                }
            }
        }));
    }

    /**
     * Sends the PIN fields in map and returns the server message, translated through
     * Constant.serviceLanguage when it matches a key, with "" as the id.
     */
    public void setUserPin(Activity activity, HashMap<String, Object> map, OnPaymentWalletsCallBack onTopUpWalletsCallBack){
        Util.logDebug("map", new Gson().toJson(map));
        ServiceAPI service = RetrofitGenerator.createServiceWithAuth(activity);
        Call<JsonElement> setPin = service.setPin(map);
        setPin.enqueue(new CustomCallback(activity, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject object) {
                // A reply without message calls neither callback.
                if(object != null){
                    if(object.has("message")){
                        if(Constant.serviceLanguage.containsKey(object.get("message").getAsString())){
                            onTopUpWalletsCallBack.onSuccess(Constant.serviceLanguage.get(object.get("message").getAsString()), "");
                        }else {
                            onTopUpWalletsCallBack.onSuccess(object.get("message").getAsString(), "");
                        }
                    }
                }
            }

            @Override
            public void onError(String msg, int code) {
                onTopUpWalletsCallBack.onError(msg);
            }
        }));
    }

    /**
     * Reports the payment's status string and its id from data; when status is present, data must
     * also contain id.
     */
    public void getPaymentStatus(Activity activity, String paymentId, OnPaymentWalletsCallBack onTopUpWalletsCallBack){
        ServiceAPI service = RetrofitGenerator.createServiceWithAuth(activity);
        Call<JsonElement> paymentStatus = service.getPaymentStatus(paymentId);
        Util.logDebug("logCallBack", "paymentID : " + paymentId);
        paymentStatus.enqueue(new CustomCallback(activity, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject object) {
                if(object.has("data") && !object.get("data").isJsonNull()){
                    JsonObject data = object.get("data").getAsJsonObject();
                    // A data object without status calls neither callback.
                    if(data.has("status")){
                        String status = data.get("status").getAsString();
                        String id = data.get("id").getAsString();
                        onTopUpWalletsCallBack.onSuccess(status, id);
                    }
                }else {
                    onTopUpWalletsCallBack.onError(activity.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onError(String msg, int code) {
                onTopUpWalletsCallBack.onError(msg);
            }
        }));
    }

    /**
     * Requests an export of user_id's transactions between dateFrom and dateTo with the fixed type
     * "EXPORT", through the download variant of the service. The reply is saved as a PDF in a
     * subfolder of the public Downloads directory.
     */
    public void exportTransaction(Activity activity, int user_id, String dateFrom, String dateTo,
                                  OnCallBackExport onCallBackExport){
        ServiceAPI service = RetrofitGenerator.createServiceWithAuthDownload(activity);
        Call<ResponseBody> export = service.exportTransaction(user_id, "EXPORT", dateFrom, dateTo);
        export.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A null body, which Retrofit gives for unsuccessful HTTP codes, is reported as a
                // failure.
                if(response.body() != null){
                    try {
                        File sdcard = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "KiwiGo Customer Transaction");
                        // The result of mkdirs is not checked. An existing folder is accepted; if
                        // the folder cannot be made, opening the file throws and the inner catch
                        // reports onFailed.
                        sdcard.mkdirs();
                        // File names carry the local time to the second, so exports made in
                        // different seconds do not overwrite each other.
                        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                        File dest = new File(sdcard.getPath() + File.separator + "Transaction" + time + ".pdf");
                        OutputStream os = null;

                        try {
                            // The whole body is read first, whatever its Content-Length, and the
                            // same bytes are written to the file and passed to onSuccess.
                            byte[] fileReader = response.body().bytes();
                            os = new FileOutputStream(dest);
                            os.write(fileReader);
                            os.flush();
                            onCallBackExport.onSuccess(fileReader, dest);

                        } catch (IOException e) {
                            // A failed read or write is reported through onFailed.
                            onCallBackExport.onFailed(activity.getString(R.string.something_went_wrong));
                        } finally {
                            // Closing runs after success or failure; an IOException from close
                            // escapes to the outer catch.
                            if (os != null) {
                                os.close();
                            }
                        }
                    } catch (IOException e) {
                        // Reached only when closing the stream throws, since the read and write
                        // are caught inside. It then reports onSuccess with the body bytes read
                        // again and a File with an empty path instead of the written file.
                        try {
                            onCallBackExport.onSuccess(response.body().bytes(), new File(""));
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }else {
                    onCallBackExport.onFailed(activity.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures and other errors before a response pass the Throwable's
                // message, which can be null.
                onCallBackExport.onFailed(t.getMessage());
            }
        });
    }
}
