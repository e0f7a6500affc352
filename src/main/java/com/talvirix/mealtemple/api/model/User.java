/*
 * Profile model that Gson fills from the login and profile responses, nesting UserRole, Wallets
 * and PaymentHistory lists. Only nui_number and confirm_pin have setters, so those two are the
 * only values code can change on an existing instance. Each setter changes just that object and
 * sends nothing to the server.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in customer as the profile and login endpoints return it (data.user / data).
 */
public class User implements Serializable {

    @Expose
    @SerializedName(value = "global_id")
    private String globalId;
    @Expose
    @SerializedName(value = "first_name")
    private String firstName;
    @Expose
    @SerializedName(value = "last_name")
    private String lastName;
    /**
     * Country code and number separated by a space, e.g. "+855 12345678".
     */
    @Expose
    @SerializedName(value = "phone_number")
    private String phoneNumber;
    @Expose
    @SerializedName(value = "email")
    private String email;
    @Expose
    @SerializedName(value = "gender")
    private String gender;
    @Expose
    @SerializedName(value = "nui_number")
    private String nui_number;
    @Expose
    @SerializedName(value = "shipping_address")
    private String shipping_address;
    @Expose
    @SerializedName(value = "url_image")
    private String url_Image;
    /**
     * Kept as a String, so comparing it with an int id needs Integer.parseInt, which throws on
     * null or non-numeric text.
     */
    @Expose
    @SerializedName(value = "account_id")
    private String accountId;
    /**
     * Read from the key spelt is_socail. Changing the annotation value to another spelling would
     * stop Gson from reading it.
     */
    @Expose
    @SerializedName(value = "is_socail")
    private int is_socail;
    /**
     * Defaults to false whenever confirm_pin is missing from the JSON.
     */
    @Expose
    @SerializedName(value = "confirm_pin")
    private boolean confirmPin;
    /**
     * Primitive int: Gson fails on a fractional total_reward such as 1.5, and a missing key leaves
     * 0.
     */
    @Expose
    @SerializedName(value = "total_reward")
    private int totalReward;
    @Expose
    @SerializedName(value = "rank")
    private String rank;
    @Expose
    @SerializedName(value = "reward_type")
    private String rewardType;
    /**
     * Each list is null when its key is missing. Checking for a role means walking userRoles and
     * comparing each entry's name.
     */
    @Expose
    @SerializedName(value = "user_roles")
    private List<UserRole> userRoles;
    @Expose
    @SerializedName(value = "wallets_list")
    private List<Wallets> walletsList;
    @Expose
    @SerializedName(value = "payment_histories")
    private List<PaymentHistory> paymentHistories;

    public String getGlobalId() {
        return globalId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Returns the combined string. Splitting it at the first space separates the country code from
     * the number.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getNui_number() {
        return nui_number;
    }

    public void setNui_number(String nui_number) {
        this.nui_number = nui_number;
    }

    public String getShipping_address() {
        return shipping_address;
    }

    public String getUrl_Image() {
        return url_Image;
    }

    public String getAccountId() {
        return accountId;
    }

    public int getIs_socail() {
        return is_socail;
    }

    public boolean isConfirmPin() {
        return confirmPin;
    }

    public void setConfirmPin(boolean confirmPin) {
        this.confirmPin = confirmPin;
    }

    public int getTotalReward() {
        return totalReward;
    }

    public String getRank() {
        return rank;
    }

    public String getRewardType() {
        return rewardType;
    }

    public List<UserRole> getUserRoles() {
        return userRoles;
    }

    public List<Wallets> getWalletsList() {
        return walletsList;
    }

    public List<PaymentHistory> getPaymentHistories() {
        return paymentHistories;
    }
}
