package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One product group of a store, built by StoreWs from data.product_group[].id and .name.
 */
public class Menu implements Serializable {

    @Expose
    @SerializedName(value = "id")
    private int id;
    /**
     * The JSON key is "name" but the field is label.
     */
    @Expose
    @SerializedName(value = "name")
    private String label;

    /**
     * Built by StoreWs rather than parsed. id is set only here and has no getter.
     */
    public Menu(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
