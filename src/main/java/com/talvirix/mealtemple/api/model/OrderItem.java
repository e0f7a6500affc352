/*
 * Gson fields for one line, most with a getter and a setter. afterPrice and orderImageUrl have
 * getters only, so they come only from JSON. promotion has a setter only: it is written out but
 * never read back here.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One cart line: a product with its quantity, chosen options and add-ons.
 */
public class OrderItem implements Serializable {

    @Expose
    @SerializedName(value = "product_id")
    private int productId;
    @Expose
    @SerializedName(value = "name")
    private String name;
    @Expose
    @SerializedName(value = "product_image")
    private String productImage;
    @Expose
    @SerializedName(value = "order_image_url")
    private String orderImageUrl;
    /**
     * price and afterPrice are separate values; this class derives neither one from the other or
     * from qty.
     */
    @Expose
    @SerializedName(value = "price")
    private double price;
    @Expose
    @SerializedName(value = "after_price")
    private double afterPrice;
    /**
     * Stays 0 when unset; nothing here checks that it is positive.
     */
    @Expose
    @SerializedName(value = "qty")
    private int qty;
    @Expose
    @SerializedName(value = "comment")
    private String comment;
    /**
     * option and addOns share the AddOn type but go out under different keys, "option" and
     * "add_ons".
     */
    @Expose
    @SerializedName(value = "option")
    private List<AddOn> option;
    @Expose
    @SerializedName(value = "add_ons")
    private List<AddOn> addOns;
    /**
     * The product's own promotion value when it was added to the cart.
     */
    @Expose
    @SerializedName(value = "promotion")
    private float promotion;
    /**
     * Separate from promotion: it has its own key and both accessors, while promotion has no
     * getter.
     */
    @Expose
    @SerializedName(value = "product_promotion")
    private float productPromotion;
    @Expose
    @SerializedName(value = "promotion_type")
    private String promotionType;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public String getOrderImageUrl() {
        return orderImageUrl;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * 0.0 when the JSON has no "after_price", since no setter can fill it.
     */
    public double getAfterPrice() {
        return afterPrice;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Returns the list itself, so changes made through it alter this line.
     */
    public List<AddOn> getOption() {
        return option;
    }

    public void setOption(List<AddOn> option) {
        this.option = option;
    }

    public List<AddOn> getAddOns() {
        return addOns;
    }

    public void setAddOns(List<AddOn> addOns) {
        this.addOns = addOns;
    }

    /**
     * Besides JSON, the only way to set promotion; its value is written with the line under
     * "promotion".
     */
    public void setPromotion(float promotion) {
        this.promotion = promotion;
    }

    public float getProductPromotion() {
        return productPromotion;
    }

    public void setProductPromotion(float productPromotion) {
        this.productPromotion = productPromotion;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }
}
