/*
 * Wraps the shop-related REST calls. Each method builds a Retrofit service from RetrofitGenerator,
 * enqueues one request and hands the JSON reply to a CustomCallback. The listener parses the reply
 * with Gson and reports to a callback interface supplied by the caller. Catalog and product
 * lookups use the plain or shop-specific service, while fee, order and address calls use the
 * authenticated service built from the activity. No state is kept between calls, every onError is
 * forwarded as a failure callback, and a reply missing its expected keys usually reaches no
 * callback at all.
 */
package com.talvirix.mealtemple.api.request

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.Constant
import com.talvirix.mealtemple.api.CustomCallback
import com.talvirix.mealtemple.api.CustomResponseListener
import com.talvirix.mealtemple.api.RetrofitGenerator
import com.talvirix.mealtemple.api.model.Category
import com.talvirix.mealtemple.api.model.ExchangeEShopping
import com.talvirix.mealtemple.api.model.ProductEShopping
import com.talvirix.mealtemple.api.model.ProductEShoppingDetail
import com.talvirix.mealtemple.api.model.response.ZoneCountry
import com.talvirix.mealtemple.helper.Util
import com.talvirix.mealtemple.ui.base.BaseActivity

class EShoppingWs {

    /**
     * Loads categories for cateId in the current BaseActivity.countryCode and langCode. The
     * category array sits two levels deep at data.data, and a missing or JSON-null inner array
     * yields an empty list rather than a failure. The zone list is created but never filled here,
     * so the callback always receives it empty.
     */
    fun getEShopping(activity: Activity?, cateId: Int, langCode: String, inboxCallBack: BuySellWs.BuySellCategoryTagCallBack) {
        RetrofitGenerator.createService().getEShopping(cateId, BaseActivity.countryCode, langCode, 100).enqueue(CustomCallback(activity, object : CustomResponseListener {
            override fun onSuccess(resObj: JsonObject) {
                // Without a top-level "data" key neither callback method runs.
                if (resObj.has("data")) {
                    val categoryList = ArrayList<Category>()
                    val zoneList = ArrayList<ZoneCountry>()
                    if (resObj.get("data").asJsonObject.has("data") && !resObj.get("data").asJsonObject.get("data").isJsonNull) {
                        for (i in resObj.get("data").asJsonObject.get("data").asJsonArray) {
                            val category = Gson().fromJson(i, Category::class.java)
                            categoryList.add(category)
                        }
                    }
                    inboxCallBack.onLoadingSuccessFully(categoryList, zoneList)
                }
            }

            override fun onError(error: String, resCode: Int) {
                inboxCallBack.onLoadingFail(error)
            }
        }))

    }

    /**
     * Searches shop products by query and page with Constant.RETRAILER, dropping any item whose
     * price is 0. It passes showing.end as showingEnd, or 0 when showing is absent or null. For
     * example, three results priced 0, 5 and 12 with showing {"end": 40} produce onSuccess with
     * two items and 40.
     */
    fun getProductEShopping(activity: Activity?, page: Int, query: String, callBack: ProductEShoppingCallBack) {
        RetrofitGenerator.createServiceEShopping().getProductEShopping(query, page, Constant.RETRAILER).enqueue(CustomCallback(activity, object : CustomResponseListener {
            override fun onSuccess(resObj: JsonObject) {
                if (resObj.has("results")) {
                    val arrayList = ArrayList<ProductEShopping>()
                    if (!resObj.get("results").isJsonNull) {
                        for (obj in resObj.get("results").asJsonArray) {

                            val productsAdsListItem = Gson().fromJson(obj, ProductEShopping::class.java)
                            productsAdsListItem.price
                            // products without a price are left out
                            if (productsAdsListItem.price != 0) {
                                arrayList.add(productsAdsListItem)
                            }
                        }
                    }
                    if (resObj.has("showing") && !resObj.get("showing").isJsonNull) {
                        callBack.onSuccess(arrayList, resObj.get("showing").asJsonObject.get("end").asInt)
                    } else {
                        callBack.onSuccess(arrayList, 0)
                    }
                }
            }

            override fun onError(error: String, resCode: Int) {
                callBack.onFailed(error)
            }
        }))
    }

