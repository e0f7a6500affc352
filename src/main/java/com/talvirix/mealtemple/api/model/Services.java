/*
 * Read-only ride option that Gson fills from one element of the services array. Being
 * Serializable, it can go through Java serialization as a single object.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One ride service offered by api/v1/getDriverServices, with its price for the requested trip.
 */
public class Services implements Serializable {

    @Expose
    @SerializedName(value = "service_id")
    private int serviceId;
    @Expose
    @SerializedName(value = "service_type")
    private String serviceType;
    /**
     * A missing total_price key leaves 0.0, which cannot be told apart from a price of zero.
     */
    @Expose
    @SerializedName(value = "total_price")
    private double totalPrice;

    public int getServiceId() {
        return serviceId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public double getTotalPrice() {
        return totalPrice;
    }
}
