/*
 * Shows categories as tappable headers that expand to reveal their tags as radio rows, and lets
 * the user pick one tag. The categories come either from the launching intent, along with optional
 * zones and an action, or are fetched by category id through EShoppingWs. Both paths end in
 * drawCategory, which builds every row in code. The chosen tag's details live in activity fields
 * that the row and radio listeners write and the Done button reads to open either the product list
 * or CreateNewPostActivity. The action "e_shopping" also decides cart visibility and whether
 * closing returns RESULT_OK.
 */
package com.talvirix.mealtemple.ui.buy_sell

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.CompoundButtonCompat

import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.MockupData
import com.talvirix.mealtemple.api.model.Category
import com.talvirix.mealtemple.api.model.TagHasTagOption
import com.talvirix.mealtemple.api.model.response.ZoneCountry
import com.talvirix.mealtemple.api.request.BuySellWs
import com.talvirix.mealtemple.api.request.EShoppingWs
import com.talvirix.mealtemple.helper.Util
import com.talvirix.mealtemple.ui.base.BaseActivity
import com.talvirix.mealtemple.ui.e_shopping.CartItemEShoppingActivity
import com.talvirix.mealtemple.ui.e_shopping.ListProductEShoppingActivity

import de.hdodenhof.circleimageview.CircleImageView

