/*
 * Menu product bound from JSON through Gson, with id, name, description, group and account ids,
 * image URL, SKU, price and promotion data. Five more fields carry no Gson annotations and are
 * filled by app code through setters: the product-group promotion value, type and flag, and the
 * store promotion value and type. A sixth, isStorePromo, sits between the accessors. An explicit
 * no-arg constructor lets Gson create the object and leaves every unset field at 0 or null.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Product implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("product_group_id")
    private int productGroupId;
    @Expose
    @SerializedName("account_id")
    private int accountId;
    /**
     * The JSON key "url_image" fills productImg, which has a getter but no setter.
     */
    @Expose
    @SerializedName("url_image")
    private String productImg;
    @Expose
    @SerializedName("sku")
    private String sku;
    /**
     * This field has no setter, so its value comes only from parsing.
     */
    @Expose
    @SerializedName(value = "promotion_type")
    private String promotion_type;
    @Expose
    @SerializedName(value = "promotion_type_sign")
    private String promotion_type_sign;

    private float productGroupPromoValue;
    private float storePromoValue;
    private String productGroupPromoType;
    private String storePromoType;
    private int isProductGroupPromo;

    public String getPromotion_type() {
        return promotion_type;
    }

    public String getPromotion_type_sign() {
        return promotion_type_sign;
    }

    public void setPromotion_type_sign(String promotion_type_sign) {
        this.promotion_type_sign = promotion_type_sign;
    }

    public float getProductGroupPromoValue() {
        return productGroupPromoValue;
    }

    public void setProductGroupPromoValue(float productGroupPromoValue) {
        this.productGroupPromoValue = productGroupPromoValue;
    }

    public String getProductGroupPromoType() {
        return productGroupPromoType;
    }

    public void setProductGroupPromoType(String productGroupPromoType) {
        this.productGroupPromoType = productGroupPromoType;
    }

    public String getStorePromoType() {
        return storePromoType;
    }

    public void setStorePromoType(String storePromoType) {
        this.storePromoType = storePromoType;
    }

    public float getStorePromoValue() {
        return storePromoValue;
    }

    public void setStorePromoValue(float storePromoValue) {
        this.storePromoValue = storePromoValue;
    }

    /**
     * The getter and setter names say PromotionProductGroup, but both read and write the
     * isProductGroupPromo field.
     */
    public int getIsPromotionProductGroup() {
        return isProductGroupPromo;
    }

    public void setIsPromotionProductGroup(int isProductGroupPromo) {
        this.isProductGroupPromo = isProductGroupPromo;
    }

    public int getIsStorePromo() {
        return isStorePromo;
    }

    public void setIsStorePromo(int isStorePromo) {
        this.isStorePromo = isStorePromo;
    }

    /**
     * Declared after the accessors that use it; Java field order does not matter for access, so it
     * behaves like the other unannotated fields.
     */
    private int isStorePromo;

    @Expose
    @SerializedName("price")
    private double price;
    @Expose
    @SerializedName("is_promotion")
    private int is_promotion;
    @Expose
    @SerializedName("promotion")
    private float promotion;
    /**
     * The discounted price is kept as a String, while price is a double, so callers must parse it
     * before comparing it with price.
     */
    @Expose
    @SerializedName("price_after_promotion")
    private String price_after_promotion;

    public float getPromotion() {
        return promotion;
    }

    public void setPromotion(float promotion) {
        this.promotion = promotion;
    }

    public String getPrice_after_promotion() {
        return price_after_promotion;
    }

    /**
     * This pair reads and writes the same promotion_type_sign field as getPromotion_type_sign and
     * setPromotion_type_sign, so a change through either pair shows in the other.
     */
    public String getPromotion_type_signl() {
        return promotion_type_sign;
    }

    public void setPromotion_type_signl(String promotion_type_sign) {
        this.promotion_type_sign = promotion_type_sign;
    }

    public void setPrice_after_promotion(String price_after_promotion) {
        this.price_after_promotion = price_after_promotion;
    }

    public int getIs_promotion() {
        return is_promotion;
    }

    public void setIs_promotion(int is_promotion) {
        this.is_promotion = is_promotion;
    }

    /**
     * With this constructor, fields missing from the JSON keep their defaults: 0 for numbers and
     * null for Strings.
     */
    public Product() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getProductImg() {
        return productImg;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getProductGroupId() {
        return productGroupId;
    }

    public void setProductGroupId(int productGroupId) {
        this.productGroupId = productGroupId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public double getPrice() {
        return price;
    }

    /**
     * The field is a double but the setter takes an int, so code can only set whole values; for
     * example, setPrice(12) stores 12.0.
     */
    public void setPrice(int price) {
        this.price = price;
    }
}
