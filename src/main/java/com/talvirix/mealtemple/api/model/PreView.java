/*
 * Price preview bound from JSON through Gson. It carries the grand total, subtotal, total
 * discount, delivery fee and a free-delivery flag. It also holds lists of taxes, surcharges and
 * coupon discounts. Only the total discount and the free-delivery flag have setters.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PreView implements Serializable {

    /**
     * The JSON key "amount" fills grandTotal, so the grand total arrives under that name.
     */
    @Expose
    @SerializedName("amount")
    private double grandTotal;
    /**
     * Each list stays null, not empty, when its key is missing from the JSON, so callers must
     * null-check before iterating.
     */
    @Expose
    @SerializedName("taxs")
    private List<Tax> taxs;

    @Expose
    @SerializedName("surcharge")
    private List<SurCharges> surCharges;
    @Expose
    @SerializedName("subtotal")
    private double subtotal;
    @Expose
    @SerializedName("total_discount")
    private double totalDiscount;
    /**
     * Kept as a float while the other money values are doubles, so mixing them in arithmetic
     * widens this value to double.
     */
    @Expose
    @SerializedName("delivery_fee")
    private float delivery_fee;
    /**
     * This field has package-private access, unlike the others, so classes in the same package can
     * reach it without the getter.
     */
    @Expose
    @SerializedName("coupons_discount")
    List<CouponDis> copDIscount;
    /**
     * An integer flag; a missing key leaves it at 0.
     */
    @Expose
    @SerializedName("is_free_delivery")
    private  int is_free_delivery;

    public double getGrandTotal() {
        return grandTotal;
    }

    public List<Tax> getTaxs() {
        return taxs;
    }

    public List<SurCharges> getSurCharges() {
        return surCharges;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public float getDelivery_fee() {
        return delivery_fee;
    }

    public List<CouponDis> getCopDIscount() {
        return copDIscount;
    }

    public double getTotalDiscount() {
        return totalDiscount;
    }

    public void setTotalDiscount(double totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    public int getIs_free_delivery() {
        return is_free_delivery;
    }

    public void setIs_free_delivery(int is_free_delivery) {
        this.is_free_delivery = is_free_delivery;
    }
}
