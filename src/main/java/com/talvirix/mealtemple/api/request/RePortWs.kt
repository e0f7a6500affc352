/*
 * Loads the list of report options and submits a report, each through an asynchronous Retrofit
 * call wrapped in CustomCallback. The response arrives as a JsonObject whose "data" member holds
 * the payload. For options that payload is an array, turned into ReportOptionAds objects. For a
 * submitted report it is an object whose "message" is translated before being passed on. Results
 * go back through the two nested callback interfaces, one per request.
 */
package com.talvirix.mealtemple.api.request

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.talvirix.mealtemple.api.Constant
import com.talvirix.mealtemple.api.CustomCallback
import com.talvirix.mealtemple.api.CustomResponseListener
import com.talvirix.mealtemple.api.RetrofitGenerator
import com.talvirix.mealtemple.api.model.response.ReportOptionAds

class RePortWs {
    fun getReportOption(activity: Activity, optionReport: OptionCallBack) {


        // Uses the service without auth, unlike postReport; enqueue returns at once and the
        // listener below runs when the response arrives.
        RetrofitGenerator.createService().getProductsOptionReport().enqueue(
            CustomCallback(
                activity,
                object : CustomResponseListener {
                    override fun onSuccess(resObj: JsonObject?) {
                        if (resObj != null) {
                            // A null body or one without "data" ends here without calling
                            // optionReport.
                            if (resObj.has("data")) {
                                val optionsReport = ArrayList<ReportOptionAds>()

                                // Here "data" must be a JSON array; Gson's asJsonArray throws
                                // IllegalStateException for an object or primitive.
                                val datajArray: JsonArray =
                                    resObj.get("data").asJsonArray
                                // Each element is mapped to ReportOptionAds in server order, so an
                                // empty array still yields an empty list that is delivered below.
                                for (i in 0 until datajArray.size()) {
                                    val dataItem: JsonElement = datajArray[i]
                                    optionsReport.add(
                                        Gson().fromJson(
                                            dataItem,
                                            ReportOptionAds::class.java
                                        )
                                    )

                                }
                                // Called once, after every element has been converted.
                                optionReport.onLoadingSuccessFully(optionsReport)
                            }

                        }
                    }

                    override fun onError(error: String?, resCode: Int) {

                    }

                }
            )
        )
    }

    /**
     * The map is handed as is to postReport on the authenticated service built for this activity.
     */
    fun postReport(
        activity: Activity,
        has: HashMap<String, Any>,
        post: PostReportCallBack
    ) {
        RetrofitGenerator.createServiceWithAuth(activity).postReport(has).enqueue(
            CustomCallback(
                activity,
                object : CustomResponseListener {
                    override fun onSuccess(resObj: JsonObject?) {
                        if (resObj != null) {
                            // Unlike the options response, "data" here is an object, and only its
                            // "message" produces a result.
                            if (resObj.has("data")) {
                                val dataObj: JsonObject =
                                    resObj.getAsJsonObject("data")
                                if (dataObj.has("message")) {
                                    // The server message is used as a key into
                                    // Constant.serviceLanguage; the looked-up value is passed on,
                                    // or the raw message when the table lacks it.
                                    post.onLoadingSuccessFully(
                                        Constant.serviceLanguage[dataObj["message"].asString] ?: dataObj["message"].asString
                                    )
                                }

                            }

                        }
                    }

                    override fun onError(error: String?, resCode: Int) {
                        // Only the error text is forwarded; resCode is dropped.
                        post.onLoadingFail(error)
                    }

                }
            )
        )
    }

    interface PostReportCallBack {
        fun onLoadingSuccessFully(message: String)
        fun onLoadingFail(message: String?)

    }

    interface OptionCallBack {
        fun onLoadingSuccessFully(optionReport: ArrayList<ReportOptionAds>)
        fun onLoadingFail(message: String?)

    }

}
