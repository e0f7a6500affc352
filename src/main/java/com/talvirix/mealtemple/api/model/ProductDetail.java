/*
 * Read-only product model that Gson fills from JSON, nesting AddOn, Option and PromotionOption
 * lists from the add_on, option and promotion_options arrays. A product-level promotion comes from
 * is_promotion, promotion and promotion_type_sign. PromotionOption entries hold promotions tied to
 * chosen option ids.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A product with its options and add-ons (api/v1/product), also used for one product group of a
 * store (data.product_group[] of api/v1/account).
 */
public class ProductDetail {

    @Expose
    @SerializedName(value = "id")
    private int id;
    @Expose
    @SerializedName(value = "name")
    private String name;
    @Expose
    @SerializedName(value = "url_image")
    private String urlImage;
    /**
     * The price is a double while promotion is a float, so arithmetic mixing the two widens the
     * float. For example, a promotion of 0.1f becomes about 0.10000000149.
     */
    @Expose
    @SerializedName(value = "price")
    private double price;
    @Expose
    @SerializedName(value = "is_promotion")
    private int is_promotion;
    @Expose
    @SerializedName(value = "promotion")
    private float promotion;
    @Expose
    @SerializedName(value = "promotion_type_sign")
    private String promotion_type_sign;
    /**
     * Each list is null when its key is missing and empty when the JSON array is empty, so
     * iterating needs a null check first.
     */
    @Expose
    @SerializedName(value = "add_on")
    private List<AddOn> addOn;
    @Expose
    @SerializedName(value = "option")
    private List<Option> option;
    @Expose
    @SerializedName(value = "promotion_options")
    private List<PromotionOption> promotionOptions;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public double getPrice() {
        return price;
    }

    public int getIs_promotion() {
        return is_promotion;
    }

    public float getPromotion() {
        return promotion;
    }

    public String getPromotion_type_sign() {
        return promotion_type_sign;
    }

    public List<AddOn> getAddOn() {
        return addOn;
    }

    public List<Option> getOption() {
        return option;
    }

    public List<PromotionOption> getPromotionOptions() {
        return promotionOptions;
    }
}
