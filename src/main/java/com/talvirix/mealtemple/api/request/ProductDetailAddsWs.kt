/*
 * Fetches one product ad's detail for orderId, sending param and the value Util.getString returns
 * for the "language" key. It then maps the reply's data element onto ProductsAdsDetail and passes
 * it to a ProductAddsCallBackProduct.
 */
package com.talvirix.mealtemple.api.request

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.talvirix.mealtemple.api.CustomCallback
import com.talvirix.mealtemple.api.CustomResponseListener
import com.talvirix.mealtemple.api.RetrofitGenerator
import com.talvirix.mealtemple.api.model.ProductsAdsDetail
import com.talvirix.mealtemple.helper.Util

class ProductDetailAddsWs {
    fun getProductsAdsDetail(
        activity: Activity, orderId: Int, param: HashMap<String, Any>,
        callBack: ProductAddsCallBackProduct
    ) {
        RetrofitGenerator.createService().getProductsDetail(orderId, Util.getString("language",activity), param).enqueue(CustomCallback(activity, object : CustomResponseListener {
            override fun onSuccess(resObj: JsonObject?) {
                if(resObj != null) {
                    if (resObj.has("data")) {
                        val json = resObj.get("data")
                        val productDetail = Gson().fromJson(json, ProductsAdsDetail::class.java)
                        // Gson returns null for a JSON-null data value, and then no callback runs;
                        // a reply missing data likewise stays silent.
                        if (productDetail != null) callBack.onLoadingSuccessFully(productDetail)
                    }

                }
            }

            // The error text may be null and is forwarded as is.
            override fun onError(error: String?, resCode: Int) {
                callBack.onLoadingFail(error)
            }
        }))
    }

    interface ProductAddsCallBackProduct {
        fun onLoadingSuccessFully(productDetailAdds: ProductsAdsDetail)
        fun onLoadingFail(message: String?)
    }
}
