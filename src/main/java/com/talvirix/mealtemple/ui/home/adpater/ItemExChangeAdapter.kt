/*
 * Shows a list of Redeem offers, each row reading how many points get what amount in the offer's
 * currency, with an exchange button that passes the tapped offer to a listener. The RecyclerView
 * inflates rows through onCreateViewHolder. It fills them through onBindViewHolder, which picks
 * singular or plural point wording and a top or bottom border by position. clear() empties the
 * backing list in place and then announces the removed range.
 */
package com.talvirix.mealtemple.ui.home.adpater

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.model.Redeem
import com.talvirix.mealtemple.helper.Util

/**
 * The type string is not read here except to be handed back with every click, so the listener can
 * tell which list a tap came from.
 */
internal class ItemExChangeAdapter(
    private val listRedeem: ArrayList<Redeem>,
    private var type: String,
    private var context: Context,
    private var itemClickChangeListener: OnItemClickChangeListener
) : RecyclerView.Adapter<ItemExChangeAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_adpater_list_redeem, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = listRedeem[position]

        // Point counts "0" and "1" use the singular string; any other text, such as "25", takes
        // the plural.
        if (item.point == "0" || item.point == "1")
            holder.nameTv.text =
                item.point + " " + holder.btnExchange.context.getString(R.string.point) + " " +
                        context.getString(R.string.will_get) + " " + Util.stringFormatPrice(item.redeem_amount) + " " + item.currency_sign

        else
            holder.nameTv.text =
                item.point + " " + holder.btnExchange.context.getString(R.string.points) + " " +
                        context.getString(R.string.will_get) + " " + Util.stringFormatPrice(item.redeem_amount) + " " + item.currency_sign

        // The click lambda captures this row's item and is replaced on every bind, so a recycled
        // holder always reports its current item.
        holder.btnExchange.setOnClickListener {
            itemClickChangeListener.onItemClick(item, type)
        }


        // The last-row check comes first, so in a one-item list, where position 0 is also size -
        // 1, the row gets the bottom border and no divider.
        if (position == listRedeem.size - 1) {
            holder.itemView.setBackgroundResource(R.drawable.card_view_white_border_bottom)
            holder.viewLine.visibility = View.GONE
        } else if (position == 0)
            holder.itemView.setBackgroundResource(R.drawable.card_view_whtie_border_top)
        else {
            holder.itemView.setBackgroundResource(R.color.white)
            holder.viewLine.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return listRedeem.size
    }

    interface OnItemClickChangeListener {
        fun onItemClick(redeem: Redeem, type: String)
    }

    /**
     * Removes index 0 size times and then sends a single range notification; an empty list sends
     * none.
     */
    fun clear() {
        val size: Int = listRedeem.size
        if (size > 0) {
            for (i in 0 until size) {
                listRedeem.removeAt(0)
            }
            notifyItemRangeRemoved(0, size)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var nameTv: TextView = itemView.findViewById(R.id.body_text)
        var btnExchange: TextView = itemView.findViewById(R.id.title_text)
        var viewLine: View = itemView.findViewById(R.id.viewLine)
    }


}