    /**
     * Fetches one product's detail. A reply whose status is "failed" becomes onFailed with the
     * localized product_unavailable text. Any other status maps the whole reply object, not a
     * nested data field, onto ProductEShoppingDetail.
     */
    fun getProductEShoppingDetail(activity: Activity?, productId: String, callBack: ProductEShoppingDetailCallBack) {
        RetrofitGenerator.createServiceEShopping().getProductEShoppingDetail(productId, Constant.RETRAILER).enqueue(CustomCallback(activity, object : CustomResponseListener {
            override fun onSuccess(resObj: JsonObject) {
                // A reply without a status key reaches neither callback.
                if (resObj.has("status")) {
                    val status = resObj.get("status").asString
                    if (status == "failed") {
                        // The message string is resolved through the activity, so with a null
                        // activity the failure is not reported.
                        if (activity != null) {
                            callBack.onFailed(activity.getString(R.string.product_unavailable))
                        }
                    } else {
                        val productEShoppingDetail = Gson().fromJson(resObj.asJsonObject, ProductEShoppingDetail::class.java)
                        callBack.onSuccess(productEShoppingDetail)
                    }
                }
            }

            override fun onError(error: String, resCode: Int) {
                callBack.onFailed(error)
            }
        }))
    }

    /**
     * Reads the fee data through the authenticated service and maps the data object onto
     * ExchangeEShopping; a missing or null data field produces no callback.
     */
    fun getDeliveryFeeAmazon(activity: Activity?, callBack: DeliveryFeeAmazonCallBack) {
        RetrofitGenerator.createServiceWithAuth(activity)
            .getDeliveryFeeAmazon().enqueue(CustomCallback(activity, object : CustomResponseListener {
                override fun onSuccess(resObj: JsonObject) {
                    if (resObj.has("data") && !resObj.get("data").isJsonNull) {
                        val exchangeEShopping = Gson().fromJson(resObj.get("data").asJsonObject, ExchangeEShopping::class.java)
                        callBack.onSuccess(exchangeEShopping)
                    }
                }

                override fun onError(error: String, resCode: Int) {
                    callBack.onFailed(error)
                }
            }))
    }

    /**
     * Submits the order in map and routes the reply by paymentType. Replies without payment_data,
     * and card payments needing no 3DS step, end in onSuccess with an empty message, while card
     * payments needing 3DS get the confirmation HTML through onSuccessWithPayment. The second
     * named type reports payment_reference and the order status via onSuccessWithPaymentId, and
     * any other type passes payment_link through onSuccessWithPayment.
     */
    fun orderProductAmazon(activity: Activity?, paymentType: String, map: HashMap<String, Any>, callBack: OrderCallBack) {
        // The request body is serialized to JSON here only to be handed to Util.logDebug under the
        // class tag.
        Util.logDebug("EShoppingWs", Gson().toJson(map))
        RetrofitGenerator.createServiceWithAuth(activity)
            .orderAmazon(map).enqueue(CustomCallback(activity, object : CustomResponseListener {
                override fun onSuccess(resObj: JsonObject) {
                    // Nothing is delivered when the activity is null or destroyed, or when success
                    // or data is absent; only the presence of success is checked, not its value.
                    if (activity != null && !activity.isDestroyed && resObj.has("success") && resObj.has("data")) {
                        val data = resObj.get("data").asJsonObject
                        if (data.has("payment_data")) {
                            val paymentData = data.get("payment_data").asJsonObject
                            if (paymentType!!.equals("card")) {
                                if (paymentData!!.has("required_3ds") && paymentData.get("required_3ds").asBoolean) {
                                    // Stays empty when html_confirm_payment is missing, so the
                                    // callback then gets an empty string instead of HTML.
                                    var html = ""
                                    if (paymentData.has("html_confirm_payment")) {
                                        html = paymentData.get("html_confirm_payment").asString
                                    }
                                    callBack.onSuccessWithPayment(html)
                                } else {
                                    callBack.onSuccess("")
                                }
                            } else if (paymentType.equals("orangepay")) {
                                if (paymentData.has("order_info")) {
                                    val orderInfo = paymentData.get("order_info").asJsonObject
                                    val status = orderInfo.get("status").asString
                                    if (data.has("payment_reference")) {
                                        val paymentId = data.get("payment_reference").asString
                                        callBack.onSuccessWithPaymentId(paymentId, status)
                                    } else {
                                        callBack.onSuccess("")
                                    }
                                }
                            } else {
                                // Any other payment type expects a link; if payment_link is
                                // missing no callback runs.
                                if (paymentData.has("payment_link")) {
                                    callBack.onSuccessWithPayment(paymentData.get("payment_link").asString)
                                }
                            }
                        } else {
                            callBack.onSuccess("")
                        }
                    }
                }

                override fun onError(error: String, resCode: Int) {
                    callBack.onFailed(error)
                }
            }))
    }

