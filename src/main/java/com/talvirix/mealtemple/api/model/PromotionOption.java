/*
 * One option-dependent promotion that Gson reads from JSON: the option id list, the amount as a
 * float, and the promotion_type string as sent.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A promotion that applies when the given option ids are chosen.
 */
public class PromotionOption {

    /**
     * Null when option_ids is absent. The ids are boxed Integers, so compare them with equals or
     * after unboxing, because == on Integer objects compares references.
     */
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
