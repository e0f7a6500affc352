/*
 * Holds one day's opening hours as Gson reads them from JSON: the day, the open and close times,
 * and a closed flag, each taken from its snake_case key through @SerializedName.
 */
package com.talvirix.mealtemple.api.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OpenHour implements Serializable {

    @SerializedName("day")
    @Expose
    private int day;

    @SerializedName("open_time")
    @Expose
    private int openTime;

    @SerializedName("close_time")
    @Expose
    private int closeTime;

    /**
     * Filled from the "close" key; isOpen treats 0 as open and any other value as closed.
     */
    @SerializedName("close")
    @Expose
    private int isClose;
/**
 * No args constructor for use in serialization
 * 
 * */
 public OpenHour() {
 }

    public int getDay() {
        return day;
    }

    /**
     * 
     * @param day
     *     The day
     */
    public void setDay(Integer day) {
        // Takes an Integer and unboxes it into the int field, so a null argument throws
        // NullPointerException.
        this.day = day;
    }

    /**
     *
     * @return
     * The openTime
     */
    public int getOpenTime() {
        return openTime;
    }

    /**
     *
     * @param openTime
     * The open_time
     */
    public void setOpenTime(int openTime) {
        this.openTime = openTime;
    }

    /**
     *
     * @return
     * The closeTime
     */
    public int getCloseTime() {
        return closeTime;
    }
   public boolean isOpen(){
       return isClose==0 ? true: false;
   }

    public int getIsClose() {
        return isClose;
    }

    public void setIsClose(int isClose) {
        this.isClose = isClose;
    }
}
