/*
 * Shows a paged grid or list of shopping products for one category, and loads the next page from
 * EShoppingWs when the user scrolls to the end. Every loaded page is kept in load order in
 * listProductEShoppingNote, while listProductEShopping holds what the adapter shows. The sort and
 * filter handler rebuilds the shown list from the kept one, and each new page is run back through
 * the current choice. The shared flag MockupData.SWITCH_VIEW selects one of two layout managers
 * and tells the scroll listener which one to read. currentPage and loading link the scroll
 * listener to the request callbacks, and each resume redraws the cart bar from the stored cart.
 */
package com.talvirix.mealtemple.ui.e_shopping

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.Constant
import com.talvirix.mealtemple.api.MockupData
import com.talvirix.mealtemple.api.MockupData.SWITCH_VIEW
import com.talvirix.mealtemple.api.model.ProductEShopping
import com.talvirix.mealtemple.api.model.ProductEShoppingDetail
import com.talvirix.mealtemple.api.request.EShoppingWs
import com.talvirix.mealtemple.helper.Util
import com.talvirix.mealtemple.ui.base.BaseActivity
import com.talvirix.mealtemple.ui.base.ListStringBottomDialogFragment
import com.talvirix.mealtemple.ui.e_shopping.adapter.ProductEShoppingAdapter

class ListProductEShoppingActivity : BaseActivity(), ListStringBottomDialogFragment.OnClickAllAction {


    private var productEShoppingAdapter: ProductEShoppingAdapter? = null
    private lateinit var progress: ProgressBar
    private lateinit var noRecord: ImageView
    private var recycler: RecyclerView? = null
    /**
     * The next page to request; it starts at 1, goes up just before each request is sent and goes
     * back down when a request fails.
     */
    private var currentPage = 1
    private var cateName: String? = null
    /**
     * First visible adapter position, recorded by the scroll listener and used to restore the
     * scroll position after the adapter is replaced.
     */
    private var scrollDown = 0
    private var currentItem = 0
    private var total = 0
    private var showEndingSize = 0
    private var size = 0
    private var listProductEShopping: ArrayList<ProductEShopping> = ArrayList()
    private val listProductEShoppingNote: ArrayList<ProductEShopping> = ArrayList()
    /**
     * The current sort or filter choice, from 1 to 5, as handled in onClickPopup; 0 means no
     * choice, so pages are shown in load order.
     */
    private var positionSort = 0
    /**
     * Set while a page request is pending, so the scroll listener does not send a second request
     * for the same end of the list.
     */
    private var loading = false

