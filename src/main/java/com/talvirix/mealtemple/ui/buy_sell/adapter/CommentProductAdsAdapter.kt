/*
 * Shows product reviews through the shared base adapter. getView looks up the avatar, name, date,
 * text and rating views into lateinit fields shared by all rows. onBindViewHold fills those fields
 * from commentList by position: the avatar loads through Glide with the Activity, and the date
 * goes through DateUtil.formatTimeZoneSlash. The bind throws UninitializedPropertyAccessException
 * if it runs before any getView.
 */
package com.talvirix.mealtemple.ui.buy_sell.adapter

import android.app.Activity
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.model.RateAndReview
import com.talvirix.mealtemple.helper.DateUtil
import com.talvirix.mealtemple.ui.base.BaseAdapter
import de.hdodenhof.circleimageview.CircleImageView

class CommentProductAdsAdapter(
    private val commentList: ArrayList<RateAndReview>, private val context: Activity
) :
    BaseAdapter(context, R.layout.layout_comment_product, commentList, 0) {

    private lateinit var imageUser: CircleImageView
    private lateinit var txtUserName: TextView
    private lateinit var txtDate: TextView
    private lateinit var txtDescription: TextView
    private lateinit var rating: RatingBar
    private var allItemView: View? = null

    override fun getView(view: View?): View {
        imageUser = findId(R.id.commentImage) as CircleImageView
        txtUserName = findId(R.id.commentUser) as TextView
        txtDate = findId(R.id.commentDate) as TextView
        txtDescription = findId(R.id.commentDescription) as TextView
        rating = findId(R.id.commentRate) as RatingBar
        // view!! throws a NullPointerException when getView receives null.
        return view!!
    }

    override fun onBindViewHold(position: Int, itemView: Any?) {
        // Glide is tied to the Activity passed in, not to the image view's own context.
        Glide.with(context)
            .load(commentList[position].user_image)
            .into(imageUser)
        txtUserName.text = commentList[position].full_name
        txtDate.text = DateUtil.formatTimeZoneSlash(commentList[position].created_at)
        txtDescription.text = commentList[position].review
        // The review's rate is written straight into the RatingBar's rating.
        rating.rating = commentList[position].rate
    }
}
