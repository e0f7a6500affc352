/*
 * Shows ProductEShopping items in a RecyclerView with image, title, price, star rating, and "new"
 * and "prime" badges, and hands the tapped product to the OnClickProductEShopping callback. The
 * layout is chosen from MockupData.SWITCH_VIEW each time a holder is created. Binding is the same
 * for both layouts, so both must contain the same view ids. clear() empties the caller's list in
 * place.
 */
package com.talvirix.mealtemple.ui.e_shopping.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.Constant
import com.talvirix.mealtemple.api.MockupData
import com.talvirix.mealtemple.api.model.ProductEShopping
import com.talvirix.mealtemple.helper.Util

import java.util.ArrayList

class ProductEShoppingAdapter(val activity: Activity, val list: ArrayList<ProductEShopping>, val onclick: OnClickProductEShopping) : RecyclerView.Adapter<ProductEShoppingAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View
        // A SWITCH_VIEW of 1 inflates layout_product_eshopping, and any other value inflates the
        // vertical layout. Holders already created keep their layout when the flag changes, so
        // only new ones follow it.
        return if (MockupData.SWITCH_VIEW == 1){
            v = LayoutInflater.from(parent.context).inflate(R.layout.layout_product_eshopping, parent, false)
            ViewHolder(v)
        } else {
            v = LayoutInflater.from(parent.context).inflate(R.layout.layout_product_eshopping_vertical, parent, false)
            // Each vertical cell gets a fixed width of half of Util.getWidth(activity), so 1080
            // gives 540, while its height wraps its content.
            val width: Int = Util.getWidth(activity)/2
            v.layoutParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)
            ViewHolder(v)
        }

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(list[position])

        holder.itemView.setOnClickListener { onclick.productEShopping(list[position]) }
    }

    override fun getItemCount() = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(products: ProductEShopping) {
            val productImg: ImageView = itemView.findViewById(R.id.productImg)
            val txtProductName: TextView = itemView.findViewById(R.id.txtProductName)
            val txtPrice: TextView = itemView.findViewById(R.id.txtPrice)
            val viewPrime: LinearLayout = itemView.findViewById(R.id.viewPrime)
            val viewNew: LinearLayout = itemView.findViewById(R.id.viewNew)
            val productRate: RatingBar = itemView.findViewById(R.id.productRate)
            Glide.with(productImg.context).load(products.image).into(productImg)
            txtProductName.text = products.title
            txtPrice.text = Constant.CURRENCYSIGNAMAZON + " " + Util.formatPriceAmazon(products.price)
            productRate.rating = products.stars
            // Both badges are set in each branch, so a recycled cell never shows a badge left over
            // from another product.
            if (products.fresh){
                viewNew.visibility = View.VISIBLE
            }else{
                viewNew.visibility = View.GONE
            }

            if (products.prime){
                viewPrime.visibility = View.VISIBLE
            }else{
                viewPrime.visibility = View.GONE
            }

        }
    }

    interface OnClickProductEShopping {
        fun productEShopping(productEShopping: ProductEShopping)
    }

    /**
     * Removes from index 0 exactly size times and then sends one range notification. For example,
     * 4 items give four removals and notifyItemRangeRemoved(0, 4).
     */
    fun clear() {
        val size: Int = list.size
        if (size > 0) {
            if (size > 0) {
                var i = 0
                do {
                    i++
                    list.removeAt(0)
                } while (i < size)
            }
            this.notifyItemRangeRemoved(0, size)
        }
    }
}
