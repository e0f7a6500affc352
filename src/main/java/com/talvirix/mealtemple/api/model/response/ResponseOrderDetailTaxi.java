/*
 * Gson model holding three fields of the order JSON, each mapped by its @SerializedName and read
 * only through a getter, with no setters.
 */
package com.talvirix.mealtemple.api.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Detail of a ride or package order (type "service" or "send") from api/v2/order/{id}.
 */
public class ResponseOrderDetailTaxi {

    /**
     * Stays 0 when the JSON has no order_id, because Gson leaves a missing primitive field at its
     * default.
     */
    @Expose
    @SerializedName(value = "order_id")
    private int orderId;
    @Expose
    @SerializedName(value = "type_order")
    private String typeOrder;
    @Expose
    @SerializedName(value = "delivery_status")
    private String deliveryStatus;

    public int getOrderId() {
        return orderId;
    }

    public String getTypeOrder() {
        return typeOrder;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }
}
