/*
 * Driver service entry that Gson reads from config JSON or that code builds with the constructor.
 * With no setters, its fields never change after creation.
 */
package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A service a driver can sign up for (Config service_type_driver).
 */
public class ServiceTypeDriver {

    @Expose
    @SerializedName(value = "service_id")
    private int serviceId;
    @Expose
    @SerializedName(value = "service")
    private String service;
    /**
     * An int flag rather than a boolean, kept exactly as the server or the constructor gives it.
     */
    @Expose
    @SerializedName(value = "is_default")
    private int isDefault;

    public ServiceTypeDriver(int serviceId, String service, int isDefault) {
        this.serviceId = serviceId;
        this.service = service;
        this.isDefault = isDefault;
    }

    public int getServiceId() {
        return serviceId;
    }

    public String getService() {
        return service;
    }

    public int getIsDefault() {
        return isDefault;
    }
}
