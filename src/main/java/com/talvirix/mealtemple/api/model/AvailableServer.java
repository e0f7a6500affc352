package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One country server from api/server: its code, display name and emoji, and the base URL of its
 * API.
 */
public class AvailableServer implements Serializable {

    @Expose
    @SerializedName(value = "code")
    private String code;
    @Expose
    @SerializedName(value = "name")
    private String name;
    @Expose
    @SerializedName(value = "emoji")
    private String emoji;
    @Expose
    @SerializedName(value = "server_url")
    private String serverUrl;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getEmoji() {
        return emoji;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
