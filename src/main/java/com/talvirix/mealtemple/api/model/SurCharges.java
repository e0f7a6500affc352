/*
 * One surcharge that Gson reads from preview JSON. The label, the percentage rate and the
 * surcharge amount are held as separate values.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One surcharge of an order preview (PreView "surcharge").
 */
public class SurCharges implements Serializable {

    @Expose
    @SerializedName(value = "name")
    private String nameSurCharges;
    /**
     * The rate in percent.
     */
    @Expose
    @SerializedName(value = "amount")
    private double amount;
    /**
     * The class does not derive this from amount: both numbers come from the JSON as they are.
     */
    @Expose
    @SerializedName(value = "surcharge_amount")
    private double surChargeAmount;

    public String getNameSurCharges() {
        return nameSurCharges;
    }

    public double getAmount() {
        return amount;
    }

    public double getSurChargeAmount() {
        return surChargeAmount;
    }
}
