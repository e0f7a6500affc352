/*
 * Shows a grid of buy-and-sell categories and sends taps on to product browsing, search, ad
 * creation and the user's own ads. The category and zone lists come from the launch intent, and a
 * pull-to-refresh replaces the categories with a BuySellWs reply; every display passes through
 * loadCategory. The create and my-ads buttons first check the stored token, then the MockupData
 * phone and name fields, and open either a login dialog or a missing-data dialog. A login finished
 * from here sets isLogin, so leaving the screen returns RESULT_OK to the caller. The missing-data
 * dialog sets checkViewProfile, so the next profile load opens the profile editor and, after a
 * successful edit, the delivery package screen.
 */
package com.talvirix.mealtemple.ui.buy_sell

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.Constant
import com.talvirix.mealtemple.api.MockupData
import com.talvirix.mealtemple.api.model.Category
import com.talvirix.mealtemple.api.model.User
import com.talvirix.mealtemple.api.model.response.ZoneCountry
import com.talvirix.mealtemple.api.request.BuySellWs
import com.talvirix.mealtemple.api.request.ProfileWs
import com.talvirix.mealtemple.helper.AbsolutefitLayourManager
import com.talvirix.mealtemple.helper.Util
import com.talvirix.mealtemple.ui.base.BaseActivity
import com.talvirix.mealtemple.ui.base.BetterActivityResult
import com.talvirix.mealtemple.ui.buy_sell.adapter.BuySellItemCategoryAdapter
import com.talvirix.mealtemple.ui.delivery_package.DeliveryPackageActivity
import com.talvirix.mealtemple.ui.profile.EditProfileActivity
import com.talvirix.mealtemple.ui.profile.LoginActivity

