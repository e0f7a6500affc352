/*
 * Wraps the marketplace ad endpoints: each public method builds a Retrofit service, enqueues one
 * asynchronous call and turns the JSON (or, for getFeedUrl, XML) reply into model lists passed to
 * a caller-supplied callback interface. Most JSON calls go through CustomCallback and read items
 * from "data" → "ads_product" → "data", decoding each element with Gson. Methods that act on the
 * user's own ads, posting, favorites and comments use createServiceWithAuth; the rest use
 * createService. Two methods also write the zone list into Constant.getConfig(), which makes that
 * shared config a side channel alongside the callback. No method returns a value, so results
 * arrive only through the callbacks.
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
import com.talvirix.mealtemple.api.model.AdsBuySell
import com.talvirix.mealtemple.api.model.BuySellFeedUrlXml
import com.talvirix.mealtemple.api.model.Category
import com.talvirix.mealtemple.api.model.Contact
import com.talvirix.mealtemple.api.model.Image
import com.talvirix.mealtemple.api.model.ProductAdsTagOption
import com.talvirix.mealtemple.api.model.ProductsAds
import com.talvirix.mealtemple.api.model.RateAndReview
import com.talvirix.mealtemple.api.model.response.ReportOptionAds
import com.talvirix.mealtemple.api.model.response.ZoneCountry
import com.talvirix.mealtemple.helper.Util
import com.talvirix.mealtemple.ui.base.BaseActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no state: every method creates its own service and Gson instances, so one instance can
 * serve several calls at once. When a success reply lacks "data", the JSON methods invoke neither
 * callback method, so callers waiting on a reply get nothing.
 */
class BuySellWs {

    /**
     * Receives the category list and the zone list decoded together by getBuySellCategoryTag.
     */
    interface BuySellCategoryTagCallBack {
        /**
         * Either list may be empty when its key is missing, null or an empty array in the reply.
         */
        fun onLoadingSuccessFully(
            getListCategory: ArrayList<Category>,
            zoneCountry: ArrayList<ZoneCountry>
        )

        /**
         * Gets the error text that CustomCallback hands to onError.
         */
        fun onLoadingFail(message: String?)
    }

    /**
     * Shared by every product-list call and by getFeedUrl.
     */
    interface BuySellCategoryTagCallBackProduct {
        /**
         * total is the server's "ads_product.total" only in getProductsAds and getProductsAdsAll;
         * every other method passes 0, so callers cannot page on it there.
         */
        fun onLoadingSuccessFully(getListCategory: ArrayList<ProductsAds>, total: Int)
        fun onLoadingFail(message: String)
    }

    /**
     * Used by create, update and delete; the success message may be null when no activity is given
     * or when the server message key has no entry in Constant.serviceLanguage.
     */
    interface PostProductCallBack {
        fun onLoadingSuccessFully(message: String?)
        fun onLoadingFail(message: String?)
    }


    /**
     * Only onLoadingSuccessFully is reached from getReportOption, because its onError body is
     * empty.
     */
    interface OptionCallBack {
        fun onLoadingSuccessFully(
            optionReport: ArrayList<ReportOptionAds>
        )

        fun onLoadingFail(message: String)
    }

