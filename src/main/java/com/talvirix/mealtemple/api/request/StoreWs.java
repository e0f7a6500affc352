/*
 * Wraps the store endpoints of the Retrofit service, and each public method enqueues one
 * asynchronous request whose JSON answer is parsed with Gson into Shop or Menu models and reported
 * through one of the two callback interfaces declared at the end. Every success path first
 * requires a "success" flag that is true, and a body where it is false or absent produces no
 * callback at all. loadStores and getSuggestShop route through CustomCallback's onSuccess and
 * onError pair. loadStoresDetail and searchStore implement Retrofit's Callback directly and read
 * the error body themselves, passing server messages through Constant.serviceLanguage when a
 * matching key exists. The class holds no state, so calls can be made in any order.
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
import com.talvirix.mealtemple.api.CustomCallback;
import com.talvirix.mealtemple.api.CustomResponseListener;
import com.talvirix.mealtemple.api.RetrofitGenerator;
import com.talvirix.mealtemple.api.model.Menu;
import com.talvirix.mealtemple.api.model.Shop;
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

public class StoreWs {

    /**
     * Sends the search text, paging, type, category and position along with the values Util
     * returns for the "topic" and "fToken" keys. The topic sent here is the one a previous
     * successful call may have saved below.
     */
    public void loadStores(Activity activity, String search, int page, int type,
                           int limit, int category_id, double lat, double lng, final LoadStoreCallback loadStoreCallback) {
        RetrofitGenerator.createService().listStore(search, page, type, limit, category_id, lat, lng, Util.getString("topic", activity), Util.getString("fToken", activity)).
                enqueue(new CustomCallback(activity, new CustomResponseListener() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        if (jsonObject.has("success")
                                && jsonObject.get("success").getAsBoolean()) {
                            // The shop array sits one level down, under data.data, because the
                            // outer data object also carries the topic field read further on.
                            JsonArray array = jsonObject.getAsJsonObject("data").getAsJsonArray("data");
                            List<Shop> shopList = new ArrayList<>();
                            for (int i = 0; i < array.size(); i++) {
                                JsonElement category = array.get(i);
                                Gson gson = new Gson();
                                Shop shop = gson.fromJson(category, Shop.class);
                                shopList.add(shop);
                            }

                            // The topic is saved only when the key exists and is not JSON null,
                            // since getAsString on a JsonNull throws
                            // UnsupportedOperationException. A saved value is then sent as the
                            // topic on the next loadStores call.
                            if (jsonObject.get("data").getAsJsonObject().has("topic") && !jsonObject.get("data").getAsJsonObject().get("topic").isJsonNull()){
                                Util.saveString("topic", jsonObject.get("data").getAsJsonObject().get("topic").getAsString(), activity);
                            }

                            // The save happens before this callback, so code in onLoadSuccess that
                            // reads the topic through Util already sees the new value.
                            loadStoreCallback.onLoadSuccess(shopList);
                        }
                    }

                    @Override
                    public void onError(String err, int code) {
                        // Errors are shown as a popup, then passed to onLoadFailed.
                        Util.popupMessage(null, err, activity);
                        loadStoreCallback.onLoadFailed(err);
                    }
                }));
    }

    /**
     * Fetches one store for a category and page. The shop is parsed from the data object, and its
     * product_group array is mapped by hand into Menu items that keep only id and name.
     */
    public void loadStoresDetail(Activity activity, String idStore, int category_id, int limit, int page, double lat, double lng,
                                 final LoadStoreCallback loadStoreCallback) {
        RetrofitGenerator.createService().storeDetail(idStore, category_id, limit, page, lat, lng).
                enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        // instanceof is false for a null body and for a JSON array or primitive,
                        // so the cast below cannot fail. Such a response falls to the else branch,
                        // where errorBody is null for a successful response, so nothing is
                        // reported.
                        if (response.isSuccessful()
                                && response.body() instanceof JsonObject) {
                            JsonObject jsonObject = response.body().getAsJsonObject();
                            if (jsonObject.has("success")
                                    && jsonObject.get("success").getAsBoolean()) {
                                // A missing product_group, a group without id or name, or a
                                // wrongly typed value throws inside this block, and every such
                                // case becomes the generic something_went_wrong text.
                                try {
                                    JsonObject object = jsonObject.getAsJsonObject("data");
                                    Gson gson = new Gson();
                                    Shop shop = gson.fromJson(object, Shop.class);
                                    JsonArray product_group = object.getAsJsonArray("product_group");
                                    List<Menu> menuList = new ArrayList<>();
                                    for (int j = 0; j < product_group.size(); j++) {
                                        JsonObject menu = product_group.get(j).getAsJsonObject();
                                        int id = menu.get("id").getAsInt();
                                        String name_product_group = menu.get("name").getAsString();

                                        Menu menuM = new Menu(id, name_product_group);
                                        menuList.add(menuM);
                                    }
                                    // The menus are attached before the callback, so
                                    // onLoadStoreDetail always receives a shop with its product
                                    // groups filled in.
                                    shop.setProductMenu(menuList);
                                    loadStoreCallback.onLoadStoreDetail(shop);
                                } catch (Exception e) {
                                    loadStoreCallback.onLoadFailed(activity.getString(R.string.something_went_wrong));
                                }
                            }
                        } else {
                            // An unsuccessful JSON body that has no "message" ends here with no
                            // callback at all.
                            if (response.errorBody() != null) {
                                ResponseBody responseBody = response.errorBody();
                                // The error body is read once as text and then parsed as JSON. A
                                // body that is not JSON lands in the JSONException branch, and a
                                // read failure lands in the IOException branch; both report the
                                // generic string.
                                try {
                                    String err = responseBody.string();
                                    Util.logDebug("errror", err);
                                    JSONObject jsonObject = new JSONObject(err);
                                    String message = "";
                                    if (jsonObject.has("message")) {
                                        message = jsonObject.getString("message");

                                        // When the raw server message is a key of
                                        // Constant.serviceLanguage, the mapped text is reported;
                                        // otherwise the server text is passed through unchanged.
                                        if (Constant.serviceLanguage.containsKey(message)) {
                                            loadStoreCallback.onLoadFailed(Constant.serviceLanguage.get(message));
                                        } else {
                                            loadStoreCallback.onLoadFailed(message);
                                        }
                                        Util.logDebug("notTranslate", "onResponse: " + message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e(e.getClass().getName(), e.getMessage());
                                    loadStoreCallback.onLoadFailed(activity.getString(R.string.something_went_wrong));
                                } catch (IOException e) {
                                    loadStoreCallback.onLoadFailed(activity.getString(R.string.something_went_wrong));
                                }
                            }
                        }
                    }

                    // Network failures are reported through onLoadFailed with a generic
                    // message.
                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        loadStoreCallback.onLoadFailed(activity.getString(R.string.something_went_wrong));
                    }
                });
    }

    /**
     * Searches shops by keyword and a searchBy field near the given position. The success path
     * builds the list the same way as loadStores but skips the topic step. The error path is the
     * same message lookup used by loadStoresDetail.
     */
    public void searchStore(Activity activity, String keyword, String searchBy, double lat, double lng, int page,
                            int limit, final LoadStoreCallback loadStoreCallback) {
        RetrofitGenerator.createService().searchShop(keyword, searchBy, lat, lng, page, limit).
                enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (response.isSuccessful()) {
                            JsonObject jsonObject = response.body().getAsJsonObject();
                            if (jsonObject.has("success")
                                    && jsonObject.get("success").getAsBoolean()) {
                                JsonArray data = jsonObject.getAsJsonObject("data").getAsJsonArray("data");
                                List<Shop> shopList = new ArrayList<>();
                                for (int i = 0; i < data.size(); i++) {
                                    JsonElement category = data.get(i);
                                    Gson gson = new Gson();
                                    Shop shop = gson.fromJson(category, Shop.class);
                                    shopList.add(shop);
                                }
                                loadStoreCallback.onLoadSuccess(shopList);
                            }

                        } else {
                            // Only error bodies that are JSON with a "message" reach the caller's
                            // onLoadFailed with the server's text; parse and read failures report
                            // the generic string.
                            if (response.errorBody() != null) {
                                ResponseBody responseBody = response.errorBody();
                                try {
                                    String err = responseBody.string();
                                    Util.logDebug("errror", err);
                                    JSONObject jsonObject = new JSONObject(err);
                                    String message = "";
                                    if (jsonObject.has("message")) {
                                        message = jsonObject.getString("message");

                                        if (Constant.serviceLanguage.containsKey(message)) {
                                            loadStoreCallback.onLoadFailed(Constant.serviceLanguage.get(message));
                                        } else {
                                            loadStoreCallback.onLoadFailed(message);
                                        }
                                        Util.logDebug("notTranslate", "onResponse: " + message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e(e.getClass().getName(), e.getMessage());
                                    loadStoreCallback.onLoadFailed(activity.getString(R.string.something_went_wrong));
                                } catch (IOException e) {
                                    loadStoreCallback.onLoadFailed(activity.getString(R.string.something_went_wrong));
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        // Transport failures, such as no connection, give the caller the localized
                        // generic message rather than the throwable's text.
                        loadStoreCallback.onLoadFailed(activity.getString(R.string.something_went_wrong));
                    }
                });
    }

    /**
     * Loads suggestions and popular stores in one request. Both lists are delivered together in
     * server order through the separate LoadStoreSuggestCallback.
     */
    public void getSuggestShop(Activity activity, String keyword, double lat, double lng,
                               int page, int limit, LoadStoreSuggestCallback loadStoreCallback) {
        RetrofitGenerator.createService().listSuggestShop(keyword, lat, lng, page, limit)
                .enqueue(new CustomCallback(activity, new CustomResponseListener() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        if (jsonObject.has("success")
                                && jsonObject.get("success").getAsBoolean()) {
                            JsonArray array = jsonObject.getAsJsonObject("data").getAsJsonArray("data");
                            List<Shop> shopList = new ArrayList<>();
                            for (int i = 0; i < array.size(); i++) {
                                JsonElement shopData = array.get(i);
                                Gson gson = new Gson();
                                Shop shop = gson.fromJson(shopData, Shop.class);
                                shopList.add(shop);
                            }

                            // Requires data to contain a popular_stores array. The trailing
                            // getAsJsonArray call on an array returns that same array.
                            JsonArray popularArr = jsonObject.getAsJsonObject("data").getAsJsonArray("popular_stores").getAsJsonArray();
                            List<Shop> popularShopList = new ArrayList<>();
                            for (int i = 0; i < popularArr.size(); i++) {
                                JsonElement shopData = popularArr.get(i);
                                Gson gson = new Gson();
                                Shop shop = gson.fromJson(shopData, Shop.class);
                                popularShopList.add(shop);
                            }

                            loadStoreCallback.onLoadSuccess(shopList, popularShopList);
                        }
                    }

                    @Override
                    public void onError(String message, int code) {
                        // Unlike loadStores, no popup is shown here; the message goes straight to
                        // the caller.
                        loadStoreCallback.onLoadFailed(message);
                    }
                }));
    }

    /**
     * Shared by three methods: loadStores and searchStore call onLoadSuccess, and loadStoresDetail
     * calls onLoadStoreDetail. An implementer used for only one of those flows still has to
     * provide all three methods.
     */
    public interface LoadStoreCallback {
        void onLoadSuccess(List<Shop> shopList);

        void onLoadStoreDetail(Shop shop);

        void onLoadFailed(String message);
    }

    public interface LoadStoreSuggestCallback {
        void onLoadSuccess(List<Shop> shopList, List<Shop> popularShopList);

        void onLoadFailed(String message);
    }
}
