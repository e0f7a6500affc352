/*
 * Turns a list of Shop records into fixed-width suggestion cards and passes taps on a card back to
 * its owner. onCreateViewHolder sizes each card from the screen width, ViewHolder looks up the
 * child views once, and onBindViewHolder fills them from one Shop. Prices are prefixed with the
 * currency sign read from the shared Constant.config, and clicks go through the OnClickSuggestion
 * callback given to the constructor.
 */
package com.talvirix.mealtemple.ui.home.adpater

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.Constant
import com.talvirix.mealtemple.api.model.Shop
import com.talvirix.mealtemple.helper.Util

import java.util.Locale

class ShopSuggestionAdapter(private var shopList: List<Shop>, private var onClick: OnClickSuggestion
, private var context: Activity) : RecyclerView.Adapter<ShopSuggestionAdapter.ViewHolder>() {

    /**
     * Callback the owner implements to receive the Shop whose card was tapped.
     */
    interface OnClickSuggestion {
        fun onClickShop(shop: Shop)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view  = LayoutInflater.from(parent.context).inflate(R.layout.layout_suggestion_shop, parent, false)

        // Card width is Util.getWidth(context) minus a fixed 300, so a width of 1080 gives cards
        // 780 wide regardless of the parent's size.
        val wd = Util.getWidth(context) - 300
        val param = LinearLayout.LayoutParams(wd, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Each side gets a 3 dp margin, converted to pixels by Util.dpToPx.
        param.setMargins(Util.dpToPx(context,3), Util.dpToPx(context,3), Util.dpToPx(context,3), Util.dpToPx(context,3))
        view.layoutParams = param
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val shop = shopList[position]
        holder.shopName.text = shop.name
        holder.shopDistance.text = String.format("%s km", Util.formatDistance(shop.distance))
        holder.shopDeliveryMin.text = String.format(Locale.US, " %s mins", ShopListAdapter.isMinDelivery(shop.minDelivery))
        Glide.with(holder.itemView.context).load(shop.image).into(holder.shopImage)

        // The minimum-order label is only written when a currency sign exists; otherwise a
        // recycled holder keeps the text from its previous shop.
        if(Constant.config != null && Constant.config.currencySign != null) {
            if(shop.min != 0.toDouble()) {
                holder.shopMinOrder.text = String.format(" %s %s", Constant.config.currencySign, Util.formatPrice(shop.min))
            }else{
                holder.shopMinOrder.text = String.format(" %s %s", Constant.config.currencySign, Util.formatPrice(0.toDouble()))
            }
        }

        var deliveryFee: Float
        // Either the free_delivery flag or a fee of exactly 0 shows the free label and hides the
        // fee caption.
        if (shop.free_delivery || shop.delivery_fee == 0.toFloat()) {
            holder.shopDeliveryFeeTxt.visibility = View.GONE
            holder.shopDeliveryFree.visibility = View.VISIBLE
            holder.shopDeliveryFee.text = holder.itemView.context.getString(R.string.free_delivery)
        } else {
            deliveryFee = shop.delivery_fee
            if (Constant.config != null && Constant.config.currencySign != null) {
                holder.shopDeliveryFeeTxt.visibility = View.VISIBLE
                holder.shopDeliveryFree.visibility = View.GONE
                holder.shopDeliveryFee.text = String.format(" %s %s", Constant.config.currencySign, Util.formatPrice(deliveryFee.toDouble()))
            }
        }

        // Any is_promotion value other than 0 shows the badge, built as the promotion string, then
        // shop.promotion, then promotion_type_sign, separated by spaces.
        if(shop.is_promotion == 0) {
            holder.shopPromotion.visibility = View.GONE
        }else {
            holder.shopPromotion.visibility = View.VISIBLE
            holder.shopPromotion.text = String.format(Locale.US, "%s %s %s",holder.shopPromotion.context.getString(R.string.promotion),shop.promotion, shop.promotion_type_sign)
        }

        // The listener is set again on every bind so it captures this position's shop rather than
        // one from a recycled view.
        holder.itemView.setOnClickListener {
            onClick.onClickShop(shop)
        }
    }

    override fun getItemCount(): Int {
        return shopList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var shopImage: ImageView = view.findViewById(R.id.upload_images)
        var shopName : TextView = view.findViewById(R.id.shop_name)
        var shopDistance : TextView = view.findViewById(R.id.shop_distance)
        var shopDeliveryMin : TextView = view.findViewById(R.id.shop_deliverymin)
        var shopDeliveryFeeTxt : TextView = view.findViewById(R.id.shop_deliveryfeeTxt)
        var shopDeliveryFee : TextView = view.findViewById(R.id.shop_deliveryfee)
        var shopMinOrder : TextView = view.findViewById(R.id.shop_minorder)
        var shopDeliveryFree : TextView = view.findViewById(R.id.shop_deliveryFree)
        var shopPromotion : TextView = view.findViewById(R.id.shop_promotion)

    }

}
