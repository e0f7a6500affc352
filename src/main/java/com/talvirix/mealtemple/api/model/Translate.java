package com.talvirix.mealtemple.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "translate" JSON string of a push payload: translation keys for title and text, plus the
 * values that replace the placeholders user_name, amount_, currency_code and account_name.
 */
public class Translate {

    @Expose
    @SerializedName(value = "notification_translate")
    private String notificationTranslate;
    @Expose
    @SerializedName(value = "title_translate")
    private String title_translate;
    /**
     * Each of these is null when the payload lacks its key.
     */
    @Expose
    @SerializedName(value = "user_name")
    private String userName;
    /**
     * Kept as a String, so a JSON number is also read, as text. The value goes into the text as
     * the server wrote it.
     */
    @Expose
    @SerializedName(value = "amount")
    private String amount;
    @Expose
    @SerializedName(value = "currency_code")
    private String currencyCode;
    @Expose
    @SerializedName(value = "account_name")
    private String account_name;

    public String getNotificationTranslate() {
        return notificationTranslate;
    }

    public String getTitle_translate() {
        return title_translate;
    }

    public String getUserName() {
        return userName;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getAccount_name() {
        return account_name;
    }
}