    /**
     * Loads categories and zones for BaseActivity.countryCode in the given language. Unlike the
     * product calls, it tolerates either section being absent or JSON null.
     */
    fun getBuySellCategoryTag(
        activity: Activity?,
        langCode: String,
        inboxCallBack: BuySellCategoryTagCallBack
    ) {
        val apiInterface = RetrofitGenerator.createService()
        // The country code is read from BaseActivity at call time, so it must already be set
        // before this runs.
        val call = apiInterface.getListCategoryTag(BaseActivity.countryCode, langCode)
        call.enqueue(CustomCallback(activity, object : CustomResponseListener {
            override fun onSuccess(resObj: JsonObject) {
                // The check for "data" is the only guard on the whole reply; without it neither
                // callback fires.
                if (resObj.has("data")) {
                    val getListCategory = ArrayList<Category>()
                    val listNotifyBackground  = ArrayList<ZoneCountry>()

                    // Both the presence check and the isJsonNull check are needed: a key holding
                    // JSON null would otherwise fail on asJsonObject.
                    if (resObj.get("data").asJsonObject.has("adsCategories") &&
                        !resObj.get("data").asJsonObject["adsCategories"].isJsonNull
                    ) {
                        // Categories sit one level deeper than zones: "adsCategories" is an object
                        // whose "data" field holds the array.
                        val dataArrInbox = resObj.get("data").asJsonObject["adsCategories"]
                            .asJsonObject["data"].asJsonArray

                        if (dataArrInbox.size() > 0) {
                            for (index in dataArrInbox.withIndex()) {
                                val mSilderArrObj = dataArrInbox[index.index]
                                getListCategory.add(
                                    Gson().fromJson(
                                        mSilderArrObj,
                                        Category::class.java
                                    )
                                )

                            }
                        }
                    }

                    // "zon_in_countries" is read directly as an array, with the same
                    // missing-or-null guard as the categories.
                    if (resObj.get("data").asJsonObject.has("zon_in_countries") &&
                        !resObj.get("data").asJsonObject["zon_in_countries"].isJsonNull
                    ) {
                        val notifyArr = resObj.get("data").asJsonObject["zon_in_countries"].asJsonArray

                        if (notifyArr.size() > 0) {
                            for (index in notifyArr.withIndex()) {
                                val mNotifyArrObj = notifyArr[index.index]
                                listNotifyBackground.add(
                                    Gson().fromJson(
                                        mNotifyArrObj,
                                        ZoneCountry::class.java
                                    )
                                )
                            }
                        }
                    }


                    // The shared zone list is replaced only when the reply had at least one zone
                    // and a config with an existing list exists; an empty reply leaves the
                    // previous zones in place.
                    if (!listNotifyBackground.isEmpty() && Constant.getConfig() != null &&
                        Constant.getConfig().getListZone() != null){
                        Constant.getConfig().setListZone(listNotifyBackground)
                    }

                    // Called even when both lists are empty, for example when "data" holds neither
                    // key.
                    inboxCallBack.onLoadingSuccessFully(
                        getListCategory,
                        listNotifyBackground
                    )
                }
            }

            // resCode is dropped; callers only see the message.
            override fun onError(error: String, resCode: Int) {
                inboxCallBack.onLoadingFail(error)
            }
        }))
    }

    /**
     * Sends the ad fields as one map to postProduct on the authenticated service; the map keys and
     * values are passed through unchanged.
     */
    fun newPostProducts(
        activity: Activity?,
        hashMap: HashMap<String, Any?>,
        postCallBack: PostProductCallBack
    ) {

        // Logs the full request map as JSON before sending.
        Util.logDebug("BuySellWs", Gson().toJson(hashMap))

        // The authenticated service is built from the activity, so the current login is attached
        // to this request.
        val apiInterface = RetrofitGenerator.createServiceWithAuth(activity)
        val call = apiInterface.postProduct(hashMap)
        call.enqueue(CustomCallback(activity, object : CustomResponseListener {
            override fun onSuccess(resObj: JsonObject?) {
                // The reply body is not read; any non-null object counts as success and the
                // message is the app's own localized "successfull" string, which is null when
                // activity is null.
                if (resObj != null) {
                    postCallBack.onLoadingSuccessFully(
                        activity?.getString(R.string.successfull)
                    )
                }
            }

            override fun onError(error: String, resCode: Int) {
                postCallBack.onLoadingFail(error)
            }
        }))
    }

