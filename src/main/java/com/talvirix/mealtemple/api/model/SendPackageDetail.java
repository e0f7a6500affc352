package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The price of a package to send, as handed to SendPackageWs callbacks.
 */
public class SendPackageDetail {

    /**
     * Stays 0.0 when data has no total_price key.
     */
    @Expose
    @SerializedName(value = "total_price")
    private double totalPrice;

    public double getTotalPrice() {
        return totalPrice;
    }
}