    /**
     * Both layout managers are created once and reused each time the view is switched, so the
     * listener can query whichever one is attached.
     */
    private val linearLayoutManager = LinearLayoutManager(this)
    private val gridLayoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_product_eshopping)
        recycler = findViewById(R.id.listProductEShopping)
        findViewById<ImageView>(R.id.backButton).setOnClickListener { _: View? -> finish() }
        findViewById<TextView>(R.id.title).text = intent.getStringExtra("nameCate")
        progress = findViewById(R.id.progress)
        noRecord = findViewById(R.id.noProduct)
        val filter = findViewById<ImageView>(R.id.filter)
        // Grid mode is the starting state, and it matches the layout manager set just below.
        MockupData.SWITCH_VIEW = 2
        recycler?.layoutManager = gridLayoutManager
        productEShoppingAdapter = ProductEShoppingAdapter(this, listProductEShopping, onClickOnProduct)
        recycler?.adapter = productEShoppingAdapter
        // With nameKeyCate present, cateName becomes the main and key names joined by a space, for
        // example "Home" and "Kitchen" give "Home Kitchen". Without it, cateName stays null, so
        // getProductEShopping never sends a request and the list stays empty.
        if (intent.hasExtra("nameKeyCate")) {
            if (intent.hasExtra("nameCateMain")) {
                cateName = intent.getStringExtra("nameCateMain") + " " + intent.getStringExtra("nameKeyCate")
            } else {
                cateName = intent.getStringExtra("nameKeyCate")
            }

            getProductEShopping()
        }
        if (MockupData.getEShoppingCart(this) != null && !MockupData.getEShoppingCart(this).isEmpty()) {
            findViewById<LinearLayout>(R.id.bottom_design).visibility = View.VISIBLE
        }
        filter.setOnClickListener {

            // positionSort is passed in with the current choice, and onClickPopup below handles
            // positions 1 to 5.
            val fragment = ListStringBottomDialogFragment().newInstance(
                positionSort, MockupData.getListSortByEShopping(this), getString(R.string.sort_by), "sort"
            )
            fragment!!.show(supportFragmentManager, "ListProductEShoppingActivity")
        }


        findViewById<ImageView>(R.id.swapView).setOnClickListener {

            // A value of 2 means grid and 1 means linear. The icon is set to show the other
            // layout, the one the next tap switches to.
            if (SWITCH_VIEW == 2) {
                recycler?.layoutManager = linearLayoutManager
                SWITCH_VIEW = 1
                findViewById<ImageView>(R.id.swapView).setImageResource(R.drawable.ic_baseline_grid_view_24)
            } else {
                recycler?.layoutManager = gridLayoutManager
                SWITCH_VIEW = 2
                findViewById<ImageView>(R.id.swapView).setImageResource(R.drawable.ic_baseline_menu_24)
            }

            // A fresh adapter is built over the same list after each switch, and the view then
            // returns to the last first-visible position recorded.
            productEShoppingAdapter = ProductEShoppingAdapter(this, listProductEShopping, onClickOnProduct)
            recycler?.adapter = productEShoppingAdapter
            recycler?.scrollToPosition(scrollDown)

        }

        findViewById<MaterialButton>(R.id.goto_checkout).setOnClickListener {
            val intent = Intent(this, CartItemEShoppingActivity::class.java)
            activityLauncher.launch(intent) { result ->
            }
        }

        recycler?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only the layout manager that matches SWITCH_VIEW is read, so the child count,
                // item count and first position all come from the same manager.
                if (SWITCH_VIEW == 1) {
                    currentItem = linearLayoutManager.childCount
                    total = linearLayoutManager.itemCount
                    scrollDown = linearLayoutManager.findFirstVisibleItemPosition()
                } else if (SWITCH_VIEW == 2) {
                    if (recyclerView.layoutManager is GridLayoutManager) {
                        currentItem = gridLayoutManager.childCount
                        total = gridLayoutManager.itemCount
                        scrollDown = (recyclerView.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
                    }
                }

                // A new page is requested when the laid-out children plus the first visible
                // position equal the item count, which means the last item is on screen. For
                // example, 20 items with 6 laid out from position 14 gives 6 + 14 = 20. Only
                // downward scrolls (dy > 0) count.
                if (dy > 0 && !loading && currentItem + scrollDown == total) {
                    loading = true
                    currentPage++
                    progress.visibility = View.VISIBLE
                    recyclerView.scrollToPosition(listProductEShopping.size - 1)
                    getProductEShopping()
                    size += showEndingSize
                }
            }
        })

    }

    private fun getProductEShopping() {
        // Without a category name, nothing is requested and loading stays as it was.
        cateName?.let {
            EShoppingWs().getProductEShopping(
                this,
                currentPage,
                it,
                object : EShoppingWs.ProductEShoppingCallBack {
                    override fun onSuccess(
                        productEShoppingList: ArrayList<ProductEShopping>, showingEnding: Int
                    ) {
                        showEndingSize = showingEnding
                        size = showingEnding
                        // An empty page is the end: no more pages are asked for.
                        loading = productEShoppingList.isEmpty()
                        progress.visibility = View.GONE
                        // Each page is added to the second list, which keeps the load order so
                        // that sorting and filtering can be undone. While a sort or filter is
                        // chosen, the shown list is rebuilt from it; otherwise the page is added
                        // to the shown list too.
                        listProductEShoppingNote.addAll(productEShoppingList)
                        // When a sort or filter is active, onClickPopup rebuilds the shown list
                        // from the full kept list, new page included, and applies the same choice
                        // again. With a filter active, a page that adds no matching items can
                        // still leave the no-record image showing.
                        if (positionSort != 0) {
                            onClickPopup(null, positionSort, "sort")
                            recycler?.scrollToPosition(scrollDown)
                        } else {
                            listProductEShopping.addAll(productEShoppingList)
                        }
                        if (listProductEShopping.isEmpty()) {
                            noRecord.visibility = View.VISIBLE
                        } else {
                            noRecord.visibility = View.GONE
                        }

                        // The adapter is refreshed on every success, including an empty last page.
                        productEShoppingAdapter?.notifyDataSetChanged()
                    }

                    override fun onFailed(message: String) {
                        // On failure currentPage is rolled back, so the next scroll asks for the
                        // page that failed again.
                        currentPage--
                        loading = false
                        progress.visibility = View.GONE
                        Toast.makeText(this@ListProductEShoppingActivity, message, Toast.LENGTH_SHORT)
                            .show()
                    }
                })
        }
    }

    /**
     * Runs after onCreate and again on each return from the cart or detail screens, so the cart
     * total and item count stay current.
     */
    override fun onResume() {
        super.onResume()
        if (MockupData.getEShoppingCart(this) != null && !MockupData.getEShoppingCart(this).isEmpty()) {
            findViewById<LinearLayout>(R.id.bottom_design).visibility = View.VISIBLE
            val listOfProductCart = MockupData.getEShoppingCart(this)
            var totalAmazone = 0.0
            var itemCount = 0
            // Positional destructuring picks only the 33rd and 35th components of each cart entry,
            // price and qty. For example, entries with qty 2 and 3 give an item count of 5, and
            // each price is converted by Util.priceAmazoneAfterExchange before it is multiplied by
            // its qty.
            for ((_, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, price, _, qty) in listOfProductCart) {
                totalAmazone += Util.priceAmazoneAfterExchange(price) * qty
                itemCount += qty
            }

            findViewById<TextView>(R.id.grand_total).text =
                Constant.CURRENCYSIGNAMAZON + " " + Util.formatPriceAmazonNoExchangeAfterDot(totalAmazone)
            findViewById<TextView>(R.id.item_count).text = " $itemCount"
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            // The list gets a 50dp bottom margin only while the cart bar is visible, and the else
            // branch sets it back to zero.
            params.setMargins(0, 0, 0, Util.dpToPx(this, 50))
            findViewById<RecyclerView>(R.id.listProductEShopping).layoutParams = params
        } else {
            findViewById<LinearLayout>(R.id.bottom_design).visibility = View.GONE
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(0, 0, 0, 0)
            findViewById<RecyclerView>(R.id.listProductEShopping).layoutParams = params
        }
    }

    private val onClickOnProduct: ProductEShoppingAdapter.OnClickProductEShopping = object :
        ProductEShoppingAdapter.OnClickProductEShopping {
        override fun productEShopping(productEShopping: ProductEShopping) {
            val intent = Intent(this@ListProductEShoppingActivity, ProductEShoppingDetailActivity::class.java)
            intent.putExtra("product_eshopping", productEShopping)
            intent.putExtra("list_product", listProductEShopping)
            intent.putExtra("switch_view", SWITCH_VIEW)
            // When the detail screen returns RESULT_OK with data, its switch_view extra replaces
            // the shared flag; a missing extra gives 0.
            activityLauncher.launch(intent) { result ->
                if (result.resultCode == RESULT_OK) {
                    val data = result.data
                    if (data != null) {
                        SWITCH_VIEW = data.getIntExtra("switch_view", 0)
                    }
                }
            }

        }
    }

    /**
     * Always starts from a copy of the full load-order list. Position 1 sorts by ascending price,
     * 2 by descending price, 3 keeps only fresh items, 4 keeps only prime items and 5 sorts by
     * descending stars. Any other position shows the list in load order.
     */
    override fun onClickPopup(txtChoose: String?, position: Int, action: String) {
        positionSort = position
        // The index is shared by the two filter branches; each walks the list once from 0.
        var i = 0
        listProductEShopping = ArrayList()
        listProductEShopping.addAll(listProductEShoppingNote)
        when (position) {
            1 -> {
                listProductEShopping.sortWith { o1: ProductEShopping?, o2: ProductEShopping? ->
                    o1!!.price.compareTo(o2!!.price)
                }
                val intlPath = listOf(
                    listProductEShopping
                ).reversed()
            }
            2 -> listProductEShopping.sortWith { o1: ProductEShopping?, o2: ProductEShopping? ->
                o2!!.price.compareTo(o1!!.price)
            }
            3 -> {
                val temp1 = ArrayList<ProductEShopping>()
                val size1 = listProductEShopping.size
                // The do-while only runs when the list has items, so an empty list gives an empty
                // result instead of an index error.
                if (size1 > 0) {
                    do {
                        if (listProductEShopping[i].fresh) {
                            temp1.add(listProductEShopping[i])
                        }
                        i++
                    } while (i < size1)
                }
                listProductEShopping = ArrayList()
                listProductEShopping.addAll(temp1)
            }
            4 -> {
                val temp = ArrayList<ProductEShopping>()
                // This local size shadows the field of the same name inside this branch.
                val size = listProductEShopping.size
                if (size > 0) {
                    do {
                        if (listProductEShopping[i].prime) {
                            temp.add(listProductEShopping[i])
                        }
                        i++
                    } while (i < size)
                }
                listProductEShopping = ArrayList()
                listProductEShopping.addAll(temp)
            }
            5 -> {
                listProductEShopping.sortWith { o1: ProductEShopping?, o2: ProductEShopping? ->
                    o2!!.stars.compareTo(o1!!.stars)
                }
            }
        }
        productEShoppingAdapter?.clear()
        // The no-record image is shown when the choice returns nothing, and hidden otherwise.
        if (listProductEShopping.isEmpty()) {
            noRecord.visibility = View.VISIBLE
        } else {
            noRecord.visibility = View.GONE
        }
        // listProductEShopping now refers to a new list, so a new adapter is built around it and
        // set on the recycler.
        productEShoppingAdapter =
            ProductEShoppingAdapter(this, listProductEShopping, onClickOnProduct)
        recycler?.adapter = productEShoppingAdapter
        productEShoppingAdapter?.notifyDataSetChanged()
    }

    /**
     * Shows the full list again in load order and sets positionSort to 0, so later pages are added
     * straight to the shown list.
     */
    override fun onClickClear(action: String, position: Int) {
        listProductEShopping = ArrayList()
        listProductEShopping.addAll(listProductEShoppingNote)
        productEShoppingAdapter?.clear()
        productEShoppingAdapter = ProductEShoppingAdapter(this, listProductEShopping, onClickOnProduct)
        recycler?.adapter = productEShoppingAdapter
        positionSort = 0
    }
}
