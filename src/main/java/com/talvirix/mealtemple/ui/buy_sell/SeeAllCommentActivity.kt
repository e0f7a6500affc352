/*
 * Lists the comments on one product ad and loads them ten at a time as the user scrolls to the
 * bottom. The product id comes from the launching intent. getListComment appends each fetched page
 * to listComment, which the adapter displays. The scroll listener decides when the next page is
 * due: size holds the item count expected if every page was full, and isScrolling blocks new
 * requests until a touch scroll follows a load.
 */
package com.talvirix.mealtemple.ui.buy_sell

import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.model.RateAndReview
import com.talvirix.mealtemple.api.request.BuySellWs
import com.talvirix.mealtemple.ui.base.BaseActivity
import com.talvirix.mealtemple.ui.buy_sell.adapter.CommentProductAdsAdapter

class SeeAllCommentActivity : BaseActivity() {
    private var textEmpty: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: CommentProductAdsAdapter? = null
    private var listComment = ArrayList<RateAndReview>()
    private lateinit var progressBar: ProgressBar
    /**
     * Stays 0 when the intent has no "productId" extra, and that 0 is then sent with the request.
     */
    private var productId = 0
    private var currentPage = 1
    /**
     * Expected item count if every page so far came back full; it grows by 10 for each requested
     * page, while sizePage stays the fixed length sent with each request.
     */
    private var size = 10
    private var sizePage = 10
    /**
     * Starts true so the first scroll can trigger paging; it is cleared when a page is requested
     * and set again only by a new touch scroll.
     */
    private var isScrolling = true
    private var currentItem = 0
    private var total = 0
    private var scrollDown = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_fravorit)

        val title = findViewById<TextView>(R.id.title)
        val backButton = findViewById<ImageView>(R.id.backButton)
        recyclerView = findViewById(R.id.list_product_favorite)
        this.textEmpty = findViewById(R.id.txtNoResult)
        progressBar = findViewById(R.id.progressBar)

        if (intent.hasExtra("productId")) {
            productId = intent.getIntExtra("productId", 0)
        }


        title.text = getString(R.string.all_comment)


        val manager = LinearLayoutManager(this)
        recyclerView?.layoutManager = manager
        // listComment is passed here and later grown in place by getListComment, which then
        // notifies this adapter.
        adapter = CommentProductAdsAdapter(listComment, this)
        recyclerView?.adapter = adapter


        getListComment()
        backButton.setOnClickListener { finish() }

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (isScrolling) {
                    currentItem = manager.childCount
                    total = manager.itemCount
                    scrollDown = manager.findFirstVisibleItemPosition()
                    // The bottom is reached when the visible child count plus the first visible
                    // position equals the item count: 5 visible rows starting at position 5 of 10
                    // give 5 + 5 = 10.
                    if (dy > 0 && currentItem + scrollDown == total) {
                        // A next page is requested only when the list holds exactly size items,
                        // which means the last page was full. Example: after page 2 returns 4
                        // comments the list has 14 while size is 20, so paging stops.
                        if (total == size) {
                            isScrolling = false
                            currentPage++
                            progressBar.visibility = View.VISIBLE
                            // Keeps the last loaded comment in view while the progress bar shows.
                            recyclerView.scrollToPosition(listComment.size - 1)
                            getListComment()
                            size += 10
                        }

                    }
                }
            }
        })
    }


    private fun getListComment(){
        BuySellWs().getProductsAdsComment(this, productId, currentPage, sizePage, object : BuySellWs.ProductAdsCommentCallBack {
            override fun onLoadingSuccessFully(getListRateAndReview: ArrayList<RateAndReview>) {
                listComment.addAll(getListRateAndReview)
                adapter?.notifyDataSetChanged()
                progressBar.visibility = View.GONE
                // The empty image appears only when no comments have loaded at all; an empty later
                // page leaves it hidden.
                if (listComment.isEmpty()){
                    textEmpty?.visibility = View.VISIBLE
                }
            }

            // On failure the progress bar is hidden, the page and expected count step back, and
            // isScrolling stays false until the next touch scroll.
            override fun onLoadingFail(message: String) {
                Toast.makeText(this@SeeAllCommentActivity, message, Toast.LENGTH_SHORT).show()
                progressBar.visibility = View.GONE
                if (currentPage > 1) {
                    currentPage--
                    size -= 10
                }
            }
        })
    }
}
