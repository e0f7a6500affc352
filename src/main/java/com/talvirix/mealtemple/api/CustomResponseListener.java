package com.talvirix.mealtemple.api;

import com.google.gson.JsonObject;

/**
 * What a CustomCallback reports: the JSON object of a successful answer, or an error message with
 * the HTTP status (0 when the server was not reached).
 */
public interface CustomResponseListener {
    /**
     * Only JSON objects arrive here; any other successful body goes to onError.
     */
    void onSuccess(JsonObject response);

    void onError(String message, int code);
}
