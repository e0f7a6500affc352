/*
 * Store model that Gson fills from store list JSON. Only productMenu is filled later, through its
 * setter, because it carries no @Expose or key. The delivery fields (free_delivery,
 * free_delivery_fee, delivery_fee, min_delivery) and the promotion fields (is_promotion,
 * promotion, promotion_type_sign) hold raw server values for callers to combine. Every other field
 * is read-only.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talvirix.mealtemple.api.model.response.OpenHour;

import java.io.Serializable;
import java.util.List;

/**
 * A store (an "account" on the server) as listed by api/v1/account and api/v1/accounts/suggestion-
 * popular.
 */
public class Shop implements Serializable {

    /**
     * The account id; requests send it back as "account_id".
     */
    @Expose
    @SerializedName(value = "id")
    private int shopId;
    @Expose
    @SerializedName(value = "name")
    private String name;
    @Expose
    @SerializedName(value = "shop_profile_image")
    private String shopProfileImage;
    @Expose
    @SerializedName(value = "image")
    private String image;
    @Expose
    @SerializedName(value = "distance")
    private float distance;
    @Expose
    @SerializedName(value = "shop_rate")
    private float shopRate;
    /**
     * Primitive double, so a store with no min key reads as 0.0.
     */
    @Expose
    @SerializedName(value = "min")
    private double min;
    /**
     * free_delivery and free_delivery_fee are two separate boolean keys, read independently, and
     * each is false when its key is missing.
     */
    @Expose
    @SerializedName(value = "free_delivery")
    private boolean free_delivery;
    @Expose
    @SerializedName(value = "free_delivery_fee")
    private boolean free_delivery_fee;
    @Expose
    @SerializedName(value = "delivery_fee")
    private float delivery_fee;
    /**
     * Delivery time in minutes; null when the store gives none (callers then use 30).
     */
    @Expose
    @SerializedName(value = "min_delivery")
    private Integer minDelivery;
    /**
     * OpenHour entries as sent. The list is null when open_hours is absent, so callers check it
     * before iterating.
     */
    @Expose
    @SerializedName(value = "open_hours")
    private List<OpenHour> openHours;
    /**
     * Vacation periods; callers only test whether the list is empty.
     */
    @Expose
    @SerializedName(value = "vacation")
    private List<Object> vacation;
    /**
     * An int flag, with the amount in promotion and the sign string in promotion_type_sign. When
     * their keys are missing, the three are 0, 0.0 and null.
     */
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
     * Not read from JSON: StoreWs fills it from data.product_group.
     */
    private List<Menu> productMenu;

    public int getShopId() {
        return shopId;
    }

    public String getName() {
        return name;
    }

    public String getShopProfileImage() {
        return shopProfileImage;
    }

    public String getImage() {
        return image;
    }

    public float getDistance() {
        return distance;
    }

    public float getShopRate() {
        return shopRate;
    }

    public double getMin() {
        return min;
    }

    public boolean getFree_delivery() {
        return free_delivery;
    }

    public boolean isFree_delivery_fee() {
        return free_delivery_fee;
    }

    public float getDelivery_fee() {
        return delivery_fee;
    }

    /**
     * Returns the boxed value, so unboxing it into an int without a null check throws
     * NullPointerException for a store that sends no time.
     */
    public Integer getMinDelivery() {
        return minDelivery;
    }

    public List<OpenHour> getOpenHours() {
        return openHours;
    }

    /**
     * A missing vacation key gives null rather than an empty list, so an isEmpty test on the
     * result needs a null check first.
     */
    public List<Object> getVacation() {
        return vacation;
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

    public List<Menu> getProductMenu() {
        return productMenu;
    }

    /**
     * Stores the given list reference. Nothing else in the class sets productMenu, so it stays
     * null until this is called.
     */
    public void setProductMenu(List<Menu> productMenu) {
        this.productMenu = productMenu;
    }
}
