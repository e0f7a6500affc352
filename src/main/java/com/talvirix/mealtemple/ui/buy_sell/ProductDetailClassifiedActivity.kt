/*
 * Shows the full detail screen for one classified ad passed in as the "productsAds" extra.
 * onCreate issues three requests (ad detail, the first comments, report options), and each
 * callback fills its own part of the screen. The detail callback also builds the image pager, the
 * tag rows and the phone list. User actions (favorite, rate, report, call, share, open map) go to
 * web-service classes or to bottom sheets, and the sheets report back through the listener
 * overrides below. Actions that need a stored token go through loginAlert, which reloads the
 * detail after a successful login so the user-specific fields refresh.
 */
package com.talvirix.mealtemple.ui.buy_sell

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.Constant
import com.talvirix.mealtemple.api.MockupData
import com.talvirix.mealtemple.api.model.ProductsAds
import com.talvirix.mealtemple.api.model.ProductsAdsDetail
import com.talvirix.mealtemple.api.model.RateAndReview
import com.talvirix.mealtemple.api.model.response.ReportOptionAds
import com.talvirix.mealtemple.api.request.BuySellWs
import com.talvirix.mealtemple.api.request.ProductDetailAddsWs
import com.talvirix.mealtemple.api.request.RePortWs
import com.talvirix.mealtemple.api.request.ReviewWs
import com.talvirix.mealtemple.helper.DateUtil
import com.talvirix.mealtemple.helper.Util
import com.talvirix.mealtemple.ui.base.BaseActivity
import com.talvirix.mealtemple.ui.base.ListStringBottomDialogFragment
import com.talvirix.mealtemple.ui.buy_sell.adapter.CommentProductAdsAdapter
import com.talvirix.mealtemple.ui.buy_sell.adapter.ListImageAdapter
import com.talvirix.mealtemple.ui.profile.LoginActivity

import de.hdodenhof.circleimageview.CircleImageView

import java.net.URLEncoder

/**
 * The four listener interfaces let the call, option-list, report and feedback sheets opened from
 * this activity hand the user's choice back to the override methods further down.
 */
