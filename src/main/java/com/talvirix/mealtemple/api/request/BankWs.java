/*
 * Loads the bank list and submits a bank account through the authenticated Retrofit service, and
 * reports back through LoadListBank. Each method enqueues its call, so results arrive later on the
 * callback. Both methods handle errors the same way. A non-2xx reply with a body is read as JSON,
 * and its "message" is translated through Constant.serviceLanguage when a translation exists.
 * Unreadable bodies and a failed connection become fixed English texts.
 */
package com.talvirix.mealtemple.api.request;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.RetrofitGenerator;
import com.talvirix.mealtemple.api.model.Bank;
import com.talvirix.mealtemple.helper.Util;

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

public class BankWs {

    public void getListBank(Context context, final LoadListBank loadCategoryCallback) {
        Call<JsonElement> call = RetrofitGenerator.createServiceWithAuth(context).getBank();
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful() && response.body() instanceof JsonObject) {
                    JsonObject responceJSONObject = response.body().getAsJsonObject();
                    JsonObject data= responceJSONObject.getAsJsonObject("data");

                    // The success reply nests the array twice, so {"data":{"data":[a,b]}} gives a
                    // two-item list [Bank(a), Bank(b)]. An inner object without "data" calls
                    // nothing.
                    if (data.has("data")) {
                        JsonArray banks = data.getAsJsonArray("data");
                        List<Bank> bankList = new ArrayList<>();
                        // Each element is parsed into a Bank with a fresh Gson, and the server
                        // order is kept.
                        for (int i = 0; i < banks.size(); i++) {
                            JsonElement categoryJSon = banks.get(i);
                            Bank category = new Gson().fromJson(categoryJSon, Bank.class);
                            bankList.add(category);
                        }
                        loadCategoryCallback.onLoadSuccess(bankList);
                    }
                } else if (response.errorBody() != null) {
                    // Reached only when the call did not succeed or the body was not a JSON
                    // object. A 2xx reply with a non-object body has no errorBody, so it calls
                    // nothing.
                    ResponseBody errorBody = response.errorBody();
                    try {
                        // The body can be read only once, so its text is kept in a string and used
                        // for both the log and the parse.
                        String errorBodyStr= errorBody.string();
                        Util.logDebug("errror",errorBodyStr);
                        JSONObject jsonObject = new JSONObject(errorBodyStr);
                        // An error body that is valid JSON but has no "message" reports nothing to
                        // the caller.
                        if (jsonObject.has("message")) {
                            String message = jsonObject.getString("message");
                            if(Constant.serviceLanguage.containsKey(message))
                                loadCategoryCallback.onLoadFailed(Constant.serviceLanguage.get(message));
                            else
                                loadCategoryCallback.onLoadFailed(message);

                            Util.logDebug("notTranslate", "onResponse: "+ message);

                        }
                    } catch (JSONException e) {
                        // JSONException covers a body that is not a JSON object, such as an HTML
                        // error page; the caller gets a fixed text instead of the raw body.
                        loadCategoryCallback.onLoadFailed("Invalid server response");
                        e.printStackTrace();
                        Log.e(e.getClass().getName(), e.getMessage());
                    } catch (IOException e) {
                        // An IOException from reading the body stream gets the same fixed text.
                        loadCategoryCallback.onLoadFailed("Invalid server response");
                    }
                }
            }


            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Every transport failure is reported with one fixed text, whatever its cause, and
                // the Throwable is not passed on.
                loadCategoryCallback.onLoadFailed("Cannot reach Server");
            }
        });
    }

    /**
     * Both methods use this interface, so addBankAccount reports its errors through onLoadFailed
     * in the same way as a failed list load.
     */
    public interface LoadListBank {

        void onLoadSuccess(List<Bank> bankList);

        void onLoadFailed(String failReason);
    }

    public void addBankAccount(Context context, HashMap<String ,String> params,final LoadListBank loadCategoryCallback) {
        Call<JsonElement> call = RetrofitGenerator.createServiceWithAuth(context).addBankAccount(params);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                JsonElement jsonElement = response.body();
                if (response.isSuccessful() && response.body() instanceof JsonObject) {
                    JsonObject responceJSONObject = response.body().getAsJsonObject();
                   if(responceJSONObject.has("success")){
                       responceJSONObject.get("success").getAsBoolean();
                   }

                } else if (response.errorBody() != null) {
                    // Same error path as in getListBank: read the body once, parse it, and
                    // translate "message" when a translation exists.
                    ResponseBody errorBody = response.errorBody();

                    try {
                           String errorBodyStr= errorBody.string();
                        Util.logDebug("errror",errorBodyStr);
                        JSONObject jsonObject = new JSONObject(errorBodyStr);
                        if (jsonObject.has("message")) {
                            String message = jsonObject.getString("message");
                            if(Constant.serviceLanguage.containsKey(message))
                                loadCategoryCallback.onLoadFailed(Constant.serviceLanguage.get(message));
                            else
                                loadCategoryCallback.onLoadFailed(message);


                        }
                    } catch (JSONException e) {
                        loadCategoryCallback.onLoadFailed("Invalid server response");
                        e.printStackTrace();
                        Log.e(e.getClass().getName(), e.getMessage());
                    } catch (IOException e) {
                        loadCategoryCallback.onLoadFailed("Invalid server response");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
               loadCategoryCallback.onLoadFailed("Cannot reach Server");
            }
        });
    }
}
