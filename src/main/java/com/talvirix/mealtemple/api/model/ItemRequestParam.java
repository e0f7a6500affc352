/*
 * Has setters and no getters: callers fill a line, and Gson writes it as request JSON under the
 * snake_case keys.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One cart line in request form (order, preview and coupon requests).
 */
public class ItemRequestParam implements Serializable {

    @Expose
    @SerializedName(value = "product_id")
    private int productId;
    /**
     * Unset ints go out as 0, so a line whose qty is never set is sent with qty 0.
     */
    @Expose
    @SerializedName(value = "qty")
    private int qty;
    @Expose
    @SerializedName(value = "comment")
    private String comment;
    /**
     * A default Gson leaves out null fields, so a line with no add-ons set sends no "add_on_ids"
     * key rather than an empty list.
     */
    @Expose
    @SerializedName(value = "add_on_ids")
    private List<Integer> addOnIds;
    @Expose
    @SerializedName(value = "option_ids")
    private List<Integer> optionIds;
    @Expose
    @SerializedName(value = "is_promotion")
    private int is_promotion;

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setAddOnIds(List<Integer> addOnIds) {
        this.addOnIds = addOnIds;
    }

    public void setOptionIds(List<Integer> optionIds) {
        this.optionIds = optionIds;
    }

    public void setIs_promotion(int is_promotion) {
        this.is_promotion = is_promotion;
    }
}
