/*
 * Fetches store menus and single products through the ServiceAPI from
 * RetrofitGenerator.createService, and reports results through LoadProductCallback.
 * loadProductDetail maps the data object of one reply to a ProductDetail. loadAllProducts maps a
 * store reply to a Shop, a list of its product groups and a map from group name to that group's
 * products. Each product also receives the store's and its group's promotion fields, so one
 * Product carries both levels of promotion. Parsing failures, a false success flag and transport
 * errors all arrive through onLoadFailed.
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
import com.talvirix.mealtemple.api.ServiceAPI;
import com.talvirix.mealtemple.api.model.Product;
import com.talvirix.mealtemple.api.model.ProductDetail;
import com.talvirix.mealtemple.api.model.Shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class ProductWs {

    public interface LoadProductCallback{
        void onLoadSuccess(List<Product> productList);
        void onLoadAllProduct(HashMap<String, List<Product>> productList, List<ProductDetail> menuList, Shop shop);
        void onLoadProductDetail(ProductDetail productDetail);
        void onLoadFailed(String message);
    }

    /**
     * Requests one product by id within a store and product group. Both data and a true success
     * flag are needed; anything else gives the fixed "Wrong record Type." message.
     */
    public void loadProductDetail(Activity activity, String productId, int storeId, int productGroupId, LoadProductCallback loadProductCallback){
        ServiceAPI service = RetrofitGenerator.createService();
        Call<JsonElement> callProduct = service.productDetail(productId, storeId, productGroupId);
        callProduct.enqueue(new CustomCallback(activity,
                new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject object) {
                if(object.has("data") && !object.get("data").isJsonNull()
                        && object.has("success") && object.get("success").getAsBoolean()){
                    JsonObject data = object.getAsJsonObject("data");
                    ProductDetail productDetail = new Gson().fromJson(data, ProductDetail.class);
                    loadProductCallback.onLoadProductDetail(productDetail);
                }else {
                    loadProductCallback.onLoadFailed("Wrong record Type.");
                }
            }

            @Override
            public void onError(String msg, int code) {
                loadProductCallback.onLoadFailed(msg);
            }
        }));
    }

    /**
     * storeId, paging, radius and coordinates are passed unchanged to storeDetail.
     */
    public void loadAllProducts(Activity activity, String storeId, int page,
                                int per_page, int radius, double lat, double lng,
                                LoadProductCallback loadProductCallback){
        ServiceAPI service = RetrofitGenerator.createService();
        Call<JsonElement> callProduct = service.storeDetail(storeId, page, per_page, radius, lat, lng);
        callProduct.enqueue(new CustomCallback(activity,
                new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject object) {
                // A response without "success", or with it false, is reported with a fixed
                // message.
                if(object.has("success")){
                    if(object.get("success").getAsBoolean()) {
                        try {
                            // data must be the store object containing a product_group array.
                            // Anything missing or of the wrong JSON type throws and is turned into
                            // the location message in the catch below.
                            JsonObject shopObj = object.getAsJsonObject("data");
                            Shop shop = new Gson().fromJson(shopObj, Shop.class);

                            JsonArray productGroups =
                                    shopObj.getAsJsonArray("product_group");
                            // Maps group name to products; menuList keeps every group in reply
                            // order, including groups that have no products.
                            HashMap<String, List<Product>> productListData = new HashMap<>();
                            List<ProductDetail> menuList = new ArrayList<>();
                            for (int index = 0; index < productGroups.size(); index++) {
                                JsonObject groupProducts =
                                        productGroups.get(index).getAsJsonObject();
                                ProductDetail productDetail =
                                        new Gson().fromJson(groupProducts, ProductDetail.class);
                                menuList.add(productDetail);
                                // Groups are keyed by name, so when two groups share a name, the
                                // later list replaces the earlier one in the map while both stay
                                // in menuList.
                                String key = groupProducts.get("name").getAsString();
                                JsonArray products = groupProducts.getAsJsonArray("products");
                                List<Product> productList = new ArrayList<>();
                                for (int subIndex = 0; subIndex < products.size(); subIndex++) {
                                    JsonElement item = products.get(subIndex);
                                    Product product = new Gson().fromJson(item, Product.class);
                                    // Store-level promotion fields are copied onto each product,
                                    // and a null promotion_type becomes "". is_promotion and
                                    // promotion must not be JSON null, since they are read
                                    // directly.
                                    if (shopObj.has("is_promotion")) {
                                        product.setIsStorePromo(shopObj.get("is_promotion").getAsInt());
                                    }
                                    if (shopObj.has("promotion")) {
                                        product.setStorePromoValue(shopObj.get("promotion").getAsFloat());
                                    }
                                    if(shopObj.has("promotion_type")){
                                        product.setStorePromoType(!shopObj.get("promotion_type").isJsonNull()
                                                ? shopObj.get("promotion_type").getAsString() : "");
                                    }

                                    if (groupProducts.has("is_promotion")) {
                                        product.setIsPromotionProductGroup(groupProducts.get("is_promotion").getAsInt());
                                    }
                                    if (groupProducts.has("promotion")) {
                                        // The group promotion value is read as an int, so 2.5
                                        // becomes 2, whereas the store value above keeps its
                                        // fraction as a float.
                                        product.setProductGroupPromoValue(groupProducts.get("promotion").getAsInt());
                                    }
                                    if (groupProducts.has("promotion_type")) {
                                        product.setProductGroupPromoType(!groupProducts.get("promotion_type").isJsonNull()
                                                ? groupProducts.get("promotion_type").getAsString() : "");
                                    }
                                    productList.add(product);
                                    // The same list is put on each pass, so the map ends with the
                                    // full list; a group with an empty products array never gets a
                                    // key.
                                    productListData.put(key, productList);
                                }
                            }
                            loadProductCallback.onLoadAllProduct(productListData, menuList, shop);
                        } catch (Exception e) {
                            loadProductCallback.onLoadFailed("Can not load base on your pin location.");
                        }
                    } else {
                        loadProductCallback.onLoadFailed("Wrong record Type.");
                    }
                } else {
                    loadProductCallback.onLoadFailed("Wrong record Type.");
                }
            }

            @Override
            public void onError(String msg, int code) {
                loadProductCallback.onLoadFailed(msg);
            }
        }));
    }

}
