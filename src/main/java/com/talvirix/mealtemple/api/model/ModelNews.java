/*
 * Gson maps one article's keys to the fields, with source as a nested NewsSource. The getters
 * return the values as received. publishedAt stays a string, so any date handling is left to the
 * caller.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One article of data.articles from api/v1/top-headlines. The keys follow the news feed's own
 * camelCase naming ("urlToImage", "publishedAt").
 */
public class ModelNews implements Serializable {

    /**
     * Null when the article has no source object; getSource().getName() then throws.
     */
    @Expose
    @SerializedName(value = "source")
    private NewsSource source;
    @Expose
    @SerializedName(value = "title")
    private String title;
    @Expose
    @SerializedName(value = "description")
    private String description;
    @Expose
    @SerializedName(value = "url")
    private String url;
    /**
     * Null when the article omits the key.
     */
    @Expose
    @SerializedName(value = "urlToImage")
    private String urlToImage;
    @Expose
    @SerializedName(value = "publishedAt")
    private String publishedAt;
    @Expose
    @SerializedName(value = "content")
    private String content;

    public NewsSource getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlToImage() {
        return urlToImage;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public String getContent() {
        return content;
    }
}
