package com.talvirix.mealtemple.api;

import android.content.Context;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.response.Config;

import java.util.HashMap;

/**
 * Global constants and the state shared by the request classes: the chosen server, the country
 * configuration and the server-message translation table.
 */
public class Constant {

    /**
     * The root server the app starts from: it serves the server list (api/server), the news and
     * the e-shopping hosts. A setting: the system property "mealtemple.root_url", else this machine.
     */
    public static String rootUrl() {
        // Read on each call. Retrofit needs a base URL that ends with "/", so the property value
        // must end with one too.
        return System.getProperty("mealtemple.root_url", "http://127.0.0.1:8080/");
    }

    /** Server message (a key) to its text in the chosen language. */
    public static HashMap<String, String> serviceLanguage = new HashMap<>();

    public static boolean isStage = false;

    public static double EXCHANGE_RATE_EUR_XAF;
    public static String CURRENCYNAMEAMAZON;
    public static String CURRENCYSIGNAMAZON = "";
    public static String RETRAILER = "amazon";
    /**
     * These are built once when the class loads, so a later change to the property does not reach
     * them.
     */
    public static String ICON_PAY_BY_CASH = rootUrl() + "images/cash.png";
    public static String URl_IMAGE_NO_AVAILABLE = rootUrl() + "images/no_available.png";

    private static String baseUrl;
    public static Config config;
    /**
     * "no" until setAddress is called.
     */
    private static String address = "no";

    /** The chosen country server; null until a server is chosen. */
    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        // Every RetrofitGenerator service that uses the country server reads this value when it is
        // built.
        baseUrl = url;
    }

    public static Config getConfig() {
        return config;
    }

    public static void setConfig(Config c) {
        config = c;
    }

    /** "start": a first start shows the language choice before the main screen. */
    public static String getStart() {
        return "start";
    }

    /** OAuth client secret of the customer app. */
    public static String clientSecret() {
        return System.getProperty("mealtemple.client_secret", "customer-app-secret");
    }

    public static String CASH_SHOW(Context context) {
        return context.getString(R.string.cash);
    }

    public static String WALLET_SHOW(Context context) {
        return context.getString(R.string.wallet);
    }

    /** "yes" once a delivery address has been entered, else "no". */
    public static String getAddress(Context context) {
        return address;
    }

    public static void setAddress(String value) {
        address = value;
    }
}