    /**
     * Lists ads for one category and tag in the current country, then also refreshes the shared
     * zone list from the same reply.
     */
    fun getBuySellProductsAds(
        activity: Activity,
        cateId: Int,
        tagId: Int,
        page: Int,
        size: Int,
        callBack: BuySellCategoryTagCallBackProduct
    ) {
        val apiInterface = RetrofitGenerator.createService()
        val call =
            apiInterface.getProductAds(BaseActivity.countryCode, cateId, tagId, page, size)

        call.enqueue(CustomCallback(activity, object : CustomResponseListener {
            override fun onSuccess(resObj: JsonObject) {
                if (resObj.has("data")) {
                    val getListCategory = ArrayList<ProductsAds>()
                    // Assumes "data" holds an "ads_product" object with a "data" array; a reply
                    // without them throws here instead of reaching a callback.
                    val dataArrInbox = resObj.get("data").asJsonObject["ads_product"].asJsonObject.get("data").asJsonArray
                    if (dataArrInbox.size() > 0) {
                        for (index in dataArrInbox.withIndex()) {
                            val mSilderArrObj = dataArrInbox[index.index]
                            getListCategory.add(
                                Gson().fromJson(
                                    mSilderArrObj,
                                    ProductsAds::class.java
                                )
                            )
                        }
                    }


                    val listNotifyLast = ArrayList<ZoneCountry>()
                    // Unlike getBuySellCategoryTag, "zon_in_countries" is required here and has no
                    // null guard.
                    val listZoneLast = resObj.get("data").asJsonObject["zon_in_countries"].asJsonArray
                    if (listZoneLast.size() > 0) {
                        for (index in listZoneLast.withIndex()) {
                            val mSilderArrObj = listZoneLast[index.index]
                            listNotifyLast.add(
                                Gson().fromJson(
                                    mSilderArrObj,
                                    ZoneCountry::class.java
                                )
                            )
                        }
                    }
                    // The zone list in the config is overwritten every time, even with an empty
                    // list.
                    Constant.getConfig().setListZone(listNotifyLast)
                    // The total is always reported as 0 from this call.
                    callBack.onLoadingSuccessFully(getListCategory, 0)
                }
            }

            override fun onError(error: String, resCode: Int) {
                callBack.onLoadingFail(error)
            }
        }))
    }


