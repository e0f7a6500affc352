/*
 * Shows suggested shops as a list that grows page by page, using the activity's countryCode,
 * latitude and longitude. Each page of 10 shops is appended to listShop, the same list the adapter
 * was built with, so a change notice is enough to show it. A scroll listener requests the next
 * page when the user scrolls to the last item, and tapping a shop opens ShopDetailActivity with
 * that shop.
 */
package com.talvirix.mealtemple.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.model.Shop
import com.talvirix.mealtemple.api.request.StoreWs
import com.talvirix.mealtemple.ui.base.BaseActivity
import com.talvirix.mealtemple.ui.home.adpater.ShopListAdapter

class ListShopSuggestionActivity : BaseActivity() {
  private var listSuggestion: RecyclerView? = null
  private var progressBar: ProgressBar? = null
  private var shopListAdapter: ShopListAdapter? = null

  /**
   * Paging state: currentPage starts at 1, size is the item count expected if every page so far
   * was full, and isScrolling stops a second request until the user drags again.
   */
  private var currentPage = 1
  private var size = 10
  private var isScrolling = true
  private var currentItem = 0
  private var total = 0
  private var scrollDown = 0

  private val listShop = arrayListOf<Shop>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_shop_suggestion)
    val title: TextView = findViewById(R.id.title)
    title.text = getString(R.string.suggestion_restaurants)
    listSuggestion = findViewById(R.id.list_suggest_shop)
    progressBar = findViewById(R.id.progressBar)
    val linearLayoutManager = LinearLayoutManager(this)
    listSuggestion?.layoutManager = linearLayoutManager
    shopListAdapter = ShopListAdapter(listShop, onClickOnShop)
    listSuggestion?.adapter = shopListAdapter

    getSuggestionStore()

    val backBtn: ImageView = findViewById(R.id.backButton)
    backBtn.setOnClickListener {
      setResult(RESULT_OK)
      finish()
    }

    listSuggestion?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // SCROLL_STATE_TOUCH_SCROLL has the same value as RecyclerView.SCROLL_STATE_DRAGGING, so a
        // new finger drag allows the next page load.
        if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
          isScrolling = true
        }
      }

      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // childCount is the number of visible rows, so visible rows plus the first visible
        // position equals total only when the last item is on screen.
        currentItem = linearLayoutManager.childCount

        total = linearLayoutManager.itemCount

        scrollDown = linearLayoutManager.findFirstVisibleItemPosition()

        // Load the next page once the end is reached and every page so far was full
        if (isScrolling && dy > 0 && currentItem + scrollDown == total && total == size) {
          isScrolling = false
          currentPage++
          progressBar?.visibility = View.VISIBLE
          recyclerView.scrollToPosition(listShop.size - 1)
          getSuggestionStore()
          // Example: page 1 returns 10 shops, so total 10 equals size 10; page 2 is requested and
          // size becomes 20. If a page returns fewer than 10, total never matches size again and
          // loading stops.
          size += 10
        }
      }

    })
  }

  private fun getSuggestionStore() {
    // The page size of 10 passed here must match the steps of 10 added to size.
    StoreWs().getSuggestShop(this, countryCode, latitude, longitude, currentPage, 10, object : StoreWs.LoadStoreSuggestCallback {
      override fun onLoadSuccess(shopListSuggestion: List<Shop>, popularShop: List<Shop>) {
        progressBar?.visibility = View.GONE
        listShop += shopListSuggestion
        shopListAdapter?.notifyDataSetChanged()
      }

      override fun onLoadFailed(errorMessage: String) {
        // A failed page hides the spinner and shows no message.
        progressBar?.visibility = View.GONE
      }

    })
  }

  private val onClickOnShop = object : ShopListAdapter.OnShopClickListener {
    override fun onShopClick(v: View, item: Shop) {
      val intent = Intent(this@ListShopSuggestionActivity, ShopDetailActivity::class.java)
      // The whole Shop object is passed under the "shop" key.
      intent.putExtra("shop", item)
      startActivity(intent)
    }
  }

  override fun onBackPressed() {
    // The result is set before the activity finishes, so the caller receives RESULT_OK.
    setResult(RESULT_OK)
    super.onBackPressed()
    finish()
  }

}
