/*
 * Lists product ads found by search, showing each ad's name and first image, or a fixed fallback
 * image URL, and sending row taps to OnClickSearchProduct. Binding writes to lateinit view fields
 * that getView fills, so BaseAdapter must call getView for a row before onBindViewHold. clear
 * empties the same ArrayList handed to BaseAdapter in place and reports the removed range.
 */
package com.talvirix.mealtemple.ui.buy_sell.adapter

import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.Constant
import com.talvirix.mealtemple.api.model.ProductsAds
import com.talvirix.mealtemple.ui.base.BaseAdapter
import com.talvirix.mealtemple.ui.buy_sell.SearchBuySellProduct
import de.hdodenhof.circleimageview.CircleImageView

class SearchBuySellProductAdapter(
    private val productsAdsList: ArrayList<ProductsAds>,
    private val onClickCategory: OnClickSearchProduct,
    context: SearchBuySellProduct
) : BaseAdapter(context, R.layout.content_search, productsAdsList, 0) {
    private lateinit var allItemView: View
    private lateinit var productsAdsImage: CircleImageView
    private lateinit var txtProductsAds: TextView

    override fun getView(v: View?): View {
        productsAdsImage = findId(R.id.shop_profileImage_homescreen) as CircleImageView
        txtProductsAds = findId(R.id.shop_name) as TextView
        // v must be non-null here; the !! throws otherwise.
        allItemView = v!!
        return v
    }

    override fun onBindViewHold(position: Int, holder: Any?) {
        txtProductsAds.text = productsAdsList[position].name
        // Ads whose image list is null or empty get the fallback image instead of the first
        // image's fullUrl.
        if (productsAdsList.isNotEmpty() && productsAdsList[position].images != null &&
            productsAdsList[position].images.isNotEmpty()
        ) {
            Glide.with(productsAdsImage.context)
                .load(
                    productsAdsList[position].images[0]
                        .fullUrl
                )
                .into(productsAdsImage)
        } else {
            Glide.with(productsAdsImage.context).load(Constant.URl_IMAGE_NO_AVAILABLE)
                .into(productsAdsImage)
        }
        // The listener is replaced on every bind and captures this position, so it reads whatever
        // ad sits at that index when tapped.
        allItemView.setOnClickListener { onClickCategory.onClickAds(productsAdsList[position]) }
    }

    fun clear() {
        // The size is read before removing so the notification covers the original count, e.g. 3
        // ads mean three removals at index 0 and then notifyItemRangeRemoved(0, 3); an empty list
        // sends no notification.
        val size = productsAdsList.size
        if (size > 0) {
            for (i in 0 until size) {
                productsAdsList.removeAt(0)
            }
            notifyItemRangeRemoved(0, size)
        }
    }

    interface OnClickSearchProduct {
        fun onClickAds(productsAds: ProductsAds)
    }
}
