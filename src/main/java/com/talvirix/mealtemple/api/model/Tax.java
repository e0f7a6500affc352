/*
 * Single tax line bound from JSON through Gson. It carries a name, an amount field, a money field
 * exposed as taxAmount and an integer rules flag read as a boolean.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tax implements Serializable {

    @Expose
    @SerializedName("name")
    private String nameTax;
    /**
     * Two numeric keys are kept apart: "amount" is stored here and "money" is stored as taxAmount.
     */
    @Expose
    @SerializedName("amount")
    private float amount;
    @Expose
    @SerializedName("rules")
    private int rules;
    @Expose
    @SerializedName("money")
    private float taxAmount;

    public String getNameTax() {
        return nameTax;
    }

    public float getAmount() {
        return amount;
    }

    /**
     * Returns true only when rules is exactly 1; 0, a missing key or any other number gives false.
     */
    public boolean isRules() {
        return rules == 1 ? true : false;
    }

    public float getTaxAmount() {
        return taxAmount;
    }
}
