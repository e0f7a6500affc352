package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A store group (tag) of a category, from api/v2/category?cate_id=. Id 0 stands for "all".
 */
public class StoreGroup {

    @Expose
    @SerializedName(value = "id")
    private int id;
    /**
     * The JSON key is "name". Only the field is called label.
     */
    @Expose
    @SerializedName(value = "name")
    private String label;

    /**
     * For entries built in code, such as the id 0 "all" group. Gson sets the fields itself.
     */
    public StoreGroup(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
