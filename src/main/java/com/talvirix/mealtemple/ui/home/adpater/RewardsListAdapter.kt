/*
 * Shows reward tiers, each with a header such as "GOLD (100 - 500)" built from its title and point
 * range, a colour marker, and a nested list of that tier's user rules. Every bind creates a fresh
 * ItemRewardsAdapter and LinearLayoutManager for the row's inner RecyclerView. It passes the tier
 * title along so that the inner rows use matching colours. clear() empties the backing list in
 * place and announces the removed range.
 */
package com.talvirix.mealtemple.ui.home.adpater

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.model.Rewards

class RewardsListAdapter(
    private val listRewards: ArrayList<Rewards>,
    private var context: Context
) :
    RecyclerView.Adapter<RewardsListAdapter.ViewHolder>() {




    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_adpater_list_reward, parent, false)
        return ViewHolder(view)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = listRewards[position]
        holder.nameTv.text ="${item.title} (${item.start_point} - ${item.end_point})"
        // The title doubles as the inner adapter's type, so only "PURPLE", "SILVER", "PLATINUM"
        // and "GOLD" get tier styling, both in the inner rows and in the marker below.
        val itemAdapter = ItemRewardsAdapter(item.user_rules, item.title, context)
        holder.recyclerView.layoutManager = LinearLayoutManager(context)
        holder.recyclerView.adapter = itemAdapter
        itemAdapter.notifyDataSetChanged()

        // An empty rule list still gets an empty inner adapter, and the no-result text is shown in
        // its place.
        if (item.user_rules.isEmpty())
            holder.txtNoResult.visibility = View.VISIBLE
        else
            holder.txtNoResult.visibility = View.GONE

        when (item.title) {
            "PURPLE" ->
                holder.viewColor.backgroundTintList =
                    context.getColorStateList(R.color.colorPrimary)
            "SILVER" ->
                holder.viewColor.backgroundTintList = context.getColorStateList(R.color.silver)
            "PLATINUM" ->
                holder.viewColor.backgroundTintList =
                    context.getColorStateList(R.color.platinum)
            "GOLD" ->
                holder.viewColor.backgroundTintList = context.getColorStateList(R.color.gold)


        }


    }

    override fun getItemCount(): Int {
        return listRewards.size
    }

    /**
     * Works like ItemExChangeAdapter.clear: size removals at index 0, then one range notification,
     * and nothing at all when the list is already empty.
     */
    fun clear() {
        val size: Int = listRewards.size
        if (size > 0) {
            for (i in 0 until size) {
                listRewards.removeAt(0)
            }
            notifyItemRangeRemoved(0, size)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var nameTv: TextView = itemView.findViewById(R.id.text_title)
        var recyclerView: RecyclerView = itemView.findViewById(R.id.list_all)
        var viewColor: View = itemView.findViewById(R.id.viewColor)
        var txtNoResult: TextView = itemView.findViewById(R.id.txtNoResult)
    }


}
