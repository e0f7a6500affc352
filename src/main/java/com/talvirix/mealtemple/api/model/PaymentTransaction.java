/*
 * Read-only row of a wallet transaction list, filled by Gson from one array element. Every field
 * is a String, amounts and the creation time included. A missing key is therefore null, and
 * callers parse numbers and dates themselves.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One wallet transaction of api/v1/payment/user/transaction.
 */
public class PaymentTransaction {

    @Expose
    @SerializedName(value = "order_ref_number")
    private String orderRefNumber;
    @Expose
    @SerializedName(value = "ref_user_name")
    private String refUserName;
    @Expose
    @SerializedName(value = "order_number")
    private String orderNumber;
    /**
     * The amount comes as text: Double.parseDouble turns "12.50" into 12.5, throws
     * NullPointerException if the key was missing, and throws NumberFormatException on text that
     * is not a number.
     */
    @Expose
    @SerializedName(value = "amount")
    private String amount;
    @Expose
    @SerializedName(value = "currency_code")
    private String currencyCode;
    @Expose
    @SerializedName(value = "psp_name")
    private String pspName;
    @Expose
    @SerializedName(value = "reward_amount")
    private String rewardAmount;
    @Expose
    @SerializedName(value = "description")
    private String description;
    /**
     * The translated description sits beside the plain one, and either may be null on its own, so
     * a display fallback from one to the other needs a null check on each.
     */
    @Expose
    @SerializedName(value = "description_translate")
    private String descriptionTranslate;
    @Expose
    @SerializedName(value = "status")
    private String status;
    @Expose
    @SerializedName(value = "type")
    private String type;
    /**
     * Kept as the raw server string, so showing it in another form needs parsing with a pattern
     * that matches what the server sends.
     */
    @Expose
    @SerializedName(value = "created_at")
    private String createdAt;

    public String getOrderRefNumber() {
        return orderRefNumber;
    }

    public String getRefUserName() {
        return refUserName;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getPspName() {
        return pspName;
    }

    public String getRewardAmount() {
        return rewardAmount;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionTranslate() {
        return descriptionTranslate;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
