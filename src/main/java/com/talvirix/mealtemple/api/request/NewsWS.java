/*
 * Fetches news headlines for a country code through the createBaseUrl service and turns the
 * "articles" array inside "data" into ModelNews objects. Gson converts the array one element at a
 * time. The list goes to NewsResponseCallback.onSuccess; on error only the message is passed on
 * and the code is dropped.
 */
package com.talvirix.mealtemple.api.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvirix.mealtemple.api.CustomCallback;
import com.talvirix.mealtemple.api.CustomResponseListener;
import com.talvirix.mealtemple.api.RetrofitGenerator;
import com.talvirix.mealtemple.api.model.ModelNews;

import java.util.ArrayList;
import java.util.List;

public class NewsWS {

    public void getNews(String countryCode, Context context, final NewsResponseCallback newsResponseCallback) {
        RetrofitGenerator.createBaseUrl().getNewsHeadlines(countryCode).enqueue(new CustomCallback(context, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject res) {

                List<ModelNews> modelNewsList = new ArrayList<>();
                // Reads "data" and then "articles" directly, without has() checks. An empty array
                // still produces an empty list delivered through onSuccess.
                JsonArray jsonArray = res.get("data").getAsJsonObject().get("articles").getAsJsonArray();

                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonElement jsonElement = jsonArray.get(i);

                    ModelNews modelNews = new Gson().fromJson(jsonElement, ModelNews.class);

                    modelNewsList.add(modelNews);
                }
                newsResponseCallback.onSuccess(modelNewsList);
            }

            @Override
            public void onError(String message, int code) {
                newsResponseCallback.onError(message);
            }
        }));
    }

    public interface NewsResponseCallback {
        void onSuccess(List<ModelNews> artikels);

        void onError(String message);
    }

}
