package com.talvirix.mealtemple.api.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talvirix.mealtemple.api.model.OrderItem;

import java.util.List;

/**
 * Detail of a food order from api/v1/order/{id} or api/v2/order/{id}.
 */
public class OrderResponseDetail {

    /**
     * null when the answer has no items key.
     */
    @Expose
    @SerializedName(value = "items")
    private List<OrderItem> items;

    /**
     * Returns the parsed list itself, so changes to it show in this object.
     */
    public List<OrderItem> getItems() {
        return items;
    }
}
