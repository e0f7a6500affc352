/*
 * Shows the signed-in user's name, level and points, lists the items those points can be exchanged
 * for, and runs an exchange after the user confirms it. Control runs as a chain: viewProfile loads
 * the header and, only on success, calls getListRedeem, which builds a new adapter from the
 * "POINT" entry's redeem_to list. Tapping an item opens a confirmation dialog that calls
 * exChangNow, and the success dialog's OK button calls viewProfile again so the points and list
 * reload. All requests share the single loading view, and each callback hides it.
 */
package com.talvirix.mealtemple.ui.home

import android.app.Activity
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.Constant
import com.talvirix.mealtemple.api.model.Redeem
import com.talvirix.mealtemple.api.model.RedeemExchange
import com.talvirix.mealtemple.api.model.User
import com.talvirix.mealtemple.api.request.ProfileWs
import com.talvirix.mealtemple.api.request.RewardsWs
import com.talvirix.mealtemple.helper.Util
import com.talvirix.mealtemple.ui.base.BaseActivity
import com.talvirix.mealtemple.ui.home.adpater.ItemExChangeAdapter

import java.util.ArrayList
import java.util.Locale

class ExchangeRewardsActivity : BaseActivity() {

  private lateinit var nameUserTv: TextView
  private lateinit var levelTv: TextView
  private lateinit var pointTv: TextView
  private lateinit var recyclerView: RecyclerView
  private lateinit var refresh: SwipeRefreshLayout
  private lateinit var loading: View
  /**
   * Replaced by the redeem_to list of the last RedeemExchange whose type is "POINT"; if no entry
   * matches, it keeps its previous contents.
   */
  private var redeem: ArrayList<Redeem> = arrayListOf()
  private var adapterRedeem: ItemExChangeAdapter? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_exchange_rewards)

    val title: TextView = findViewById(R.id.title)
    val back: ImageView = findViewById(R.id.backButton)
    recyclerView = findViewById(R.id.list_exChang)
    refresh = findViewById(R.id.swipe_layouts)
    loading = findViewById(R.id.progressBar)
    nameUserTv = findViewById(R.id.name)
    levelTv = findViewById(R.id.level)
    pointTv = findViewById(R.id.points_text)
    viewProfile()
    title.text = getString(R.string.exchange_now)
    refresh.setColorSchemeResources(R.color.colorPrimary)

    back.setOnClickListener {
      setResult(RESULT_OK)
      finish()
    }

    // Clearing empties the visible list right away; the reloaded items arrive through
    // getListRedeem, which builds a new adapter instead of refilling this one.
    refresh.setOnRefreshListener {
      adapterRedeem?.clear()
      viewProfile()
      adapterRedeem?.notifyDataSetChanged()
    }

  }

  /**
   * Sends the profile request only when a non-empty token is stored and a base URL is set.
   */
  private fun viewProfile() {
    loading.visibility = View.VISIBLE
    val token = Util.getString("token", this)
    if (token != null && token.isNotEmpty() && Constant.getBaseUrl() != null) {
      ProfileWs().viewProfiles(this, object : ProfileWs.ProfileViewAndUpdate {

        // Example: totalReward 120 with rewardType "point" shows "120 points". The redeem list is
        // requested only from here, so it never loads when the profile fails.
        override fun onLoadProfileSuccess(user: User) {
          nameUserTv.text = "${user.firstName} ${user.lastName}"
          pointTv.text = "${user.totalReward} ${user.rewardType}s"
          levelTv.text = "${getString(R.string.level)} : ${user.rank}"
          refresh.isRefreshing = false
          loading.visibility = View.GONE
          getListRedeem()
        }

        // Stops both indicators without showing a message, and the redeem list is not requested.
        override fun onError(errorMessage: String) {
          refresh.isRefreshing = false
          loading.visibility = View.GONE
        }

        override fun onUpdateProfilesSuccess(isSendSms: Boolean, user: User) {
        }

      })

    }
  }

  private fun getListRedeem() {
    loading.visibility = View.VISIBLE
    RewardsWs().getListRedeems(this, rewardsObject)
  }

  private val rewardsObject = object : RewardsWs.RedeemsCallBack {
    override fun onLoadingSuccessFully(listRedeem: java.util.ArrayList<RedeemExchange>) {
      // If several entries have type "POINT", the last one wins.
      listRedeem.forEach {
        if (it.type == "POINT") {
          redeem = it.redeem_to
        }
      }
      loading.visibility = View.GONE
      // A new layout manager and adapter are made on each load, so adapterRedeem always points to
      // the list from the latest response.
      val mLayoutManager = LinearLayoutManager(this@ExchangeRewardsActivity)
      recyclerView.layoutManager = mLayoutManager
      adapterRedeem = ItemExChangeAdapter(redeem,"", this@ExchangeRewardsActivity, itemExChangeAdapter)
      recyclerView.adapter = adapterRedeem

    }

    // The message may be null and is passed to the Toast as it is.
    override fun onLoadingFail(message: String?) {
      loading.visibility = View.GONE
      Toast.makeText(this@ExchangeRewardsActivity, message, Toast.LENGTH_LONG).show()
    }
  }

  /**
   * The request body carries the item's id as "redeem_to_id" and its reward type as "reward_type".
   * The caller shows the loading view, and both callbacks hide it.
   */
  private fun exChangNow(id: Int, point: String) {
    val data = HashMap<String,Any>()
    data["redeem_to_id"] = id
    data ["reward_type"] = point
    RewardsWs().ecChangeRewards(this, data, object : RewardsWs.RedeemsExchangeCallBack {
      override fun onLoadingSuccessFully(message: String) {
        loading.visibility = View.GONE
        popupMessageEx(getString(R.string.success), message, this@ExchangeRewardsActivity)
      }

      override fun onLoadingFail(message: String?) {
        loading.visibility = View.GONE
        Util.popupMessage("", message, this@ExchangeRewardsActivity)
      }

    })
  }

  /**
   * Does nothing once the activity is finishing. The dialog can't be cancelled, so the user must
   * press OK, which reloads the profile and list to show the new balance.
   */
  fun popupMessageEx(title: String?, message: String?, activity: Activity) {
    if (!activity.isFinishing) {
      val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(
          ContextThemeWrapper(
              activity,
              R.style.DialogTheme
          )
      )
      if (title != null) {
        alertDialogBuilder.setTitle(title)
      }
      alertDialogBuilder.setMessage(message)
      // The "%s" format leaves the OK label unchanged.
      val buttonText = String.format(Locale.US, "%s", activity.getString(R.string.ok))
      alertDialogBuilder.setPositiveButton(
          buttonText
      ) { _, _ ->
        viewProfile()
      }
      alertDialogBuilder.setCancelable(false)
      alertDialogBuilder.show()
    }
  }

  /**
   * Confirmation step before an exchange: the positive button shows the loading view and exchanges
   * the given item by its id and reward_type, and Cancel closes the dialog without a request.
   */
  fun popupMessageExchange(redeem: Redeem, title: String?, message: String?, activity: Activity) {
    if (!activity.isFinishing) {
      val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(
          ContextThemeWrapper(
              activity,
              R.style.DialogTheme
          )
      )
      if (title != null) {
        alertDialogBuilder.setTitle(title)
      }
      alertDialogBuilder.setMessage(message)
      val buttonText = String.format(Locale.US, "%s", activity.getString(R.string.exchange_now))
      alertDialogBuilder.setPositiveButton(
          buttonText
      ) { _, _ ->
        loading.visibility = View.VISIBLE
        exChangNow(redeem.id, redeem.reward_type)
      }
      alertDialogBuilder.setNegativeButton(resources.getString(R.string.cancel), null)
      alertDialogBuilder.show()
    }
  }

  /**
   * The adapter's type argument is ignored; each click only opens the confirmation dialog.
   */
  private val itemExChangeAdapter = object : ItemExChangeAdapter.OnItemClickChangeListener{
    override fun onItemClick(redeem: Redeem, type: String) {
      loading.visibility = View.GONE
      popupMessageExchange(redeem, getString(R.string.make_sure), getString(R.string.are_you_sure_to_exchange), this@ExchangeRewardsActivity)
    }

  }

  /**
   * Back behaves like the toolbar back button and returns RESULT_OK.
   */
  override fun onBackPressed() {
    setResult(RESULT_OK)
    finish()
  }

}
