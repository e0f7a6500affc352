package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A role of the user, e.g. "Admin" or "Driver".
 */
public class UserRole implements Serializable {

    /**
     * null when the entry has no name key. The text is compared as the server spells it.
     */
    @Expose
    @SerializedName(value = "name")
    private String name;

    public String getName() {
        return name;
    }
}