    /**
     * Reads an external XML feed at feedUrl and maps each listed ad into a ProductsAds so the
     * result fits the same callback as the JSON product calls.
     */
    fun getFeedUrl(
        activity: Activity,
        feedUrl: String,
        callBack: BuySellCategoryTagCallBackProduct
    ) {
        // readXml is given the full feed URL, and the call goes through a plain Retrofit Callback,
        // so none of CustomCallback's handling applies here.
        val apiInterface = RetrofitGenerator.readXml(feedUrl)
            .getProductAdsXml()

        apiInterface.enqueue(object : Callback<BuySellFeedUrlXml> {
            override fun onResponse(
                call: Call<BuySellFeedUrlXml>,
                response: Response<BuySellFeedUrlXml>
            ) {
                // A non-2xx status goes to the else branch and reports an empty message.
                if (response.isSuccessful) {

                    val buySellFeedUrlXml = response.body()
                    val listProductAds = ArrayList<ProductsAds>()

                    val listAds: List<AdsBuySell>? = buySellFeedUrlXml?.channel?.mitula?.adsList

                    // A null response body or a missing channel, mitula or adsList makes listAds
                    // null, which is reported through onLoadingFail.
                    if (listAds == null) {
                        callBack.onLoadingFail("")
                        return
                    }
                    // Each feed entry yields one ProductsAds in feed order; an empty adsList
                    // yields an empty success list.
                    for (ads in listAds) {

                        val listImage = ArrayList<Image>()
                        val listThumbnail = ArrayList<Image>()
                        val listContact = ArrayList<Contact>()
                        val listTag = ArrayList<ProductAdsTagOption>()
                        val listZone = ArrayList<ZoneCountry>()

                        // Every object starts from the same fixed constructor values; only name,
                        // price, currency_sign, description, address, created_at, url, thumbnails
                        // and images are then replaced from the feed, so all other fields are the
                        // same for every feed ad.
                        val productsAds = ProductsAds(
                            1,
                            "",
                            "",
                            123,
                            "",
                            1,
                            0.0,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            1,
                            1.0,
                            listImage,
                            listThumbnail,
                            "",
                            "",
                            listContact,
                            "",
                            listTag,
                            "",
                            "",
                            1,
                            1,
                            listZone
                        )

                        val img = ArrayList<Image>()

                        // The feed gives one picture per ad, wrapped as a single Image.
                        val image = Image(ads.picture)
                        // price comes as "<amount> <currency sign>"
                        val price_final =
                            ads.price.split("\\s+".toRegex()).toTypedArray()

                        productsAds.name = ads.nameOfListing
                        price_final[0].toDoubleOrNull()?.let { productsAds.price = it }
                        price_final.getOrNull(1)?.let { productsAds.currency_sign = it }
                        productsAds.description = ads.content
                        productsAds.address = ads.location
                        productsAds.created_at = ads.date
                        productsAds.url = ads.url
                        img.add(image)
                        // thumbnails and images are set to the same list instance, so a change to
                        // one is seen through the other.
                        productsAds.thumbnails = img
                        productsAds.images = img

                        listProductAds.add(productsAds)
                    }

                    // As with most list calls, the total passed is 0.
                    callBack.onLoadingSuccessFully(listProductAds, 0)
                } else {
                    // An HTTP error gives an empty message, the same text as a missing ads list,
                    // so callers cannot tell the two apart.
                    callBack.onLoadingFail("")
                }
            }

            // A transport failure for the feed is reported through onLoadingFail.
            override fun onFailure(call: Call<BuySellFeedUrlXml>, t: Throwable) {
                callBack.onLoadingFail(t.message ?: "")
            }
        })
    }


    /**
     * Searches ads by name in the current country with paging; the product array is read from the
     * same path as the other list calls, and the total is 0.
     */
    fun getSearchProductsAds(
        activity: Activity,
        productsName: String,
        page: Int,
        size: Int,
        callBack: BuySellCategoryTagCallBackProduct
    ) {
        val apiInterface = RetrofitGenerator.createService()
        val call = apiInterface.getSearchProductsBuySell(BaseActivity.countryCode, productsName, page, size)

        call.enqueue(CustomCallback(activity, object : CustomResponseListener {
            override fun onSuccess(resObj: JsonObject) {
                if (resObj.has("data")) {
                    val getListCategory = ArrayList<ProductsAds>()
                    val dataArrInbox = resObj.get("data").asJsonObject["ads_product"].asJsonObject.get("data").asJsonArray
                    if (dataArrInbox.size() > 0) {
                        for (index in dataArrInbox.withIndex()) {
                            val mSilderArrObj = dataArrInbox[index.index]
                            getListCategory.add(
                                Gson().fromJson(
                                    mSilderArrObj,
                                    ProductsAds::class.java
                                )
                            )
                        }
                    }


                    callBack.onLoadingSuccessFully(getListCategory, 0)
                }
            }

            override fun onError(error: String, resCode: Int) {
                callBack.onLoadingFail(error)
            }
        }))
    }

