package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StoreGroup {

    @Expose
    @SerializedName(value = "id")
    private int id;
    @Expose
    @SerializedName(value = "name")
    private String label;

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
