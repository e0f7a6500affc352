/*
 * Read-only result model that Gson fills from the response's data object. With no setters, the
 * receipt shows exactly the server's values.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Result of a top-up, withdrawal or transfer (the "data" object), shown on the receipt screen.
 */
public class PaymentSuccess implements Serializable {

    /**
     * A boxed Double, so it stays null when amount is missing, and unboxing it into a double then
     * throws NullPointerException. The fee beside it is a string and needs parsing before any
     * arithmetic.
     */
    @Expose
    @SerializedName(value = "amount")
    private Double amount;
    @Expose
    @SerializedName(value = "fee")
    private String fee;
    @Expose
    @SerializedName(value = "from_account")
    private String fromAccount;
    @Expose
    @SerializedName(value = "to_account")
    private String toAccount;
    @Expose
    @SerializedName(value = "txn_id")
    private String txnId;
    @Expose
    @SerializedName(value = "type")
    private String type;
    @Expose
    @SerializedName(value = "transaction_date")
    private String transactionDate;

    public Double getAmount() {
        return amount;
    }

    public String getFee() {
        return fee;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getToAccount() {
        return toAccount;
    }

    public String getTxnId() {
        return txnId;
    }

    public String getType() {
        return type;
    }

    public String getTransactionDate() {
        return transactionDate;
    }
}
