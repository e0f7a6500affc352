/*
 * Declares the backend's HTTP endpoints as a Retrofit interface. A Retrofit instance builds the
 * implementation, and every method turns its annotations and arguments into a request, then
 * returns an unexecuted Call that the caller must execute or enqueue. Most responses stay untyped
 * JsonElement trees for callers to pick apart. getProductAdsXml maps its response into
 * BuySellFeedUrlXml, and exportTransaction hands back the raw ResponseBody. The interface holds no
 * state, and each returned Call can run only once, so a retry needs clone().
 */
package com.talvirix.mealtemple.api;

import com.google.gson.JsonElement;
import com.talvirix.mealtemple.api.model.BuySellFeedUrlXml;
import com.talvirix.mealtemple.api.model.OrderRequestParams;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Requests are built only from annotations and arguments. Two methods with the same verb and path,
 * such as login and loginPhoneEmail, send identical requests when given the same body.
 */
public interface ServiceAPI {
    @GET("api/v1/config")
    Call<JsonElement> readConfig(@Query("country") String countryCode);

    @GET("api/v1/config/lang/app")
    Call<JsonElement> readConfigLanguage(@Query("langcode") String langCode, @Query("app_type") String app_type);

    @GET("api/v2/category")
    Call<JsonElement> listCategory(@Query("country") String country, @Query("lang_code") String langCode);

    /**
     * Same path as listCategory plus cate_id. Because cate_id is a primitive int it is always
     * sent, so 0 goes out as cate_id=0 rather than being dropped.
     */
    @GET("api/v2/category")
    Call<JsonElement> categoryTag(@Query("country") String country, @Query("cate_id") int cate_id, @Query("lang_code") String langCode);

    @GET("api/v1/top-headlines")
    Call<JsonElement> getNewsHeadlines(@Query("country_code") String countryCode);

    // ================================= Auth Customer ==========================================

    @GET("api/server")
    Call<JsonElement> serverUrl(@Query("code") String countryCode);

    /**
     * The map is serialized by the converter registered on the Retrofit instance. Whatever keys
     * the caller puts in it are sent unchanged, with nothing checked here.
     */
    @PUT("api/v1/verify/pin_password")
    Call<JsonElement> setPin(@Body HashMap<String, Object> params);

    /**
     * Takes a raw HashMap, so any key and value types reach the converter. loginPhoneEmail posts
     * to this same path.
     */
    @POST("api/v1/login")
    Call<JsonElement> login(@Body HashMap params);

    @POST("api/v2/logout")
    Call<JsonElement> logoutProfile(@Query("device_type") String deviceType, @Query("device_token") String device_token, @Query("topic") String topic);

    /**
     * social_name is URL-encoded into the path segment. For example google gives
     * api/v1/login/google/social.
     */
    @POST("api/v1/login/{social_name}/social")
    Call<JsonElement> loginGoogle(@Path("social_name") String social_name, @Body HashMap params);

    @POST("api/v1/login")
    Call<JsonElement> loginPhoneEmail(@Body HashMap params);

    @POST("api/v1/singup")
    Call<JsonElement> signUp(@Body HashMap params);

    @POST("api/v2/forget-password")
    Call<JsonElement> forgetPassword(@Body HashMap params);

    @POST("api/v1/verify")
    Call<JsonElement> verifyAccount(@Body HashMap<String, Object> params);

    @POST("api/v2/device_token")
    Call<JsonElement> deviceToken(@Body HashMap params);

    /**
     * The map is typed String to String, so any numeric field must already be turned into text by
     * the caller.
     */
    @POST("api/v1/login/token")
    Call<JsonElement> refreshToken(@Body HashMap<String, String> params);

    @POST("api/v1/payment/bank-account")
    Call<JsonElement> addBankAccount(@Body HashMap params);


    // ================================= Profile Customer ==========================================

    @GET("api/v1/view-profile")
    Call<JsonElement> viewProfile();

    @PUT("api/v1/update-profile")
    Call<JsonElement> updateProfile(@Body HashMap params);

    /**
     * Takes a prebuilt RequestBody, so the caller picks the content type, for example a multipart
     * or file body. No converter touches it.
     */
    @PUT("api/v1/change-profile")
    Call<JsonElement> changeProfile(@Body RequestBody body);

    @GET("api/v1/account")
    Call<JsonElement> searchShop(@Query("country") String countryCode, @Query("s") String name, @Query("lat") double lat, @Query("lng") double lng, @Query("size") int page, @Query("cate_id") int cateId);

