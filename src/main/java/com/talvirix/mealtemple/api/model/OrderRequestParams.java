/*
 * Collects the fields of an order or coupon request through setters only: a caller fills an
 * instance and hands it to Gson to write the JSON body, and nothing in the class reads the values
 * back. Each field maps to one snake_case key through its @SerializedName, whatever the Java name.
 * The primitive fields (store id, position, delivery fee, wallet id) always hold a number, so an
 * unset one is written as 0. A reference field left null is dropped from the body under Gson's
 * default settings.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

/**
 * Body of api/v2/order and api/v1/coupons/apply. The store, country and position keys are spelt as
 * in the preview request ("account_id", "country_code", "latitute", "longitute").
 */
public class OrderRequestParams {

    @Expose
    @SerializedName(value = "account_id")
    private int storeId;
    @Expose
    @SerializedName(value = "country_code")
    private String country_code;
    @Expose
    @SerializedName(value = "latitute")
    private double lat;
    @Expose
    @SerializedName(value = "longitute")
    private double lng;
    /**
     * Item ids and the fuller ItemRequestParam list go under separate keys. Each has its own
     * setter, so a caller may send one, both or neither.
     */
    @Expose
    @SerializedName(value = "item_ids")
    private List<Integer> itemIds;
    @Expose
    @SerializedName(value = "items")
    private List<ItemRequestParam> items;
    @Expose
    @SerializedName(value = "coupon_code")
    private String couponCode;
    @Expose
    @SerializedName(value = "coupon_token")
    private String couponToken;
    /**
     * The tip travels as a string, not a number, so it reaches the server formatted exactly as the
     * caller passed it.
     */
    @Expose
    @SerializedName(value = "rider_tip")
    private String riderTip;
    @Expose
    @SerializedName(value = "shipping_address")
    private String shippingAddress;
    @Expose
    @SerializedName(value = "receiver_phone")
    private String receiverPhone;
    @Expose
    @SerializedName(value = "delivery_time")
    private String deliveryTime;
    @Expose
    @SerializedName(value = "first_name")
    private String first_name;
    @Expose
    @SerializedName(value = "shipping_method")
    private String shippingMethod;
    /**
     * A float, so the fee keeps only about seven significant digits before Gson writes it as a
     * JSON number.
     */
    @Expose
    @SerializedName(value = "delivery_fee")
    private float delivery_fee;
    @Expose
    @SerializedName(value = "payment_type")
    private String paymentType;
    /**
     * When setWalletId is never called, the body still carries wallet_id, as 0.
     */
    @Expose
    @SerializedName(value = "wallet_id")
    private int walletId;
    @Expose
    @SerializedName(value = "pin_code")
    private String pinCode;
    @Expose
    @SerializedName(value = "security_code")
    private String securityCode;
    /**
     * Gson writes this map as a nested JSON object. Its keys become the object's keys and each
     * value is written by its runtime type, so every value put in must be something Gson can
     * serialize.
     */
    @Expose
    @SerializedName(value = "payment_info")
    private HashMap<String, Object> paymentInfo;

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * Stores the caller's list reference, so changes to that list made before the body is written
     * show up in the request.
     */
    public void setItemIds(List<Integer> itemIds) {
        this.itemIds = itemIds;
    }

    public void setItems(List<ItemRequestParam> items) {
        this.items = items;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setCouponToken(String couponToken) {
        this.couponToken = couponToken;
    }

    public void setRiderTip(String riderTip) {
        this.riderTip = riderTip;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setShippingMethod(String shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public void setDelivery_fee(float delivery_fee) {
        this.delivery_fee = delivery_fee;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setWalletId(int walletId) {
        this.walletId = walletId;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    /**
     * Stores the caller's map itself, so entries added to it afterwards, before serialization, end
     * up in payment_info.
     */
    public void setPaymentInfo(HashMap<String, Object> paymentInfo) {
        this.paymentInfo = paymentInfo;
    }
}
