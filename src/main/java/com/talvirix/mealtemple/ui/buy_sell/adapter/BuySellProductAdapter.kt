/*
 * Lists ProductsAds in a RecyclerView. MockupData.SWITCH_VIEW picks the layout when a holder is
 * created: the value 1 inflates the horizontal row, and any other value inflates the vertical cell
 * at half the width. bindItems fills each row's image, count, location, approval overlay, price,
 * description and date. Products with a non-null url take different location, price and date
 * branches. isEdit shows the menu icon, and row and menu clicks go to OnClickBuySellProduct with
 * the product at the bound position.
 */
package com.talvirix.mealtemple.ui.buy_sell.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.MockupData
import com.talvirix.mealtemple.api.model.ProductsAds
import com.talvirix.mealtemple.helper.DateUtil
import com.talvirix.mealtemple.helper.Util
import java.util.Locale

class BuySellProductAdapter(
    private var activity: Activity,
    private var viewTypeDraw: Int,
    private val productList: ArrayList<ProductsAds>,
    private val isEdit: Boolean,
    private val onclickProduct: OnClickBuySellProduct
) : RecyclerView.Adapter<BuySellProductAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder
        if (MockupData.SWITCH_VIEW == 1) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_buysell_product_horizontal, parent, false)
            holder = ViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_buysell_product_vertical, parent, false)
            // The width is half of what Util.getWidth(activity) returns, so a value of 1080 gives
            // cells 540 wide.
            val w: Int = Util.getWidth(activity) / 2
            val param = LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT)
            view.layoutParams = param
            holder = ViewHolder(view)
        }
        return holder
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(productList[position], activity)
        // The listener captures the bind-time position. The isNotEmpty check skips the callback
        // once clear() has emptied the list.
        holder.itemView.setOnClickListener {
            if (productList.isNotEmpty()) {
                onclickProduct.onClickProduct(productList[position])
            }
        }

        // The visibility is set on every bind, so a recycled holder never keeps the state from an
        // earlier row.
        if (isEdit) {
            holder.menu?.visibility = View.VISIBLE
        } else {
            holder.menu?.visibility = View.GONE
        }

        holder.menu?.setOnClickListener {
            if (productList.isNotEmpty()) {
                // onClickMenu always receives an empty title here.
                onclickProduct.onClickMenu("", productList[position])
            }
        }
    }

    override fun getItemCount(): Int {
        return productList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Assigned at the top of bindItems and read later in the same call for the no-description
         * text.
         */
        var contexts: Context? = null
        /**
         * Looked up inside bindItems, which onBindViewHolder calls before touching menu. It stays
         * null only on a holder that has never been bound.
         */
        var menu: ImageView? = null

        @SuppressLint("SetTextI18n")
        fun bindItems(products: ProductsAds, activity: Context) {
            this.contexts = activity
            val imgProduct = itemView.findViewById<ImageView>(R.id.productImg)
            val imgFavorite = itemView.findViewById<ImageView>(R.id.favoriteImg)
            val txtImageCount = itemView.findViewById<TextView>(R.id.txtImageCount)
            val txtProductName = itemView.findViewById<TextView>(R.id.txtProductName)
            val txtPrice = itemView.findViewById<TextView>(R.id.txtPrice)
            val txtLocation = itemView.findViewById<TextView>(R.id.txtLocation)
            val txtDescription = itemView.findViewById<TextView>(R.id.txtDescription)
            val txtTimeDate = itemView.findViewById<TextView>(R.id.txtTimeDate)
            val layoutSpam = itemView.findViewById<RelativeLayout>(R.id.view_spam)
            menu = itemView.findViewById<ImageView>(R.id.menu)

            // The first thumbnail's fullUrl is the cover image, and the count shows how many
            // thumbnails exist. With no thumbnails, the pending Picasso request is cancelled and
            // the image cleared, so a late load cannot put a previous product's photo into a
            // recycled row.
            if (products.thumbnails != null && products.thumbnails.size != 0) {
                val url = products.thumbnails[0].fullUrl
                Picasso.get().load(url).into(imgProduct)
                txtImageCount.text = products.thumbnails.size.toString()
            } else {
                Picasso.get().cancelRequest(imgProduct)
                imgProduct.setImageDrawable(null)
                txtImageCount.text = ""
            }

            // The view is reset to VISIBLE first because a recycled row may have been set to GONE
            // by an earlier product.
            txtLocation.visibility = VISIBLE
            // Products with a url show their address, and others show the name of zones[0]. Either
            // text hides the view when it is null or empty.
            if (products.url != null) {
                if (products.address == null || products.address.isEmpty()) {
                    txtLocation.visibility = GONE
                } else {
                    txtLocation.text = products.address
                }
            } else if (products.zones[0].name == null || products.zones[0].name.isEmpty()) {
                txtLocation.visibility = GONE
            } else {
                txtLocation.text = products.zones[0].name
            }

            // Only is_approved == 1 hides the spam overlay; every other value shows it.
            if (products.is_approved == 1) {
                layoutSpam.visibility = GONE
            } else {
                layoutSpam.visibility = VISIBLE
            }

            txtProductName.text = products.name

            if (products.url != null) {
                // For url products, a price below 1000000.0 shows the negotiable string. For
                // example, 250000.0 reads as negotiable, while 1500000.0 shows the currency sign,
                // a space and Util.formatPrice's text.
                if (products.price < 1000000.0) {
                    txtPrice.text = itemView.context.getString(R.string.negotiable)
                } else {
                    val price = String.format(
                        Locale.US,
                        "%s %s", products.currency_sign, Util.formatPrice(products.price)
                    )
                    txtPrice.text = price
                }
            } else {
                val price = String.format(
                    Locale.US,
                    "%s %s", products.currency_sign, Util.formatPrice(products.price)
                )
                txtPrice.text = price
            }

            // A null or empty description falls back to the no_description resource.
            if (products.description == null || products.description.isEmpty()) {
                txtDescription.text = contexts!!.getString(R.string.no_description)
            } else {
                val description = products.description
                txtDescription.text = String.format("%s", description)
            }

            // Url products use DateUtil's variant without time; all others use
            // formatTimeZoneSlash.
            if (products.url != null) {
                txtTimeDate.text = DateUtil.formatTimeZoneSlashWithoutTime(products.created_at)
            } else {
                txtTimeDate.text = DateUtil.formatTimeZoneSlash(products.created_at)
            }
        }
    }

    /**
     * Each removal takes index 0 until the list is empty, then one range notification covers all
     * the removed positions. An empty list does nothing.
     */
    fun clear() {
        val size = productList.size
        if (size > 0) {
            for (i in 0 until size) {
                productList.removeAt(0)
            }

            notifyItemRangeRemoved(0, size)
        }
    }

    /**
     * Every position reports the viewTypeDraw given at construction, so all rows share one view
     * type.
     */
    override fun getItemViewType(position: Int): Int {
        return viewTypeDraw
    }

    interface OnClickBuySellProduct {
        fun onClickProduct(category: ProductsAds)
        fun onClickMenu(title: String, product: ProductsAds)
    }

    /**
     * This method only calls notifyDataSetChanged and changes no field. The layout itself comes
     * from MockupData.SWITCH_VIEW whenever onCreateViewHolder builds a new holder.
     */
    fun setViewType() {
        notifyDataSetChanged()
    }

}
