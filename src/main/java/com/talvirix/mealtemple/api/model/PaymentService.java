/*
 * Provider model that Gson fills from config JSON. Setters for id, name, type, logo, phone and
 * country code also let code build an instance by hand. is_cash and status have no setters, so a
 * hand-built instance keeps both at 0.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A payment service provider of the country (Config payment_service_list), or one built from a
 * PaymentHistory.
 */
public class PaymentService implements Serializable {

    @Expose
    @SerializedName(value = "id")
    private int id;
    @Expose
    @SerializedName(value = "psp_name")
    private String pspName;
    /**
     * The JSON key here is "type", not "psp_type" as in PaymentHistory, so copying between the two
     * models has to map the names explicitly.
     */
    @Expose
    @SerializedName(value = "type")
    private String type;
    @Expose
    @SerializedName(value = "logo")
    private String logo;
    /**
     * Null when the phone key is missing from the JSON.
     */
    @Expose
    @SerializedName(value = "phone")
    private String phone;
    @Expose
    @SerializedName(value = "country_code")
    private String countryCode;
    /**
     * The server sends this flag as a number, so callers compare the int value rather than true or
     * false.
     */
    @Expose
    @SerializedName(value = "is_cash")
    private int isCash;
    @Expose
    @SerializedName(value = "status")
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPspName() {
        return pspName;
    }

    public void setPspName(String pspName) {
        this.pspName = pspName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getIsCash() {
        return isCash;
    }

    public int getStatus() {
        return status;
    }
}