    /**
     * Sends the caller's filter map as the whole query; unlike the other public list calls, no
     * country code is added here, so it must be in the map if needed.
     */
    fun getFilterProductsAds(
        activity: Activity,
        filterMap: HashMap<String, Any>,
        callBack: BuySellCategoryTagCallBackProduct
    ) {
        val apiInterface = RetrofitGenerator.createService()
        // The reply layout and failure rules are the same as getSearchProductsAds.
        val call = apiInterface.getFilterProducts(filterMap)

        call.enqueue(CustomCallback(activity, object : CustomResponseListener {
            override fun onSuccess(resObj: JsonObject?) {
                if (resObj != null && resObj.has("data")) {
                    val getListCategory = ArrayList<ProductsAds>()
                    val dataArrInbox = resObj.get("data").asJsonObject["ads_product"].asJsonObject.get("data").asJsonArray
                    if (dataArrInbox.size() > 0) {
                        for (index in dataArrInbox.withIndex()) {
                            val mSilderArrObj = dataArrInbox[index.index]
                            getListCategory.add(
                                Gson().fromJson(
                                    mSilderArrObj,
                                    ProductsAds::class.java
                                )
                            )
                        }
                    }
                    callBack.onLoadingSuccessFully(getListCategory, 0)
                }
            }

            override fun onError(error: String, resCode: Int) {
                callBack.onLoadingFail(error)
            }
        }))
    }

    /**
     * Lists ads near the given coordinates in the current country; together with getProductsAdsAll
     * it is the only list call that reports a real total.
     */
    fun getProductsAds(
        activity: Activity,
        lat: Double,
        lng: Double,
        page: Int,
        size: Int,
        callBack: BuySellCategoryTagCallBackProduct
    ) {
        val apiInterface = RetrofitGenerator.createService()
        val call = apiInterface.getProducts(BaseActivity.countryCode, lat, lng, page, size)
        call.enqueue(CustomCallback(activity, object : CustomResponseListener {
            override fun onSuccess(resObj: JsonObject?) {
                if (resObj != null && resObj.has("data")) {
                    val listBuySells = ArrayList<ProductsAds>()
                    val dataArrLike = resObj.get("data").asJsonObject["ads_product"].asJsonObject.get("data").asJsonArray
                    if (dataArrLike.size() > 0) {
                        for (index in dataArrLike.withIndex()) {
                            val mSilderArrObj = dataArrLike[index.index]
                            listBuySells.add(
                                Gson().fromJson(
                                    mSilderArrObj,
                                    ProductsAds::class.java
                                )
                            )
                        }
                    }
                    // The total must be present as a number under "ads_product.total"; the
                    // callback receives it as the second argument for paging.
                    val numOfStore = resObj.get("data").asJsonObject["ads_product"].asJsonObject["total"].asInt
                    callBack.onLoadingSuccessFully(listBuySells, numOfStore)
                }
            }

            override fun onError(error: String, resCode: Int) {
                callBack.onLoadingFail(error)
            }
        }))
    }

    /**
     * Lists all ads of one category in the current country, paged, with the total taken from
     * "ads_product.total" as in getProductsAds.
     */
    fun getProductsAdsAll(
        activity: Activity,
        cateId: Int, page: Int, size: Int,
        callBack: BuySellCategoryTagCallBackProduct
    ) {
        val apiInterface = RetrofitGenerator.createService()
        val call = apiInterface.getAllProduct(BaseActivity.countryCode, cateId, page, size)
        call.enqueue(CustomCallback(activity, object : CustomResponseListener {
            override fun onSuccess(resObj: JsonObject?) {
                if (resObj != null && resObj.has("data")) {
                    val listBuySells = ArrayList<ProductsAds>()
                    val dataArrLike = resObj.get("data").asJsonObject["ads_product"].asJsonObject.get("data").asJsonArray
                    if (dataArrLike.size() > 0) {
                        for (index in dataArrLike.withIndex()) {
                            val mSilderArrObj = dataArrLike[index.index]
                            listBuySells.add(
                                Gson().fromJson(
                                    mSilderArrObj,
                                    ProductsAds::class.java
                                )
                            )
                        }
                    }
                    val numOfStore = resObj.get("data").asJsonObject["ads_product"].asJsonObject["total"].asInt
                    callBack.onLoadingSuccessFully(listBuySells, numOfStore)
                }
            }

            override fun onError(error: String, resCode: Int) {
                callBack.onLoadingFail(error)
            }
        }))
    }


