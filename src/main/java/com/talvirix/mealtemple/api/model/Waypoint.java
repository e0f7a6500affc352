/*
 * Route model that Gson fills from JSON. The path is a list of WayPointLatLng points kept in the
 * order of the JSON array.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The route of a ride: its length, duration and points.
 */
public class Waypoint implements Serializable {

    /**
     * In metres.
     */
    @Expose
    @SerializedName(value = "distance")
    private double distance;
    /**
     * In seconds.
     */
    @Expose
    @SerializedName(value = "duration")
    private int duration;
    @Expose
    @SerializedName(value = "list_lat_lng")
    private List<WayPointLatLng> listLatLng;

    /**
     * Metres come in a double and seconds in an int. For example, 2500.0 and 600 give 2.5 km and
     * 10 minutes once divided by 1000 and 60.
     */
    public double getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public List<WayPointLatLng> getListLatLng() {
        return listLatLng;
    }
}