    /**
     * Saves an address and forwards data.id, which is read as a string even when the server sends
     * a number.
     */
    fun saveEShoppingAddress(activity: Activity?, body: HashMap<String, Any>, callBack: SaveEShoppingAddressCallBack) {
        RetrofitGenerator.createServiceWithAuth(activity)
                .saveEShoppingAddress(body).enqueue(CustomCallback(activity, object : CustomResponseListener {
                    override fun onSuccess(resObj: JsonObject) {
                        if (resObj.has("data") && !resObj.get("data").isJsonNull && resObj.get("data").asJsonObject.has("id")) {
                            val id = resObj.get("data").asJsonObject.get("id").asString
                            callBack.onSuccess(id)
                        }
                    }

                    override fun onError(error: String, resCode: Int) {
                        callBack.onFailed(error)
                    }
                }))
    }

    /**
     * Deletes address id. A non-null data field counts as success and yields the localized
     * successfull string, which needs a non-null activity to be resolved.
     */
    fun deleteEShoppingAddress(activity: Activity?, id: Int, callBack: SaveEShoppingAddressCallBack) {
        RetrofitGenerator.createServiceWithAuth(activity)
                .deleteEShoppingAddress(id).enqueue(CustomCallback(activity, object : CustomResponseListener {
                    override fun onSuccess(resObj: JsonObject) {
                        if (resObj.has("data") && !resObj.get("data").isJsonNull) {
                            if (activity != null) {
                                callBack.onSuccess(activity.getString(R.string.successfull))
                            }
                        }
                    }

                    override fun onError(error: String, resCode: Int) {
                        callBack.onFailed(error)
                    }
                }))
    }

    /**
     * Updates address id with body and, like the save call, reports data.id as a string; the inner
     * id shadows the parameter.
     */
    fun updateEShoppingAddress(activity: Activity?, id: Int, body: HashMap<String, Any>,callBack: SaveEShoppingAddressCallBack) {
        RetrofitGenerator.createServiceWithAuth(activity)
                .updateEShoppingAddress(id, body).enqueue(CustomCallback(activity, object : CustomResponseListener {
                    override fun onSuccess(resObj: JsonObject) {
                        if (resObj.has("data") && !resObj.get("data").isJsonNull && resObj.get("data").asJsonObject.has("id")) {
                            val id = resObj.get("data").asJsonObject.get("id").asString
                            callBack.onSuccess(id)
                        }
                    }

                    override fun onError(error: String, resCode: Int) {
                        callBack.onFailed(error)
                    }
                }))
    }

    /**
     * Receives the price-filtered product list and showingEnd, which is 0 when the reply carried
     * no showing object.
     */
    interface ProductEShoppingCallBack {

        fun onSuccess(productEShoppingList: ArrayList<ProductEShopping>, showingEnd: Int)

        fun onFailed(message: String)
    }

    /**
     * Shared by save, update and delete: onSuccess carries the record id for save and update, but
     * a localized message for delete.
     */
    interface SaveEShoppingAddressCallBack {

        fun onSuccess(message: String)

        fun onFailed(message: String)
    }

    interface ProductEShoppingDetailCallBack {

        fun onSuccess(productEShoppingList: ProductEShoppingDetail)

        fun onFailed(message: String)
    }

    /**
     * onSuccessWithPayment receives either 3DS confirmation HTML or a payment link depending on
     * the branch taken, so its url parameter may hold HTML. onSuccessWithPaymentId carries
     * payment_reference plus order_info.status.
     */
    interface OrderCallBack {
        fun onSuccess(message: String)
        fun onSuccessWithPayment(url: String)
        fun onSuccessWithPaymentId(paymentId: String, status: String)

        fun onFailed(message: String)
    }

    interface DeliveryFeeAmazonCallBack {

        fun onSuccess(fee: ExchangeEShopping)

        fun onFailed(message: String)
    }
}
