package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One point of a route. The keys keep the server's spelling ("latitute", "longitute").
 */
public class WayPointLatLng implements Serializable {

    /**
     * A corrected spelling in the annotation would no longer match, and Gson would leave both
     * coordinates at 0.0.
     */
    @Expose
    @SerializedName(value = "latitute")
    private double latitute;
    @Expose
    @SerializedName(value = "longitute")
    private double longitute;

    public double getLatitute() {
        return latitute;
    }

    public double getLongitute() {
        return longitute;
    }
}
