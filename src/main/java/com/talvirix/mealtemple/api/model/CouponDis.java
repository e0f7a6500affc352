package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The discount a coupon gives (data.coupon_discount of api/v1/coupons/apply).
 */
public class CouponDis implements Serializable {

    /**
     * What the coupon applies to, compared by callers with fixed values.
     */
    @Expose
    @SerializedName(value = "option")
    private String option;
    /**
     * Primitive double: a missing or null key leaves 0.0, the same as a real zero amount.
     */
    @Expose
    @SerializedName(value = "before_dis")
    private double beforeDis;
    @Expose
    @SerializedName(value = "total_discount")
    private double totalDiscount;
    /**
     * Null when the key is absent, so check before iterating; an empty JSON array gives an empty
     * list.
     */
    @Expose
    @SerializedName(value = "dis_items_list")
    private List<DisItems> disItemsList;
    /**
     * Same key as the tax list of PreView.
     */
    @Expose
    @SerializedName(value = "taxs")
    private List<Tax> taxList;

    public String getOption() {
        return option;
    }

    public double getBeforeDis() {
        return beforeDis;
    }

    public double getTotalDiscount() {
        return totalDiscount;
    }

    public List<DisItems> getDisItemsList() {
        return disItemsList;
    }

    public List<Tax> getTaxList() {
        return taxList;
    }
}