    /**
     * Shares api/v1/account with searchShop and listStore and adds account_id. The doubles are
     * formatted with String.valueOf, so a latitude of 11.55 is sent as lat=11.55.
     */
    @GET("api/v1/account")
    Call<JsonElement> storeDetail(@Query("country") String countryCode, @Query("account_id") int accountId, @Query("cate_id") int cateId, @Query("tag_id") int tagId, @Query("lat") double lat, @Query("lng") double lng);

    @GET("api/v1/product")
    Call<JsonElement> productDetail(@Query("country") String countryCode, @Query("account_id") int accountId, @Query("product_id") int productId);

    /**
     * Sends its coordinates under latitude and longitude, not the lat and lng keys the account
     * endpoints use.
     */
    @GET("api/v1/accounts/suggestion-popular")
    Call<JsonElement> listSuggestShop(@Query("country_code") String countryCode, @Query("latitude") double lat, @Query("longitude") double lng, @Query("page") int page, @Query("size") int size);

    /**
     * Of the nine parameters, a null topic or device_token is left out of the URL. The seven
     * numeric ones are always present, zeros included.
     */
    @GET("api/v1/account")
    Call<JsonElement> listStore(@Query("country") String countryCode, @Query("cate_id") int cate_id, @Query("tag_id") int tag_id, @Query("page") int page, @Query("size") int size, @Query("lat") double lat, @Query("lng") double lng, @Query("topic") String topic, @Query("device_token") String device_token);

    @GET("api/v1/product")
    Call<JsonElement> listProduct(@Query("country") String countryCode, @Query("product_group_id") int product_group_id, @Query("account_id") int account_id, @Query("page") int page, @Query("size") int size);

    @GET("api/v1/order")
    Call<JsonElement> listOrder(@Query("statuses") String status, @Query("page") int page, @Query("size") int size);

    /**
     * v2 path for the same orderId that readOrder fetches from v1. The two may return different
     * shapes.
     */
    @GET("api/v2/order/{orderId}")
    Call<JsonElement> readOrderDetail(@Path("orderId") int orderId);

    @GET("api/v1/order/{orderId}")
    Call<JsonElement> readOrder(@Path("orderId") int orderId);

    @POST("api/v1/preview/receipt")
    Call<JsonElement> previewReceipt(@Body HashMap params);

    /**
     * OrderRequestParams is serialized field by field by the converter. couponVerify posts this
     * same type to the coupon endpoint.
     */
    @POST("api/v2/order")
    Call<JsonElement> postOrder(@Body OrderRequestParams params);

    @GET("api/v1/coupons")
    Call<JsonElement> verifyCoupon(@Query("code") String coupon_code, @Query("account_id") int account_id);

    @POST("api/v1/coupons/apply")
    Call<JsonElement> couponVerify(@Body OrderRequestParams params);

    @POST("api/v1/OrderDriverService")
    Call<JsonElement> orderDriverService(@Body HashMap params);

    /**
     * Four methods share this path and differ only in which query keys they add. The WithoutDrop
     * variants omit the dropoff keys entirely instead of sending zeros.
     */
    @GET("api/v1/getDriverServices")
    Call<JsonElement> getDriverServices(@Query("country_code") String countryCode, @Query("pickup_latitute") double pickup_latitute, @Query("pickup_longitute") double pickup_longitute, @Query("dropoff_latitute") double dropoff_latitute, @Query("dropoff_longitute") double dropoff_longitute);

    @GET("api/v1/getDriverServices")
    Call<JsonElement> getDriverServicesWithoutDrop(@Query("country_code") String countryCode, @Query("pickup_latitute") double pickup_latitute, @Query("pickup_longitute") double pickup_longitute);

    /**
     * Adds customer_id and coupon_code to the full pickup and dropoff query. A null coupon drops
     * coupon_code but keeps all the other keys.
     */
    @GET("api/v1/getDriverServices")
    Call<JsonElement> applyCouponDrop(@Query("country_code") String countryCode, @Query("pickup_latitute") double pickup_latitute,
                                      @Query("pickup_longitute") double pickup_longitute, @Query("dropoff_latitute") double dropoff_latitute,
                                      @Query("dropoff_longitute") double dropoff_longitute, @Query("customer_id") int customer_id, @Query("coupon_code") String coupon);

    @GET("api/v1/getDriverServices")
    Call<JsonElement> applyCouponWithoutDrop(@Query("country_code") String countryCode, @Query("pickup_latitute") double pickup_latitute,
                                             @Query("pickup_longitute") double pickup_longitute, @Query("customer_id") int customer_id,
                                             @Query("coupon_code") String coupon);