class SelectCategoryTagDialogActivity : BaseActivity() {
    private lateinit var linearLayout:LinearLayout
    private lateinit var buttonDone: MaterialButton
    private var listCategory = ArrayList<Category>()
    private var listCategoryTag = ArrayList<TagHasTagOption>()
    private var zoneList = ArrayList<ZoneCountry>()
    private lateinit var progress:View
    private var tagCate: String? = null
    private var nameCate: String? = null
    /**
     * False until the first tag is picked; tells the click listeners whether there is an earlier
     * radio button to uncheck.
     */
    private var isClickOnCategoryTag = false
    /**
     * View id of the checked radio button, built as 99999 plus the tag id (tag 5 gives 100004); 0
     * while nothing is picked.
     */
    private var radioButtonId = 0
    /**
     * View id of the tag container that holds the checked radio button, built as category id plus
     * 123 (category 7 gives 130).
     */
    private var linearLayoutId = 0
    private var tagId: String? = null
    private var tagKeyName: String? = null
    /**
     * Only the value "e_shopping" is compared anywhere; any other value, or null, takes the
     * post-creation path.
     */
    private var action:String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_select_subcategory)
        linearLayout = findViewById(R.id.linearLayoutSubCategory)
        buttonDone = findViewById(R.id.btnDone)
        val viewSearch = findViewById<LinearLayout>(R.id.viewSearch)
        val searchProductEt = findViewById<EditText>(R.id.searchProductEt)
        progress = findViewById(R.id.progress)
        // In "e_shopping" mode closing reports RESULT_OK so the caller's result callback runs;
        // otherwise the activity finishes with no result set.
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            if (action == "e_shopping") {
                setResult(RESULT_OK)
            }
            finish()
        }
        findViewById<RelativeLayout>(R.id.cartView).setOnClickListener {
            val i = Intent(this, CartItemEShoppingActivity::class.java)
            // The cart screen goes through activityLauncher so its result comes back to this
            // callback.
            activityLauncher.launch(i) { result ->
                if (result != null) {
                    when (result.resultCode) {
                        RESULT_OK -> {
                        }
                    }
                }
            }
        }
        // Returning true consumes the search key; blank or whitespace-only text and other IME
        // actions return false and fall through to default handling.
        searchProductEt.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (searchProductEt.text.trim().isNotEmpty()) {
                    val i = Intent(this,ListProductEShoppingActivity::class.java)
                    // The typed query is sent as both the display name and the key name, since a
                    // free search has no separate tag key.
                    i.putExtra("nameCate",searchProductEt.text.toString())
                    i.putExtra("nameKeyCate",searchProductEt.text.toString())
                    startActivity(i)
                    true
                }else {
                    false
                }
            } else {
                false
            }

        }

        // Replaces the container's layout params so it sits below txtPleaseSelect; the padding of
        // 20 is in raw pixels, not dp.
        val buttonDoneParam = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        buttonDoneParam.addRule(RelativeLayout.BELOW, R.id.txtPleaseSelect)
        linearLayout.setPadding(20, 20, 20, 20)
        linearLayout.layoutParams = buttonDoneParam

        listCategory = ArrayList()
        // Two entry modes: a ready list passed in the intent, or only a cateId to fetch the list
        // for.
        if (intent != null && intent.hasExtra("listCategory")) {
            listCategory =
                intent.getSerializableExtra("listCategory") as ArrayList<Category>
            // Passing an action in this mode also hides the search bar.
            if (intent.hasExtra("action")) {
                action = intent.getStringExtra("action")
                viewSearch.visibility = View.GONE
            }
            if (intent.hasExtra("listZone")) {
                zoneList =
                    intent.getSerializableExtra("listZone") as ArrayList<ZoneCountry>
            }
            drawCategory()
        } else {
            // Without listCategory the list is loaded by cateId; if neither extra is present
            // nothing is drawn and only the search bar shows.
            if (intent.hasExtra("cateId")) {
                val cateId = intent.getIntExtra("cateId",0)
                getEShopping(cateId)
            }
            if (intent.hasExtra("action")) {
                action = intent.getStringExtra("action")
            }
            viewSearch.visibility = View.VISIBLE
        }


    }

    /**
     * Re-checked on every resume so the cart icon updates after the user returns from the cart
     * screen.
     */
    override fun onResume() {
        super.onResume()
        if (action == "e_shopping") {
            if (MockupData.getEShoppingCart(this) != null &&
                    MockupData.getEShoppingCart(this).isNotEmpty()) {
                findViewById<RelativeLayout>(R.id.cartView).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.cartView).visibility = View.GONE
            }
        }
    }

    /**
     * Shows the progress view until the call finishes; on success the loaded list replaces
     * listCategory and is drawn, on failure only the progress view is hidden and the screen stays
     * empty.
     */
    private fun getEShopping(cateId:Int) {
        progress.visibility = View.VISIBLE
        val language = Util.getString("language",this)
        EShoppingWs().getEShopping(this,cateId,language,object : BuySellWs.BuySellCategoryTagCallBack {
            override fun onLoadingSuccessFully(
                getListCategory: ArrayList<Category>,
                zoneCountry: ArrayList<ZoneCountry>
            ) {
                progress.visibility = View.GONE
                listCategory = getListCategory
                drawCategory()
            }

            override fun onLoadingFail(message: String?) {
                progress.visibility = View.GONE
            }

        })
    }

    /**
     * Appends one header row and one hidden tag container per category to linearLayout without
     * clearing what is already there.
     */
    private fun drawCategory() {
        for (i in listCategory) {
            val fieldName = TextView(this) // Create dynamic TextView
            val parentRelativeLayout = RelativeLayout(this)
            val boodCategory = LinearLayout(this)
            val dropIcon = ImageView(this)
            val logoCategory = CircleImageView(this)
            val devider = View(this)
            var isHide = false

            // The same fixed ids 122 and 121 are reused in every header, which works because
            // RIGHT_OF and BELOW resolve only among siblings of each parentRelativeLayout.
            logoCategory.id = 122
            fieldName.id = 121
            fieldName.text = i.name
            fieldName.textSize = 15f
            fieldName.typeface = ResourcesCompat.getFont(this, R.font.lexend_deca_regular_title)
            fieldName.setPadding(
                Util.dpToPx(this, 10),
                Util.dpToPx(this, 10),
                Util.dpToPx(this, 10),
                Util.dpToPx(this, 10)
            )
            val fieldNameParam = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            fieldNameParam.addRule(RelativeLayout.RIGHT_OF, 122)
            fieldName.layoutParams = fieldNameParam

            // Icon drop down
            val expandedIconParam = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            expandedIconParam.addRule(RelativeLayout.ALIGN_PARENT_END)
            expandedIconParam.addRule(RelativeLayout.CENTER_VERTICAL)
            expandedIconParam.setMargins(0, 0, Util.dpToPx(this, 20), 0)
            dropIcon.layoutParams = expandedIconParam
            // The down arrow appears only for categories that have tags; the others show no icon.
            if (i.buySellTag.isNotEmpty()) {
                dropIcon.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24)
            }

            val viewParam = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dpToPx(this, 2))
            devider.setBackgroundResource(R.color.colorLightGrey)
            viewParam.addRule(RelativeLayout.BELOW, 121)
            devider.layoutParams = viewParam

            val logoCategoryParam = RelativeLayout.LayoutParams(Util.dpToPx(this, 30), Util.dpToPx(this, 30))
            // Glide will not start a load for a destroyed activity, so the logo is skipped when
            // the list arrives after the screen is gone.
            if (!isDestroyed) {
                Glide.with(this)
                    .load(i.logo)
                    .into(logoCategory)
            }

            logoCategoryParam.leftMargin = Util.dpToPx(this, 10)
            logoCategoryParam.addRule(RelativeLayout.CENTER_VERTICAL)

            logoCategory.layoutParams = logoCategoryParam

            parentRelativeLayout.addView(dropIcon)
            parentRelativeLayout.addView(fieldName)
            parentRelativeLayout.addView(devider)
            parentRelativeLayout.addView(logoCategory)
            linearLayout.addView(parentRelativeLayout)

            linearLayout.addView(boodCategory)
            boodCategory.setBackgroundResource(R.color.colorLightGrey)
            boodCategory.orientation = LinearLayout.VERTICAL
            boodCategory.visibility = View.GONE
            // This id lets the click listeners find the container again later; with category 7 it
            // becomes 130.
            boodCategory.id = i.id + 123
            if (i.buySellTag.isNotEmpty()) {
                for (j in i.buySellTag) {
                    val subCateRow = RelativeLayout(this)
                    val subCate = TextView(this)
                    val radioButton = RadioButton(this)
                    // The id is derived from the tag id so the selected radio can be found later
                    // by id; j.id!! throws if a tag has no id.
                    radioButton.id = 99999 + j.id!!
                    subCate.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    subCate.text = j.label
                    subCate.typeface = ResourcesCompat.getFont(this, R.font.lexend_deca_regular_title)
                    subCate.setPadding(
                        Util.dpToPx(this, 50),
                        Util.dpToPx(this, 10),
                        Util.dpToPx(this, 10),
                        Util.dpToPx(this, 10)
                    )

                    val radioParam = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    radioParam.addRule(RelativeLayout.ALIGN_PARENT_END)
                    radioParam.addRule(RelativeLayout.CENTER_VERTICAL)

                    radioButton.setPadding(
                        Util.dpToPx(this, 10),
                        Util.dpToPx(this, 10),
                        Util.dpToPx(this, 10),
                        Util.dpToPx(this, 10)
                    )
                    CompoundButtonCompat.setButtonTintList(
                        radioButton,
                        ColorStateList.valueOf(resources.getColor(R.color.colorPrimary))
                    )
                    radioButton.layoutParams = radioParam
                    radioButton.typeface = ResourcesCompat.getFont(this, R.font.lexend_deca_regular_title)
                    subCateRow.addView(subCate)
                    subCateRow.addView(radioButton)
                    boodCategory.addView(subCateRow)
                    // Tapping anywhere on the row does the same as tapping the radio; a tap on the
                    // already-selected tag changes nothing.
                    subCateRow.setOnClickListener {
                        if (radioButton.id != radioButtonId) {
                            radioButton.isChecked = true
                            buttonDone.isEnabled = true
                            if (isClickOnCategoryTag) {
                                // The earlier radio is looked up inside its own stored container:
                                // if tag 3 of category 7 was picked, container 130 is searched for
                                // radio 100002.
                                val l = linearLayout.findViewById<LinearLayout>(linearLayoutId)
                                val r = l.findViewById<RadioButton>(radioButtonId)
                                r.isChecked = false
                            } else {
                                isClickOnCategoryTag = true
                            }
                            // Records everything Done needs, so the last tag tapped wins even
                            // across different categories.
                            tagCate = j.label
                            nameCate = i.name
                            tagId = j.id.toString()
                            listCategoryTag = j.tag_has_tag_option
                            tagKeyName = j.tag_key_name
                            radioButtonId = 99999 + j.id!!
                            linearLayoutId = i.id + 123
                        }
                    }

                    // Same logic as the row listener for taps that land on the radio itself;
                    // RadioButton checks itself on click, so the earlier one has to be unchecked
                    // by hand because the buttons share no RadioGroup.
                    radioButton.setOnClickListener {
                        if (radioButton.id != radioButtonId) {
                            radioButton.isChecked = true
                            buttonDone.isEnabled = true
                            if (isClickOnCategoryTag) {
                                val l = linearLayout.findViewById<LinearLayout>(linearLayoutId)
                                val view = l.findViewById<RadioButton>(radioButtonId)
                                view.isChecked = false
                            } else {
                                isClickOnCategoryTag = true
                            }
                            radioButtonId = 99999 + j.id!!
                            linearLayoutId = i.id + 123
                            listCategoryTag = j.tag_has_tag_option
                            tagId = j.id.toString()
                            nameCate = i.name
                            tagCate = j.label
                            tagKeyName = j.tag_key_name
                        }
                    }
                }
            }

            // Toggles the tag container open or closed; isHide is a local captured per category,
            // so each header keeps its own open state.
            parentRelativeLayout.setOnClickListener {
                if (i.buySellTag.isNotEmpty()) {
                    if (!isHide) {
                        dropIcon.setImageResource(R.drawable.ic_arrow_up)
                        boodCategory.visibility = View.VISIBLE
                        isHide = true
                    } else {
                        dropIcon.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24)
                        boodCategory.visibility = View.GONE
                        isHide = false
                    }

                }
            }

        }
        // Set once after the loop and reads the selection fields when tapped, so it always sends
        // the latest pick.
        buttonDone.setOnClickListener {
            if (action == "e_shopping") {
                // Product-list mode passes the tag label, its key name and the parent category
                // name; this screen stays open underneath.
                val i = Intent(this, ListProductEShoppingActivity::class.java)
                i.putExtra("nameCate", tagCate)
                i.putExtra("nameKeyCate", tagKeyName)
                i.putExtra("nameCateMain", nameCate)
                startActivity(i)
            } else {
                // finish only marks the activity to close, so the startActivity call below still
                // runs from this context and the new post screen replaces this one.
                finish()
                val intent =
                    Intent(this@SelectCategoryTagDialogActivity, CreateNewPostActivity::class.java)
                // Sends the chosen tag's options, names, id and the zones received at launch to
                // the post form.
                intent.putExtra("tagHasTagOption", listCategoryTag)
                intent.putExtra("nameCate", nameCate)
                intent.putExtra("nameTag", tagCate)
                intent.putExtra("tagId", tagId)
                intent.putExtra("zoneList", zoneList)
                startActivity(intent)
            }
        }
    }

    /**
     * Matches the back button: "e_shopping" mode returns RESULT_OK, other modes use the default
     * back behaviour.
     */
    override fun onBackPressed() {
        if (action == "e_shopping") {
            setResult(RESULT_OK)
            finish()
        } else {
            super.onBackPressed()
        }
    }
}
