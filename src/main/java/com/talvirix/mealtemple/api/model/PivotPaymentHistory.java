package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "pivot" object of a PaymentHistory: links it to its payment service provider.
 */
public class PivotPaymentHistory implements Serializable {

    /**
     * 0 when psp_id is absent, which cannot be told apart from a real id of 0.
     */
    @Expose
    @SerializedName(value = "psp_id")
    private int pspId;

    public int getPspId() {
        return pspId;
    }
}
