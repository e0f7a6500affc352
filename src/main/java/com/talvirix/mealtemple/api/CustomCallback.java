package com.talvirix.mealtemple.api;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvirix.mealtemple.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Retrofit callback shared by the request classes: a 2xx answer with a JSON object goes to
 * onSuccess; an HTTP error, any other body or a transport failure goes to onError with the
 * server's message (translated when the table has it) and the status code.
 */
public class CustomCallback implements Callback<JsonElement> {

    private final Context context;
    private final CustomResponseListener listener;

    public CustomCallback(Context context, CustomResponseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        // A 2xx answer whose body is a JSON array or empty also goes to onError.
        if (response.isSuccessful() && response.body() instanceof JsonObject) {
            listener.onSuccess(response.body().getAsJsonObject());
            return;
        }
        String message = null;
        try {
            if (response.errorBody() != null) {
                // The error body can be read only once.
                JsonElement error = JsonParser.parseString(response.errorBody().string());
                if (error.isJsonObject()) {
                    JsonObject object = error.getAsJsonObject();
                    // "message" is preferred; "error" is read only when there is no "message".
                    String key = object.has("message") ? "message" : "error";
                    // A message that is an object or an array is ignored.
                    if (object.has(key) && object.get(key).isJsonPrimitive())
                        message = object.get(key).getAsString();
                }
            }
        } catch (Exception ignored) {
            // not JSON: the generic message below
        }
        // A message is translated only when it is a key of the table; otherwise it is shown as the
        // server sent it.
        if (message == null)
            message = context != null ? context.getString(R.string.something_went_wrong) : "Something went wrong";
        else if (Constant.serviceLanguage != null && Constant.serviceLanguage.containsKey(message))
            message = Constant.serviceLanguage.get(message);
        listener.onError(message, response.code());
    }

    @Override
    public void onFailure(Call<JsonElement> call, Throwable t) {
        String message = t.getMessage();
        if (message == null || message.isEmpty())
            message = context != null ? context.getString(R.string.something_went_wrong) : t.toString();
        // 0 stands for an answer that never arrived.
        listener.onError(message, 0);
    }
}
