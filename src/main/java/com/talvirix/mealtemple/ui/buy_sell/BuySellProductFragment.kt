/*
 * Shows product ads in a RecyclerView page by page, loads the next page when the user scrolls to
 * the end, and starts again from page one on pull-to-refresh. onCreateView reads the arguments
 * that newInstance stores and calls getProduct, which chooses the category ads endpoint
 * (getProductAds) or the tag-filtered endpoint (getListProduct); after an ads load, a feed-URL
 * list may be appended. Every result is added to myListProduct, the list the adapter is built on,
 * and the adapter is notified. currentPage, size and sizePage hold the paging state, and
 * onPageFailed rolls it back. isScrolling lets each drag request at most one page.
 */
package com.talvirix.mealtemple.ui.buy_sell

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.MockupData
import com.talvirix.mealtemple.api.model.ProductsAds
import com.talvirix.mealtemple.api.request.BuySellWs
import com.talvirix.mealtemple.ui.base.BaseFragment
import com.talvirix.mealtemple.ui.base.WebViewDialogActivity
import com.talvirix.mealtemple.ui.buy_sell.adapter.BuySellProductAdapter

/**
 * Build it through newInstance so the arguments bundle holds categoryId; without that key,
 * onCreateView sets up the list but loads nothing.
 */
class BuySellProductFragment : BaseFragment() {


    /**
     * Zero sends getProduct to the ads endpoint and changes how a product click is routed.
     */
    private var categoryId = 0
    private var tagCategoryId = 0
    private var switchView = 0
    private var feedUrl: String? = null
    private var category_Id: Int? = null
    private var name: String? = null
    private lateinit var txtNoResutl: ImageView
    private var refreshLayout: SwipeRefreshLayout? = null
    /**
     * Each successful load appends to this list, so pages pile up in it; the adapter is built on
     * it in onCreateView.
     */
    private var myListProduct: ArrayList<ProductsAds> = arrayListOf()
    private var currentPage = 1
    private var recyclerView: RecyclerView? = null
    private var adapter: BuySellProductAdapter? = null
    private lateinit var progressBar: ProgressBar
    /**
     * The item count expected once the current page has loaded, at 10 per page, so it is 30 after
     * page 3. The scroll listener asks for more only when the item count equals this, so a short
     * page ends paging.
     */
    private var size = 10
    private var sizePage = 10
    /**
     * Set false when a page request starts and true again when a touch scroll begins, so one
     * gesture cannot start a second request.
     */
    private var isScrolling = true
    private var currentItem = 0
    private var total = 0
    private var scrollDown: Int = 0
    private var listProduct : ArrayList<ProductsAds> = arrayListOf()
    private var allProduct : ArrayList<ProductsAds> = arrayListOf()

    private val onClickOnProduct = object :
        BuySellProductAdapter.OnClickBuySellProduct {

        // With a nonzero categoryId every click opens the detail screen. With zero, a product
        // without a url opens the detail screen, and one with a url opens the web view only if
        // feedUrl is non-empty; otherwise the click does nothing.
        override fun onClickProduct(category: ProductsAds) {
            if (categoryId != 0 ){
                val intent = Intent(mActivity, ProductDetailClassifiedActivity::class.java)
                intent.putExtra("productsAds", category)
                startActivity(intent)
            } else{
                if (categoryId == 0){
                    if (category.url.isNullOrEmpty()) {
                        val intent = Intent(mActivity, ProductDetailClassifiedActivity::class.java)
                        intent.putExtra("productsAds", category)
                        startActivity(intent)
                        return
                    }
                }
                if (categoryId == 0 ){
                    if (!feedUrl.isNullOrEmpty()){
                        val intent = Intent(mActivity, WebViewDialogActivity::class.java)
                        intent.putExtra("linkUrl", category.url)
                        intent.putExtra("toolBarTitle", category.name)
                        startActivity(intent)
                    }
                }
            }
        }

        override fun onClickMenu(title: String, product: ProductsAds) {}
    }

    /**
     * This is an instance method, not a companion factory: it returns a new fragment whose
     * arguments carry all six values under the keys onCreateView reads.
     */
    fun newInstance(categoryId: Int, tagCategoryId: Int, switchView : Int, feedUrl: String, category_Id:Int, name:String): BuySellProductFragment {
        val bundle = Bundle()
        bundle.putInt("categoryId", categoryId)
        bundle.putInt("tagCategoryId", tagCategoryId)
        bundle.putInt("switchView", switchView)
        bundle.putString("feedUrl", feedUrl)
        bundle.putInt("category_Id", category_Id)
        bundle.putString("name", name)
        val fragment = BuySellProductFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_buy_sell_product, container, false)