class BuySellActivity : BaseActivity() {
    private var adapter: BuySellItemCategoryAdapter? = null
    /**
     * Set only when a login or ads screen launched from here returns RESULT_OK; the back button
     * and onBackPressed then report RESULT_OK to this screen's caller.
     */
    private var isLogin: Boolean = false
    /**
     * One-shot flag set by the OK button of the missing-data dialog and cleared by the next
     * successful profile load, which is the only load that opens the profile editor.
     */
    private var checkViewProfile: Boolean = false
    private var refreshLayout: SwipeRefreshLayout? = null
    /**
     * Last profile loaded by viewProfile; it is what the delivery package screen receives after an
     * edit.
     */
    private var userProfile: User? = null
    private var myListCategory: ArrayList<Category> = ArrayList<Category>()
    /**
     * Read in onCreate and again after each OK login result; an empty value makes the create and
     * my-ads buttons show the login dialog.
     */
    private var token: String = ""
    /**
     * Filled only from the launch intent; the refresh callback receives zones but does not store
     * them, so the create flow keeps the launch-time list.
     */
    private var zoneList = ArrayList<ZoneCountry>()
    /**
     * Opens BuySellProductActivity with the tapped category as the "category" extra.
     */
    private val onClickCategory: BuySellItemCategoryAdapter.OnClickCategory = object : BuySellItemCategoryAdapter.OnClickCategory {
        override fun onClick(category: Category) {
            val intent: Intent = Intent(this@BuySellActivity, BuySellProductActivity::class.java)
            intent.putExtra("category", category)
            this@BuySellActivity.startActivity(intent)
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_sell)
        val listCategory: RecyclerView = this.findViewById(R.id.listCategory)
        val tvTitle: TextView = this.findViewById(R.id.title)
        val back: ImageView = this.findViewById(R.id.backButton)
        val tvBtnCreate: TextView = this.findViewById(R.id.creates)
        val tvMyAdd: TextView = this.findViewById(R.id.my_adds)
        val endView: ImageView = this.findViewById(R.id.imageEndView)
        val createEndView: ImageView = this.findViewById(R.id.imageCreate)
        this.refreshLayout = this.findViewById(R.id.swipe_layouts)
        endView.setVisibility(View.VISIBLE)
        tvTitle.setText(this.getString(R.string.buy_sel))
        // Both lists are read only when "category" is present, so a launch without it shows an
        // empty grid and sends empty lists to the create flow.
        if (this.getIntent().hasExtra("category")) {
            this.myListCategory =
                this.getIntent().getSerializableExtra("category") as ArrayList<Category>
            this.zoneList =
                this.getIntent().getSerializableExtra("zoneList") as ArrayList<ZoneCountry>
        }
        // An optional "message" extra is shown once as a long toast when the screen is created.
        if (this.getIntent().hasExtra("message")) {
            val message: String? = this.getIntent().getStringExtra("message")
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
        // The screen always finishes, but it sets RESULT_OK only when a login happened here;
        // otherwise the caller gets the default result.
        back.setOnClickListener(View.OnClickListener {
            if (this@BuySellActivity.isLogin) {
                setResult(Activity.RESULT_OK)
            }
            finish()
        })
        this.token = Util.getString("token", this)
        // Checks run in a fixed order: no token first, then missing profile data, and only then
        // the category picker opens with both lists.
        tvBtnCreate.setOnClickListener(View.OnClickListener {
            if (this@BuySellActivity.token!!.length == 0) {
                this@BuySellActivity.loginAlert()
            } else if (MockupData.LOGIN_PHONE != null && MockupData.LOGIN_PHONE == "" || MockupData.LOGIN_PHONE == null && MockupData.USER_NAME == null || MockupData.USER_NAME == "" || MockupData.USER_NAME == "Guest") {
                this@BuySellActivity.popupMessageUpdatePhone(null)
            } else {
                val intent: Intent =
                    Intent(this@BuySellActivity, SelectCategoryTagDialogActivity::class.java)
                intent.putExtra("listCategory", this@BuySellActivity.myListCategory)
                intent.putExtra("listZone", this@BuySellActivity.zoneList)
                this@BuySellActivity.startActivity(intent)
            }
        })

        // Same guards as the create button; it then opens the ads list in "edit_ads" mode.
        tvMyAdd.setOnClickListener(View.OnClickListener {
            if (this@BuySellActivity.token!!.length == 0) {
                this@BuySellActivity.loginAlert()
            } else if (MockupData.LOGIN_PHONE != null && MockupData.LOGIN_PHONE == "" || MockupData.LOGIN_PHONE == null && MockupData.USER_NAME == null || MockupData.USER_NAME == "" || MockupData.USER_NAME == "Guest") {
                this@BuySellActivity.popupMessageUpdatePhone(null)
            } else {
                val intent1: Intent = Intent(this@BuySellActivity, ListProductAdsActivity::class.java)
                intent1.putExtra("action", "edit_ads")
                intent1.putExtra("title", this@BuySellActivity.getString(R.string.my_ads))
                this@BuySellActivity.startActivity(intent1)
            }
        })
        // Search is open to everyone; it checks neither the token nor the profile data.
        endView.setOnClickListener(View.OnClickListener {
            val intent1 =
                Intent(
                    this@BuySellActivity,
                    SearchBuySellProduct::class.java
                )
            this@BuySellActivity.startActivity(intent1)
        })
        // Opens the same my-ads screen with no guard, but through activityLauncher, so an OK
        // result is handled like a login: the token is read again, the profile is loaded and an
        // empty phone triggers the prompt.
        createEndView.setOnClickListener(View.OnClickListener {
            val intent1: Intent = Intent(this@BuySellActivity, ListProductAdsActivity::class.java)
            intent1.putExtra("action", "edit_ads")
            intent1.putExtra("title", this@BuySellActivity.getString(R.string.my_ads))
            this@BuySellActivity.activityLauncher.launch(
                intent1,
                BetterActivityResult.OnActivityResult<ActivityResult> { result: ActivityResult ->
                    if (result.resultCode == Activity.RESULT_OK) {
                        this@BuySellActivity.isLogin = true
                        this@BuySellActivity.token = Util.getString("token", this@BuySellActivity)
                        this@BuySellActivity.viewProfile()
                        // The prompt depends on a returned "userPhone" extra; a result without
                        // that extra shows nothing.
                        if (result.data != null) {
                            if (result.data!!.hasExtra("userPhone")) {
                                val userPhone: String? = result.data!!
                                    .getStringExtra("userPhone")
                                if (userPhone == null || userPhone == "") {
                                    this@BuySellActivity.popupMessageUpdatePhone(null)
                                }
                            }
                        }
                    }
                })
        })
        // The first display uses the intent list with no network call; only a swipe asks the
        // server.
        this.loadCategory(listCategory)
        this.refreshLayout?.setColorSchemeResources(R.color.colorPrimary)
        this.refreshLayout?.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            // The old rows stay until the reply: a success loads the new list, a failure loads
            // the current one again, and both stop the spinner.
            this@BuySellActivity.getBuySellCategoryList(listCategory)
        })
    }

    /**
     * Turns off the refresh spinner and shows myListCategory in a three-column vertical grid. Both
     * the first display and both refresh outcomes call it, so this is the only place the spinner
     * is stopped.
     */
    private fun loadCategory(listCategory: RecyclerView) {
        // refreshLayout is assigned in onCreate before the first call, so the non-null assertion
        // holds on every path shown.
        refreshLayout!!.setRefreshing(false)
        listCategory.setLayoutManager(
            AbsolutefitLayourManager(
                this,
                3,
                GridLayoutManager.VERTICAL,
                false,
                4
            )
        )
        // A new adapter is built on each load instead of updating the old one.
        this.adapter =
            BuySellItemCategoryAdapter(myListCategory, onClickCategory)
        listCategory.setAdapter(adapter)
    }

    /**
     * Asks for categories in the saved "language" value; a success replaces myListCategory before
     * redrawing.
     */
    private fun getBuySellCategoryList(listCategory: RecyclerView) {
        val language: String = Util.getString("language", this)
        val buySellWs: BuySellWs = BuySellWs()
        buySellWs.getBuySellCategoryTag(
            this,
            language,
            object : BuySellWs.BuySellCategoryTagCallBack {
                override fun onLoadingSuccessFully(
                    getListCategory: ArrayList<Category>,
                    zoneCountry: ArrayList<ZoneCountry>
                ) {
                    this@BuySellActivity.myListCategory = getListCategory
                    this@BuySellActivity.loadCategory(listCategory)
                }

                // A failure shows the message and reloads the current list, which stops the
                // spinner.
                override fun onLoadingFail(message: String?) {
                    Toast.makeText(this@BuySellActivity, message, Toast.LENGTH_LONG).show()
                    this@BuySellActivity.loadCategory(listCategory)
                }
            })
    }

    /**
     * Logs a "not_login" analytics event, then offers Cancel, which does nothing, or a login
     * screen opened with action "checkout".
     */
    private fun loginAlert() {
        val context: Context = this
        Util.firebaseAnalytics(context, "error_message", "not_login")
        val builder: AlertDialog.Builder = AlertDialog.Builder(context, R.style.DialogTheme)
        builder.setMessage(R.string.you_havent_acc)
        builder.setNegativeButton(this.getString(R.string.cancel), null)
        builder.setPositiveButton(
            this.getString(R.string.checkLogin),
            DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                val intent: Intent = Intent(this@BuySellActivity, LoginActivity::class.java)
                intent.putExtra("action", "checkout")
                this@BuySellActivity.activityLauncher.launch(
                    intent,
                    BetterActivityResult.OnActivityResult<ActivityResult> { result: ActivityResult ->
                        if (result.resultCode == Activity.RESULT_OK) {
                            // Marks the login so that back returns RESULT_OK, then reads the fresh
                            // token for later button checks.
                            this@BuySellActivity.isLogin = true
                            this@BuySellActivity.token = Util.getString("token", this@BuySellActivity)
                            // Unless checkViewProfile is already set, this load only stores
                            // userProfile and does not open the editor.
                            this@BuySellActivity.viewProfile()
                            if (result.data != null) {
                                if (result.data!!.hasExtra("userPhone")) {
                                    val userPhone: String? = result.data!!
                                        .getStringExtra("userPhone")
                                    if (userPhone == null || userPhone == "") {
                                        this@BuySellActivity.popupMessageUpdatePhone(null)
                                    }
                                }
                            }
                        }
                    })
            })
        builder.show()
    }

    /**
     * Every call shown passes null, so the dialog has no title. Cancel only closes it, and OK
     * starts the profile-edit chain.
     */
    private fun popupMessageUpdatePhone(titles: String?) {
        val context: Context = this
        Util.firebaseAnalytics(context, "error_message", "user_information_missing")
        val builder: AlertDialog.Builder = AlertDialog.Builder(context, R.style.DialogTheme)
        if (titles != null) {
            builder.setTitle(titles)
        }
        builder.setMessage(R.string.you_miss_data)
        builder.setNegativeButton(this.getResources().getString(R.string.cancel), null)
        builder.setPositiveButton(
            this.getResources().getString(R.string.ok),
            DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                this.checkViewProfile = true
                this.viewProfile()
            })
        builder.show()
    }

    /**
     * Returns quietly when there is no token or no base URL. In that case checkViewProfile stays
     * set, so a later successful load opens the editor.
     */
    private fun viewProfile() {
        val token: String? = Util.getString("token", this)
        if (token == null || token.length == 0 || Constant.getBaseUrl() == null) {
            return
        }
        val profileWs = ProfileWs()
        profileWs.viewProfiles(this, object : ProfileWs.ProfileViewAndUpdate {
            override fun onLoadProfileSuccess(user: User) {
                this@BuySellActivity.userProfile = user
                // The flag is cleared before launching, so a later load, for example after a
                // login, does not open the editor a second time.
                if (checkViewProfile) {
                    checkViewProfile = false
                    val intent: Intent = Intent(this@BuySellActivity, EditProfileActivity::class.java)
                    intent.putExtra("user", user)
                    this@BuySellActivity.activityLauncher.launch(intent,
                        BetterActivityResult.OnActivityResult<ActivityResult> { result: ActivityResult ->
                            if (result.resultCode == Activity.RESULT_OK) {
                                // An OK from the editor leads to the delivery package screen. It
                                // receives the profile loaded before the edit, because the
                                // editor's result data is not read.
                                val intent: Intent =
                                    Intent(this@BuySellActivity, DeliveryPackageActivity::class.java)
                                intent.putExtra("user", this@BuySellActivity.userProfile)
                                this@BuySellActivity.startActivity(intent)
                            }
                        })
                }
            }

            // Update and error replies are ignored, so a failed load shows nothing and leaves
            // checkViewProfile set.
            override fun onUpdateProfilesSuccess(isSendSms: Boolean, user: User) {
            }

            override fun onError(errorMessage: String) {
            }
        })
    }

    /**
     * Uses the same result rule as the back button: RESULT_OK only after a login from this screen.
     */
    override fun onBackPressed() {
        if (isLogin) {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }
}
