/*
 * Sends login, logout and token-refresh requests through Retrofit services and reports each
 * outcome through LoadLoginCallback. Login and refresh read the same response shape: a "data"
 * object with an access token, an optional refresh token, and a "user" object that Gson parses
 * into User. The refresh token is written with Util.saveString before the callback fires. Login
 * decodes HTTP errors itself, reading the error body for a "message" or "error" field and using
 * its Constant.serviceLanguage entry when one exists. Logout and refresh hand error handling to
 * CustomCallback.
 */
package com.talvirix.mealtemple.api.request;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.CustomCallback;
import com.talvirix.mealtemple.api.CustomResponseListener;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.RetrofitGenerator;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.helper.Util;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginWs {

    /**
     * Result contract shared by all three requests; logout reports success with placeholder values
     * rather than real login data.
     */
    public interface LoadLoginCallback {
        void onLoadSuccess(String token, int userId, User user);

        void onLoadFailed(String message, int code);
    }

    /**
     * Uses a plain Retrofit Callback instead of CustomCallback, so this method reads error bodies
     * itself. Transport failures in onFailure are reported through onLoadFailed with code 0.
     */
    public void loginPhoneEmail(Activity activity, HashMap<String, String> params, final LoadLoginCallback loadLoginCallback) {
        RetrofitGenerator.createService().loginPhoneEmail(params).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // Read before the success check; Retrofit leaves the body null on a non-2xx
                // response, where only errorBody is used.
                JsonElement res = response.body();
                String msg = "";
                if (response.isSuccessful()) {
                    // If "data" or its "user" object is absent, neither callback is invoked, so
                    // the caller gets no result for that response.
                    if (res.getAsJsonObject().has("data")) {
                        JsonObject jsObj = res.getAsJsonObject().getAsJsonObject("data");
                        String token = "";
                        // The token defaults to empty when "access_token" is missing, yet success
                        // is still reported if a user object is present.
                        if (jsObj.has("access_token")) {
                            token = jsObj.get("access_token").getAsString();
                        }
                        // Persisted before onLoadSuccess runs, so the stored value is already in
                        // place when the caller reacts.
                        if (jsObj.has("refresh_token")) {
                            Util.saveString("refresh_token", jsObj.get("refresh_token").getAsString(), activity);
                        }
                        // Stays 0 when the user object has no "id"; the User parsed from the same
                        // object is passed alongside it.
                        int userId = 0;
                        if (jsObj.has("user")) {
                            JsonObject userObj = jsObj.getAsJsonObject("user");
                            if (userObj.has("id"))
                                userId = userObj.get("id").getAsInt();
                            Gson gson = new Gson();
                            User user = gson.fromJson(userObj, User.class);
                            loadLoginCallback.onLoadSuccess(token, userId, user);
                        }
                    }
                } else {
                    // When there is no error body, no callback fires for the failed response.
                    if (response.errorBody() != null) {
                        ResponseBody errorBody = response.errorBody();
                        try {
                            String errror = errorBody.string();
                            Util.logDebug("errror", errror);
                            JSONObject jObjError = new JSONObject(errror);
                            if (jObjError.has("message")) {
                                msg = jObjError.getString("message");
                                // The server text is used as a key into Constant.serviceLanguage;
                                // a match replaces it, otherwise the raw text goes out with the
                                // status code, e.g. a 401 carrying "message" yields
                                // onLoadFailed(text, 401). If the JSON has neither "message" nor
                                // "error", no callback fires.
                                if (Constant.serviceLanguage.containsKey(msg))
                                    loadLoginCallback.onLoadFailed(Constant.serviceLanguage.get(msg), response.code());
                                else
                                    loadLoginCallback.onLoadFailed(msg, response.code());
                                Util.logDebug("notTranslate", "onResponse: "+msg);
                            } else if (jObjError.has("error")) {
                                msg = jObjError.getString("error");
                                if (Constant.serviceLanguage.containsKey(msg))
                                    loadLoginCallback.onLoadFailed(Constant.serviceLanguage.get(msg), response.code());
                                else
                                    loadLoginCallback.onLoadFailed(msg, response.code());
                            }

                        } catch (JSONException e2) {
                            // An error body that is not JSON falls back to the generic
                            // unexpected_problem string, still paired with the HTTP status code.
                            e2.printStackTrace();
                            Log.e(e2.getClass().getName(), e2.getMessage());
                            loadLoginCallback.onLoadFailed(activity.getString(R.string.unexpected_problem), response.code());
                        } catch (IOException e) {
                            loadLoginCallback.onLoadFailed(activity.getString(R.string.unexpected_problem), response.code());
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                loadLoginCallback.onLoadFailed(activity.getString(R.string.unexpected_problem), 0);
            }
        });
    }

    public void logoutPhoneEmail(Activity activity,String email,String password,String phone, final LoadLoginCallback loadLoginCallback) {
        // Uses the authenticated service; CustomCallback hands the listener either a parsed
        // JsonObject or a message and code.
        RetrofitGenerator.createServiceWithAuth(activity).logoutProfile(email,password,phone).enqueue(new CustomCallback(activity, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject res) {
                // The response content is ignored; success is signalled with an empty token, id 0
                // and a blank User.
                User user = new User();
                loadLoginCallback.onLoadSuccess("",0,user);
            }

            @Override
            public void onError(String message, int code) {
                loadLoginCallback.onLoadFailed(message,code);
            }
        }));
    }

    public void refreshUserToken(Activity activity,HashMap<String,String> refreshToken, final LoadLoginCallback loadLoginCallback){
        // Goes through createService rather than createServiceWithAuth, carrying the refresh token
        // in the request map.
        RetrofitGenerator.createService().refreshToken(refreshToken).enqueue(new CustomCallback(activity, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject res) {
                // Parses the same shape as loginPhoneEmail, with the same silent outcome when
                // "data" or "user" is missing.
                if (res.getAsJsonObject().has("data")) {
                    JsonObject jsObj = res.getAsJsonObject().getAsJsonObject("data");
                    String token = "";
                    if (jsObj.has("access_token")) {
                        token = jsObj.get("access_token").getAsString();
                    }
                    if (jsObj.has("refresh_token")) {
                        Util.saveString("refresh_token", jsObj.get("refresh_token").getAsString(), activity);
                    }
                    int userId = 0;
                    if (jsObj.has("user")) {
                        JsonObject userObj = jsObj.getAsJsonObject("user");
                        if (userObj.has("id"))
                            userId = userObj.get("id").getAsInt();
                        Gson gson = new Gson();
                        User user = gson.fromJson(userObj, User.class);
                        // Done before onLoadSuccess, so the User held by MockupData is already
                        // updated when the callback runs.
                        MockupData.setUser(user);
                        loadLoginCallback.onLoadSuccess(token, userId, user);
                    }
                }
            }

            @Override
            public void onError(String message, int code) {
                loadLoginCallback.onLoadFailed(message,code);
            }
        }));
    }


}
