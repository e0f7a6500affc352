/*
 * Fetches one page of inbox items over the authenticated Retrofit service and hands them to
 * InboxCallBack. The page, page size, type and country code go to getInbox unchanged. The reply's
 * "data" array is parsed item by item into Inbox objects.
 */
package com.talvirix.mealtemple.api.request;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvirix.mealtemple.api.CustomCallback;
import com.talvirix.mealtemple.api.CustomResponseListener;
import com.talvirix.mealtemple.api.RetrofitGenerator;
import com.talvirix.mealtemple.api.model.Inbox;

import java.util.ArrayList;
import java.util.List;

public class InboxWs {
    public void getInbox(final Activity activity, int page, int perPage, String type, String countryCode, final InboxCallBack inboxCallBack) {
        RetrofitGenerator.createServiceWithAuth(activity).getInbox(page, perPage, type, countryCode).enqueue(new CustomCallback(activity, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject response) {
                // A reply without "data" calls neither callback method; an empty array gives an
                // empty list to onLoadingSuccessFully.
                if (response.has("data")) {
                    List<Inbox> products = new ArrayList<>();

                    JsonArray categoryJSon = response.get("data").getAsJsonArray();
                    // Server order is kept, so {"data":[m1,m2]} gives [Inbox(m1), Inbox(m2)].
                    for (int i = 0; i < categoryJSon.size(); i++) {
                        JsonElement element = categoryJSon.get(i);
                        Inbox product = new Gson().fromJson(element, Inbox.class);
                        products.add(product);
                    }
                    inboxCallBack.onLoadingSuccessFully(products);
                }
            }

            @Override
            public void onError(String message, int errorCode) {
                // The error code from CustomCallback is dropped.
                inboxCallBack.onLoadingFail(message);
            }

        }));
    }

    public interface InboxCallBack {

        void onLoadingSuccessFully(List<Inbox> products);

        void onLoadingFail(String message);


    }
}