    /**
     * Lists the signed-in user's own ads through the authenticated service. The parameters are
     * declared size then page, while the request receives them as page then size.
     */
    fun getOwnProductsAds(
        activity: Activity,
        size: Int, page: Int,
        callBack: BuySellCategoryTagCallBackProduct
    ) {
        val apiInterface = RetrofitGenerator.createServiceWithAuth(activity)
        // No country code is sent, so the result depends only on the authenticated user.
        val call = apiInterface.getOwnProductAds(page, size)
        call.enqueue(CustomCallback(activity, object : CustomResponseListener {
            override fun onSuccess(resObj: JsonObject?) {
                if (resObj != null && resObj.has("data")) {
                    val listBuySells = ArrayList<ProductsAds>()
                    val dataArrLike = resObj.get("data").asJsonObject["ads_product"].asJsonObject.get("data").asJsonArray
                    if (dataArrLike.size() > 0) {
                        for (index in dataArrLike.withIndex()) {
                            val mSilderArrObj = dataArrLike[index.index]
                            listBuySells.add(
                                Gson().fromJson(
                                    mSilderArrObj,
                                    ProductsAds::class.java
                                )
                            )
                        }
                    }
                    callBack.onLoadingSuccessFully(listBuySells, 0)
                }
            }

            override fun onError(error: String, resCode: Int) {
                callBack.onLoadingFail(error)
            }
        }))
    }


    /**
     * Deletes one of the user's ads by id. The success text is the server's "data.message" key
     * mapped through Constant.serviceLanguage.
     */
    fun deleteOwnProductAds(
        activity: Activity,
        productAdsId: Int,
        callBack: PostProductCallBack
    ) {
        val apiInterface = RetrofitGenerator.createServiceWithAuth(activity)
        val call = apiInterface.deleteOwnProductAds(productAdsId)
        call.enqueue(CustomCallback(activity, object : CustomResponseListener {
            override fun onSuccess(resObj: JsonObject?) {
                if (resObj != null && resObj.has("data")) {
                    // The server sends a message key, not display text; the lookup turns it into
                    // the text the callback passes on.
                    val resMsg =
                        Constant.serviceLanguage[resObj["data"].asJsonObject["message"].asString]
                    callBack.onLoadingSuccessFully(resMsg)
                }
            }

            override fun onError(error: String, resCode: Int) {
                callBack.onLoadingFail(error)
            }
        }))
    }


    /**
     * Updates one of the user's ads with the given field map through the authenticated service.
     */
    fun updateOwnProductAds(
        activity: Activity,
        productAdsId: Int,
        hashMap: HashMap<String, Any?>,
        callBack: PostProductCallBack
    ) {
        val apiInterface = RetrofitGenerator.createServiceWithAuth(activity)
        val call = apiInterface.updateOwnProductAds(productAdsId, hashMap)
        call.enqueue(CustomCallback(activity, object : CustomResponseListener {
            override fun onSuccess(resObj: JsonObject?) {
                // Here the message key is read from the top level of the reply, unlike
                // deleteOwnProductAds, which reads it under "data"; a reply without "message"
                // invokes no callback.
                if (resObj?.has("message")!!) {
                    val resMsg = Constant.serviceLanguage[resObj["message"].asString]
                    callBack.onLoadingSuccessFully(resMsg)
                }
            }

            override fun onError(error: String, resCode: Int) {
                callBack.onLoadingFail(error)
            }
        }))
    }

