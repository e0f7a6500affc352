package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PromotionOption implements Serializable {

    @Expose
    @SerializedName(value = "option_ids")
    private List<Integer> optionIds;
    @Expose
    @SerializedName(value = "promotion")
    private float promotion;
    @Expose
    @SerializedName(value = "promotion_type")
    private String promotionType;

    public List<Integer> getOptionIds() {
        return optionIds;
    }

    public float getPromotion() {
        return promotion;
    }

    public String getPromotionType() {
        return promotionType;
    }
}
