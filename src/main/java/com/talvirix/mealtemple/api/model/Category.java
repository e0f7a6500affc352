package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {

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
    @Expose
    @SerializedName(value = "feed_url")
    private String feedUrl;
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
