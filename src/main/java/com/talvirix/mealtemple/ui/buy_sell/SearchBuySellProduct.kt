/*
 * Searches product ads as the user types, lists the matches and opens an ad's detail screen on
 * tap. Each text change either clears the adapter when the field is empty or calls
 * onGetListSearch. That method asks BuySellWs for results and, on success, replaces the list with
 * a new adapter and shows a no-result label when nothing matched. The click handler
 * onClickOnProductsAds goes to every adapter created, so taps work on whichever result set is
 * current.
 */
package com.talvirix.mealtemple.ui.buy_sell

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.model.ProductsAds
import com.talvirix.mealtemple.api.request.BuySellWs
import com.talvirix.mealtemple.ui.base.BaseActivity
import com.talvirix.mealtemple.ui.buy_sell.adapter.SearchBuySellProductAdapter

/**
 * Activity to search product on product ads section
 *
 * */
class SearchBuySellProduct : BaseActivity() {

    private var adapter: SearchBuySellProductAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var searchProductsAdsEt: EditText? = null
    private var noResultTxt: TextView? = null
    /**
     * Neither value changes in this class, so every search requests page 1 with size 10.
     */
    private var currentPage = 1
    private var size = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_buy_sell_product)
        recyclerView = findViewById(R.id.listProductAds)
        noResultTxt = findViewById(R.id.no_result_text)
        searchProductsAdsEt = findViewById(R.id.search_product_name)

        val backButton = findViewById<View>(R.id.backButton)
        backButton.setOnClickListener { finish() }

        recyclerView?.layoutManager = LinearLayoutManager(this)

        searchProductsAdsEt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                // Emptying the field clears the current list; the text is then empty, so any reply
                // still arriving for an older query fails the match check and is dropped.
                if (s.toString() == "") {
                    adapter?.clear()
                } else {
                    // A request is sent on every change; a reply is applied only while it still
                    // matches the text in the field, so a late reply cannot overwrite a newer result.
                    onGetListSearch(s.toString())
                }
            }
        })


    }

    /**
     * Handle the response after searching product from Api
     *
     * @param productName : product name to search
     * */
    private fun onGetListSearch(productName: String) {
        BuySellWs().getSearchProductsAds(
            this,
            productName,
            currentPage,
            size,
            object : BuySellWs.BuySellCategoryTagCallBackProduct {
                override fun onLoadingSuccessFully(
                    getListCategory: ArrayList<ProductsAds>,
                    total: Int
                ) {
                    // Example: typing "pi" then "piz" sends two requests; if the "pi" reply
                    // arrives last, its query no longer equals the field and it returns here.
                    if (productName != searchProductsAdsEt?.text.toString()) return
                    // Hidden first so that a label left from an earlier empty result disappears
                    // when this reply has matches.
                    noResultTxt?.visibility = View.GONE
                    if (getListCategory.size == 0 && searchProductsAdsEt?.text
                            .toString() != ""
                    ) {
                        noResultTxt?.visibility = View.VISIBLE
                        noResultTxt?.text = String.format(
                            "%s %s",
                            getString(R.string.no_result_for),
                            searchProductsAdsEt?.text.toString()
                        )
                    }

                    // Each accepted reply gets a new adapter instead of an update to the old one's
                    // data; the total count from the reply is not used.
                    adapter =
                        SearchBuySellProductAdapter(
                            getListCategory,
                            onClickOnProductsAds, this@SearchBuySellProduct
                        )
                    recyclerView?.adapter = adapter
                }

                override fun onLoadingFail(message: String) {
                    // On failure only a message is shown; the list and the label keep the previous
                    // result.
                    Toast.makeText(this@SearchBuySellProduct, message, Toast.LENGTH_SHORT).show()
                }

            }
        )
    }

    /**
     * implement [SearchBuySellProductAdapter.OnClickSearchProduct]
     * it is used to handle click on search list
     * */
    private val onClickOnProductsAds: SearchBuySellProductAdapter.OnClickSearchProduct = object :
        SearchBuySellProductAdapter.OnClickSearchProduct {
        override fun onClickAds(productsAds: ProductsAds) {
            val intent = Intent(this@SearchBuySellProduct, ProductDetailClassifiedActivity::class.java)
            // The whole selected ad object goes into the intent under the key "productsAds" for
            // ProductDetailClassifiedActivity.
            intent.putExtra("productsAds", productsAds)
            startActivity(intent)
        }
    }
}