        progressBar = view.findViewById(R.id.progressBar)
        txtNoResutl = view.findViewById(R.id.txtNoResult)
        refreshLayout = view.findViewById(R.id.swipe_layouts)

        if (arguments != null && requireArguments()!!.containsKey("categoryId")) {
            categoryId = requireArguments()!!.getInt("categoryId")
            tagCategoryId = requireArguments()!!.getInt("tagCategoryId")
            switchView = requireArguments()!!.getInt("switchView")
            feedUrl = requireArguments()!!.getString("feedUrl")
            category_Id = requireArguments()!!.getInt("category_Id")
            name = requireArguments()!!.getString("name")
            // On the first view creation the list is empty and this is skipped. If the fragment
            // instance outlives its view, the old adapter and list are still here, so they are
            // cleared and paging restarts at page 1 before reloading.
            if (myListProduct.size != 0) {
                adapter!!.clear()
                currentPage = 1
                size = 10
            }

            getProduct()
        }

        val linearLayoutManager = LinearLayoutManager(mActivity)
        val gridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // GAP_HANDLING_NONE stops the grid from moving items between the two spans to close gaps.
        gridLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE

        recyclerView = view.findViewById(R.id.list_buy_sell_product)
        // MockupData.SWITCH_VIEW picks the layout: 1 gives one column and 2 a two-column staggered
        // grid. For any other value this code sets no layout manager and the paging checks below
        // never run.
        if (MockupData.SWITCH_VIEW == 1) {
            recyclerView?.layoutManager = linearLayoutManager
            adapter?.setViewType()
        } else if (MockupData.SWITCH_VIEW == 2) {
            recyclerView?.layoutManager = gridLayoutManager
            adapter?.setViewType()
        }