    // =================================  Payment ==========================================
    @DELETE("api/v1/payment/user/history/{paymentHistoryId}")
    Call<JsonElement> deletePaymentHistory(@Path("paymentHistoryId") int id);

    /**
     * The id fills the path segment, so id 42 targets api/v1/shipping-address/42.
     */
    @DELETE("api/v1/shipping-address/{id}")
    Call<JsonElement> deleteEShoppingAddress(@Path("id") int id);

    @DELETE("api/v1/ads_products/myads/{deleteId}/delete")
    Call<JsonElement> deleteOwnProductAds(@Path("deleteId") int deleteId);

    @POST("api/v1/payment/cards/visa-master")
    Call<JsonElement> addVisaMaster(@Body HashMap<String, Object> params);

    @POST("api/v1/shipping-address")
    Call<JsonElement> saveEShoppingAddress(@Body HashMap<String, Object> params);

    /**
     * The id goes in the path while the changed fields go in the body. saveEShoppingAddress posts
     * the same kind of map without an id.
     */
    @PUT("api/v1/shipping-address/{id}")
    Call<JsonElement> updateEShoppingAddress(@Path("id") int id, @Body HashMap<String, Object> params);

    /**
     * A PUT with no body: the orderId in the path alone picks the order to cancel.
     */
    @PUT("api/v2/service-driver/{orderId}/cancel")
    Call<JsonElement> cancelTaxi(@Path("orderId") int orderId);

    @POST("api/v1/wallets/top_up")
    Call<JsonElement> topUpWallets(@Body HashMap<String, Object> params);

    @POST("api/v1/wallets/cash_out")
    Call<JsonElement> withdrawPayment(@Body HashMap<String, Object> params);

    @GET("api/v1/payment/banks")
    Call<JsonElement> getBank();


    /**
     * id is a String and is URL-encoded into one segment. A / in it becomes %2F instead of adding
     * a path level.
     */
    @GET("api/v1/payment/user/transfer/{id}")
    Call<JsonElement> getUserQRCode(@Path("id") String id);


    @GET("api/v1/payment/{id}")
    Call<JsonElement> getPaymentStatus(@Path("id") String id);

    @GET("api/v1/payment/user/scan_me")
    Call<JsonElement> getMyQRCode();

    /**
     * Body values must all be Strings, amounts included, because of the map's declared type.
     */
    @POST("api/v1/payment/user/pay")
    Call<JsonElement> transfer(@Body HashMap<String, String> params);

    /**
     * Same path as exportTransaction. This variant pages by page and parses JSON, while the export
     * variant filters by type and date and returns raw bytes.
     */
    @GET("api/v1/payment/user/transaction")
    Call<JsonElement> getUserPaymentTransaction(@Query("page") int page, @Query("wallet_id") int wallet_id);


    /**
     * Coordinates are Strings here, so they are sent exactly as the caller formatted them. The
     * driver endpoints instead format doubles.
     */
    @GET("api/v1/get-send-packages")
    Call<JsonElement> getSendPackage(@Query("country_code") String countryCode, @Query("pickup_latitute") String pickupLatitute,
                                     @Query("pickup_longitute") String pickupLongitute, @Query("dropoff_latitute") String dropoffLatitute,
                                     @Query("dropoff_longitute") String dropoffLongitute);

    @POST("api/v1/send-packages")
    Call<JsonElement> sendPackage(@Body HashMap<String, Object> params);


    // ================================ Exchange Reward ======================================
    @POST("api/v1/redeem-customers")
    Call<JsonElement> exChangeRewards(@Body HashMap<String, Object> params);


    // =================================== Amazon ============================================
    @GET("/api/v1/amazon/delivery-fee")
    Call<JsonElement> getDeliveryFeeAmazon();


    @GET("api/v1/amazon/products")
    Call<JsonElement> getProductEShopping(@Query("query") String query, @Query("page") int page, @Query("retailer") String retailer);

    /**
     * The leading slash resolves this against the host root and drops any path in the base URL.
     * getProductEShopping above is resolved relative to the base URL.
     */
    @GET("/api/v1/amazon/products/{productId}")
    Call<JsonElement> getProductEShoppingDetail(@Path("productId") String productId, @Query("retailer") String retailer);


    @POST("api/v2/amazon/orders")
    Call<JsonElement> orderAmazon(@Body HashMap<String, Object> params);

    // ===================================E Shopping ============================================

    @GET(" ")
    Call<BuySellFeedUrlXml> getProductAdsXml();

    /**
     * cateId fills the path, while country, language and size go in the query.
     */
    @GET("api/v1/category/e-shopping/{cateId}")
    Call<JsonElement> getEShopping(@Path("cateId") int cateId, @Query("country_code") String countryCode, @Query("lang_code") String langCode, @Query("size") int size);

