package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CouponDis implements Serializable {

    @Expose
    @SerializedName(value = "option")
    private String option;
    @Expose
    @SerializedName(value = "before_dis")
    private double beforeDis;
    @Expose
    @SerializedName(value = "total_discount")
    private double totalDiscount;
    @Expose
    @SerializedName(value = "items")
    private List<DisItems> disItemsList;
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