    /**
     * Lists the user's favorite ads, paged, from the same "ads_product.data" path; the total is
     * always 0.
     */
    fun getProductsAdsFavorite(
        activity: Activity,
        page: Int,
        size: Int,
        callBack: BuySellCategoryTagCallBackProduct
    ) {
        val apiInterface = RetrofitGenerator.createServiceWithAuth(activity)
        val call = apiInterface.getProductAdsFavorite(page, size)
        call.enqueue(CustomCallback(activity, object : CustomResponseListener {
            override fun onSuccess(resObj: JsonObject?) {
                if (resObj != null && resObj.has("data")) {
                    val listBuySells = ArrayList<ProductsAds>()
                    val dataArrLike = resObj.get("data").asJsonObject["ads_product"].asJsonObject.get("data").asJsonArray
                    if (dataArrLike.size() > 0) {
                        for (index in dataArrLike.withIndex()) {
                            val mSilderArrObj = dataArrLike[index.index]
                            listBuySells.add(
                                Gson().fromJson(
                                    mSilderArrObj,
                                    ProductsAds::class.java
                                )
                            )
                        }
                    }
                    callBack.onLoadingSuccessFully(listBuySells, 0)
                }
            }

            override fun onError(error: String, resCode: Int) {
                callBack.onLoadingFail(error)
            }
        }))
    }


    /**
     * Fetches the list of reasons a user can pick when reporting an ad; needs no login and no
     * country code.
     */
    fun getReportOption(
        activity: Activity,
        optionReport: OptionCallBack
    ) {
        val apiInterface = RetrofitGenerator.createService()
        val call = apiInterface.getProductsOptionReport()
        call.enqueue(CustomCallback(activity, object : CustomResponseListener {
            override fun onSuccess(resObj: JsonObject?) {
                if (resObj != null && resObj.has("data")) {
                    val listBuySells = ArrayList<ReportOptionAds>()
                    // Here "data" is itself the array, not an object wrapping "ads_product".
                    val dataArrLike = resObj.get("data").asJsonArray
                    if (dataArrLike.size() > 0) {
                        for (index in dataArrLike.withIndex()) {
                            val mSilderArrObj = dataArrLike[index.index]
                            listBuySells.add(
                                Gson().fromJson(
                                    mSilderArrObj,
                                    ReportOptionAds::class.java
                                )
                            )
                        }
                    }

                    optionReport.onLoadingSuccessFully(listBuySells)
                }
            }

            // Errors are swallowed, so on failure the caller's OptionCallBack is never notified.
            override fun onError(error: String, resCode: Int) {}
        }))
    }



    /**
     * Carries the decoded reviews of one ad; unlike the product callback it has no total.
     */
    interface ProductAdsCommentCallBack {
        fun onLoadingSuccessFully(
            getListRateAndReview: ArrayList<RateAndReview>
        )
        fun onLoadingFail(message: String)
    }

    /**
     * Loads reviews for one ad, paged, through the authenticated service.
     */
    fun getProductsAdsComment(
        activity: Activity,
        productAdsId: Int,
        page: Int,
        size: Int,
        callBack: ProductAdsCommentCallBack
    ) {
        val apiInterface = RetrofitGenerator.createServiceWithAuth(activity)
        val call = apiInterface.getProductAdsComment(productAdsId, page, size)
        call.enqueue(CustomCallback(activity, object : CustomResponseListener {
            override fun onSuccess(resObj: JsonObject?) {
                if (resObj != null && resObj.has("data")) {
                    val getListCategory = ArrayList<RateAndReview>()
                    // Reviews are read from "data" → "data" directly, without the "ads_product"
                    // level used by the product calls.
                    val dataArrInbox = resObj.get("data").asJsonObject["data"].asJsonArray
                    if (dataArrInbox.size() > 0) {
                        for (index in dataArrInbox.withIndex()) {
                            val mSilderArrObj = dataArrInbox[index.index]

                            getListCategory.add(
                                Gson().fromJson(
                                    mSilderArrObj,
                                    RateAndReview::class.java
                                )
                            )
                        }
                    }
                    callBack.onLoadingSuccessFully(getListCategory)
                }
            }
            override fun onError(error: String, resCode: Int) {
                callBack.onLoadingFail(error)
            }
        }))
    }

}
