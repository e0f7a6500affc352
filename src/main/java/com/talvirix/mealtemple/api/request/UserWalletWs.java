/*
 * Collects wallet balances from several servers in parallel. For each distinct server URL in the
 * list, it enqueues one getUserWallet request with the same params. Each response adds its Balance
 * entries to one map, keyed by country name and shared by all those requests. Parsed balances are
 * also appended to MockupData.listBalances(), with a display name looked up in
 * MockupData.listSevers() by the server URL.
 */
package com.talvirix.mealtemple.api.request;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvirix.mealtemple.api.CustomCallback;
import com.talvirix.mealtemple.api.CustomResponseListener;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.RetrofitGenerator;
import com.talvirix.mealtemple.api.model.AvailableServer;
import com.talvirix.mealtemple.api.model.Balance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserWalletWs {

    public void getListUserWallet(Activity activity, HashMap<String, String> params, List<AvailableServer> serverList,
                                  UserWalletsInterface userWallets) {
        // A one-element array lets the anonymous callbacks increment the counter, which a plain
        // local int would not allow.
        int[] count = {0};
        List<String> stringList = new ArrayList<>();
        HashMap<String, List<Balance>> balanceHashMap1 = new HashMap<>();
        for (int i = 0; i < serverList.size(); i++) {
            AvailableServer availableServer = serverList.get(i);
            // Servers sharing a URL trigger one request only, so two list entries with the same
            // URL fetch their balances once.
            if (!stringList.contains(availableServer.getServerUrl())) {
                stringList.add(availableServer.getServerUrl());
                String urlServer = availableServer.getServerUrl();
                availableServer.getEmoji();
                RetrofitGenerator.createUserWallet(urlServer).getUserWallet(params)
                        .enqueue(new CustomCallback(activity, new CustomResponseListener() {
                            @Override
                            public void onSuccess(JsonObject jsonObject) {
                                if (jsonObject.has("data")) {
                                    JsonArray data = jsonObject.getAsJsonArray("data");
                                    for (int j = 0; j < data.size(); j++) {
                                        JsonElement jsonElement = data.get(j);
                                        Gson gson = new Gson();
                                        Balance balance = gson.fromJson(jsonElement, Balance.class);
                                        balance.setUrlName(MockupData.listSevers().get(urlServer));
                                        MockupData.listBalances().add(balance);
                                        List<Balance> balances = balanceHashMap1.get(balance.getCountryName());
                                        if (balances == null) {
                                            balances = new ArrayList<>();
                                        }
                                        balances.add(balance);
                                        balanceHashMap1.put(balance.getCountryName(), balances);
                                    }
                                    // The same map instance is passed every time, so each call
                                    // includes balances from earlier responses. count is read
                                    // before the increment: the first response with data reports 0
                                    // and the third reports 2, in arrival order rather than list
                                    // order.
                                    userWallets.onLoadSuccessFull(balanceHashMap1, count[0]);
                                    count[0]++;
                                }
                            }

                            // A failing server adds nothing, raises no callback and leaves the
                            // counter unchanged.
                            @Override
                            public void onError(String err, int code) {

                            }
                        }));
            }
        }
    }

    public interface UserWalletsInterface {
        void onLoadSuccessFull(HashMap<String, List<Balance>> balantHashMap, int count);
    }
}
