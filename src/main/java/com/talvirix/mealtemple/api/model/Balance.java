/*
 * Wallet balance record filled from JSON, holding the amount, the currency with its sign and
 * emoji, a blocked flag, the number of decimal places and the country name. Two fields,
 * allWalletCountry and urlName, carry no Gson annotations. When Gson is configured to honour
 * @Expose they are skipped, so app code must fill them through their setters. Every field has a
 * public setter, so the object is mutable after parsing.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Balance implements  Serializable {
    /**
     * The amount is kept as the String received, not a number; callers parse it before any
     * arithmetic.
     */
    @Expose
    @SerializedName(value = "balance")
    private  String balance;

    @Expose
    @SerializedName(value = "currency")
    private  String currency;
    @Expose
    @SerializedName(value = "type")
    private  String type;

    @Expose
    @SerializedName(value = "currency_sign")
    private  String currencySign;
    @Expose
    @SerializedName(value = "emoji")
    private  String emoji;
    /**
     * An integer flag rather than a boolean; if the key is missing, the implicit no-arg
     * constructor leaves it at 0.
     */
    @Expose
    @SerializedName("is_wallet_blocked")
    private int isWalletBlocked;

    /**
     * Not bound to any JSON key; it only changes through setAllWalletCountry.
     */
    private String allWalletCountry;
    /**
     * A missing key leaves this at the int default of 0, so code that formats the balance with it
     * gets no fractional digits.
     */
    @Expose
    @SerializedName(value = "decimal_places")
    private int decimalPlaces;
    @Expose
    @SerializedName(value = "country_name")
    private String countryName;
    /**
     * Like allWalletCountry, this has no annotations and is set only by code that calls
     * setUrlName.
     */
    private String urlName;



    public int getIsWalletBlocked() {
        return isWalletBlocked;
    }

    public void setIsWalletBlocked(int isWalletBlocked) {
        this.isWalletBlocked = isWalletBlocked;
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    public String getAllWalletCountry() {
        return allWalletCountry;
    }

    public void setAllWalletCountry(String allWalletCountry) {
        this.allWalletCountry = allWalletCountry;
    }



    public String getCountryName() {
        return countryName;
    }

    public void setUrlName(String urlName) {
        this.urlName = urlName;
    }

    public String getUrlName() {
        return urlName;
    }

    public String getCurrencySign() {
        return currencySign;
    }

    public String getEmoji() {
        return emoji;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCurrencySign(String currencySign) {
        this.currencySign = currencySign;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
