/*
 * Gson maps each JSON key to a field, and plain getters and setters read and change the fields. An
 * address can thus be loaded from the preferences JSON, edited field by field and written back.
 * Every field carries @Expose, so the object serializes the same whether or not Gson is set to
 * require that annotation. Keys and Java names differ in places, such as "phone_user" for
 * phoneUser, while name_template, zip_code and nui_number keep the key's own spelling.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A delivery address of the user. Kept on the device (as JSON in the preferences) and passed
 * between screens.
 */
public class DeliveryAddress implements Serializable {

    /**
     * Stays 0 for an address built with the seven-argument constructor, until setId is called or
     * the JSON has an "id".
     */
    @Expose
    @SerializedName(value = "id")
    private int id;
    @Expose
    @SerializedName(value = "name_template")
    private String name_template;
    @Expose
    @SerializedName(value = "name_user")
    private String nameUser;
    /**
     * Dial code and number, e.g. "+855 12345678".
     */
    @Expose
    @SerializedName(value = "phone_user")
    private String phoneUser;
    @Expose
    @SerializedName(value = "address")
    private String address;
    @Expose
    @SerializedName(value = "house_no")
    private String houseNo;
    /**
     * Doubles default to 0.0, so an address whose JSON lacks "lat" or "lng" reads as 0.0, 0.0
     * rather than as unknown.
     */
    @Expose
    @SerializedName(value = "lat")
    private double lat;
    @Expose
    @SerializedName(value = "lng")
    private double lng;
    @Expose
    @SerializedName(value = "first_name")
    private String firstName;
    @Expose
    @SerializedName(value = "last_name")
    private String lastName;
    @Expose
    @SerializedName(value = "city")
    private String city;
    @Expose
    @SerializedName(value = "state")
    private String state;
    /**
     * An int, not text: a code sent as "01234" comes back as 1234, and a value that is not a
     * number makes the whole parse fail.
     */
    @Expose
    @SerializedName(value = "zip_code")
    private int zip_code;
    /**
     * countryName, countryCode and country are three separate keys; nothing here keeps them
     * consistent with each other.
     */
    @Expose
    @SerializedName(value = "country_name")
    private String countryName;
    @Expose
    @SerializedName(value = "country_code")
    private String countryCode;
    @Expose
    @SerializedName(value = "country")
    private String country;
    @Expose
    @SerializedName(value = "nui_number")
    private String nui_number;

    /**
     * Leaves every field at its default (null, 0 or 0.0); Gson can build the object through it.
     */
    public DeliveryAddress() {
    }

    /**
     * Fills the seven fields of a new address; id, the name parts, city, state, zip_code and the
     * country fields stay unset until their setters run.
     */
    public DeliveryAddress(String name_template, String nameUser, String phoneUser, String address, String houseNo, double lat, double lng) {
        this.name_template = name_template;
        this.nameUser = nameUser;
        this.phoneUser = phoneUser;
        this.address = address;
        this.houseNo = houseNo;
        this.lat = lat;
        this.lng = lng;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName_template() {
        return name_template;
    }

    public void setName_template(String name_template) {
        this.name_template = name_template;
    }

    public String getNameUser() {
        return nameUser;
    }

    public void setNameUser(String nameUser) {
        this.nameUser = nameUser;
    }

    public String getPhoneUser() {
        return phoneUser;
    }

    public void setPhoneUser(String phoneUser) {
        this.phoneUser = phoneUser;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getZip_code() {
        return zip_code;
    }

    public void setZip_code(int zip_code) {
        this.zip_code = zip_code;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getNui_number() {
        return nui_number;
    }

    public void setNui_number(String nui_number) {
        this.nui_number = nui_number;
    }
}
