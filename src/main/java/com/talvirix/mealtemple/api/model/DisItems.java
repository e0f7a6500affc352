/*
 * Gson fills the three fields from one entry of a coupon's dis_items_list; afterDis is the price
 * after discount for that product and option pair, and the fields are read only through the
 * getters.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The discounted price of one product (and option) under a coupon.
 */
public class DisItems implements Serializable {

    @Expose
    @SerializedName(value = "product_id")
    private int productId;
    /**
     * Stays 0, the int default, when the entry has no "option_id".
     */
    @Expose
    @SerializedName(value = "option_id")
    private int optionId;
    @Expose
    @SerializedName(value = "after_dis")
    private double afterDis;

    public int getProductId() {
        return productId;
    }

    public int getOptionId() {
        return optionId;
    }

    public double getAfterDis() {
        return afterDis;
    }
}
