/*
 * Gson fills the account's full name and id; accountId is a string, so an id with leading zeros
 * keeps them.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The account behind a scanned payment QR code.
 */
public class MyQRCode implements Serializable {

    @Expose
    @SerializedName(value = "full_name")
    private String fullName;
    @Expose
    @SerializedName(value = "account_id")
    private String accountId;

    public String getFullName() {
        return fullName;
    }

    public String getAccountId() {
        return accountId;
    }
}
