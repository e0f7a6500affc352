/*
 * Shows a paged list of buy/sell product ads in a grid or single-column RecyclerView. The "action"
 * extra picks what to load: the user's own ads ("edit_ads"), nearby ads ("homepage") or filter
 * results ("filter_ads"), whose first page may arrive in the intent. Every page request goes
 * through getProductAds and lands in onCallBackProductAds, which appends to myListProduct, the
 * list the adapter is built on. On the homepage, a short or complete list then makes getFeedUrl
 * append extra items. currentPage and size hold the paging state: the scroll listener advances
 * them, and pull-to-refresh, removal and update reset them. Posting, favorites and own-ad
 * update/delete run through login, profile and menu dialogs whose results come back through
 * activityLauncher and onClickPopup.
 */
package com.talvirix.mealtemple.ui.buy_sell

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.Constant
import com.talvirix.mealtemple.api.MockupData
import com.talvirix.mealtemple.api.model.Category
import com.talvirix.mealtemple.api.model.ProductsAds
import com.talvirix.mealtemple.api.model.User
import com.talvirix.mealtemple.api.model.response.ZoneCountry
import com.talvirix.mealtemple.api.request.BuySellWs
import com.talvirix.mealtemple.api.request.ProfileWs
import com.talvirix.mealtemple.helper.Util
import com.talvirix.mealtemple.ui.base.BaseActivity
import com.talvirix.mealtemple.ui.base.ListStringBottomDialogFragment
import com.talvirix.mealtemple.ui.base.WebViewDialogActivity
import com.talvirix.mealtemple.ui.buy_sell.adapter.BuySellProductAdapter
import com.talvirix.mealtemple.ui.delivery_package.DeliveryPackageActivity
import com.talvirix.mealtemple.ui.profile.EditProfileActivity
import com.talvirix.mealtemple.ui.profile.LoginActivity

import java.io.Serializable

