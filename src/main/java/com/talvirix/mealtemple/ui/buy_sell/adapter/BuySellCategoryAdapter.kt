/*
 * Binds each Category to a row of the shared base adapter. getView looks up the image and name
 * views into fields, and onBindViewHold fills them from categoryList by position and loads the
 * logo with Glide. A row click hands that Category to OnClickCategory.onClick.
 */
package com.talvirix.mealtemple.ui.buy_sell.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.model.Category
import com.talvirix.mealtemple.ui.base.BaseAdapter

class BuySellCategoryAdapter(private val categoryList: ArrayList<Category>,
                             private val onClickCategory: OnClickCategory, context: Context?
) : BaseAdapter(context, R.layout.layout_buy_sell_category, categoryList) {

    /**
     * These lateinit fields are shared by all rows, and each getView call overwrites them.
     * onBindViewHold reads them, so it throws UninitializedPropertyAccessException if it runs
     * before any getView.
     */
    private lateinit var imageCategory: ImageView
    private lateinit var txtCategory: TextView
    private lateinit var allItemView: View

    override fun getView(view: View?): View {
        imageCategory = findId(R.id.categoryImage) as ImageView
        txtCategory = findId(R.id.categoryName) as TextView
        // view!! throws a NullPointerException when getView receives null.
        allItemView = view!!
        return view
    }

    override fun onBindViewHold(position: Int, itemView: Any?) {
        txtCategory.text = categoryList[position].name
        Glide.with(imageCategory.context)
            .load(categoryList[position].logo)
            .into(imageCategory)
        // The lambda captures the bind-time position and reads categoryList at click time.
        allItemView.setOnClickListener { onClickCategory.onClick(categoryList[position]) }
    }

    /**
     * Each pass removes index 0, so size 3 takes three removals and then notifies positions 0 to
     * 2; an empty list notifies nothing.
     */
    fun clear() {
        val size: Int = categoryList.size
        if (size > 0) {
            for (i in 0 until size) {
                categoryList.removeAt(0)
            }
            notifyItemRangeRemoved(0, size)
        }
    }

    interface OnClickCategory {
        fun onClick(category: Category)
        fun onClickMore()
    }
}
