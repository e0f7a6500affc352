/*
 * Places orders, previews receipts, lists orders and loads single-order details over authenticated
 * Retrofit services, parsing JSON with Gson into model classes. Creation and preview report
 * through CreateOrderListener; listing and detail requests use GetOrderListener, whose detail
 * callback is chosen by the kind of order. Most requests rely on CustomCallback for HTTP errors.
 * Listing for tabs other than 0 reads the error body itself and maps the server message through
 * Constant.serviceLanguage. Several branches end without calling any listener method when expected
 * fields are missing, so a caller may get no reply for a request.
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
import com.talvirix.mealtemple.api.ServiceAPI;
import com.talvirix.mealtemple.api.model.Order;
import com.talvirix.mealtemple.api.model.OrderEShoppingDetail;
import com.talvirix.mealtemple.api.model.OrderRequestParams;
import com.talvirix.mealtemple.api.model.PreView;
import com.talvirix.mealtemple.api.model.response.OrderResponseDetail;
import com.talvirix.mealtemple.api.model.response.ResponseOrderDetailTaxi;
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

public class OrderWs {

    /**
     * Outcomes of createOrder and preViewOrder; onCreateSuccessWithKess carries a web URL, or for
     * orangepay the order status string, plus the payment reference.
     */
    public interface CreateOrderListener {
        void onCreateSuccess(String message);

        void onCreateSuccessWithKess(String urlWeb, String key);

        void onViewOrder(PreView preView);

        void onCreateError(String message, int code);

    }

    /**
     * Results of listOrder, readOrder and readOrderDetail; readOrderDetail picks among the three
     * detail callbacks by order type.
     */
    public interface GetOrderListener {
        void onLoadOrderSuccess(List<Order> orders);
        void onLoadDetailSuccess(OrderResponseDetail order);
        void onLoadDetailAmaZon(OrderEShoppingDetail orderEShoppingDetail);
        void onLoadDetailTaxiSuccess(ResponseOrderDetailTaxi orderResponseDetail);
        void onError(String message);
    }

    /**
     * paymentype is compared with equals against "card" and "orangepay" once payment_data is
     * present, so it must be non-null by then.
     */
    public void createOrder(OrderRequestParams params, Activity activity, String paymentype, final CreateOrderListener createOrderListener) {
        ServiceAPI apiService = RetrofitGenerator.createServiceWithAuth(activity);
        Util.logDebug("OrderWs",new Gson().toJson(params));
        apiService.postOrder(params).enqueue(new CustomCallback(activity, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject res) {
                // Only the presence of "success" is checked, not its value; without it or without
                // "data", no listener method runs.
                if (res.has("success")) {
                    if (res.has("data")) {
                        JsonObject jsObj = res.get("data").getAsJsonObject();
                        // A response without "payment_data" is reported as a plain success with an
                        // empty message.
                        if (jsObj.has("payment_data")) {
                            JsonObject paymentObj = jsObj.get("payment_data").getAsJsonObject();
                            // For "card", a true "required_3ds" sends "html_confirm_payment" and
                            // "payment_reference" to onCreateSuccessWithKess, each empty if
                            // absent; a false or missing flag is a plain success.
                            if (paymentype.equals("card")) {
                                if (paymentObj.has("required_3ds") && paymentObj.get("required_3ds").getAsBoolean()) {
                                    String urlWeb = "";
                                    if (paymentObj.has("html_confirm_payment"))
                                        urlWeb = paymentObj.get("html_confirm_payment").getAsString();
                                    String key = "";
                                    if (jsObj.has("payment_reference"))
                                        key = jsObj.get("payment_reference").getAsString();
                                    createOrderListener.onCreateSuccessWithKess(urlWeb, key);
                                } else {
                                    createOrderListener.onCreateSuccess("");
                                }
                            }else if (paymentype.equals("orangepay")){
                                // For "orangepay", the "status" string of "order_info" takes the
                                // URL slot; without "order_info" no listener is called, and
                                // without "payment_reference" it is a plain success.
                                if (paymentObj.has("order_info")){
                                    JsonObject jsOrder = paymentObj.get("order_info").getAsJsonObject();
                                    String urlWeb = jsOrder.get("status").getAsString();
                                    if (jsObj.has("payment_reference")){
                                        String key = jsObj.get("payment_reference").getAsString();
                                        createOrderListener.onCreateSuccessWithKess(urlWeb,key);
                                    }else{
                                        createOrderListener.onCreateSuccess("");
                                    }
                                }
                            } else {
                                // Any other payment type needs "payment_link"; when it is missing
                                // no listener method runs.
                                if (paymentObj.has("payment_link")) {
                                    String urlWeb = paymentObj.get("payment_link").getAsString();
                                    String key = "";
                                    if (jsObj.has("payment_reference"))
                                        key = jsObj.get("payment_reference").getAsString();
                                    createOrderListener.onCreateSuccessWithKess(urlWeb, key);
                                }
                            }
                        } else {
                            createOrderListener.onCreateSuccess("");
                        }
                    }
                }
            }

            @Override
            public void onError(String message, int code) {
                createOrderListener.onCreateError(message, code);
            }
        }));
    }

    public void preViewOrder(HashMap<String, Object> parames, Activity activity, final CreateOrderListener createOrderListener) {
        ServiceAPI apiService = RetrofitGenerator.createServiceWithAuth(activity);
        Util.logDebug("map",new Gson().toJson(parames));

        apiService.previewReceipt(parames).enqueue(new CustomCallback(activity, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject res) {
                // A false success is not routed to onCreateError: its "message" goes to
                // onCreateSuccess, replaced by its Constant.serviceLanguage entry when one exists.
                if (res.has("success") && res.get("success").getAsBoolean()) {
                    // The cast expects "data" to be a JSON object, which is deserialized whole
                    // into PreView.
                    JsonObject c = (JsonObject) res.getAsJsonObject().get("data");
                    PreView preView = new Gson().fromJson(c, PreView.class);
                    createOrderListener.onViewOrder(preView);
                } else {
                    if (Constant.serviceLanguage.containsKey(res.get("message").getAsString())){
                        createOrderListener.onCreateSuccess(Constant.serviceLanguage.get(res.get("message").getAsString()));
                    }else
                        createOrderListener.onCreateSuccess(res.get("message").getAsString());
                }
            }

            @Override
            public void onError(String message, int code) {
                createOrderListener.onCreateError(message, code);
            }
        }));
    }

    /**
     * With a null Constant.getBaseUrl() no request is made and the fixed text "Can't get Location"
     * goes to onError. Otherwise the call is built once from status, perPage and page. Only the
     * callback type depends on the tab: currentTab 0 uses CustomCallback, and 1 or any other value
     * uses the raw Retrofit callback.
     */
    public void listOrder(int currentTab, Activity activity, String status, int perPage, int page, final GetOrderListener getOrderListener) {
        if (Constant.getBaseUrl() != null) {
            Call<JsonElement> jsonElementCall = RetrofitGenerator.createServiceWithAuth(activity).listOrder(status, perPage, page);
            if (currentTab == 0) {
                jsonElementCall.enqueue(new CustomCallback(activity, new CustomResponseListener() {
                    @Override
                    public void onSuccess(JsonObject res) {
                        // Orders sit under the nested path data.data; a false success or a missing
                        // level produces no callback.
                        if (res.has("success") && res.get("success").getAsBoolean()) {
                            if (res.has("data")) {
                                if (res.getAsJsonObject("data").has("data")) {
                                    JsonArray jsOrder = res.getAsJsonObject("data").getAsJsonArray("data");
                                    List<Order> orders = new ArrayList<>();
                                    for (int i = 0; i < jsOrder.size(); i++) {
                                        // Each order gets its own Gson instance; an empty array
                                        // still triggers onLoadOrderSuccess with an empty list.
                                        Order order = new Gson().fromJson(jsOrder.get(i), Order.class);
                                        orders.add(order);
                                    }
                                    getOrderListener.onLoadOrderSuccess(orders);
                                }
                            }

                        }
                    }

                    @Override
                    public void onError(String message, int code) {
                        getOrderListener.onError(message);
                    }
                }));
            } else {
                // Because this is a plain Retrofit callback, HTTP errors are decoded here rather
                // than by CustomCallback.
                jsonElementCall.enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        String msg = "";
                        // Requires a non-null body as well as a 2xx status before parsing.
                        if (response.isSuccessful() && response.body() != null) {
                            JsonObject res = response.body().getAsJsonObject();
                            if (res.has("success") && res.get("success").getAsBoolean()) {
                                if (res.has("data")) {
                                    if (res.getAsJsonObject("data").has("data")) {
                                        JsonArray jsOrder = res.getAsJsonObject("data").getAsJsonArray("data");
                                        List<Order> orders = new ArrayList<>();
                                        for (int i = 0; i < jsOrder.size(); i++) {
                                            JsonElement jsonElement = jsOrder.get(i);
                                            Order order = new Gson().fromJson(jsonElement, Order.class);
                                            orders.add(order);
                                        }
                                        getOrderListener.onLoadOrderSuccess(orders);
                                    }
                                }

                            }
                        } else {
                            // msg starts empty and takes "message", else "error", from the error
                            // body, or the unexapected_problem text when the body cannot be read
                            // or parsed; with no error body, no callback fires.
                            if (response.errorBody() != null) {
                                ResponseBody errorBody = response.errorBody();
                                try {
                                    String errror = errorBody.string();
                                    Util.logDebug("error", errror);
                                    JSONObject jObjError = new JSONObject(errror);
                                    if (jObjError.has("message")) {
                                        msg = jObjError.getString("message");
                                    } else if (jObjError.has("error")) {
                                        msg = jObjError.getString("error");
                                    }

                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                    Log.e(e2.getClass().getName(), "" + e2.getMessage());
                                    msg = activity.getString(R.string.unexpected_problem);
                                } catch (IOException e) {
                                    Log.e(e.getClass().getName(), "" + e.getMessage());
                                    msg = activity.getString(R.string.unexpected_problem);
                                }
                                // Unlike the other serviceLanguage lookups in this file, this one
                                // checks the map for null first.
                                if (Constant.serviceLanguage !=null && Constant.serviceLanguage.containsKey(msg)){
                                    getOrderListener.onError(Constant.serviceLanguage.get(msg));
                                }else
                                    getOrderListener.onError(msg);
                                Util.logDebug("notTranslate", "onResponse: "+msg);
                            }

                        }

                    }

                    // Transport failures are reported to the caller with a generic message.
                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        getOrderListener.onError(activity.getString(R.string.unexpected_problem));
                    }
                });
            }
        } else {
            getOrderListener.onError("Can't get Location");
        }

    }

    /**
     * Only a response with success true reaches the listener, with its "data" object turned into
     * an OrderResponseDetail; a false success produces no callback.
     */
    public void readOrder(int order_id, Activity activity, final GetOrderListener getOrderListener) {
        ServiceAPI apiService = RetrofitGenerator.createServiceWithAuth(activity);
        apiService.readOrder(order_id).enqueue(new CustomCallback(activity, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject res) {
                if (res.has("success") && res.get("success").getAsBoolean()) {
                    JsonObject c = res.getAsJsonObject("data");
                    OrderResponseDetail orderResponseDetail = new Gson().fromJson(c, OrderResponseDetail.class);
                    getOrderListener.onLoadDetailSuccess(orderResponseDetail);
                }
            }

            @Override
            public void onError(String message, int code) {
                getOrderListener.onError(message);
            }
        }));
    }

    /**
     * typeOrder selects the model, ignoring case: "SERVICE" or "send" map to
     * ResponseOrderDetailTaxi, "amazon_order" to OrderEShoppingDetail, and anything else to
     * OrderResponseDetail. For example, "Send" with an object "data" calls
     * onLoadDetailTaxiSuccess.
     */
    public void readOrderDetail(int order_id, Activity activity,String typeOrder, final GetOrderListener getOrderListener) {
        ServiceAPI apiService = RetrofitGenerator.createServiceWithAuth(activity);
        apiService.readOrderDetail(order_id).enqueue(new CustomCallback(activity, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject res) {
                if (res.has("success") && res.get("success").getAsBoolean()) {
                    // Kept as a JsonElement so each branch can check whether "data" is an object
                    // before deserializing.
                    JsonElement c = res.get("data");
                    // Both "SERVICE" and "send" require "data" to be an object.
                    if ((typeOrder.equalsIgnoreCase("SERVICE") ||typeOrder.equalsIgnoreCase("send")) && c instanceof JsonObject){
                        ResponseOrderDetailTaxi orderResponseDetailTaxi = new Gson().fromJson(c, ResponseOrderDetailTaxi.class);
                        if (orderResponseDetailTaxi !=null)
                            getOrderListener.onLoadDetailTaxiSuccess(orderResponseDetailTaxi);
                    }else if (typeOrder.equalsIgnoreCase("amazon_order")){
                        // For amazon_order, a non-object "data" ends with no callback; an object
                        // with no order items reports something_went_wrong.
                        if (c instanceof JsonObject) {
                            OrderEShoppingDetail orderEShoppingDetail = new Gson().fromJson(c, OrderEShoppingDetail.class);
                            if (!orderEShoppingDetail.getOrder_items().isEmpty())
                                getOrderListener.onLoadDetailAmaZon(orderEShoppingDetail);
                            else getOrderListener.onError(activity.getString(R.string.something_went_wrong));
                        }
                    } else if (c instanceof JsonObject) {
                        // Also reached by "SERVICE" or "send" when "data" is not an object; this
                        // test then fails too, so those cases end with no callback.
                        OrderResponseDetail orderResponseDetail = new Gson().fromJson(c, OrderResponseDetail.class);
                        // A detail whose items are null or empty is reported as an error with the
                        // something_went_wrong text.
                        if (orderResponseDetail.getItems() != null && !orderResponseDetail.getItems().isEmpty())
                            getOrderListener.onLoadDetailSuccess(orderResponseDetail);
                        else{
                            getOrderListener.onError(activity.getString(R.string.something_went_wrong));
                        }
                    }
                }
            }

            @Override
            public void onError(String message, int code) {
                // As in readOrder, the HTTP code from CustomCallback is dropped and only the
                // message reaches the listener.
                getOrderListener.onError(message);
            }
        }));
    }


}
