/*
 * Order summary bound from JSON through Gson. It holds ids, the account name, the order date and
 * type, the status, the amount with its currency sign and decimal places, and a waypoint object.
 * Only the account id, order number and status have setters; every other field changes only
 * through parsing.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Order implements Serializable {

    @Expose
    @SerializedName(value = "decimal_places")
    private int decimalPlaces;
    @Expose
    @SerializedName(value = "currency_sign")
    private String currencySign;
    @Expose
    @SerializedName(value = "date_order")
    private String dateOrder;
    @Expose
    @SerializedName(value = "account_id")
    private int accountId;

    @Expose
    @SerializedName(value = "account_name")
    private String accountName;
    /**
     * Stored as a long, but setOrder_number takes an int, so values set in code are limited to the
     * int range and widened on assignment.
     */
    @Expose
    @SerializedName(value = "order_number")
    private long order_number;
    @Expose
    @SerializedName(value = "amount")
    private double amount;
    @Expose
    @SerializedName(value = "status")
    private String status;
    @Expose
    @SerializedName(value = "order_id")
    private int orderId;
    /**
     * The JSON key is plural ("waypoints") but maps to a single Waypoint object, so the JSON value
     * must be an object, not an array.
     */
    @Expose
    @SerializedName(value = "waypoints")
    private Waypoint waypoint;
    @Expose
    @SerializedName(value = "type_order")
    private String type_order;

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public String getCurrencySign() {
        return currencySign;
    }

    public Waypoint getWaypoint() {
        return waypoint;
    }

    public String getType_order() {
        return type_order;
    }

    /**
     * The int field is autoboxed to Integer on return, so the result is never null.
     */
    public Integer getAccountId() {
        return accountId;
    }

    /**
     * Takes an Integer and unboxes it into an int field, so passing null throws
     * NullPointerException.
     */
    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    /**
     * Like getAccountId, this boxes a primitive int and never returns null.
     */
    public Integer getOrderId() {
        return orderId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getDateOrder() {
        return dateOrder;
    }

    public double getAmount() {
        return amount;
    }


    public long getOrder_number() {
        return order_number;
    }

    public void setOrder_number(int order_number) {
        this.order_number = order_number;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
