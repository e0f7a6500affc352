/*
 * Shows Category items in a RecyclerView. onCreateViewHolder inflates the category row layout, and
 * ViewHolder looks up its image and name views once per holder. onBindViewHolder then fills those
 * views by position, loads the logo through Glide and routes a row click to
 * OnClickCategory.onClick.
 */
package com.talvirix.mealtemple.ui.buy_sell.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.model.Category

class BuySellItemCategoryAdapter(
    val categoryList: ArrayList<Category>,
    private val onClickCategory: OnClickCategory
) :
    RecyclerView.Adapter<BuySellItemCategoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_buy_sell_category, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val ctgry = categoryList[position]
        holder.txtCategory.text = ctgry.name
        Glide.with(holder.imageCategory.context)
            .load(ctgry.logo)
            .into(holder.imageCategory)
        // The listener captures the Category object itself, so a click reports the item that was
        // bound to this row.
        holder.itemView.setOnClickListener { onClickCategory.onClick(ctgry) }
    }

    override fun getItemCount(): Int {
        return categoryList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageCategory: ImageView = view.findViewById(R.id.categoryImage)
        var txtCategory: TextView = view.findViewById(R.id.categoryName)
    }

    /**
     * Removing index 0 once per element empties the list, for example three removals for size 3.
     * One notifyItemRangeRemoved(0, size) then covers them all, and an empty list skips the
     * notify.
     */
    fun clear() {
        val size = categoryList.size
        if (size > 0) {
            for (i in 0 until size) {
                categoryList.removeAt(0)
            }
            notifyItemRangeRemoved(0, size)
        }
    }

    interface OnClickCategory {
        fun onClick(category: Category)
    }
}
