package com.talvirix.mealtemple.api;

import android.content.Context;

import com.talvirix.mealtemple.helper.Util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Builds the ServiceAPI for each kind of host: the chosen country server (plain, with a JSON
 * header, or signed in with the saved token), the root server's news and e-shopping hosts, a
 * wallet server given by URL, and an XML feed.
 */
public class RetrofitGenerator {

    public static ServiceAPI createService() {
        // Needs a chosen server: Retrofit does not accept a null base URL, and only
        // createServiceWithAuth checks for it.
        return build(Constant.getBaseUrl(), client(null, 30), GsonConverterFactory.create());
    }

    public static ServiceAPI createServiceWithHeader() {
        // "" adds the JSON Accept header but no Authorization.
        return build(Constant.getBaseUrl(), client("", 30), GsonConverterFactory.create());
    }

    /** Signed in with the saved token; null while no server is chosen. */
    public static ServiceAPI createServiceWithAuth(Context context) {
        if (Constant.getBaseUrl() == null)
            return null;
        // The token is read now, so a service built before sign-in keeps sending the old token.
        return build(Constant.getBaseUrl(), client(Util.getString("token", context), 30), GsonConverterFactory.create());
    }

    public static ServiceAPI createServiceWithAuthDownload(Context context) {
        // 120 s timeouts instead of 30, for slow downloads.
        return build(Constant.getBaseUrl(), client(Util.getString("token", context), 120), GsonConverterFactory.create());
    }

    /** The root server: the server list and the news. */
    public static ServiceAPI createBaseUrl() {
        return build(Constant.rootUrl(), client(null, 30), GsonConverterFactory.create());
    }

    public static ServiceAPI createServiceEShopping() {
        return build(Constant.rootUrl(), client("", 30), GsonConverterFactory.create());
    }

    public static ServiceAPI createUserWallet(String serverBaseUrl) {
        return build(serverBaseUrl, client("", 30), GsonConverterFactory.create());
    }

    public static ServiceAPI readXml(String feedUrl) {
        // The feed URL is the base URL, so it must end with "/". The non-strict converter skips
        // unmapped elements.
        return build(feedUrl, client(null, 30), SimpleXmlConverterFactory.createNonStrict());
    }

    private static ServiceAPI build(String baseUrl, OkHttpClient client, Converter.Factory converter) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(converter)
                .build()
                .create(ServiceAPI.class);
    }

    /** token null: no headers; "": JSON headers; else JSON headers and the bearer token. */
    private static OkHttpClient client(String token, int timeoutSeconds) {
        // A new client on each call; the same timeout applies to connecting and to reading.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS);
        if (token != null) {
            builder.addInterceptor(chain -> {
                Request.Builder request = chain.request().newBuilder()
                        .header("Accept", "application/json");
                // An empty token sends no Authorization header.
                if (!token.isEmpty())
                    request.header("Authorization", "Bearer " + token);
                return chain.proceed(request.build());
            });
        }
        return builder.build();
    }
}
