/*
 * Read-only model that Gson fills from one payment-history entry, as listed under User's
 * payment_histories. It has no setters, so every value is exactly what the server sent. The nested
 * pivot object carries the provider id that ties the entry to a payment service provider.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A payment account the user paid with before (for example a mobile-money number), offered again as
 * a payment method.
 */
public class PaymentHistory implements Serializable {

    @Expose
    @SerializedName(value = "id")
    private int id;
    @Expose
    @SerializedName(value = "psp_name")
    private String pspName;
    @Expose
    @SerializedName(value = "psp_type")
    private String pspType;
    @Expose
    @SerializedName(value = "logo")
    private String logo;
    @Expose
    @SerializedName(value = "payment_token")
    private String paymentToken;
    @Expose
    @SerializedName(value = "country_code")
    private String countryCode;
    /**
     * Null when the JSON has no pivot object, so callers must check it before asking for the
     * provider id.
     */
    @Expose
    @SerializedName(value = "pivot")
    private PivotPaymentHistory pivot;

    public int getId() {
        return id;
    }

    public String getPspName() {
        return pspName;
    }

    public String getPspType() {
        return pspType;
    }

    public String getLogo() {
        return logo;
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public PivotPaymentHistory getPivot() {
        return pivot;
    }
}
