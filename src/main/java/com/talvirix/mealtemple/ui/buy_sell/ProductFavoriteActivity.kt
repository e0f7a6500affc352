/*
 * Loads the user's favorite product ads from BuySellWs ten at a time into myListProduct, which is
 * shown through BuySellProductAdapter. A header button switches between a two-column staggered
 * grid and a linear list, recording the mode in the shared MockupData.SWITCH_VIEW. A scroll
 * listener tracks the first visible position and requests the next page when the list end is
 * reached. The page counters move together: they are rolled back on a failed load and reset when
 * the detail screen returns RESULT_OK.
 */
package com.talvirix.mealtemple.ui.buy_sell

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.Constant
import com.talvirix.mealtemple.api.MockupData
import com.talvirix.mealtemple.api.model.Category
import com.talvirix.mealtemple.api.model.ProductsAds
import com.talvirix.mealtemple.api.model.response.ZoneCountry
import com.talvirix.mealtemple.api.request.BuySellWs
import com.talvirix.mealtemple.helper.Util
import com.talvirix.mealtemple.ui.base.BaseActivity
import com.talvirix.mealtemple.ui.buy_sell.adapter.BuySellProductAdapter

class ProductFavoriteActivity : BaseActivity() {

    private lateinit var progressBar: ProgressBar
    private lateinit var gridLayoutManager: StaggeredGridLayoutManager
    private lateinit var linearLayoutManager: LinearLayoutManager
    private var recyclerView: RecyclerView? = null
    private var adapterProducts: BuySellProductAdapter? = null
    private var isEditProductAds: Boolean = false
    private var myListProduct: ArrayList<ProductsAds> = ArrayList()
    private var listCategory: ArrayList<Category> = ArrayList()
    private var listZone: ArrayList<ZoneCountry> = ArrayList()
    private var textEmpty: ImageView? = null
    /**
     * Item count of the active layout manager, refreshed on every scroll.
     */
    private var total = 0
    /**
     * Number of child views the active layout manager currently holds.
     */
    private var currentItem: Int = 0
    /**
     * First visible position, also used to restore the scroll after a layout switch.
     */
    private var scrollDown: Int = 0
    /**
     * Page number sent by getProducts, starting at 1.
     */
    private var currentPage: Int = 1
    /**
     * Item count that a full set of loaded pages would reach. The next page is requested only when
     * total equals it, and it then grows by 10. For example, when page 1 returns 10 items, total
     * is 10, so page 2 is requested and size becomes 20.
     */
    private var size: Int = 10
    /**
     * Request code that onActivityResult matches for the detail screen.
     */
    private var REQUEST_PRODUCT_DETAIL = 1264

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_fravorit)

        val title = findViewById<TextView>(R.id.title)
        val backButton = findViewById<ImageView>(R.id.backButton)
        title.text = getString(R.string.favorite_product)
        recyclerView = findViewById(R.id.list_product_favorite)
        backButton.setOnClickListener {
            finish()
        }
        val imageView = findViewById<ImageView>(R.id.imageEndView)
        // SWITCH_VIEW is 2 for the grid and 1 for the linear list. It is set to 2 here to match
        // the grid manager assigned below.
        MockupData.SWITCH_VIEW = 2
        imageView.visibility = View.VISIBLE
        imageView.setImageResource(R.drawable.ic_baseline_menu_24)

        textEmpty = findViewById(R.id.txtNoResult)
        progressBar = findViewById(R.id.progressBar)
        val token = Util.getString("token", this)

        // Without a token or a base URL no request is made, and the empty image is shown instead.
        if (token.isNullOrEmpty() || Constant.getBaseUrl().isNullOrEmpty()) {
            progressBar.visibility = View.GONE
            textEmpty?.visibility = View.VISIBLE
        } else {
            getProducts()
        }
        // Two spans; orientation 1 is StaggeredGridLayoutManager.VERTICAL.
        gridLayoutManager = StaggeredGridLayoutManager(2, 1)
        linearLayoutManager = LinearLayoutManager(this)

        recyclerView?.layoutManager = gridLayoutManager
        // myListProduct is passed here and also appended to by the load callback, which then calls
        // notifyDataSetChanged.
        adapterProducts =
            BuySellProductAdapter(this, 2, myListProduct, isEditProductAds, onClickOnProduct)
        recyclerView?.adapter = adapterProducts
        // Each tap flips the mode and the icon, builds a new adapter over the same list, and
        // scrolls back to the last recorded scrollDown.
        imageView.setOnClickListener { view ->
            if (MockupData.SWITCH_VIEW == 2) {
                recyclerView?.layoutManager = linearLayoutManager
                MockupData.SWITCH_VIEW = 1
                imageView.setImageResource(R.drawable.ic_baseline_grid_view_24)
            } else {
                recyclerView?.layoutManager = gridLayoutManager
                MockupData.SWITCH_VIEW = 2
                imageView.setImageResource(R.drawable.ic_baseline_menu_24)
            }
            adapterProducts =
                BuySellProductAdapter(
                    this,
                    2,
                    myListProduct,
                    isEditProductAds,
                    onClickOnProduct
                )

            recyclerView?.adapter = adapterProducts
            recyclerView?.scrollToPosition(scrollDown)

        }

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (MockupData.SWITCH_VIEW == 1) {
                    currentItem = linearLayoutManager.childCount
                    total = linearLayoutManager.itemCount
                    scrollDown = linearLayoutManager.findFirstVisibleItemPosition()
                } else if (MockupData.SWITCH_VIEW == 2) {
                    currentItem = gridLayoutManager.childCount
                    total = gridLayoutManager.itemCount
                    // The array is sized to the span count, and each span's first visible position
                    // is written into it.
                    var firstVisibleItems: IntArray? = null
                    firstVisibleItems =
                        (recyclerView.layoutManager as StaggeredGridLayoutManager).spanCount.let { IntArray(it) }
                    (recyclerView.layoutManager as StaggeredGridLayoutManager).findFirstVisibleItemPositions(
                        firstVisibleItems
                    )
                    firstVisibleItems.let {
                        // Each pass overwrites scrollDown, so it ends as the last span's position
                        // minus one. For positions [6, 7], scrollDown becomes 6.
                        for (firstVisibleItem in it) {
                            val min = firstVisibleItem.coerceAtMost(Int.MAX_VALUE) - 1
                            scrollDown = min
                        }
                    }
                }

                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    // End-of-list test. In linear mode, 4 children with a first visible position
                    // of 6 and a total of 10 gives 4 + 6 == 10, so the load proceeds.
                    if (currentItem + scrollDown == total) {
                        // A smaller total means the last page came back short, so no further page
                        // is requested.
                        if (total == size) {
                            currentPage += 1
                            progressBar.visibility = View.VISIBLE
                            recyclerView.scrollToPosition(myListProduct.size - 1)
                            if (token.isNullOrEmpty() || Constant.getBaseUrl().isNullOrEmpty()) {
                                progressBar.visibility = View.GONE
                                textEmpty?.visibility = View.VISIBLE
                            } else {
                                getProducts()
                            }
                            // size is raised right after the request. onLoadingFail lowers it
                            // again together with currentPage.
                            size += 10
                        }
                    }
                }
            }
        })
    }

    /**
     * Always asks for 10 items of currentPage. Results arrive through onCallBackProductAds.
     */
    private fun getProducts() {
        BuySellWs().getProductsAdsFavorite(
            this,
            currentPage,
            10,
            onCallBackProductAds
        )
    }

    private val onCallBackProductAds =
        object : BuySellWs.BuySellCategoryTagCallBackProduct {
            override fun onLoadingSuccessFully(
                getListCategory: ArrayList<ProductsAds>,
                total: Int
            ) {
                progressBar.visibility = View.GONE
                // Pages are appended. The empty image is shown whenever a page returns nothing,
                // even if earlier pages already filled the list.
                myListProduct.addAll(getListCategory)
                if (getListCategory.isEmpty()) {
                    textEmpty?.visibility = View.VISIBLE
                }
                adapterProducts?.notifyDataSetChanged()
            }

            override fun onLoadingFail(message: String) {
                progressBar.visibility = View.GONE
                // A failed later page steps page and size back so scrolling can request it again.
                if (currentPage > 1) {
                    currentPage -= 1
                    size -= 10
                }
                Toast.makeText(this@ProductFavoriteActivity, message, Toast.LENGTH_SHORT)
                    .show()
            }
        }


    private val onClickOnProduct: BuySellProductAdapter.OnClickBuySellProduct =
        object : BuySellProductAdapter.OnClickBuySellProduct {
            override fun onClickMenu(title: String, product: ProductsAds) {
            }

            override fun onClickProduct(category: ProductsAds) {
                val intent = Intent(this@ProductFavoriteActivity, ProductDetailClassifiedActivity::class.java)
                // The product and the isFavorite marker go to the detail screen, and its result
                // comes back to onActivityResult under REQUEST_PRODUCT_DETAIL.
                intent.putExtra("productsAds", category)
                intent.putExtra("isFavorite", "isFavorite")
                startActivityForResult(intent, REQUEST_PRODUCT_DETAIL)
            }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the detail screen returns RESULT_OK, the adapter is cleared and the list is fetched
        // again from page 1.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PRODUCT_DETAIL) {
            adapterProducts?.clear()
            currentPage = 1
            // size goes back to 10 along with the page, so the end-of-list check again expects a
            // first full page of 10.
            size = 10
            getProducts()
        }
    }
}
