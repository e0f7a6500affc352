/*
 * Shows one e-shopping product loaded by id through EShoppingWs, and keeps the latest result in
 * product. Both the option buttons and the add-to-cart button read that field, so they do nothing
 * until a load succeeds. Tapping a product in the strip or an option value reloads the screen in
 * place with another product id. The chosen quantity and the edit position stay as they were.
 * addToCart reads the stored cart, replaces, merges or appends the line, writes the whole list
 * back and closes the screen.
 */
package com.talvirix.mealtemple.ui.e_shopping

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.Constant
import com.talvirix.mealtemple.api.MockupData
import com.talvirix.mealtemple.api.model.ProductEShopping
import com.talvirix.mealtemple.api.model.ProductEShoppingDetail
import com.talvirix.mealtemple.api.model.Variants
import com.talvirix.mealtemple.api.model.Weight
import com.talvirix.mealtemple.api.request.EShoppingWs
import com.talvirix.mealtemple.helper.Util
import com.talvirix.mealtemple.ui.base.BaseActivity
import com.talvirix.mealtemple.ui.base.ViewOneImageAndVdoActivity
import com.talvirix.mealtemple.ui.e_shopping.adapter.CustomerImageAdapter
import com.talvirix.mealtemple.ui.e_shopping.adapter.CustomerVideoAdapter
import com.talvirix.mealtemple.ui.e_shopping.adapter.ProductEShoppingAdapter

/**
 * One e-shopping product: photos, price, rating, description, the customers' photos and videos,
 * its options (a value picks the variant product that has it) and the quantity, added to the cart
 * kept by MockupData. Opened from the product list ("product_eshopping", "list_product" shown as
 * more products, "switch_view") or from the cart to edit a line ("updateProduct", "position");
 * answers RESULT_OK with "switch_view".
 */
class ProductEShoppingDetailActivity : BaseActivity() {

