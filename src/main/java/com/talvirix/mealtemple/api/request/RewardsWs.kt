/*
 * Fetches the user's rewards and redeem history and sends an exchange request, all on the
 * authenticated Retrofit service. Each call reads a nested payload: the outer "data" is an object,
 * and list items sit in an inner "data" array. Gson maps each item to a model class. The rewards
 * call also pulls totals, rank, type and an optional season from the outer object. Each method
 * reports through its own nested interface, and any error string from CustomCallback goes to
 * onLoadingFail.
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
import com.talvirix.mealtemple.api.model.RedeemExchange
import com.talvirix.mealtemple.api.model.Rewards
import com.talvirix.mealtemple.api.model.Season

class RewardsWs {
    fun getListRewards(activity: Activity, callBack: RewardSCallBack) {
        RetrofitGenerator.createServiceWithAuth(activity).getRewards().enqueue(
            CustomCallback(
                activity,
                object : CustomResponseListener {
                    override fun onSuccess(resObj: JsonObject?) {
                        if (resObj != null) {
                            if (resObj.has("data")) {
                                val listRewards = ArrayList<Rewards>()

                                // Defaults that the assignments below replace; a missing key makes
                                // those reads throw rather than leave the default.
                                var totalReward = 0
                                var rank = ""
                                var rewardType = ""
                                if (resObj.has("data")) {
                                    // Expected shape, for example
                                    // {"data":{"total_reward":5,"rank":"…","reward_type":"…","season":null,"data":[…]}};
                                    // here total_reward must be an integer-convertible value.
                                    totalReward =
                                        resObj["data"].asJsonObject["total_reward"].asInt
                                    rank =
                                        resObj["data"].asJsonObject["rank"].asString
                                    rewardType =
                                        resObj["data"].asJsonObject["reward_type"].asString

                                    // The reward items come from the inner "data" array, not from
                                    // the outer "data" object.
                                    val datajArray: JsonArray =
                                        resObj["data"].asJsonObject["data"].asJsonArray
                                    for (i in 0 until datajArray.size()) {
                                        val dataItem: JsonElement = datajArray[i]
                                        listRewards.add(
                                            Gson().fromJson(
                                                dataItem,
                                                Rewards::class.java
                                            )
                                        )

                                    }
                                    // The "season" key must be present: a JSON null sends null to
                                    // the callback, and an object is parsed into Season. In the
                                    // example above the second branch runs with season = null and
                                    // the other values unchanged.
                                    if (!resObj["data"].asJsonObject["season"].isJsonNull)
                                        callBack.onLoadingSuccessFully(
                                            Gson().fromJson(
                                                resObj["data"].asJsonObject["season"].asJsonObject,
                                                Season::class.java
                                            ), listRewards,
                                            totalReward,
                                            rank,
                                            rewardType
                                        )
                                    else
                                        callBack.onLoadingSuccessFully(
                                            null,
                                            listRewards,
                                            totalReward,
                                            rank,
                                            rewardType
                                        )
                                }


                            }

                        }
                    }

                    override fun onError(error: String?, resCode: Int) {
                        callBack.onLoadingFail(error)

                    }

                }
            )
        )
    }

    /**
     * Fetches redeem history; the response has the same outer-object, inner-array layout as the
     * rewards call, but only the list is used.
     */
    fun getListRedeems(activity: Activity, callBack: RedeemsCallBack) {
        RetrofitGenerator.createServiceWithAuth(activity).getRedeems().enqueue(
            CustomCallback(
                activity,
                object : CustomResponseListener {
                    override fun onSuccess(resObj: JsonObject?) {
                        if (resObj != null) {
                            if (resObj.has("data")) {
                                val listRedeems = ArrayList<RedeemExchange>()

                                if (resObj.has("data")) {

                                    // Throws unless outer "data" is an object containing a "data"
                                    // array.
                                    val datajArray: JsonArray =
                                        resObj["data"].asJsonObject["data"].asJsonArray
                                    for (i in 0 until datajArray.size()) {
                                        val dataItem: JsonElement = datajArray[i]
                                        listRedeems.add(
                                            Gson().fromJson(
                                                dataItem,
                                                RedeemExchange::class.java
                                            )
                                        )

                                    }
                                    // An empty inner array still delivers an empty list.
                                    callBack.onLoadingSuccessFully(listRedeems)
                                }


                            }

                        }
                    }

                    override fun onError(error: String?, resCode: Int) {
                        callBack.onLoadingFail(error)

                    }

                }
            )
        )
    }

    /**
     * Sends the map to exChangeRewards and reports the server's message, translated when possible.
     */
    fun ecChangeRewards(
        activity: Activity,
        hashMap: HashMap<String, Any>,
        callBack: RedeemsExchangeCallBack
    ) {
        RetrofitGenerator.createServiceWithAuth(activity).exChangeRewards(hashMap).enqueue(
            CustomCallback(
                activity,
                object : CustomResponseListener {
                    override fun onSuccess(resObj: JsonObject?) {
                        if (resObj != null) {
                            if (resObj.has("data")) {
                                val dataObj = resObj["data"].asJsonObject

                                if (dataObj.has("message")) {
                                    var message = dataObj["message"].asString

                                    // Same lookup as in RePortWs.postReport: a message found in
                                    // Constant.serviceLanguage is replaced by its entry, otherwise
                                    // the raw text is kept.
                                    message =
                                        if (Constant.serviceLanguage.containsKey(message)) Constant.serviceLanguage[message]
                                            .toString() else message

                                    callBack.onLoadingSuccessFully(message)
                                }
                            }

                        }
                    }

                    override fun onError(error: String?, resCode: Int) {
                        callBack.onLoadingFail(error)

                    }

                }
            )
        )
    }

    /**
     * Season is nullable because the response may carry "season": null; the other values come
     * straight from the outer data object.
     */
    interface RewardSCallBack {
        fun onLoadingSuccessFully(
            season: Season?,
            listRewards: ArrayList<Rewards>,
            total: Int,
            rank: String,
            type: String
        )

        fun onLoadingFail(message: String?)

    }

    interface RedeemsCallBack {
        fun onLoadingSuccessFully(listRedeems: ArrayList<RedeemExchange>)
        fun onLoadingFail(message: String?)

    }

    interface RedeemsExchangeCallBack {
        fun onLoadingSuccessFully(message: String)
        fun onLoadingFail(message: String?)

    }
}
