/*
 * Wallet entry bound from JSON through Gson, with a final id, balance, currency and sign, type,
 * blocked flag, default-payment flag and decimal places. Two constructors build partial objects by
 * hand. The first sets the id, amounts and currency fields, and the second sets only the id and
 * the default-payment flag. Only the currency sign can be changed afterwards.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Wallets implements Serializable {

    @Expose
    @SerializedName(value = "id")
    private final int walletId;
    @Expose
    @SerializedName(value = "balance")
    private String balance;
    @Expose
    @SerializedName(value = "currency")
    private String currency;
    @Expose
    @SerializedName(value = "currency_sign")
    private String currencySign;
    /**
     * The JSON key "type" is stored as defaultType, and "default" below is stored as
     * defaultPayment.
     */
    @Expose
    @SerializedName(value = "type")
    private String defaultType;

    @Expose
    @SerializedName("is_wallet_blocked")
    private int isWalletBlocked;

    @Expose
    @SerializedName(value = "default")
    private  int defaultPayment;
    @Expose
    @SerializedName(value = "decimal_places")
    private int decimalPlaces;

    /**
     * This constructor leaves defaultPayment, isWalletBlocked and decimalPlaces at 0.
     */
    public Wallets(int walletId, String balance, String currency,String currencySign
            , String defaultType) {
        this.balance = balance;
        this.currency = currency;
        this.walletId = walletId;
        this.currencySign = currencySign;
        this.defaultType = defaultType;
    }

    /**
     * This constructor sets only the id and the default flag; balance, currency, currencySign and
     * defaultType stay null, and the other ints stay 0.
     */
    public Wallets(int walletId, int defaultPayment) {
        this.walletId = walletId;
        this.defaultPayment = defaultPayment;
    }

    public int getIsWalletBlocked() {
        return isWalletBlocked;
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public String getDefaultType() {
        return defaultType;
    }

    public int getDefaultPayment() {
        return defaultPayment;
    }

    public int getWalletId() {
        return walletId;
    }

    public String getBalance() {
        return balance;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrencySign() {
        return currencySign;
    }

    public void setCurrencySign(String currencySign) {
        this.currencySign = currencySign;
    }
}
