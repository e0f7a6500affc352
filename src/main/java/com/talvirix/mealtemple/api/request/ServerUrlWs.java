/*
 * Fetches the server list through the unauthenticated base-URL service and stores the whole list
 * in MockupData. It then sets Constant's base URL from the entry whose code matches countryCode,
 * ignoring case. Both steps happen before the success flag is checked, so they apply even when the
 * answer reports failure. Requests sent before this callback runs still use the earlier base URL.
 */
package com.talvirix.mealtemple.api.request;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.CustomCallback;
import com.talvirix.mealtemple.api.CustomResponseListener;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.RetrofitGenerator;
import com.talvirix.mealtemple.api.model.AvailableServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the list of country servers from the root server and chooses the one of the given
 * country as the base URL of every later request.
 */
public class ServerUrlWs {

    public interface loadServerUrl {
        void onLoadSuccess(boolean success, List<AvailableServer> servers);

        void onLoadFailed(String message);
    }

    public void readServerUrl(String countryCode, final loadServerUrl callback) {
        RetrofitGenerator.createBaseUrl().serverUrl(countryCode).enqueue(new CustomCallback(null, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject response) {
                List<AvailableServer> servers = new ArrayList<>();
                JsonElement data = response.get("data");
                // Anything other than a JSON array under "data" leaves the list empty. MockupData
                // then gets an empty list and no base URL is set.
                if (data != null && data.isJsonArray())
                    servers = new Gson().fromJson(data, new TypeToken<List<AvailableServer>>() {}.getType());
                MockupData.setListServerWallets(servers);
                // The loop has no break, so when several entries match the last one wins. For
                // example, codes "ci" and "CI" both match "ci".
                for (AvailableServer server : servers) {
                    if (server.getCode().equalsIgnoreCase(countryCode))
                        Constant.setBaseUrl(server.getServerUrl());
                }
                // a country that no server serves: the root server's words, and no base URL
                if (response.has("success") && !response.get("success").getAsBoolean()) {
                    callback.onLoadFailed(response.get("message").getAsString());
                    return;
                }
                // Reached when success is true, or when there is no success field at all. In the
                // second case false is reported while the list is still handed over.
                callback.onLoadSuccess(response.has("success") && response.get("success").getAsBoolean(), servers);
            }

            @Override
            public void onError(String message, int code) {
                callback.onLoadFailed(message);
            }
        }));
    }
}