    /**
     * Null until the first load succeeds; afterwards it is the variant shown last.
     */
    private var product: ProductEShoppingDetail? = null
    /**
     * Starts at 1. The minus button never takes it below 1, and the plus button has no upper
     * bound.
     */
    private var qty = 1
    /**
     * -1 means a new line is being added; otherwise it is the cart index of the line being edited.
     */
    private var position = -1
    private lateinit var progress: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_eshopping_detail)
        progress = findViewById(R.id.progress)
        // The result is set up front, so every way of leaving returns "switch_view", whether by
        // the back button or by finishing after an add. It falls back to MockupData.SWITCH_VIEW
        // when the caller did not pass it.
        setResult(RESULT_OK, Intent().putExtra("switch_view", intent.getIntExtra("switch_view", MockupData.SWITCH_VIEW)))
        findViewById<ImageView>(R.id.backButton).setOnClickListener { finish() }
        findViewById<View>(R.id.btnMinus).setOnClickListener { if (qty > 1) qty--; showQty() }
        findViewById<View>(R.id.btnPlus).setOnClickListener { qty++; showQty() }
        findViewById<MaterialButton>(R.id.btnAddToCart).setOnClickListener { addToCart() }
        val productId: String
        if (intent.hasExtra("updateProduct")) {
            // In edit mode the line's quantity becomes the starting qty, and no "more products"
            // strip is set up.
            val line = intent.getSerializableExtra("updateProduct") as ProductEShoppingDetail
            position = intent.getIntExtra("position", -1)
            qty = line.qty
            productId = line.product_id
            findViewById<MaterialButton>(R.id.btnAddToCart).setText(R.string.update)
        } else {
            // Outside edit mode "product_eshopping" must be present, because casting a missing
            // extra to a non-null type throws.
            productId = (intent.getSerializableExtra("product_eshopping") as ProductEShopping).product_id
            @Suppress("UNCHECKED_CAST")
            val others = (intent.getSerializableExtra("list_product") as ArrayList<ProductEShopping>?) ?: ArrayList()
            // The product opened here is taken out of the strip so it is not offered twice.
            others.removeAll { it.product_id == productId }
            val listProduct = findViewById<RecyclerView>(R.id.listProduct)
            listProduct.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            listProduct.adapter = ProductEShoppingAdapter(this, others, object : ProductEShoppingAdapter.OnClickProductEShopping {
                override fun productEShopping(productEShopping: ProductEShopping) {
                    // A tap loads the other product into this screen; qty and position are kept.
                    load(productEShopping.product_id)
                }
            })
        }
        showQty()
        load(productId)
    }

    private fun showQty() {
        findViewById<TextView>(R.id.txtQty).text = qty.toString()
    }

    private fun load(productId: String) {
        progress.visibility = View.VISIBLE
        EShoppingWs().getProductEShoppingDetail(this, productId, object : EShoppingWs.ProductEShoppingDetailCallBack {
            override fun onSuccess(productEShoppingList: ProductEShoppingDetail) {
                progress.visibility = View.GONE
                // product only changes on success. After a failed load the screen and add-to-cart
                // keep the previous product, or none at all.
                product = productEShoppingList
                show(productEShoppingList)
            }

            override fun onFailed(message: String) {
                progress.visibility = View.GONE
                Util.popupMessage(null, message, this@ProductEShoppingDetailActivity)
            }
        })
    }

    private fun show(p: ProductEShoppingDetail) {
        val productImg = findViewById<ImageView>(R.id.productImg)
        Glide.with(this).load(p.main_image).into(productImg)
        findViewById<TextView>(R.id.txtProductName).text = p.title
        findViewById<TextView>(R.id.txtPrice).text = Constant.CURRENCYSIGNAMAZON + " " + Util.formatPriceAmazon(p.price)
        findViewById<RatingBar>(R.id.productRate).rating = p.stars
        // Each feature bullet becomes its own line of the description.
        findViewById<TextView>(R.id.txtDescription).text = p.feature_bullets.joinToString("\n")
        horizontal(R.id.listImage).adapter = CustomerImageAdapter(p.images, object : CustomerImageAdapter.OnClickImage {
            override fun onClick(imageUrl: String) {
                // A tapped product photo only replaces the large image; nothing is reloaded.
                Glide.with(this@ProductEShoppingDetailActivity).load(imageUrl).into(productImg)
            }
        }, this)
        horizontal(R.id.listCustomerImage).adapter = CustomerImageAdapter(p.customer_images, object : CustomerImageAdapter.OnClickImage {
            override fun onClick(imageUrl: String) {
                startActivity(Intent(this@ProductEShoppingDetailActivity, ViewOneImageAndVdoActivity::class.java).putExtra("image", imageUrl))
            }
        }, this)
        horizontal(R.id.listCustomerVideo).adapter = CustomerVideoAdapter(p.videos, object : CustomerVideoAdapter.OnClickVideo {
            override fun onClick(imageUrl: String) {
                startActivity(Intent(this@ProductEShoppingDetailActivity, ViewOneImageAndVdoActivity::class.java).putExtra("video", imageUrl))
            }
        }, this)
        // The customer section is hidden only when there are neither customer photos nor videos.
        findViewById<View>(R.id.viewCustomer).visibility =
            if (p.customer_images.isEmpty() && p.videos.isEmpty()) View.GONE else View.VISIBLE
        showOptions(p)
    }

    private fun horizontal(id: Int): RecyclerView {
        val recycler = findViewById<RecyclerView>(id)
        recycler.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        return recycler
    }

    /** One row of values per option of the product's variants, the product's own values checked. */
    private fun showOptions(p: ProductEShoppingDetail) {
        val viewOptions = findViewById<LinearLayout>(R.id.viewOptions)
        viewOptions.removeAllViews()
        val options = LinkedHashMap<String, LinkedHashSet<String>>()
        // Worked example: variants {Color:Red, Size:M}, {Color:Blue, Size:M} and {Color:Red,
        // Size:L} give Color: Red, Blue and Size: M, L. The linked collections keep first-seen
        // order and drop repeats.
        p.all_variants.forEach { v -> v.variant_specifics.forEach { options.getOrPut(it.dimension) { LinkedHashSet() }.add(it.value) } }
        options.forEach { (dimension, values) ->
            val label = TextView(this)
            label.text = dimension
            viewOptions.addView(label)
            val group = RadioGroup(this)
            group.orientation = RadioGroup.HORIZONTAL
            values.forEach { value ->
                val button = RadioButton(this)
                // A generated id gives each button a unique id, which group.check needs to select
                // it.
                button.id = View.generateViewId()
                button.text = value
                group.addView(button)
                // The button is checked when the loaded product itself has this value, so the rows
                // show the current variant.
                if (p.variant_specifics.contains(Variants(dimension, value))) group.check(button.id)
                // A click listener also fires on the button that is already checked. pickOption
                // then finds the same product id and does not reload.
                button.setOnClickListener { pickOption(dimension, value) }
            }
            viewOptions.addView(group)
        }
    }

    /** Loads the variant with the picked value and, where one exists, the other values shown now. */
    private fun pickOption(dimension: String, value: String) {
        val p = product ?: return
        // Worked example: the current variant is Color:Red, Size:M and the user picks Size:L, so
        // wanted is {Color:Red, Size:L}. If no variant has exactly that set, the first variant
        // with Size:L is used, for example Blue/L.
        val wanted = (p.variant_specifics.filter { it.dimension != dimension } + Variants(dimension, value)).toSet()
        val variant = p.all_variants.firstOrNull { it.variant_specifics.toSet() == wanted }
            ?: p.all_variants.firstOrNull { it.variant_specifics.contains(Variants(dimension, value)) }
        // Nothing is loaded when no variant has the value or when the match is the product already
        // shown.
        if (variant != null && variant.product_id != p.product_id) load(variant.product_id)
    }

    /** The package weight in kilograms, from the unit the retailer gives. */
    private fun weightKG(weight: Weight): Double = when (weight.unit.lowercase()) {
        "pounds" -> weight.amount * 0.45359237
        "ounces" -> weight.amount * 0.028349523
        "grams" -> weight.amount / 1000
        else -> weight.amount
    }

    /** The edited line is replaced; a product already in the cart gets the quantity added. */
    private fun addToCart() {
        val p = product ?: return
        // These fields are set on the loaded product object itself, which is then stored in the
        // cart.
        p.qty = qty
        p.productOptionString = p.variant_specifics.joinToString(", ") { it.dimension + ": " + it.value }
        p.weightKG = weightKG(p.package_dimensions.weight)
        // The copy gives a mutable list even when the stored cart is null.
        val cart = ArrayList(MockupData.getEShoppingCart(this) ?: ArrayList())
        // Lines match by product_id only. Each variant has its own id, so only the same variant is
        // merged.
        val same = cart.firstOrNull { it.product_id == p.product_id }
        if (position in cart.indices) cart[position] = p
        else if (same != null) same.qty += qty
        else cart.add(p)
        MockupData.saveEShoppingCart(this, cart)
        // Finishing returns the RESULT_OK set in onCreate.
        finish()
    }
}