        // The adapter keeps myListProduct, so appending to it and calling notifyDataSetChanged is
        // how new pages show up.
        adapter = BuySellProductAdapter(mActivity, switchView, myListProduct, false, onClickOnProduct)
        recyclerView?.adapter = adapter
        recyclerView?.scrollToPosition(0)
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (isScrolling) {
                    if (MockupData.SWITCH_VIEW == 1) {
                        currentItem = linearLayoutManager.childCount
                        total = linearLayoutManager.itemCount
                        // Linear mode: the number of attached children, the total item count and
                        // the first visible position.
                        scrollDown = linearLayoutManager.findFirstVisibleItemPosition()

                    } else {
                        if (MockupData.SWITCH_VIEW == 2) {
                            currentItem = gridLayoutManager.childCount
                            total = gridLayoutManager.itemCount
                            // Grid mode takes the first visible position of each span. The loop
                            // keeps the last span's value minus one, because Math.min with
                            // Int.MAX_VALUE returns index unchanged. Positions [8, 9] give
                            // scrollDown 8.
                            val pos = IntArray((recyclerView.layoutManager as StaggeredGridLayoutManager).spanCount)
                            (recyclerView.layoutManager as StaggeredGridLayoutManager).findFirstVisibleItemPositions(
                                pos
                            )
                            for (index in pos) {
                                scrollDown = Math.min(index, Int.MAX_VALUE) - 1
                            }

                        }
                    }
                    if (dy > 0) {
                        // The next page loads only on a downward scroll whose sum is exactly the
                        // total, while the total matches size. Example: size 10, total 10, 4
                        // children, first visible 6, and 4 + 6 = 10, so page 2 is requested and
                        // size becomes 20.
                        if (currentItem + scrollDown == total && total == size) {
                            // Stop paging until the next drag starts
                            isScrolling = false
                            currentPage += 1
                            sizePage = 10
                            progressBar.visibility = View.VISIBLE
                            recyclerView.scrollToPosition(myListProduct.size - 1)
                            getProduct()
                            // size is raised after the request is sent; onPageFailed lowers it
                            // again if that page fails.
                            size += 10
                            Log.d("BuySellProductFragment","1" + size)

                        }
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // A new touch drag allows paging again after a request turned it off.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true
                }
            }
        })


        refreshLayout?.setColorSchemeResources(R.color.colorPrimary)
        // Refresh goes back to page 1 with size 10, empties the adapter and reloads through the
        // same route as the first load.
        refreshLayout?.setOnRefreshListener {
            currentPage = 1
            sizePage = 10
            size = 10
            adapter!!.clear()
            getProduct()
        }

        return view
    }

    /**
     * categoryId 0, or a name equal to the "all" string resource, loads ads for category_Id; any
     * other name loads the tag-filtered list. category_Id stays null until onCreateView reads the
     * arguments, and then nothing loads.
     */
    private fun getProduct() {
        if (categoryId == 0) {
            if (category_Id != null) {
                getProductAds(category_Id!!)
            }
        } else {
            if (name.equals(getString(R.string.all))) {
                if (category_Id != null) {
                    getProductAds(category_Id!!)
                }
            } else {
                getListProduct()
            }
        }
    }

    /**
     * Requests the page currentPage of sizePage items for the categoryId and tagCategoryId pair,
     * and does nothing once the fragment has no activity.
     */
    private fun getListProduct() {
        activity?.let {
            BuySellWs().getBuySellProductsAds(
                it,
                categoryId,
                tagCategoryId,
                currentPage,
                sizePage,
                object :
                    BuySellWs.BuySellCategoryTagCallBackProduct {
                    override fun onLoadingFail(message: String) = onPageFailed(message)

                    override fun onLoadingSuccessFully(getListCategory: ArrayList<ProductsAds>, total :Int) {
                        // A load ends the pull-to-refresh spinner, as a failure does.
                        refreshLayout!!.isRefreshing = false
                        myListProduct.addAll(getListCategory)
                        adapter?.notifyDataSetChanged()
                        progressBar.visibility = View.GONE
                        // The no-result image is shown only when nothing has loaded at all, not
                        // when a later page is empty.
                        if (myListProduct.isEmpty()) {
                            txtNoResutl.visibility = View.VISIBLE

                        }
                    }
                })
        }
    }

    /**
     * Loads the list from feedUrl in one request with no page number and appends all of it. It
     * does nothing if the activity or feedUrl is null.
     */
    private fun getListProductFeedUrl() {
        activity?.let {
            feedUrl?.let { it1 ->
                BuySellWs().getFeedUrl(
                    it,
                    it1,
                    object :
                        BuySellWs.BuySellCategoryTagCallBackProduct {
                        // Unlike onPageFailed, this leaves the refresh spinner and the paging
                        // counters unchanged.
                        override fun onLoadingFail(message: String) {
                            progressBar.visibility = View.GONE
                            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show()
                        }

                        override fun onLoadingSuccessFully(getListCategory: ArrayList<ProductsAds>, total :Int) {
                            refreshLayout!!.isRefreshing = false
                            progressBar.visibility = View.GONE
                            myListProduct.addAll(getListCategory)
                            adapter?.notifyDataSetChanged()
                            progressBar.visibility = View.GONE
                        }
                    })
            }
        }
    }

    /**
     * A failed ads load hides the progress bar and refresh spinner, and steps paging back to the
     * last loaded page.
     */
    private fun onPageFailed(message: String) {
        refreshLayout?.isRefreshing = false
        progressBar.visibility = View.GONE
        // Page 1 has nothing to roll back. Example: page 3 fails, leaving currentPage 2 and size
        // 20, so the next drag that reaches item 20 requests page 3 again.
        if (currentPage > 1) {
            currentPage -= 1
            size -= 10
        }
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show()
    }

    private fun getProductAds(id:Int) {
                // Uses mActivity directly, where getListProduct uses activity.
                BuySellWs().getProductsAdsAll(
                    mActivity,
                    id,
                    currentPage,
                    sizePage,
                    object :
                        BuySellWs.BuySellCategoryTagCallBackProduct {
                        override fun onLoadingFail(message: String) = onPageFailed(message)

                        override fun onLoadingSuccessFully(getListCategory: ArrayList<ProductsAds>, total :Int) {
                            // Keeps only the latest page; paging and display use myListProduct.
                            listProduct = getListCategory
                            refreshLayout!!.isRefreshing = false
                            myListProduct.addAll(getListCategory)
                            adapter?.notifyDataSetChanged()
                            progressBar.visibility = View.GONE
                            // The feed list is appended once the ads look finished: fewer than 10
                            // ads in total, or the count equal to the server's total. Example:
                            // total 25, and after page 3 the list holds 25, so the feed loads.
                            if (!feedUrl.isNullOrEmpty() && myListProduct.size < 10){
                                getListProductFeedUrl()
                            } else if (!feedUrl.isNullOrEmpty() && myListProduct.size == total){
                                getListProductFeedUrl()
                            }

                            if (myListProduct.isEmpty() ) {
                                // With a feedUrl, an empty ads list does not show the no-result
                                // image, since the feed load may still fill the list.
                                if (feedUrl.isNullOrEmpty()) {
                                    txtNoResutl.visibility = View.VISIBLE
                                }
                            }
                        }
                    })
    }

}
