/*
 * Renders the activities of one reward tier as rows, each with a description, a check icon for a
 * first activity and a credit badge such as "X5" with a point label. The tier name passed as type
 * picks the badge and icon colours in onBindViewHolder. A value other than the four handled names
 * leaves those views as the layout or an earlier bind set them. Descriptions come from
 * Constant.serviceLanguage when it has the activity key, with placeholders replaced by the row's
 * currency and amounts; otherwise the raw activity text is shown.
 */
package com.talvirix.mealtemple.ui.home.adpater

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.Constant
import com.talvirix.mealtemple.api.model.UserRoles

/**
 * type is the tier title that RewardsListAdapter passes in, so it is the same for every row of one
 * adapter.
 */
class ItemRewardsAdapter(
    private val listUser: ArrayList<UserRoles>,
    private val type: String,
    private var context: Context
) :
    RecyclerView.Adapter<ItemRewardsAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_adpater_rewards, parent, false)
        return ViewHolder(view)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = listUser[position]

        // Each handled tier sets a white circle behind the icon, white text, and its own credit
        // background and icon tint; only the drawable and the tint colour differ between branches.
        when (type) {
            "PURPLE" -> {
                holder.linearImage.background = context.getDrawable(R.drawable.cricle_shape)
                holder.linearImage.backgroundTintList = context.getColorStateList(R.color.white)
                holder.linearCredit.background = context.getDrawable(R.drawable.credit_puple)
                holder.imageView.backgroundTintList =
                    context.getColorStateList(R.color.colorPrimary)
                holder.creditTv.setTextColor(Color.WHITE)
                holder.itemTv.setTextColor(Color.WHITE)

            }
            "SILVER" -> {
                holder.linearImage.background = context.getDrawable(R.drawable.cricle_shape)
                holder.linearImage.backgroundTintList = context.getColorStateList(R.color.white)
                holder.linearCredit.background = context.getDrawable(R.drawable.credit_sliver)
                holder.imageView.backgroundTintList = context.getColorStateList(R.color.silver)
                holder.creditTv.setTextColor(Color.WHITE)
                holder.itemTv.setTextColor(Color.WHITE)

            }
            "PLATINUM" -> {
                holder.linearImage.background = context.getDrawable(R.drawable.cricle_shape)
                holder.linearImage.backgroundTintList = context.getColorStateList(R.color.white)
                holder.linearCredit.background = context.getDrawable(R.drawable.credit_platinum)
                holder.imageView.backgroundTintList = context.getColorStateList(R.color.platinum)
                holder.creditTv.setTextColor(Color.WHITE)
                holder.itemTv.setTextColor(Color.WHITE)

            }
            "GOLD" -> {
                holder.linearImage.background = context.getDrawable(R.drawable.cricle_shape)
                holder.linearImage.backgroundTintList = context.getColorStateList(R.color.white)
                holder.linearCredit.background = context.getDrawable(R.drawable.credit_gold)
                holder.imageView.backgroundTintList = context.getColorStateList(R.color.gold)
                holder.creditTv.setTextColor(Color.WHITE)
                holder.itemTv.setTextColor(Color.WHITE)

            }
        }

        // Example: with a template "Spend currency_sign money_spent", currency_sign "$" and
        // money_spent "10", the first branch yields "Spend $ 10". An activity named
        // "money_voucher" skips that branch and fills money_voucher instead. If both amounts are
        // empty, the text is just the currency sign. A null currency sign keeps the template
        // unchanged.
        var chang: String? = if (Constant.serviceLanguage.containsKey(item.activity)) {
            val currency_sign = item.currency_sign
            val money_spent = item.money_spent
            val money_voucher = item.money_voucher
            val s: String? = Constant.serviceLanguage.get(item.activity)
            if (currency_sign != null) {
                if (money_spent.isNotEmpty() && item.activity != "money_voucher") {
                    s!!.replace("currency_sign", currency_sign).replace("money_spent", money_spent)
                } else if (money_voucher.isNotEmpty()) {
                    s!!.replace("currency_sign", currency_sign)
                        .replace("money_voucher", money_voucher)
                } else {
                    currency_sign
                }
            } else {
                s.toString()
            }
        } else {
            item.activity
        }

        holder.nameTv.text = chang
        // Both branches set the drawables because holders are recycled; without the reset, a check
        // icon bound for an earlier row would stay on this one.
        if (item.is_first_activity == 1)
            holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_baseline_check_18,
                0,
                0,
                0
            )
        else
            holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

        // The badge puts "X" before the credit, so credit "5" shows "X5"; credits "0" and "1" take
        // the singular point label.
        holder.itemTv.text = "X" + item.activity_credit
        holder.creditTv.text = if (item.activity_credit == "0" || item.activity_credit == "1") {
            context.getString(R.string.point)
        } else {
            context.getString(R.string.points)
        }

        // Only the last row hides its divider line; every other row sets it visible again, since a
        // recycled view may have had it hidden.
        if (position == listUser.size - 1) {
            holder.lineItem.visibility = View.GONE
        } else

            holder.lineItem.visibility = View.VISIBLE
    }

    override fun getItemCount(): Int {
        return listUser.size
    }

    /**
     * Holds the row's views, looked up once per inflated layout so that each bind does not search
     * the view tree again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var nameTv: TextView = itemView.findViewById(R.id.text_reward)
        var itemTv: TextView = itemView.findViewById(R.id.item_reword)
        var creditTv: TextView = itemView.findViewById(R.id.text_credit)
        var imageView: TextView = itemView.findViewById(R.id.image_reward)
        var linearImage: LinearLayout = itemView.findViewById(R.id.linear_image)
        var linearCredit: RelativeLayout = itemView.findViewById(R.id.linear_credit)
        var lineItem: View = itemView.findViewById(R.id.lineItem)

    }

}
