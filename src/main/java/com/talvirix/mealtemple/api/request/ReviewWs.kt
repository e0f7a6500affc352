package com.talvirix.mealtemple.api.request

import android.app.Activity
import com.google.gson.JsonObject
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.Constant
import com.talvirix.mealtemple.api.CustomCallback
import com.talvirix.mealtemple.api.CustomResponseListener
import com.talvirix.mealtemple.api.RetrofitGenerator

class ReviewWs {

    /**
     * Rates and reviews an ad (type "RATE") or sets it as favorite (type "FAVORITE"), with auth.
     */
    fun writeReviewProductAds(
        body: HashMap<String, Any>,
        activity: Activity,
        reviewSuccess: ReviewSuccess
    ) {
        RetrofitGenerator.createServiceWithAuth(activity).rateProductAds(body).enqueue(
            CustomCallback(
                activity,
                object : CustomResponseListener {
                    override fun onSuccess(resObj: JsonObject) {
                        // newData: the answer carries the saved review or favorite in "data".
                        // The message is data.message, translated when the table has it; without
                        // one the generic success text is shown.
                        val data = if (resObj.has("data") && resObj["data"].isJsonObject)
                            // A missing or non-object data still counts as success, reported with
                            // newData false.
                            resObj.getAsJsonObject("data") else null
                        var message = activity.getString(R.string.successfull)
                        // A number or boolean primitive is also read as text through asString.
                        if (data != null && data.has("message") && data["message"].isJsonPrimitive) {
                            val msg = data["message"].asString
                            message =
                                if (Constant.serviceLanguage.containsKey(msg)) Constant.serviceLanguage[msg]
                                    .toString() else msg
                        }
                        // Success is reported on every successful answer. onReviewFailed comes
                        // only from onError.
                        reviewSuccess.onReviewSuccess(message, data != null)
                    }

                    override fun onError(error: String, resCode: Int) {
                        // The HTTP code is not passed on. Callers get only the message.
                        reviewSuccess.onReviewFailed(error)
                    }
                }
            )
        )
    }

    /**
     * newData is false when the answer held no data object.
     */
    interface ReviewSuccess {
        fun onReviewSuccess(message: String, newData: Boolean)
        fun onReviewFailed(errorMessage: String)
    }
}
