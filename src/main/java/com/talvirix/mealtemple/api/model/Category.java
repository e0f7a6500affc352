package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A main category of the home screen (stores, classifieds, e-shopping ...) or a classifieds
 * category.
 */
public class Category implements Serializable {

    /**
     * 0 when the answer has no "id".
     */
    @Expose
    @SerializedName(value = "id")
    private int id;
    @Expose
    @SerializedName(value = "name")
    private String name;
    @Expose
    @SerializedName(value = "type")
    private String type;
    @Expose
    @SerializedName(value = "logo")
    private String logo;
    /**
     * URL of an external XML feed of ads; null when the category has none.
     */
    @Expose
    @SerializedName(value = "feed_url")
    private String feedUrl;
    /**
     * Null when the answer has no "buy_sell_tag"; callers must check before iterating.
     */
    @Expose
    @SerializedName(value = "buy_sell_tag")
    private ArrayList<BuySellCategoryTag> buySellTag;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getLogo() {
        return logo;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public ArrayList<BuySellCategoryTag> getBuySellTag() {
        return buySellTag;
    }
}
