/*
 * Serializable add-on item bound to JSON through Gson annotations, with a name, id, base price and
 * promotion details. Most fields are final and set only by the constructor. The promotion amount
 * and its sign are the exception and can be changed later through setters.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddOn implements Serializable {
    /**
     * The JSON key "name" is stored as label, so callers read it with getLabel.
     */
    @Expose
    @SerializedName("name")
    private final String label;
    @Expose
    @SerializedName("id")
    private final int id;
    /**
     * The post-promotion price arrives as a String while price is a float, so callers must parse
     * it before comparing it with price or doing arithmetic on it.
     */
    @Expose
    @SerializedName("price_after_promotion")
    private final String price_after_promotion;
    /**
     * Declared as a boxed Integer although the constructor takes an int; a value set through the
     * constructor is autoboxed and so never null.
     */
    @Expose
    @SerializedName("is_promotion")
    private final Integer is_promotion;
    @Expose
    @SerializedName("price")
    private final float price;
    /**
     * This field and promotion_type_sign are the only non-final fields, which is why only they
     * have setters.
     */
    @Expose
    @SerializedName("promotion")
    private  int promotion;
    @Expose
    @SerializedName("promotion_type_sign")
    private  String promotion_type_sign;

    public AddOn(int id, String label, float price, String price_after_promotion,int is_promotion,int promotion,String promotion_type_sign) {
        this.id = id;
        this.label = label;
        this.price = price;
        this.price_after_promotion = price_after_promotion;
        this.is_promotion = is_promotion;
        this.promotion = promotion;
        this.promotion_type_sign = promotion_type_sign;
    }

    public String getPromotion_type_sign() {
        return promotion_type_sign;
    }

    public void setPromotion_type_sign(String promotion_type_sign) {
        this.promotion_type_sign = promotion_type_sign;
    }

    public int getPromotion() {
        return promotion;
    }

    public void setPromotion(int promotion) {
        this.promotion = promotion;
    }

    public String getLabel() {
        return label;
    }

    public float getPrice() {
        return price;
    }

    public int getId() {
        return id;
    }

    public String getPrice_after_promotion() {
        return price_after_promotion;
    }

    public Integer getIs_promotion() {
        return is_promotion;
    }
}
