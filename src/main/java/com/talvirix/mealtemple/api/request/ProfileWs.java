/*
 * Loads, updates and changes a user's profile through the ServiceAPI from
 * RetrofitGenerator.createServiceWithAuth, reporting back through one ProfileViewAndUpdate
 * callback shared by all three requests. viewProfiles maps data to a User and also hands it to
 * MockupData.setUser before notifying the caller. updateProfiles returns the updated User plus a
 * flag telling whether an SMS was sent. changeProfile sends a single form field and reports an
 * empty User on success.
 */
package com.talvirix.mealtemple.api.request;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.CustomCallback;
import com.talvirix.mealtemple.api.CustomResponseListener;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.RetrofitGenerator;
import com.talvirix.mealtemple.api.ServiceAPI;
import com.talvirix.mealtemple.api.model.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;

import retrofit2.Call;

public class ProfileWs {

    public interface ProfileViewAndUpdate{
        void onLoadProfileSuccess(User user);
        void onUpdateProfilesSuccess(boolean isSendSms, User user);
        void onError(String message);
    }

    public void viewProfiles(Activity activity, ProfileViewAndUpdate getUserProfile){
        ServiceAPI service = RetrofitGenerator.createServiceWithAuth(activity);
        // When no service can be built, no request is made and no callback is called.
        if(service != null){
            Call<JsonElement> callProfile = service.viewProfile();
            callProfile.enqueue(new CustomCallback(activity, new CustomResponseListener() {
                @Override
                public void onSuccess(JsonObject object) {
                    // success must be true and data an object; otherwise "Invalid Data" is
                    // reported.
                    if(object.has("success") && object.get("success").getAsBoolean()){
                        JsonObject data = object.getAsJsonObject("data");
                        User user = new Gson().fromJson(data, User.class);
                        MockupData.setUser(user);
                        getUserProfile.onLoadProfileSuccess(user);
                    }else {
                        getUserProfile.onError("Invalid Data");
                    }
                }

                @Override
                public void onError(String msg, int code) {
                    getUserProfile.onError(msg);
                }
            }));
        }
    }

    /**
     * hashMap holds the fields to change and is sent as is.
     */
    public void updateProfiles(Activity activity,
            HashMap<String, Object> hashMap, ProfileViewAndUpdate getUpdateProfile){
        ServiceAPI service = RetrofitGenerator.createServiceWithAuth(activity);

        Call<JsonElement> callProfile = service.updateProfile(hashMap);
        callProfile.enqueue(new CustomCallback(activity, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject object) {
                // A status other than 200 in the body, or a missing status, is reported through
                // onError even though the HTTP call succeeded.
                if(!object.isJsonNull()){
                    if(object.has("status") && object.get("status").getAsInt() == 200){
                        JsonObject data = object.getAsJsonObject("data");
                        boolean isSendSMS = false;
                        // An is_send_sms of 1 sets the flag; any other number, or a missing key,
                        // leaves it false.
                        if(data.has("is_send_sms")){
                            isSendSMS = data.get("is_send_sms").getAsInt() == 1;
                        }
                        User user = new Gson().fromJson(data, User.class);
                        getUpdateProfile.onUpdateProfilesSuccess(isSendSMS, user);
                    } else {
                        getUpdateProfile.onError("Invalid Data");
                    }
                }
            }

            @Override
            public void onError(String msg, int code) {
                getUpdateProfile.onError(msg);
            }
        }));
    }

    public void changeProfile(Activity activity,
            HashMap<String, String> hashMap, ProfileViewAndUpdate getPictureView){
        ServiceAPI service = RetrofitGenerator.createServiceWithAuth(activity);
        // An empty map makes iterator.next throw NoSuchElementException before any request is
        // sent; any further entries stay in the caller's map unsent.
        FormBody.Builder builder = new FormBody.Builder();
        // Only the first entry is sent, and it is taken out of the map
        Iterator<Map.Entry<String, String>> iterator = hashMap.entrySet().iterator();
        Map.Entry<String, String> item = iterator.next();
        builder.add(item.getKey(), item.getValue());
        iterator.remove();
        Call<JsonElement> changePicture = service.changeProfile(builder.build());
        changePicture.enqueue(new CustomCallback(activity, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject object) {
                // A body with success false is the server's refusal. Otherwise an empty User is
                // reported, so callers must not read profile fields from it.
                if (object.has("success") && !object.get("success").getAsBoolean()) {
                    getPictureView.onError(object.has("message") ? object.get("message").getAsString()
                            : activity.getString(R.string.something_went_wrong));
                    return;
                }
                getPictureView.onUpdateProfilesSuccess(false, new User());
            }

            @Override
            public void onError(String msg, int code) {
                getPictureView.onError(msg);
            }
        }));
    }

}
