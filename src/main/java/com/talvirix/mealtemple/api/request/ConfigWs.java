/*
 * Loads app settings for a country and the table of translated server messages, and keeps both in
 * shared static state on Constant. readConfig saves the country code and fetches the config. It
 * copies the exchange-rate and currency fields into Constant and stores the parsed Config through
 * Constant.setConfig. getConfigLanguage rebuilds Constant.serviceLanguage, the map the other
 * request classes use to translate server messages, and also persists it. Both methods report
 * through ReadConfigCallback.
 */
package com.talvirix.mealtemple.api.request;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.CustomCallback;
import com.talvirix.mealtemple.api.CustomResponseListener;
import com.talvirix.mealtemple.api.RetrofitGenerator;
import com.talvirix.mealtemple.api.model.response.Config;
import com.talvirix.mealtemple.helper.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfigWs {

    public void readConfig(Activity activity, final String countryCode, final ReadConfigCallback readConfigCallback) {
        // Saved before the request is sent, so the code is stored even when the config call fails.
        Util.saveString("countryCode",countryCode,activity);
        Call<JsonElement> call = RetrofitGenerator.createService().readConfig(countryCode);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    if (response.body() instanceof JsonObject) {
                        JsonObject responceJSONObject = response.body().getAsJsonObject();
                        Util.logDebug("logcallback", "onResponse: " + responceJSONObject);
                        // All four conditions must hold. A reply with "success" false or a null
                        // "data" reaches no callback.
                        if (responceJSONObject.has("success") && responceJSONObject.get("success").getAsBoolean() && responceJSONObject.has("data") && !responceJSONObject.get("data").isJsonNull()) {
                            JsonObject data = responceJSONObject.getAsJsonObject("data");
                            // The currency fields are read only when the exchange-rate key is
                            // present, and currency_code and currency_sign are then expected next
                            // to it. Without that key, the earlier Constant values stay.
                            if(data.has("exchange_rate_per_eur_to_xaf")){
                                Constant.EXCHANGE_RATE_EUR_XAF=  data.get("exchange_rate_per_eur_to_xaf").getAsDouble();
                                Constant.CURRENCYNAMEAMAZON =  data.get("currency_code").getAsString();
                                Constant.CURRENCYSIGNAMAZON =  data.get("currency_sign").getAsString();

                            }
                            // The Config is stored globally before the callback runs, so code in
                            // onSuccess can already read it from Constant.
                            Config config = new Gson().fromJson(data, Config.class);
                            Constant.setConfig(config);
                            readConfigCallback.onSuccess(config);
                        }
                    }
                } else if (response.errorBody() != null) {
                    // For a non-2xx reply, the JSON body's "message" goes to onError, translated
                    // when a translation exists. A body without "message" reports nothing.
                    ResponseBody errorBody = response.errorBody();
                    try {
                        String errorBodyStr = errorBody.string();
                        Util.logDebug("errror", errorBodyStr);
                        JSONObject jsonObject = new JSONObject(errorBodyStr);
                        if (jsonObject.has("message")) {
                            String message = jsonObject.getString("message");
                            if(Constant.serviceLanguage.containsKey(message))
                                readConfigCallback.onError(Constant.serviceLanguage.get(message));
                            else
                                readConfigCallback.onError(message);

                            Util.logDebug("notTranslate", "onResponse: "+ message);
                        }
                    } catch (JSONException e) {
                        readConfigCallback.onError(activity.getString(R.string.something_went_wrong));
                        e.printStackTrace();
                        Log.e(e.getClass().getName(), e.getMessage());
                    } catch (IOException e) {
                        readConfigCallback.onError(activity.getString(R.string.something_went_wrong));
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // A transport failure passes the Throwable's message to onError.
                readConfigCallback.onError(t.getMessage());
            }
        });
    }

    /**
     * Used by both readConfig and getConfigLanguage. For the language call, onSuccess receives an
     * empty Config instead of server data.
     */
    public interface ReadConfigCallback {

        void onSuccess(Config config);

        void onError(String reason);
    }

    public void  getConfigLanguage(String lang, String countryCode, final Activity activity,
                                   final ReadConfigCallback readConfigCallback) {
        RetrofitGenerator.createService().readConfigLanguage(lang, countryCode).enqueue(new CustomCallback(activity, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject response) {
                if(response.has("data")){

                    JsonObject data =response.getAsJsonObject("data");
                    // A new map replaces the old one, so keys missing from this reply no longer
                    // translate. For example, data {"A":"x","":"y","B":null} leaves only A→x.
                    Constant.serviceLanguage= new HashMap<String, String>();
                    Set<Map.Entry<String, JsonElement>> set = data.entrySet();
                    for (Map.Entry< String,  JsonElement > me : set) {

                        if (me.getKey() != null && !me.getKey().equals("") && !me.getValue().isJsonNull()) {
                            Util.logDebug("serviceLanguage",me.getKey()+"  "+me.getValue().getAsString());
                            Constant.serviceLanguage.put(me.getKey(),me.getValue().getAsString());
                        }
                    }
                    // Saved after the loop, so the stored copy holds the full translated map.
                    Util.saveStringBody(activity,Constant.serviceLanguage,"list_language");


                    // The callback gets a default Config because this call carries only
                    // translations. A reply without "data" calls nothing.
                    readConfigCallback.onSuccess(new Config());
                }
            }
            @Override
            public void onError(String message, int errorCode) {
                // CustomCallback's error message is passed on, and the code is dropped.
                readConfigCallback.onError(message);
            }
        }));
    }
}
