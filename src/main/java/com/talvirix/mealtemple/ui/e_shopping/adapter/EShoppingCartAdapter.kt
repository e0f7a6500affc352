/*
 * Lists the products in an e-shopping cart, one row per ProductEShoppingDetail, showing image,
 * title, price with weight, option text, gift marker and quantity. Binding rounds each item's
 * weightKG to at most two decimals and writes the result back into the model before building the
 * price line. The list entries are therefore changed as they are shown. clear() empties the
 * caller's list in place and reports the removed range.
 */
package com.talvirix.mealtemple.ui.e_shopping.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.Constant
import com.talvirix.mealtemple.api.model.ProductEShoppingDetail
import com.talvirix.mealtemple.helper.Util

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Locale

class EShoppingCartAdapter(private val listImageCustomer: ArrayList<ProductEShoppingDetail>, context: Context) : RecyclerView.Adapter<EShoppingCartAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_eshopping_cart_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(listImageCustomer[position])
    }

    override fun getItemCount() = listImageCustomer.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(productEShoppingDetail: ProductEShoppingDetail) {
            val productImg: ImageView = itemView.findViewById(R.id.productImg)
            val txtProductName: TextView = itemView.findViewById(R.id.txtProductName)
            val txtPrice: TextView = itemView.findViewById(R.id.txtPrice)
            val txtQty: TextView = itemView.findViewById(R.id.txtQty)
            val txtAllOption = itemView.findViewById<TextView>(R.id.txtAllOption)
            val icon_gift = itemView.findViewById<ImageView>(R.id.icon_gift)
            Glide.with(productImg.context).load(productEShoppingDetail.main_image).into(productImg)
            txtProductName.text = productEShoppingDetail.title
            // The "#.##" pattern keeps at most two fraction digits and drops trailing zeros, and
            // US symbols give a dot separator. For example, 1.256 becomes "1.26" and 2.0 becomes
            // "2".
            var doubleS: String = (DecimalFormat("#.##", DecimalFormatSymbols(Locale.US)).format(productEShoppingDetail.weightKG))
            // Some locales format the decimal separator as a comma, which toDouble() can't parse
            if (doubleS.contains(",")) {
                doubleS = doubleS.replace(',', '.')
            }

            // Overwrites the model's weight with the rounded value. The string "2" comes back as
            // 2.0, which the price line then prints as "2.0Kg".
            productEShoppingDetail.weightKG = doubleS.toDouble()

            // Builds the currency sign, a space and the formatted price, then the weight in
            // brackets, for example " (1.26Kg)".
            txtPrice.text = Constant.CURRENCYSIGNAMAZON + " " + Util.formatPriceAmazon(productEShoppingDetail.price) + " (" + productEShoppingDetail.weightKG + "Kg)"
            // When productOptionString is null, the option view's text is left as it was.
            if (productEShoppingDetail.productOptionString != null) {
                txtAllOption.text = productEShoppingDetail.productOptionString
            }
            // Visibility is set in both branches, so a recycled row never keeps the gift icon from
            // an earlier item.
            if (productEShoppingDetail.isGift) {
                icon_gift.visibility = View.VISIBLE
            } else {
                icon_gift.visibility = View.GONE
            }
            txtQty.text = "x " + productEShoppingDetail.qty
        }

    }

    fun clear() {
        val size: Int = listImageCustomer.size
        if (size > 0) {
            if (size > 0) {
                var i = 0
                do {
                    i++
                    listImageCustomer.removeAt(0)
                } while (i < size)
            }
            this.notifyItemRangeRemoved(0, size)
        }
    }
}
