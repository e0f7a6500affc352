/*
 * Gson fills only the bank's "name", which getName returns; every other key of a bank is ignored.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A bank of api/v1/payment/banks.
 */
public class Bank {

    @Expose
    @SerializedName(value = "name")
    private String name;

    public String getName() {
        return name;
    }
}
