/*
 * Only the source's "name" is mapped; Gson skips any other key of the source object.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "source" object of a news article.
 */
public class NewsSource implements Serializable {

    @Expose
    @SerializedName(value = "name")
    private String name;

    public String getName() {
        return name;
    }
}