class ListProductAdsActivity : BaseActivity(), ListStringBottomDialogFragment.OnClickAllAction {
    /**
     * Nullable because it is only bound in onCreate; every use goes through a safe call.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Filled by the scroll listener: the number of attached child views, the first visible
     * position and the item count. The end-of-list test compares currentItem + scrollDown with
     * total.
     */
    private var currentItem = 0
    private var scrollDown = 0
    private var total = 0
    /**
     * Small bar shown while a page or feed request runs; bigProgress covers the category and
     * profile calls.
     */
    lateinit var progressBar: ProgressBar
    /**
     * Set after a delete or an update has replaced myListProduct with a new list, so that the next
     * successful load builds a new adapter around it instead of only notifying the current one.
     */
    var isRemoveUpdate = false
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var gridLayoutManager: StaggeredGridLayoutManager
    var adapter: BuySellProductAdapter? = null
    /**
     * Every loaded page and feed item is appended here; the adapter is constructed with this list.
     */
    var myListProduct = arrayListOf<ProductsAds>()
    private var listCategory = arrayListOf<Category>()
    private var listZone = ArrayList<ZoneCountry>()
    /**
     * True only for "edit_ads"; passed to each adapter built here.
     */
    private var isEditProductAds = false
    /**
     * One-based page number of the most recent request; stepped back by onLoadingFail when a later
     * page fails.
     */
    var currentPage = 1
    /**
     * Threshold for loading more: the scroll listener asks for the next page only when the item
     * count equals size, then adds 10. With a first page of 10, total 10 equals size, so page 2 is
     * requested and size becomes 20; if page 2 brings only 7, total 17 never equals 20 and loading
     * stops.
     */
    private var size = 10
    /**
     * Null when the intent has no "cate" extra; forwarded to the filter screen.
     */
    private var cateId: Int? = null
    private lateinit var filter: ImageView
    private var textEmpty: ImageView? = null
    private lateinit var pullRefresh: SwipeRefreshLayout
    /**
     * Request parameters for "filter_ads"; getProductAds writes the "page" key before each
     * request.
     */
    private var filterMap = hashMapOf<String, Any>()
    /**
     * Empty when no extra is given, in which case getProductAds requests nothing.
     */
    private var action = ""
    private lateinit var bigProgress: View
    private var userProfile: User? = null
    /**
     * While true, the next successful profile load opens EditProfileActivity and clears the flag.
     */
    private var checkViewProfile = true
    /**
     * Read in onCreate and re-read after a successful login; an empty value sends startAction to
     * the login dialog.
     */
    private var token = ""
    /**
     * An empty value makes getFeedUrl do nothing.
     */
    private var feedUrl = ""
    /**
     * Set only after a login started from this screen succeeds; both back paths then return
     * RESULT_OK.
     */
    private var isLogin = false
    /**
     * Set by onClickMenu when a product's menu is opened, and read later by onClickPopup when an
     * entry is chosen.
     */
    private var clickProduct: ProductsAds? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_product_ads_filter)
        val title: TextView = findViewById(R.id.title)
        val backButton: ImageView = findViewById(R.id.backButton)
        recyclerView = findViewById(R.id.list_filter_productAds)
        val switchView: ImageView = findViewById(R.id.switchView)
        filter = findViewById(R.id.filter)
        val cardView: LinearLayout = findViewById(R.id.cardView)
        val myFavorite: TextView = findViewById(R.id.my_favorit)
        val creates: TextView = findViewById(R.id.creates)
        textEmpty = findViewById(R.id.text_empty)
        progressBar = findViewById(R.id.progressBar)
        pullRefresh = findViewById(R.id.pull_fresh)
        bigProgress = findViewById(R.id.bigProgress)

        //Start with the grid view
        MockupData.SWITCH_VIEW = 2
        // The shared MockupData.SWITCH_VIEW value (2 = grid, 1 = single column) is read by the
        // switch button and the scroll listener, so it must match the grid layout manager
        // installed below.
        switchView.visibility = View.VISIBLE
        switchView.setImageResource(R.drawable.ic_baseline_menu_24)

        //Define the color of the pull refresh layout
        pullRefresh.setColorSchemeResources(R.color.colorPrimary)

        //Receive the list of products ads
        if (intent.hasExtra("getListCategory")) {
            // This must run before the adapter is built below, which receives this list as its
            // data.
            myListProduct =
                intent.getSerializableExtra("getListCategory") as ArrayList<ProductsAds>
        }

        //Receive the filter parameters
        if (intent.hasExtra("param")) {
            // The map is sent as the filter request body; only its "page" entry changes between
            // requests.
            filterMap = intent.getSerializableExtra("param") as HashMap<String, Any>
        }

        //Receive the information about the title for action bar
        if (intent.hasExtra("title")) {
            title.text = intent.getStringExtra("title")
        } else {
            title.text = getString(R.string.filter_result)
        }

        //Receive the action
        if (intent.hasExtra("action")) {
            action = intent.getStringExtra("action")!!
        }

        //Receive the feedUrl
        if (intent.hasExtra("feedUrl")) {
            feedUrl = intent.getStringExtra("feedUrl")!!
        }

        //Receive the category ID
        if (intent.hasExtra("cate")) {
            // getIntExtra gives -1 if the key is present but was not stored as an Int.
            cateId = intent.getIntExtra("cate", -1)
        }

        //If the filter result is empty, hide the filter button and show the empty view
        if (myListProduct.isEmpty() && action == "filter_ads") {
            // An empty filter result has nothing to page through, so filtering is hidden and the
            // empty image shown.
            filter.visibility = View.GONE
            textEmpty?.visibility = View.VISIBLE
        }

        //Get the category and tag related to this category
        getBuySellCategoryList()

        // Read here, once; startAction checks it, and loginAlert refreshes it after login.
        token = Util.getString("token", this@ListProductAdsActivity)

        //Load the products depending on the action.
        //When it's from edit ads we make the new value for boolean to change the view to new layout
        if (action == "edit_ads") {
            // Edit mode shows the favorite and create buttons and sets isEditProductAds before the
            // adapter is constructed, so the adapter gets the flag.
            filter.visibility = View.GONE
            cardView.visibility = View.VISIBLE
            isEditProductAds = true
            getProductAds(currentPage)
        } else if (action == "homepage") {
            getProductAds(currentPage)
        } else {
            // For "filter_ads" or no action, page 1 is not requested here: the list comes from the
            // intent, and later pages only through scrolling.
            filter.visibility = View.GONE
            progressBar.visibility = View.GONE
        }
        //Default list have two colum
        gridLayoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // Both managers are kept so the switch button can swap between them and the scroll
        // listener can query whichever is in use.
        linearLayoutManager = LinearLayoutManager(this)
        recyclerView?.layoutManager = gridLayoutManager
        //For default adapter we always have 2 column
        adapter = BuySellProductAdapter(
            this@ListProductAdsActivity,
            2,
            myListProduct,
            isEditProductAds,
            onClickOnProduct
        )
        recyclerView?.adapter = adapter

        //Define on action for back button
        backButton.setOnClickListener {
            // Mirrors onBackPressed: the caller learns about a login done here.
            if (isLogin){
                setResult(RESULT_OK)
            }
            finish()
        }

        //Define on action for filter button
        filter.setOnClickListener {
            // Passes the tag list from MockupData and the current category; started without
            // waiting for a result.
            val filterIntent = Intent(this, FilterBuySellActivity::class.java)
            filterIntent.putExtra(
                "buySellTag",
                MockupData.listTag(this) as Serializable
            )
            filterIntent.putExtra("cateId", cateId as Serializable?)
            startActivity(filterIntent)
        }

        //Define on action for switch button
        switchView.setOnClickListener {
            // Toggles between grid (2) and single column (1) and shows the icon for the other
            // mode.
            if (MockupData.SWITCH_VIEW == 2) {
                recyclerView?.layoutManager = linearLayoutManager
                MockupData.SWITCH_VIEW = 1
                switchView.setImageResource(R.drawable.ic_baseline_grid_view_24)
            } else {
                recyclerView?.layoutManager = gridLayoutManager
                MockupData.SWITCH_VIEW = 2
                switchView.setImageResource(R.drawable.ic_baseline_menu_24)
            }
            // A new adapter is built on each switch over the same list, always with the argument
            // 2. The list then scrolls back to the last position the scroll listener recorded.
            adapter =
                BuySellProductAdapter(
                    this@ListProductAdsActivity,
                    2,
                    myListProduct,
                    isEditProductAds,
                    onClickOnProduct
                )
            recyclerView?.adapter = adapter
            recyclerView?.scrollToPosition(scrollDown)
        }

        //Define on action for my favorit
        myFavorite.setOnClickListener {
            // startAction checks the login and profile data before opening favorites.
            startAction("favorite")
        }

        //Define on action for creates button
        creates.setOnClickListener {
            startAction("post")
        }

        //Define on action for loading more data
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Records position and counts from the active layout manager, then decides whether the
            // next page is needed.
            override fun onScrolled(recycler: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recycler, dx, dy)
                if (MockupData.SWITCH_VIEW == 1) {
                    // In single-column mode, scrollDown is the first visible position.
                    currentItem = linearLayoutManager.childCount
                    total = linearLayoutManager.itemCount
                    scrollDown = linearLayoutManager.findFirstVisibleItemPosition()
                } else if (MockupData.SWITCH_VIEW == 2 && recycler.layoutManager is StaggeredGridLayoutManager) {
                    currentItem = gridLayoutManager.childCount
                    total = gridLayoutManager.itemCount
                    var mStaggeredLayout = recycler.layoutManager as StaggeredGridLayoutManager
                    var pastVisibleItems: IntArray? =
                        IntArray(mStaggeredLayout.spanCount)
                    pastVisibleItems =
                        mStaggeredLayout.findFirstVisibleItemPositions(pastVisibleItems)
                    // coerceAtMost(Int.MAX_VALUE) never changes a value, so scrollDown ends as the
                    // last span's first visible position minus one; for positions [4, 5] it
                    // becomes 4.
                    pastVisibleItems.forEach {
                        scrollDown = it.coerceAtMost(Int.MAX_VALUE) - 1
                    }
                }

                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    // Bottom reached when the visible count plus the first visible position equals
                    // the item count; for example, 4 views from position 6 of 10 items gives 4 + 6
                    // = 10.
                    if ((currentItem + scrollDown) == total) {
                        // A count equal to size means the last page came back full, so another
                        // page may exist.
                        if (total == size) {
                            currentPage += 1
                            progressBar.visibility = View.VISIBLE
                            // Shows the last item so the loading bar under the list is in view.
                            recycler.scrollToPosition(myListProduct.size - 1) // scroll to loading view
                            getProductAds(currentPage)
                            // Raised after the request so the next full page must reach the new
                            // count; onLoadingFail takes these 10 back.
                            size += 10
                        }
                    }
                }
            }
        })

        //Define action for refresh layout
        pullRefresh.setOnRefreshListener {
            // Paging restarts at page 1 with threshold 10, and the adapter is cleared before page
            // 1 is requested again.
            currentPage = 1
            size = 10
            adapter!!.clear()
            getProductAds(currentPage)
        }
    }

    //Get the list of products ads for the current action
    fun getProductAds(currentPage: Int) {
        // Picks the web service by action; any other action, including an empty one, requests
        // nothing.
        when (action) {
            "edit_ads" -> {
                filter.visibility = View.GONE
                // Own ads are requested 10 per page using the page passed in.
                BuySellWs().getOwnProductsAds(this@ListProductAdsActivity, 10, currentPage, onCallBackProductAds)
            }
            "filter_ads" -> {
                filter.visibility = View.GONE
                // Uses the field this.currentPage, not the parameter; every caller sets the field
                // to the same value before calling.
                filterMap["page"] = this.currentPage
                BuySellWs().getFilterProductsAds(
                    this@ListProductAdsActivity,
                    filterMap,
                    onCallBackProductAds
                )
            }
            "homepage" -> {
                // Nearby ads for the current latitude and longitude, 10 per page.
                BuySellWs().getProductsAds(
                    this@ListProductAdsActivity,
                    latitude,
                    longitude,
                    currentPage,
                    10,
                    onCallBackProductAds
                )
            }
        }
    }

    /**
     * Shared result handler for all three load modes and for every page.
     */
    private val onCallBackProductAds = object : BuySellWs.BuySellCategoryTagCallBackProduct {
        override fun onLoadingSuccessFully(
            getListCategory: ArrayList<ProductsAds>,
            total: Int
        ) {
            pullRefresh.isRefreshing = false
            progressBar.visibility = View.GONE
            // New items are appended, so later pages extend the earlier ones.
            myListProduct.addAll(getListCategory)
            // After a delete or an update, myListProduct is a new list, so a new adapter is built
            // on it; otherwise the current adapter is only notified.
            if (isRemoveUpdate) {
                adapter =
                    BuySellProductAdapter(
                        this@ListProductAdsActivity,
                        2,
                        myListProduct,
                        isEditProductAds,
                        onClickOnProduct
                    )
                recyclerView?.adapter = adapter
                isRemoveUpdate = false
            } else {
                adapter?.notifyDataSetChanged()
            }
            //Check if we load data from home page and the list is less than 10 start load data from feed url
            if (action == "homepage" && (myListProduct.size < 10)) {
                progressBar.visibility = View.VISIBLE
                getFeedUrl()
            } else if (action == "homepage" && (myListProduct.size == total)) {
                //Check if we load data from home page and the list equal to total. start load data from feed url
                progressBar.visibility = View.VISIBLE
                getFeedUrl()
            } else {
                progressBar.visibility = View.GONE
            }
            //If we don't have any data we make the empty view visible
            if (myListProduct.isEmpty()) {
                textEmpty?.visibility = View.VISIBLE
            }
        }

        // Stops both loading indicators so the user can retry by scrolling or pulling.
        override fun onLoadingFail(message: String) {
            pullRefresh.isRefreshing = false
            progressBar.visibility = View.GONE
            // A failed later page steps page and size back so scrolling can request it again.
            if (currentPage > 1) {
                currentPage -= 1
                size -= 10
            }
            Toast.makeText(this@ListProductAdsActivity, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens posting or favorites only for a logged-in user with complete profile data; otherwise a
     * dialog leads to login or to editing the profile.
     */
    private fun startAction(type: String) {
        if (token.isEmpty()) {
            //You don't have account
            loginAlert()
        } else {
            // && binds tighter than ||: the update dialog shows when LOGIN_PHONE is "", when
            // LOGIN_PHONE and USER_NAME are both null, or when USER_NAME is "" or "Guest".
            if (MockupData.LOGIN_PHONE != null && MockupData.LOGIN_PHONE == "" ||
                MockupData.LOGIN_PHONE == null && MockupData.USER_NAME == null ||
                MockupData.USER_NAME == "" || MockupData.USER_NAME == "Guest"
            ) {
                //Missing user information let update
                popupMessageUpdatePhone(null)
            } else {
                // Both screens receive the category and zone lists from getBuySellCategoryList;
                // these stay empty until that call succeeds.
                if (type == "post") {
                    val intent =
                        Intent(
                            this@ListProductAdsActivity,
                            SelectCategoryTagDialogActivity::class.java
                        )
                    intent.putExtra("listCategory", listCategory as Serializable)
                    intent.putExtra("listZone", listZone as Serializable)
                    startActivity(intent)
                } else if (type == "favorite") {
                    val intent =
                        Intent(
                            this@ListProductAdsActivity,
                            ProductFavoriteActivity::class.java
                        )
                    intent.putExtra("listCategory", listCategory as Serializable)
                    intent.putExtra("listZone", listZone as Serializable)
                    startActivity(intent)
                }
            }
        }
    }

    //Remove action for the post our ads
    private fun popupRemoveProductAds(activity: Activity, productAdsId: Int) {
        // The dialog is built on the passed activity, while the delete call and its toasts use
        // this activity.
        val context = this@ListProductAdsActivity
        val builder = AlertDialog.Builder(activity, R.style.DialogTheme)
        builder.setTitle(getString(R.string.remove))
        builder.setMessage(getString(R.string.do_you_want_to_remove_ads))
        // Specifying a listener allows you to take an action before dismissing the dialog.
        // The dialog is automatically dismissed when a dialog button is clicked.
        builder.setNegativeButton(getString(R.string.cancel), null)
        // Cancel only dismisses the dialog; OK sends the delete and reloads the list when it
        // succeeds.
        builder.setPositiveButton(activity.getString(R.string.ok)) { _, _ ->
            progressBar.visibility = View.VISIBLE
            BuySellWs().deleteOwnProductAds(context, productAdsId, object :
                BuySellWs.PostProductCallBack {
                override fun onLoadingSuccessFully(message: String?) {
                    progressBar.visibility = View.GONE
                    // A new list plus isRemoveUpdate makes the next page-1 result build a fresh
                    // adapter.
                    myListProduct = ArrayList()
                    adapter?.clear()
                    isRemoveUpdate = true
                    // The list restarts at page 1 after a removal, and so does the paging threshold.
                    currentPage = 1
                    size = 10
                    getProductAds(currentPage)
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }

                // On failure the list and paging are left as they were.
                override fun onLoadingFail(message: String?) {
                    progressBar.visibility = View.GONE
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
            })
        }
        // Display the created dialog.
        builder.show()
    }

    //Get the category and tag list together with the zone list
    private fun getBuySellCategoryList() {
        // Loads categories with their tags, and zones, in the saved language; these feed posting,
        // favorites and the update lookup in onClickPopup.
        bigProgress.visibility = View.VISIBLE
        val language: String = Util.getString("language", this@ListProductAdsActivity)
        BuySellWs().getBuySellCategoryTag(
            this@ListProductAdsActivity,
            language,
            object : BuySellWs.BuySellCategoryTagCallBack {
                override fun onLoadingSuccessFully(
                    getListCategory: ArrayList<Category>,
                    zoneCountry: ArrayList<ZoneCountry>
                ) {
                    listCategory = getListCategory
                    listZone = zoneCountry
                    bigProgress.visibility = View.GONE
                }

                // On failure, listCategory and listZone keep their earlier values, which are empty
                // on first load.
                override fun onLoadingFail(message: String?) {
                    Toast.makeText(
                        this@ListProductAdsActivity,
                        this@ListProductAdsActivity.getString(R.string.something_went_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                    bigProgress.visibility = View.GONE
                }
            })
    }

    //User must have an account if want to post ads
    private fun loginAlert() {
        // Logs an analytics event before asking the user to log in.
        Util.firebaseAnalytics(this@ListProductAdsActivity, "error_message", "not_login")
        val builder = AlertDialog.Builder(this@ListProductAdsActivity, R.style.DialogTheme)
        builder.setMessage(R.string.you_havent_acc)
        // Specifying a listener allows you to take an action before dismissing the dialog.
        // The dialog is automatically dismissed when a dialog button is clicked.
        builder.setNegativeButton(getString(R.string.cancel), null)
        // The login screen is started with the "checkout" action; its result arrives in the
        // callback below.
        builder.setPositiveButton(getString(R.string.checkLogin)) { _, _ ->
            val intent = Intent(this@ListProductAdsActivity, LoginActivity::class.java)
            intent.putExtra("action", "checkout")
            activityLauncher.launch(intent) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // After login the token is re-read so startAction accepts it, and viewProfile
                    // opens the profile editor while checkViewProfile is still true.
                    isLogin = true
                    val data = result.data
                    token = Util.getString("token", this@ListProductAdsActivity)
                    viewProfile()
                    if (data != null && data.hasExtra("userPhone")) {
                        val userPhone = data.getStringExtra("userPhone")
                        // A missing or empty phone from login leads straight to the update-profile
                        // dialog.
                        if (userPhone == null || userPhone == "") {
                            popupMessageUpdatePhone(null)
                        }
                    }
                }
            }
        }
        // Display the created dialog.
        builder.show()
    }

    //If previous dialog pop up action positive to update the user information
    private fun popupMessageUpdatePhone(title: String?) {
        // Every caller here passes null, so the dialog shows only the message.
        Util.firebaseAnalytics(this@ListProductAdsActivity, "error_message", "user_information_missing")
        val builder = AlertDialog.Builder(this@ListProductAdsActivity, R.style.DialogTheme)
        if (title != null) {
            builder.setTitle(title)
        }
        builder.setMessage(R.string.you_miss_data)
        // Specifying a listener allows you to take an action before dismissing the dialog.
        // The dialog is automatically dismissed when a dialog button is clicked.
        builder.setNegativeButton(
            resources.getString(R.string.cancel), null
        )
        builder.setPositiveButton(
            resources.getString(R.string.ok)
        ) { _, _ ->
            checkViewProfile = true
            // checkViewProfile was set just above, so this load opens EditProfileActivity.
            viewProfile()
        }
        // Display the created dialog.
        builder.show()
    }

    /**
     * Loads the profile using the token read again from preferences; nothing is requested unless
     * that token is non-empty and a base URL exists.
     */
    private fun viewProfile() {
        bigProgress.visibility = View.VISIBLE
        val token = Util.getString("token", this@ListProductAdsActivity)
        val baseUrl = Constant.getBaseUrl()
        if (token != null && token.isNotEmpty() && baseUrl != null) {
            ProfileWs().viewProfiles(
                this@ListProductAdsActivity,
                object : ProfileWs.ProfileViewAndUpdate {
                    override fun onLoadProfileSuccess(user: User) {
                        bigProgress.visibility = View.GONE
                        userProfile = user
                        // Only the first load after the flag is set opens the editor; later loads
                        // only store userProfile.
                        if (checkViewProfile) {
                            checkViewProfile = false
                            val intent = Intent(
                                this@ListProductAdsActivity,
                                EditProfileActivity::class.java
                            )
                            intent.putExtra("user", user as Serializable)
                            activityLauncher.launch(intent) { result ->
                                if (result.resultCode == Activity.RESULT_OK) {
                                    val deliveryIntent = Intent(
                                        this@ListProductAdsActivity,
                                        DeliveryPackageActivity::class.java
                                    )
                                    deliveryIntent.putExtra("user", userProfile as Serializable?)
                                    startActivity(deliveryIntent)
                                }
                            }
                        }
                    }

                    // Only hides the progress; this screen does not update the profile.
                    override fun onUpdateProfilesSuccess(isSendSms: Boolean, user: User) {
                        bigProgress.visibility = View.GONE
                    }

                    override fun onError(errorMessage: String) {
                        bigProgress.visibility = View.GONE
                    }
                })
        }
    }

    //Load more data from the feed url
    private fun getFeedUrl() {
        //Start loading list from ads feed url
        if (feedUrl.isNotEmpty()) {
            //start call ws
            BuySellWs().getFeedUrl(
                this@ListProductAdsActivity,
                feedUrl,
                object : BuySellWs.BuySellCategoryTagCallBackProduct {
                    // Each feed item is copied with its third constructor value replaced by "" and
                    // the other 28 components kept, then appended after the loaded ads.
                    override fun onLoadingSuccessFully(
                        getListCategory: ArrayList<ProductsAds>,
                        total: Int
                    ) {
                        progressBar.visibility = View.GONE
                        getListCategory.forEach {
                            myListProduct.add(
                                ProductsAds(
                                    it.component1(),
                                    it.component2(),
                                    "",
                                    it.component4(),
                                    it.component5(),
                                    it.component6(),
                                    it.component7(),
                                    it.component8(),
                                    it.component9(),
                                    it.component10(),
                                    it.component11(),
                                    it.component12(),
                                    it.component13(),
                                    it.component14(),
                                    it.component15(),
                                    it.component16(),
                                    it.component17(),
                                    it.component18(),
                                    it.component19(),
                                    it.component20(),
                                    it.component21(),
                                    it.component22(),
                                    it.component23(),
                                    it.component24(),
                                    it.component25(),
                                    it.component26(),
                                    it.component27(),
                                    it.component28(),
                                    it.component29()
                                )
                            )
                        }

                        // Hides the empty image that onCallBackProductAds may have shown for an
                        // empty ad list.
                        if (myListProduct.isNotEmpty()) {
                            textEmpty?.visibility = View.GONE
                        }
                        adapter?.notifyDataSetChanged()
                    }

                    // A failed feed load leaves the ads loaded so far in place.
                    override fun onLoadingFail(message: String) {
                        progressBar.visibility = View.GONE
                        Toast.makeText(this@ListProductAdsActivity, message, Toast.LENGTH_SHORT)
                            .show()
                    }
                })
        }
    }

    /**
     * Handles the update/delete menu opened by onClickMenu; the choice is matched by its localized
     * label, and the product comes from clickProduct.
     */
    override fun onClickPopup(txtChoose: String?, position: Int, action: String) {
        if (txtChoose == getString(R.string.update)) {
            progressBar.visibility = View.VISIBLE
            for (category in listCategory) {
                // The edit screen needs the tag's options, so the ad's category and then its tag
                // are looked up in this country's category list.
                if (category.id == clickProduct?.cate_id) {
                    category.buySellTag.forEach{
                        if (it.id == clickProduct?.tag_id) {
                            progressBar.visibility = View.GONE
                            val intent = Intent(
                                this@ListProductAdsActivity,
                                CreateNewPostActivity::class.java
                            )
                            intent.putExtra("title", getString(R.string.update_product_ads))
                            intent.putExtra("action", "update")
                            intent.putExtra("product_ads", clickProduct as Serializable?)
                            intent.putExtra(
                                "tagHasTagOption",
                                it.tag_has_tag_option as Serializable?
                            )
                            // The tag ID is sent as a string.
                            intent.putExtra("tagId", clickProduct?.tag_id!!.toString())
                            intent.putExtra("zoneList", listZone as Serializable)
                            activityLauncher.launch(intent) { result ->
                                if (result.resultCode == Activity.RESULT_OK) {
                                    myListProduct = ArrayList()
                                    adapter?.clear()
                                    isRemoveUpdate = true
                                    currentPage = 1
                                    size = 10
                                    getProductAds(1)
                                }
                            }
                            // Returning here skips the popup below, which is shown whenever no
                            // matching category and tag were found: an ad whose category is not in
                            // this country's list was created in another country.
                            return
                        }
                    }
                }
            }
            progressBar.visibility = View.GONE
            // The message tells category-not-found (ad from another country) apart from a matching
            // category without the tag.
            Util.popupMessage(
                "",
                getString(if (listCategory.none { it.id == clickProduct?.cate_id }) R.string.to_update_product_please_go_to_create_country else R.string.something_went_wrong),
                this
            )
        } else if (txtChoose == getString(R.string.delete)) {
            // Does nothing when no product was selected.
            clickProduct?.let {
                popupRemoveProductAds(
                    this@ListProductAdsActivity,
                    it.id
                )
            }
        }
    }

    /**
     * Clearing is not offered here ("no_clear"), so this is empty.
     */
    override fun onClickClear(action: String, position: Int) {}

    /**
     * Decides where a tapped item opens and supplies the menu for own ads.
     */
    private val onClickOnProduct = object : BuySellProductAdapter.OnClickBuySellProduct {
        override fun onClickProduct(category: ProductsAds) {
            var intent: Intent? = null
            // Items with a URL, such as feed entries, open in a web view; the others open the ad
            // detail screen.
            if (category.url != null) {
                intent =
                    Intent(this@ListProductAdsActivity, WebViewDialogActivity::class.java)
                intent.putExtra("linkUrl", category.url)
                intent.putExtra("toolBarTitle", category.name)
            } else {
                intent = Intent(
                    this@ListProductAdsActivity,
                    ProductDetailClassifiedActivity::class.java
                )
                intent.putExtra("productsAds", category as Serializable)
                // In edit mode the detail screen is told that the ad belongs to the user.
                if (action == "edit_ads") {
                    intent.putExtra("isOwnProduct", "my_product")
                }
            }
            startActivity(intent)
        }

        // Offers Update and Delete in a bottom sheet; the choice returns through onClickPopup,
        // which reads clickProduct set below.
        override fun onClickMenu(title: String, product: ProductsAds) {
            val listSingleItem = ArrayList<String>()
            listSingleItem.add(getString(R.string.update))
            listSingleItem.add(getString(R.string.delete))
            val dialog = ListStringBottomDialogFragment()
            val tittle = getString(R.string.select_action)
            dialog.newInstance(
                0,
                listSingleItem,
                tittle,
                "no_clear"
            ).show(supportFragmentManager, "SelectString")
            clickProduct = product
        }
    }

    /**
     * Same result rule as the back button: RESULT_OK only after a login here.
     */
    override fun onBackPressed() {
        if (isLogin){
            setResult(RESULT_OK)
        }
        finish()
    }
}
