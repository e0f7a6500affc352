package com.talvirix.mealtemple.api.model;

import java.io.Serializable;

/**
 * One row of the payment-method chooser; built in the app, never parsed from JSON.
 */
public class PaymentDialog implements Serializable {

    /**
     * A drawable resource id (Integer) or an image URL (String).
     */
    private Object imageView;
    /**
     * Not Serializable-checked: imageView is an Object, so the row is serializable only if
     * imageView is.
     */
    private String title;
    private String type;
    private String description;

    /**
     * imageView is not type-checked, so any type passed in reaches callers unchanged.
     */
    public PaymentDialog(Object imageView, String title, String type, String description) {
        this.imageView = imageView;
        this.title = title;
        this.type = type;
        this.description = description;
    }

    /**
     * Callers must test instanceof Integer or String before using the value.
     */
    public Object getImageView() {
        return imageView;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }
}
