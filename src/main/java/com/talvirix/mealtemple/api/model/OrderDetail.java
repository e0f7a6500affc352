/*
 * Gson fields with getters and setters for the store, lines and request parameters. The ids,
 * position and totals have setters only: they are written out with the cart and never read back
 * through this class.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * The current cart: the store, its lines and the parameters of the order preview request.
 */
public class OrderDetail implements Serializable {

    @Expose
    @SerializedName(value = "shop")
    private Shop shop;
    @Expose
    @SerializedName(value = "order_item_list")
    private List<OrderItem> orderItemList;
    /**
     * Starts empty, so getRequestParams is not null on a fresh cart, though setRequestParams can
     * replace it with any map, null included. Values are plain Objects, so after a Gson round trip
     * a number put in as 12 comes back as 12.0, a Double.
     */
    @Expose
    @SerializedName(value = "request_params")
    private HashMap<String, Object> requestParams = new HashMap<>();
    @Expose
    @SerializedName(value = "store_id")
    private int storeId;
    @Expose
    @SerializedName(value = "country_code")
    private String country_code;
    @Expose
    @SerializedName(value = "lat")
    private double lat;
    @Expose
    @SerializedName(value = "lng")
    private double lng;
    /**
     * float fields hold the fee and total as given; no rounding or summing happens here.
     */
    @Expose
    @SerializedName(value = "delivery_fee")
    private float deliveryFee;
    @Expose
    @SerializedName(value = "total_price")
    private float totalPrice;
    @Expose
    @SerializedName(value = "item_count")
    private int itemCount;
    @Expose
    @SerializedName(value = "tip_count")
    private int tipCount;

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    /**
     * Returns the list itself, so adding or removing lines through it changes this cart.
     */
    public List<OrderItem> getOrderItemList() {
        return orderItemList;
    }

    public void setOrderItemList(List<OrderItem> orderItemList) {
        this.orderItemList = orderItemList;
    }

    public HashMap<String, Object> getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(HashMap<String, Object> requestParams) {
        this.requestParams = requestParams;
    }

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

    public void setDeliveryFee(float deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setTipCount(int tipCount) {
        this.tipCount = tipCount;
    }
}
