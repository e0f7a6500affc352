package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A named option group of a product; its values are the choices.
 */
public class Option {

    @Expose
    @SerializedName(value = "name")
    private String name;
    /**
     * Each choice reuses the AddOn shape. Null when the key is absent.
     */
    @Expose
    @SerializedName(value = "value")
    private List<AddOn> value;

    public String getName() {
        return name;
    }

    public List<AddOn> getValue() {
        return value;
    }
}