    // ============================== Buy Sell ====================================
    @GET("api/v2/ads-categories")
    Call<JsonElement> getListCategoryTag(@Query("country_code") String countryCode, @Query("lang_code") String langCode);

    /**
     * getAllProduct, getProducts, getSearchProductsBuySell and getFilterProducts hit this same
     * path. Each sends a different set of query keys.
     */
    @GET("api/v1/ads-products")
    Call<JsonElement> getProductAds(@Query("country_code") String countryCode, @Query("cate_id") int cateId, @Query("tag_id") int tagId, @Query("page") int page, @Query("size") int size);

    @GET("api/v1/ads-products")
    Call<JsonElement> getAllProduct(@Query("country_code") String countryCode, @Query("cate_id") int cateId, @Query("page") int page, @Query("size") int size);

    @GET("api/v1/ads-products")
    Call<JsonElement> getProducts(@Query("country_code") String countryCode, @Query("lat") double lat, @Query("lng") double lng, @Query("page") int page, @Query("size") int size);

    @POST("api/v1/ads_products")
    Call<JsonElement> postProduct(@Body HashMap<String, Object> params);

    @GET("api/v1/report-ads-option")
    Call<JsonElement> getProductsOptionReport();

    /**
     * lang_code is always added by name. The map entries are appended after it, so a map key of
     * lang_code would appear twice in the URL.
     */
    @GET("api/v1/ads-products/{orderId}")
    Call<JsonElement> getProductsDetail(@Path("orderId") int orderId, @Query("lang_code") String langCode, @QueryMap Map<String, Object> options);

    @POST("api/v1/rate-review-multi")
    Call<JsonElement> rateReview(@Body HashMap params);

    /**
     * Every map entry becomes a query parameter through its toString. Retrofit throws
     * IllegalArgumentException when the map, a key or a value is null.
     */
    @GET("api/v1/ads-products")
    Call<JsonElement> getFilterProducts(@QueryMap Map<String, Object> options);

    @GET("api/v1/ads-products")
    Call<JsonElement> getSearchProductsBuySell(@Query("country_code") String countryCode, @Query("product_name") String product_name, @Query("page") int page, @Query("size") int size);

    @GET("api/v1/ads_products/myads")
    Call<JsonElement> getOwnProductAds(@Query("page") int page, @Query("size") int size);

    /**
     * Updates by POST to an update path, not by PUT.
     */
    @POST("api/v1/ads_products/myads/{productAdsId}/update")
    Call<JsonElement> updateOwnProductAds(@Path("productAdsId") int productAdsId, @Body HashMap<String, Object> params);

    @GET("api/v1/ads_products/rate-review")
    Call<JsonElement> getProductAdsComment(@Query("ads_product_id") int product_id, @Query("page") int page, @Query("size") int size);

    @GET("api/v1/ads_products/myfavorite")
    Call<JsonElement> getProductAdsFavorite(@Query("page") int page, @Query("size") int size);

    @POST("api/v1/ads_products/rate-review")
    Call<JsonElement> rateProductAds(@Body HashMap<String, Object> params);

    @POST("api/v1/ads_products/reportAds")
    Call<JsonElement> postReport(@Body HashMap<String, Object> params);

    @GET("api/v1/inbox")
    Call<JsonElement> getInbox(@Query("page") int page, @Query("size") int size, @Query("topic") String topic, @Query("user_type") String user_type);

    /**
     * Named as a read but sent as a POST with a map body of String values only.
     */
    @POST("api/v1/wallets")
    Call<JsonElement> getUserWallet(@Body HashMap<String, String> params);

    @GET("api/v1/payment/user/transaction")
    Call<ResponseBody> exportTransaction(@Query("wallet_id") int wallet_id, @Query("transaction_type") String transaction_type, @Query("start_date") String start_date, @Query("end_date") String end_date);

    // ==================================== Other =========================================
    @POST("api/v1/become-driver")
    Call<JsonElement> signUpToDriver(@Body RequestBody body);

    /**
     * Sends a converter-serialized map, unlike signUpToDriver, which takes a prebuilt RequestBody.
     */
    @POST("api/v1/become-seller")
    Call<JsonElement> signUpToSeller(@Body HashMap<String, Object> params);

    @GET("api/v1/reward-customers")
    Call<JsonElement> getRewards();

    /**
     * GET on the same path that exChangeRewards POSTs to. Only the HTTP verb separates listing
     * redeems from making one.
     */
    @GET("api/v1/redeem-customers")
    Call<JsonElement> getRedeems();


}