class ProductDetailClassifiedActivity : BaseActivity(), CallFragment.OnClickAllAction, ListStringBottomDialogFragment.OnClickAllAction,
    ReportBottomSheetFragment.OnClickAllAction, FeedBackBottomSheetFragment.OnClickFeedBack {
    private var productNameTv: TextView? = null
    private var postDateTv: TextView? = null
    private var sellerNameTv: TextView? = null
    private var priceTv: TextView? = null
    private var countTv: TextView? = null
    private var locationTv: TextView? = null
    private var descriptionTv: TextView? = null
    private var profileSeller: CircleImageView? = null
    private var imageFavorite: ToggleButton? = null
    private var relate: LinearLayout? = null
    private var progressLoading: View? = null
    /**
     * Replaced by the ad's image list on every successful detail load, then turned into pager
     * pages by loadImage.
     */
    private var listImage = ArrayList<String>()
    private lateinit var viewPager: ViewPager
    /**
     * Must come in through the intent. Its id keys the detail, comment, favorite, rate and report
     * requests, and several of those paths dereference it with !!.
     */
    private var productsAds: ProductsAds? = null
    /**
     * Stays null until the first detail load succeeds, so the see-all-comments button passes a
     * null productId if it is tapped earlier.
     */
    private var productsAdsDetail: ProductsAdsDetail? = null
    private var myRating: RatingBar? = null
    /**
     * Inverted flag. True means the ad is currently not a favorite, so the next toggle marks it as
     * favorite, and false means the opposite.
     */
    private var isClickFavorite: Boolean = false
    /**
     * The is_favorite value (1 or 0) sent with a FAVORITE request. It is set just before each
     * send.
     */
    private var fav: Int = 0
    private var recyclerView: RecyclerView? = null
    private var textNoResult: TextView? = null
    private var relateText: LinearLayout? = null
    private var listImageAdapter: ListImageAdapter? = null
    private var viewComment: LinearLayout? = null
    /**
     * Phone numbers with duplicates removed, given to the call sheet. It is empty until the detail
     * loads.
     */
    private var listPhone: ArrayList<String> = ArrayList()
    /**
     * Together with count, drives the "current/total" pager label. count is 1-based, so the first
     * page shows 1.
     */
    private var totalCount: Int = 0
    private var count: Int = 1
    /**
     * Collects the option_value of every report option returned by getOption.
     */
    private var listReportOption: ArrayList<String> = ArrayList()
    private var btnReport: ImageButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_classifieds_detail)
        productNameTv = findViewById(R.id.pro_name)
        postDateTv = findViewById(R.id.date_time_post)
        sellerNameTv = findViewById(R.id.seller_name)
        locationTv = findViewById(R.id.location_text)
        descriptionTv = findViewById(R.id.des_tex)
        priceTv = findViewById(R.id.d_text_price)
        countTv = findViewById(R.id.countItem)
        profileSeller = findViewById(R.id.user_pro_image)
        relate = findViewById(R.id.realat)
        progressLoading = findViewById(R.id.loading_pro)
        relateText = findViewById(R.id.linear_Text)
        imageFavorite = findViewById(R.id.image_favorite)
        myRating = findViewById(R.id.myRating)
        val btnBack = findViewById<ImageButton>(R.id.btnBacks)
        val btnShare = findViewById<ImageButton>(R.id.btnShare)
        val btnCall = findViewById<ImageButton>(R.id.btnCall)
        btnReport = findViewById(R.id.btnReport)
        // Stays hidden until the detail tells whether this ad belongs to the current user.
        btnReport?.visibility = View.GONE
        viewPager = findViewById(R.id.viewpagers)
        viewComment = findViewById(R.id.viewComment)
        val sellAllComment: TextView = findViewById(R.id.btnSellAllComment)
        recyclerView = findViewById(R.id.listComment)
        textNoResult = findViewById(R.id.txtNoResult)
        // Without this extra, productsAds stays null and the getProductDetail call below throws.
        if (intent.hasExtra("productsAds")) {
            productsAds = intent.getSerializableExtra("productsAds") as ProductsAds
        }
        val userId = Util.getString("user_id", this)
        val token = Util.getString("token", this)
        val hashMap = HashMap<String, Any>()
        imageFavorite?.text = " "
        // user_id is added only when a non-empty token is stored. Otherwise the detail request
        // goes out with an empty parameter map.
        if (token.isNotEmpty()) {
            hashMap["user_id"] = userId
        }
        getProductDetail(productsAds!!, hashMap)
        getListComment()
        getOption()
        btnBack.setOnClickListener {
            // Both the back button and onBackPressed return RESULT_OK, so the caller sees the same
            // result whichever way the user leaves.
            setResult(Activity.RESULT_OK)
            finish()
        }
        sellAllComment.setOnClickListener {
            val intent = Intent(this, SeeAllCommentActivity::class.java)
            intent.putExtra("productId", productsAdsDetail?.id)
            startActivity(intent)
        }
        btnShare.setOnClickListener {
            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND
                // For an ad named "Bike" with id 42, the shared text is "Bike " followed by the
                // base URL and "api/v1/ads-products/42".
                putExtra(Intent.EXTRA_TEXT, "${productNameTv?.text} ${Constant.getBaseUrl()}api/v1/ads-products/${productsAds!!.id}")
                type = "text/plain"
            }
            val shareIntent = Intent.createChooser(sendIntent, "Share using")
            startActivity(shareIntent)
        }
        btnCall.setOnClickListener {
            loadPopUpCall(1, listPhone)
        }

        // The toggle's own checked value is ignored. isClickFavorite decides the direction: if it
        // is true, the icon turns filled and fav becomes 1. If it is false, the icon turns to the
        // border version and fav becomes 0. Without a token, loginAlert is shown and no request is
        // sent.
        imageFavorite?.setOnCheckedChangeListener { _, _ ->
            val token = Util.getString("token", this)
            if (token.isEmpty()) {
                loginAlert()
            } else {
                if (isClickFavorite) {
                    isClickFavorite = false
                    imageFavorite?.background =
                        ContextCompat.getDrawable(applicationContext, R.drawable.ic_favorite_black_24dp)
                    fav = 1
                    rateAndFavorite("FAVORITE", "", "")
                } else {
                    isClickFavorite = true
                    imageFavorite?.background =
                        ContextCompat.getDrawable(applicationContext, R.drawable.ic_favorite_border_black_24dp)
                    fav = 0
                    rateAndFavorite("FAVORITE", "", "")
                }
            }
        }
        btnReport?.setOnClickListener {
            popupInform()
        }

        locationTv?.setOnClickListener {

            // Latitude 11.5 and longitude 104.9 give "11.5,104.9". URLEncoder turns the comma into
            // %2C, so the map app receives the query "geo:0,0?q=11.5%2C104.9".
            val strLoc = productsAds!!.latitute + "," + productsAds!!.longitute
            val strUri: String = java.lang.String.format(
                "geo:0,0?q=%s",
                URLEncoder.encode(strLoc)
            )
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(strUri))
            this.startActivity(intent)

        }

    }

    /**
     * Builds the request body for both rating and favoriting, keyed by the ad id and the type. The
     * spinner is shown first and hidden again on every path that returns without a request.
     */
    private fun rateAndFavorite(type: String, rating: String, review: String) {
        progressLoading?.visibility = View.VISIBLE
        val hashMap = HashMap<String, Any>()
        hashMap["ads_product_id"] = productsAds!!.id
        hashMap["type"] = type
        // A RATE request needs a non-empty review. Otherwise nothing is sent and the user is asked
        // to enter a comment.
        if (type == "RATE") {
            if (review != "") {
                hashMap["rate"] = rating
                hashMap["review"] = review
                putRateAndFavorite(hashMap)
            } else {
                progressLoading?.visibility = View.GONE
                Toast.makeText(this, getString(R.string.please_input_your_comment), Toast.LENGTH_SHORT).show()
            }

        } else {

            // Any type other than RATE sends only the current fav value, with no rate or review
            // keys.
            hashMap["is_favorite"] = fav
            putRateAndFavorite(hashMap)
        }
    }

    /**
     * On success, the comment list is fetched again so a new review appears. Both outcomes show
     * the server message and hide the spinner.
     */
    private fun putRateAndFavorite(hashMap: HashMap<String, Any>) {

        ReviewWs().writeReviewProductAds(hashMap, this, object : ReviewWs.ReviewSuccess {
            override fun onReviewSuccess(message: String, newData: Boolean) {
                getListComment()
                Toast.makeText(this@ProductDetailClassifiedActivity, message, Toast.LENGTH_SHORT).show()
                progressLoading?.visibility = View.GONE
            }

            override fun onReviewFailed(errorMessage: String) {
                Toast.makeText(this@ProductDetailClassifiedActivity, errorMessage, Toast.LENGTH_SHORT).show()
                progressLoading?.visibility = View.GONE
            }

        })
    }

    /**
     * Fetches the detail for productsAds.id with the optional user_id. On success it fills every
     * detail view and the user-specific state (favorite icon, report button). It runs from
     * onCreate and again after a successful login.
     */
    private fun getProductDetail(
        productsAds: ProductsAds,
        param: HashMap<String, Any>
    ) {
        ProductDetailAddsWs().getProductsAdsDetail(
            this,
            productsAds.id,
            param,
            object : ProductDetailAddsWs.ProductAddsCallBackProduct {
                override fun onLoadingSuccessFully(productDetailAdds: ProductsAdsDetail) {
                    productsAdsDetail = productDetailAdds
                    relate?.visibility = View.VISIBLE
                    progressLoading?.visibility = View.GONE
                    productNameTv?.text = productDetailAdds.name
                    sellerNameTv?.text =
                        "${productDetailAdds.firstname} ${productDetailAdds.lastname}"
                    priceTv?.text =
                        "${productDetailAdds.currency_sign} ${Util.formatPrice(productDetailAdds.price)}"
                    myRating?.rating = productDetailAdds.average_rate.toFloat()
                    // is_favorite true leaves isClickFavorite false with a filled icon, so the
                    // next tap unfavorites the ad.
                    if (productDetailAdds.is_favorite) {
                        isClickFavorite = false
                        imageFavorite?.background =
                            ContextCompat.getDrawable(applicationContext, R.drawable.ic_favorite_black_24dp)
                    } else {
                        isClickFavorite = true
                        imageFavorite?.background =
                            ContextCompat.getDrawable(applicationContext, R.drawable.ic_favorite_border_black_24dp)
                    }
                    // The report button appears only for ads that are not the user's own.
                    if (productsAdsDetail != null && productsAdsDetail!!.is_my_ad_product) {
                        btnReport?.visibility = View.GONE
                    } else {
                        btnReport?.visibility = View.VISIBLE
                    }

                    if (productDetailAdds.description != null) {
                        descriptionTv?.text = productDetailAdds.description
                    } else {
                        descriptionTv?.text = getString(R.string.no_description)
                    }
                    locationTv?.text = productDetailAdds.location_detail
                    postDateTv?.text = "${getString(R.string.post_at)} : ${
                        DateUtil.formatTimeZoneSlash(
                            productDetailAdds.created_at
                        )
                    }"
                    Glide.with(applicationContext).load(productDetailAdds.user_img)
                        .into(profileSeller!!)
                    // loadImage reads listImage, so this assignment must come before the call.
                    listImage = productDetailAdds.images
                    loadImage()
                    val hashMap = productDetailAdds.tag_option
                    // With no tag options, the divider, the detail container and the row container
                    // are all hidden. Otherwise one row is drawn per entry.
                    if (hashMap == null || hashMap.size == 0) {
                        findViewById<View>(R.id.view).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.relateDetail).visibility = View.GONE
                        relateText?.visibility = View.GONE
                    } else {
                        drawDetail(hashMap)
                    }

                    // Drop duplicate phone numbers
                    val sortList = java.util.ArrayList<String>()
                    // Every branch ends in break, so the body runs at most once, and an empty
                    // phone list leaves sortList empty. Traces: [a] gives a, [a,a] gives a, [a,b]
                    // gives a,b, [a,b,a] gives a,b, [a,a,a] gives a, and [a,b,b] gives b,a. Lists
                    // longer than three are copied unchanged.
                    for (i in productDetailAdds.phones) {
                        val number = productDetailAdds.phones[0]
                        if (productDetailAdds.phones.size == 1) {
                            sortList.add(number)
                            break
                        }
                        if (productDetailAdds.phones.size == 2 && number == productDetailAdds.phones[1]) {
                            sortList.add(number)
                            break
                        }
                        if (productDetailAdds.phones.size == 3 &&
                            number == productDetailAdds.phones[2] &&
                            number != productDetailAdds.phones[1]
                        ) {
                            sortList.add(number)
                            sortList.add(productDetailAdds.phones[1])
                            break
                        }
                        if (productDetailAdds.phones.size == 3 &&
                            number == productDetailAdds.phones[1] &&
                            number == productDetailAdds.phones[2]
                        ) {
                            sortList.add(number)
                            break
                        }
                        if (productDetailAdds.phones.size == 3 && productDetailAdds.phones[1] == productDetailAdds.phones[2]) {
                            sortList.add(productDetailAdds.phones[2])
                            sortList.add(number)
                            break
                        } else {
                            sortList.addAll(productDetailAdds.phones)
                            break
                        }
                    }
                    // Each successful detail load replaces listPhone, so the reload after a login
                    // from loginAlert does not repeat the numbers.
                    listPhone = sortList
                }

                override fun onLoadingFail(message: String?) {
                    progressLoading?.visibility = View.GONE
                    Util.popupMessage(null, message, this@ProductDetailClassifiedActivity)
                }
            })
    }

    /**
     * The title value 1 and the phone list are passed into the call sheet. The chosen number comes
     * back through onClickCall.
     */
    private fun loadPopUpCall(title: Int, listPhone: ArrayList<String>) {
        val fragment = CallFragment().newInstance(title, listPhone)
        fragment.show(supportFragmentManager, "Call")
    }

    /**
     * Builds a new adapter over listImage and sets totalCount. The label is written once here and
     * again on each page change. With 4 images the first label reads "1/4".
     */
    private fun loadImage() {
        listImageAdapter = ListImageAdapter(supportFragmentManager, listImage, "showImage")
        viewPager.adapter = listImageAdapter
        totalCount = listImage.size
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            // Selecting the third page (position 2) of 4 sets count to 3 and shows "3/4".
            override fun onPageSelected(position: Int) {
                count = position + 1
                countTv?.text = "$count/$totalCount"
            }
        })
        countTv?.text = "$count/$totalCount"
        listImageAdapter?.notifyDataSetChanged()
    }

    @SuppressLint("IntentReset")
    override fun onClickCall(txtChoose: String?, position: Int) {
        // ACTION_DIAL opens the dialer with the number already filled in and does not place the
        // call itself.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$txtChoose")
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent);
    }

    override fun onClickCancel(action: String) {
    }

    /**
     * Adds one row to relateText for each tag entry. The key is shown at the left and the value is
     * pinned to the right edge with ALIGN_PARENT_RIGHT. Margins and padding are in pixels, and the
     * 15f text size is in sp.
     */
    private fun drawDetail(hashMap: HashMap<String, String>) {
        for ((key, value) in hashMap) {
            val relativeLayout = RelativeLayout(this)
            val textViewLeft = TextView(this)
            val textViewRight = TextView(this)
            val relativeLayoutParam = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            relativeLayoutParam.setMargins(3, 3, 3, 3)
            relativeLayout.layoutParams = relativeLayoutParam
            val paramsLeft = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            textViewLeft.setPadding(10, 0, 10, 0)
            textViewLeft.setBackgroundResource(R.color.transparent)
            textViewLeft.text = key
            textViewLeft.textSize = 15f
            textViewLeft.typeface = ResourcesCompat.getFont(this, R.font.lexend_deca_regular_title)
            textViewLeft.layoutParams = paramsLeft
            val paramsRight = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            paramsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            textViewRight.setPadding(10, 0, 10, 0)
            textViewRight.setBackgroundResource(R.color.transparent)
            textViewRight.text = value
            textViewRight.textSize = 15f
            textViewRight.typeface = ResourcesCompat.getFont(this, R.font.lexend_deca_regular_title)
            textViewRight.layoutParams = paramsRight
            if (textViewLeft.parent != null) (textViewLeft.parent as ViewGroup).removeView(
                textViewLeft
            )
            relativeLayout.addView(textViewLeft)
            relativeLayout.addView(textViewRight)
            relateText?.addView(relativeLayout)
        }

    }

    /**
     * Logs a "not_login" analytics event, then offers to open LoginActivity with isExpired set to
     * true. Cancel just closes the dialog.
     */
    private fun loginAlert() {
        Util.firebaseAnalytics(this,"error_message","not_login")
        val builder = AlertDialog.Builder(this, R.style.DialogTheme)
        builder.setMessage(R.string.you_havent_acc)
            .setNegativeButton(getString(R.string.cancel), null)
            .setPositiveButton(getString(R.string.checkLogin)) { _, _ ->
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra("isExpired", true)
                // Only RESULT_OK is handled. It reloads the detail with the new user_id so the
                // favorite and report states match the logged-in user.
                activityLauncher.launch(intent) {
                    when (it.resultCode) {
                        Activity.RESULT_OK -> {
                            progressLoading?.visibility = View.VISIBLE
                            val userId = Util.getString("user_id", this)
                            val token = Util.getString("token", this)
                            val hashMap = HashMap<String, Any>()
                            if (token.isNotEmpty()) {
                                hashMap["user_id"] = userId
                            }
                            getProductDetail(productsAds!!, hashMap)
                        }
                    }
                }
            }
        builder.show()
    }

    override fun onClickCancelSelect(action: String) {
        //not inplement
    }

    /**
     * Offers two choices, feedback and report. The "no_clear" argument is passed as given, and the
     * picked text returns through onClickPopup.
     */
    private fun popupInform() {
        val listString = ArrayList<String>()
        listString.add(getString(R.string.feed_back))
        listString.add(getString(R.string.reports))
        val fragment = ListStringBottomDialogFragment()
        val title = getString(R.string.please_selected)
        fragment.newInstance(0, listString, title, "no_clear")
            .show(supportFragmentManager, "SelectString")
    }

    override fun onClickClear(action: String, position: Int) {
        //not inplement
    }

    /**
     * Appends to listReportOption without clearing it, so the list only grows while the activity
     * lives.
     */
    private val reportOption = object : BuySellWs.OptionCallBack {
        override fun onLoadingSuccessFully(optionReport: ArrayList<ReportOptionAds>) {
            for (i in optionReport) {
                listReportOption.add(i.option_value)
            }
        }

        override fun onLoadingFail(message: String) {
            Toast.makeText(this@ProductDetailClassifiedActivity, message, Toast.LENGTH_LONG).show()
        }

    }

    private fun getOption() {
        val pictureReportSerVice = BuySellWs()
        pictureReportSerVice.getReportOption(this, reportOption)
    }

    /**
     * The report body carries the chosen text as "value" and the ad id.
     */
    private fun postReport(text: String) {
        val hashMap = HashMap<String, Any>()
        hashMap["value"] = text
        hashMap["ads_product_id"] = productsAds!!.id
        reportProduct(hashMap)
    }

    private fun reportProduct(hashMap: HashMap<String, Any>) {
        val postReport = RePortWs()
        postReport.postReport(this, hashMap, postAdds)
    }

    /**
     * A successful report shows the server message and closes the detail screen. A failure only
     * shows the message.
     */
    private val postAdds = object : RePortWs.PostReportCallBack {
        override fun onLoadingSuccessFully(message: String) {
            Toast.makeText(this@ProductDetailClassifiedActivity, message, Toast.LENGTH_LONG).show()
            finish()
        }

        override fun onLoadingFail(message: String?) {
            Toast.makeText(this@ProductDetailClassifiedActivity, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The rating arrives as a Float and is truncated, so 4.5 is sent as "4". txtChoose becomes the
     * review text.
     */
    override fun onClickSubmit(txtChoose: String?, position: Float, action: String) {
        rateAndFavorite("RATE", position.toInt().toString(), txtChoose.toString())
    }

    private fun getListComment() {
        // Returns without a request when no ad was passed in.
        val productId: Int = productsAds?.id ?: return
        val pictureGetComment = BuySellWs()
        pictureGetComment.getProductsAdsComment(this, productId, 1, 3, object : BuySellWs.ProductAdsCommentCallBack {
            override fun onLoadingSuccessFully(getListRateAndReview: ArrayList<RateAndReview>) {
                // An empty result hides the whole comment section, and comments show it again. The
                // adapter is still set, with no rows.
                viewComment?.visibility = if (getListRateAndReview.isEmpty()) View.GONE else View.VISIBLE
                recyclerView?.layoutManager = LinearLayoutManager(this@ProductDetailClassifiedActivity)
                val commentAdapter = CommentProductAdsAdapter(getListRateAndReview, this@ProductDetailClassifiedActivity)
                recyclerView?.adapter = commentAdapter
                commentAdapter.notifyDataSetChanged()
            }

            override fun onLoadingFail(message: String) {
                Toast.makeText(this@ProductDetailClassifiedActivity, message, Toast.LENGTH_SHORT).show()

            }
        })
    }

    /**
     * The report sheet opens only when the chosen text exactly matches the reports string, case
     * included. Any other choice opens the feedback sheet. Both require a stored token.
     */
    override fun onClickPopup(txtChoose: String?, position: Int, action: String) {
        val token = Util.getString("token", this)
        if (token.isEmpty()) {
            loginAlert()
        } else {
            if (txtChoose.equals(getString(R.string.reports), ignoreCase = false)) {
                val fragment = ReportBottomSheetFragment()
                fragment.newInstance(1, MockupData.listReport(this))
                    .show(supportFragmentManager, "SelectString")
            } else {
                val fromFragment = FeedBackBottomSheetFragment()
                fromFragment.newInstance("product_ads")
                    .show(supportFragmentManager, "FeedBackBottomSheetFragment")

            }
        }
    }

    /**
     * An empty or null selection means the user typed their own reason, so the other text is
     * reported instead.
     */
    override fun onClickSelect(txtChoose: String?, other: String?, position: Int) {
        if (txtChoose.isNullOrEmpty()) {
            postReport(other.toString())
        } else {
            postReport(txtChoose)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
