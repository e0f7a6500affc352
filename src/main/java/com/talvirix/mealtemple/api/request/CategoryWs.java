/*
 * Fetches the main categories and the tags of one category from the Retrofit service without
 * authentication. Each "data" array is parsed into model objects and handed to a callback. Both
 * methods follow the same path. A 2xx JSON object with "success" true becomes a list. A non-2xx
 * reply has its JSON body read for a message, which is translated through
 * Constant.serviceLanguage. Parse or read failures fall back to the activity's localized
 * something_went_wrong string. The Activity is used only to resolve that string resource.
 */
package com.talvirix.mealtemple.api.request;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.RetrofitGenerator;
import com.talvirix.mealtemple.api.model.Category;
import com.talvirix.mealtemple.api.model.StoreGroup;
import com.talvirix.mealtemple.helper.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryWs {

    public void listMainCategories(Activity activity, String countryId, String categoryType, final LoadCategoryCallback loadCategoryCallback) {
        Call<JsonElement> call = RetrofitGenerator.createService().listCategory(countryId, categoryType);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                JsonElement jsonElement = response.body();
                if (response.isSuccessful() && response.body() instanceof JsonObject) {
                    JsonObject responceJSONObject = response.body().getAsJsonObject();
                    // A 2xx reply with "success" missing or false calls neither callback method.
                    if (responceJSONObject.has("success") && responceJSONObject.get("success").getAsBoolean()) {
                        // Unlike the bank list, "data" here is the array itself:
                        // {"success":true,"data":[x,y,z]} gives three Category items in server
                        // order.
                        JsonArray data = responceJSONObject.getAsJsonArray("data");
                        List<Category> categoryList = new ArrayList<>();
                        for (int i = 0; i < data.size(); i++) {
                            JsonElement categoryJSon = data.get(i);
                            Category category = new Gson().fromJson(categoryJSon, Category.class);
                            categoryList.add(category);
                        }
                        loadCategoryCallback.onLoadSuccess(categoryList);
                    }
                } else if (response.errorBody() != null) {
                    // Only non-2xx replies carry an errorBody, so a 2xx reply whose body is not a
                    // JSON object ends without a callback.
                    ResponseBody errorBody = response.errorBody();
                    try {
                        // string() consumes the body stream, so the text is kept for both logging
                        // and parsing.
                        String errorBodyStr= errorBody.string();
                        Util.logDebug("errror",errorBodyStr);
                        JSONObject jsonObject = new JSONObject(errorBodyStr);
                        // A JSON error without "message" reports nothing here; loadCategoryTag
                        // also checks "error".
                        if (jsonObject.has("message")) {
                            String message = jsonObject.getString("message");
                            if(Constant.serviceLanguage.containsKey(message))
                                loadCategoryCallback.onLoadFailed(Constant.serviceLanguage.get(message));
                            else
                                loadCategoryCallback.onLoadFailed(message);

                            Util.logDebug("notTranslate", "onResponse: "+ message);

                        }
                    } catch (JSONException e) {
                        // A JSONException means the body was not a JSON object, so the user sees
                        // the localized generic error instead of the raw text.
                        loadCategoryCallback.onLoadFailed(activity.getString(R.string.something_went_wrong));
                        e.printStackTrace();
                        Log.e(e.getClass().getName(), e.getMessage());
                    } catch (IOException e) {
                        // An IOException while reading the body gets the same localized generic
                        // string.
                        loadCategoryCallback.onLoadFailed(activity.getString(R.string.something_went_wrong));
                    }
                }
            }

            // Transport failures are reported through onLoadFailed.
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // The Throwable's own message is passed on, so the caller gets whatever text the
                // network layer produced, which may be null.
                loadCategoryCallback.onLoadFailed(t.getMessage());
            }
        });
    }

    /**
     * Receives the outcome of listMainCategories. At most one of its two methods is called per
     * request, and possibly neither.
     */
    public interface LoadCategoryCallback {

        void onLoadSuccess(List<Category> categoryList);

        void onLoadFailed(String reason);
    }

    public void loadCategoryTag(Activity activity, String countryCode, int categoryId, String type, final LoadTagCallback loadCategoryCallback) {
        // categoryId goes into the request as an int; countryCode and type pass through as given.
        Call<JsonElement> call = RetrofitGenerator.createService().categoryTag(countryCode, categoryId, type);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                JsonElement jsonElement = response.body();
                if (response.isSuccessful() && response.body() instanceof JsonObject) {
                    JsonObject responceJSONObject = response.body().getAsJsonObject();
                    // Same success check as listMainCategories, but the items are parsed as
                    // StoreGroup: {"success":true,"data":[g1,g2]} gives [StoreGroup(g1),
                    // StoreGroup(g2)].
                    if (responceJSONObject.has("success") && responceJSONObject.get("success").getAsBoolean()) {
                        JsonArray data = responceJSONObject.getAsJsonArray("data");
                        List<StoreGroup> categoryList = new ArrayList<>();
                        for (int i = 0; i < data.size(); i++) {
                            JsonElement categoryJSon = data.get(i);
                            StoreGroup category = new Gson().fromJson(categoryJSon, StoreGroup.class);
                            categoryList.add(category);
                        }
                        loadCategoryCallback.onLoadSuccess(categoryList);
                    }
                } else if (response.errorBody() != null) {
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

                            Util.logDebug("notTranslate", "onResponse: "+ message);

                        }
                        else if (jsonObject.has("error")) {
                            // Used when the error body has "error" instead of "message". If both
                            // keys exist, "message" wins; if neither exists, no callback runs.
                            String message = jsonObject.getString("error");

                            if(Constant.serviceLanguage.containsKey(message))
                                loadCategoryCallback.onLoadFailed(Constant.serviceLanguage.get(message));
                            else
                                loadCategoryCallback.onLoadFailed(message);

                            Util.logDebug("notTranslate", "onResponse: "+ message);

                        }
                    } catch (JSONException e) {
                        // Same localized generic fallback as in listMainCategories.
                        loadCategoryCallback.onLoadFailed(activity.getString(R.string.something_went_wrong));
                        e.printStackTrace();
                        Log.e(e.getClass().getName(), e.getMessage());
                    } catch (IOException e) {
                        loadCategoryCallback.onLoadFailed(activity.getString(R.string.something_went_wrong));
                    }
                }
            }

            // As in listMainCategories, a transport failure is reported through onLoadFailed.
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                loadCategoryCallback.onLoadFailed(t.getMessage());
            }
        });
    }

    /**
     * Receives the outcome of loadCategoryTag: a list of StoreGroup items, or a reason string on
     * failure.
     */
    public interface LoadTagCallback {

        void onLoadSuccess(List<StoreGroup> categoryList);

        void onLoadFailed(String reason);
    }
}
