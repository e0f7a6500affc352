/*
 * Country configuration model that Gson fills from the config response. Every field is read-only
 * except listZone, whose setter lets other code swap the zone list after loading. It nests
 * PaymentService and ServiceTypeDriver lists and carries the currency code, sign and decimal place
 * count as separate values.
 */
package com.talvirix.mealtemple.api.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talvirix.mealtemple.api.model.PaymentService;
import com.talvirix.mealtemple.api.model.ServiceTypeDriver;

import java.util.List;

/**
 * Country configuration from api/v1/config (the "data" object).
 */
public class Config {

    @Expose
    @SerializedName(value = "name")
    private String name;
    @Expose
    @SerializedName(value = "currency_code")
    private String currencyCode;
    @Expose
    @SerializedName(value = "currency_sign")
    private String currencySign;
    /**
     * A missing decimal_place key leaves 0.
     */
    @Expose
    @SerializedName(value = "decimal_place")
    private int decimalPlace;
    /**
     * The rider tip configuration comes as a string and is passed through without parsing here.
     */
    @Expose
    @SerializedName(value = "rider_tip")
    private String riderTip;
    /**
     * Replaced by BuySellWs with the zones of the latest classifieds response.
     */
    @Expose
    @SerializedName(value = "list_zone")
    private List<ZoneCountry> listZone;
    @Expose
    @SerializedName(value = "payment_service_list")
    private List<PaymentService> paymentServiceList;
    @Expose
    @SerializedName(value = "service_type_driver")
    private List<ServiceTypeDriver> serviceTypeDriver;
    /**
     * Color strings as sent; the class does not check their format.
     */
    @Expose
    @SerializedName(value = "colors")
    private List<String> colors;
    /**
     * "open", or "closed" when the server closes every shop of the country.
     */
    @Expose
    @SerializedName(value = "shop_status")
    private String shopStatus;

    public String getName() {
        return name;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCurrencySign() {
        return currencySign;
    }

    public int getDecimalPlace() {
        return decimalPlace;
    }

    public String getRiderTip() {
        return riderTip;
    }

    public List<ZoneCountry> getListZone() {
        return listZone;
    }

    /**
     * Replaces the whole list reference without merging, so zones that existed only in the old
     * list are gone after the call.
     */
    public void setListZone(List<ZoneCountry> listZone) {
        this.listZone = listZone;
    }

    public List<PaymentService> getPaymentServiceList() {
        return paymentServiceList;
    }

    public List<ServiceTypeDriver> getServiceTypeDriver() {
        return serviceTypeDriver;
    }

    public List<String> getColors() {
        return colors;
    }

    /**
     * A missing key gives null, so comparing with "closed".equals(...) avoids a
     * NullPointerException.
     */
    public String getShopStatus() {
        return shopStatus;
    }
}
