/*
 * Builds a filter screen for buy/sell ads with a sort order, a zone, a price range and, when a
 * category tag is passed in, one button per tag option. Each button opens a
 * ListStringBottomDialogFragment list, and choices come back through onClickPopup or onClickClear,
 * which update the button label and the position and tag-id maps. Zone names and sub-tag texts are
 * written into MockupData.FILTER_PRODUCT_ADS under their displayed text, and are looked up by
 * button label when the filter is applied. Apply checks the price range, builds a parameter map
 * and calls BuySellWs.getFilterProductsAds. On success it opens ListProductAdsActivity and
 * finishes this screen when that one returns RESULT_OK.
 */
package com.talvirix.mealtemple.ui.buy_sell

import android.content.Intent
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.Constant
import com.talvirix.mealtemple.api.MockupData
import com.talvirix.mealtemple.api.model.BuySellCategoryTag
import com.talvirix.mealtemple.api.model.ProductsAds
import com.talvirix.mealtemple.api.model.SubTags
import com.talvirix.mealtemple.api.model.TagHasTagOption
import com.talvirix.mealtemple.api.model.response.ZoneCountry
import com.talvirix.mealtemple.api.request.BuySellWs
import com.talvirix.mealtemple.helper.Util
import com.talvirix.mealtemple.ui.base.BaseActivity
import com.talvirix.mealtemple.ui.base.BetterActivityResult
import com.talvirix.mealtemple.ui.base.ListStringBottomDialogFragment
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

class FilterBuySellActivity : BaseActivity(), ListStringBottomDialogFragment.OnClickAllAction {

    private lateinit var btnSortBy: MaterialButton
    private lateinit var btnSearchNationWide: MaterialButton
    private lateinit var btnApplyFiler: MaterialButton
    private lateinit var linearLayout: LinearLayout
    private lateinit var priceFrom: TextInputEditText
    private lateinit var priceTo: TextInputEditText
    private var progressLoading: View? = null
    private var buySellCategoryTag: BuySellCategoryTag? = null
    /**
     * The callbacks use this and actionLocation to tell the sort and zone dialogs apart; any other
     * action string is treated as a tag option's text.
     */
    private var actionSort = "sort"
    private var actionLocation = "location"
    /**
     * Maps a tag option id to the sub-tag text chosen for it, one entry per option, so a later
     * choice replaces an earlier one.
     */
    private val hashMapStoreTagId = HashMap<Int, String>()
    private val REQUEST_LIST_FILTER = 1216
    /**
     * The index of the current choice, handed back to the dialog when it is reopened;
     * positionLocation does the same for the zone list.
     */
    private var positionSort: Int = 0
    private var positionLocation: Int = 0
    /**
     * 0.0 means no location; real coordinates are copied in only when "nearest first" is the
     * chosen sort.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    /**
     * Keyed by option text, and set to 0 for every option when its row is built.
     */
    private val hashMapSavePosition = HashMap<String, Int>()
    private var catId: Int = 0
    /**
     * The row id and button id of the option clicked last; the sub-tag callbacks use them to find
     * the button to relabel.
     */
    private var relativeLayoutId: Int = 0
    private var textId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_buy_sell)
        // Without a usable tag extra, buySellCategoryTag stays null, so no option rows are built
        // and the filter falls back to the category id.
        if (intent.hasExtra("buySellTag") && intent.getSerializableExtra("buySellTag") != null) {
            buySellCategoryTag = intent.getSerializableExtra("buySellTag") as BuySellCategoryTag
            // With a tag extra, a missing category id gives -1; without one, it gives 0.
            catId = intent.getIntExtra("cateId", -1)
        } else {
            catId = intent.getIntExtra("cateId", 0)
        }
        btnSortBy = findViewById(R.id.btnSortBy)
        btnSearchNationWide = findViewById(R.id.btnSearchNationwide)
        btnApplyFiler = findViewById(R.id.btnApplyFilter)
        linearLayout = findViewById(R.id.addSubView)
        priceFrom = findViewById(R.id.minPrice)
        priceTo = findViewById(R.id.maxPrice)
        progressLoading = findViewById(R.id.loading_pro)
        val title: TextView = findViewById(R.id.title)
        val btnBack: ImageView = findViewById(R.id.backButton)
        val btnEndView: TextView = findViewById(R.id.btnEndView)
        if (buySellCategoryTag != null) {
            createView(linearLayout)
        }
        // The Clear text is set on this button but the button is never shown.
        btnEndView.visibility = View.GONE
        title.text = getString(R.string.filters)
        btnEndView.text = getString(R.string.clear)

        btnSortBy.setOnClickListener {
            // Opens with the saved positionSort so the list marks the current sort.
            ListStringBottomDialogFragment().newInstance(
                positionSort,
                MockupData.getListSortBy(this),
                getString(R.string.sort_by),
                actionSort
            ).show(supportFragmentManager, "ListStringBottomDialogFragment")
        }

        // Each click rebuilds the zone list from the config and refreshes the name-to-id entries
        // that clickOnBtnFilter later reads; a null zone list gives an empty dialog.
        btnSearchNationWide.setOnClickListener {
            val listCountry = ArrayList<String>()
            if (Constant.getConfig().listZone != null) {
                for (zone: ZoneCountry in Constant.getConfig().listZone) {
                    listCountry.add(zone.name)
                    MockupData.FILTER_PRODUCT_ADS[zone.name] = zone.id
                }
            }
            ListStringBottomDialogFragment().newInstance(
                positionLocation,
                listCountry,
                getString(R.string.search_nationwide),
                actionLocation
            ).show(supportFragmentManager, "ListStringBottomDialogFragment")
        }

        btnApplyFiler.setOnClickListener {
            // The spinner is shown before the request; the validation error, success and failure
            // paths in clickOnBtnFilter each hide it again.
            progressLoading?.visibility = View.VISIBLE
            clickOnBtnFilter()
        }

        btnBack.setOnClickListener {
            finish()
        }
    }

    /**
     * Adds one row per tag option to linearLayout; called only when buySellCategoryTag is
     * non-null.
     */
    private fun createView(linearLayout: LinearLayout) {
        var index = 0
        for (sub: TagHasTagOption in buySellCategoryTag?.tag_has_tag_option!!) {
            index++
            val relativeLayout = RelativeLayout(this)
            val arrow = ImageView(this)
            val textView =
                MaterialButton(ContextThemeWrapper(this, R.style.ThemeOverlay_MyApp_OutlinedButton))
            // the row id is the option id offset by 123, the button keeps the option id
            relativeLayout.id = sub.id + 123
            hashMapSavePosition[sub.text] = 0
            val relativeLayoutParam =
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
            // Alternates vertical margins: the 2nd, 4th, … rows get 10dp top and bottom, while the
            // 1st, 3rd, … get none; all rows get 20dp at the sides.
            if (index % 2 == 0) {
                relativeLayoutParam.setMargins(
                    Util.dpToPx(this, 20),
                    Util.dpToPx(this, 10),
                    Util.dpToPx(this, 20),
                    Util.dpToPx(this, 10)
                )
            } else {
                relativeLayoutParam.setMargins(
                    Util.dpToPx(this, 20),
                    0,
                    Util.dpToPx(this, 20),
                    0
                )
            }
            relativeLayout.layoutParams = relativeLayoutParam
            val arrowLayoutParam =
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
            // Pins the arrow to the right edge, centred vertically, under the full-width button.
            arrowLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            arrowLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL)
            arrowLayoutParam.setMarginEnd(Util.dpToPx(this, 20))
            arrow.setImageResource(R.drawable.ic_baseline_keyboard_arrow_right_24)
            arrow.layoutParams = arrowLayoutParam

            val viewParams =
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
            textView.layoutParams = viewParams
            textView.setPadding(
                Util.dpToPx(this, 23),
                Util.dpToPx(this, 23),
                Util.dpToPx(this, 23),
                Util.dpToPx(this, 23)
            )
            textView.text = sub.text
            textView.id = sub.id
            // Only options with sub tags get an arrow and a button; a row is still added for the
            // others, but it has nothing in it.
            if (sub.sub_tags.isNotEmpty()) {
                relativeLayout.addView(arrow)
                relativeLayout.addView(textView)
            }

            // Saves which row and button were clicked so onClickPopup and onClickClear can find
            // them later. It also maps each sub-tag text to itself in FILTER_PRODUCT_ADS, which is
            // where onClickPopup gets the stored value.
            textView.setOnClickListener {
                textId = textView.id
                relativeLayoutId = relativeLayout.id
                val listSub = ArrayList<String>()
                for (sT: SubTags in sub.sub_tags) {
                    listSub.add(sT.text)
                    MockupData.FILTER_PRODUCT_ADS[sT.text] = sT.text
                }
                // The option's text is used as both the dialog title and its action, and that
                // action is how the callbacks know the choice is for a sub tag.
                hashMapSavePosition[sub.text]?.let { it1 ->
                    ListStringBottomDialogFragment().newInstance(
                        it1,
                        listSub,
                        sub.text,
                        sub.text
                    )
                }
                    ?.show(supportFragmentManager, "ListStringBottomDialogFragment")
            }
            linearLayout.addView(relativeLayout)
        }
    }

    /**
     * Sort and zone choices only relabel their buttons and save the index. Any other action is a
     * sub-tag choice for the option clicked last.
     */
    override fun onClickPopup(txtChoose: String?, position: Int, action: String) {
        if (action.equals(actionSort)) {
            btnSortBy.text = txtChoose
            positionSort = position
            // Nearest first copies the shared coordinates from BaseActivity; any other sort resets
            // them to 0.0, so lat/lng are then left out of the request.
            if (txtChoose.equals(getString(R.string.nearest_first))) {
                latitude = BaseActivity.latitude
                longitude = BaseActivity.longitude
            } else {
                latitude = 0.0
                longitude = 0.0
            }
        } else if (action.equals(actionLocation)) {
            btnSearchNationWide.text = txtChoose
            positionLocation = position
        } else {
            hashMapSavePosition[action] = position
            val relativeLayout: RelativeLayout = linearLayout.findViewById(relativeLayoutId)
            val innerView: MaterialButton = relativeLayout.findViewById(textId)
            innerView.text = txtChoose

            // Gets the option id back from the row id, for example option 7 has row 130, and 130 −
            // 123 gives 7.
            val id = relativeLayoutId - 123
            hashMapStoreTagId[id] =
                MockupData.FILTER_PRODUCT_ADS[txtChoose] as String
        }
    }

    /**
     * Puts a button back to its default label. For a sub-tag option that label is the action
     * itself, which is the option's text, and its stored choice is removed so it is left out of
     * the filter.
     */
    override fun onClickClear(action: String, position: Int) {
        if (action.equals(actionSort)) {
            btnSortBy.text = getString(R.string.sort_by)
            positionSort = position
        } else if (action.equals(actionLocation)) {
            btnSearchNationWide.text = getString(R.string.search_nationwide)
            positionLocation = position
        } else {
            hashMapSavePosition[action] = position
            val relativeLayout: RelativeLayout = linearLayout.findViewById(relativeLayoutId)
            val innerView: MaterialButton = relativeLayout.findViewById(textId)
            innerView.text = action
            // This local textId is the option id, not the button id held in the field of the same
            // name.
            val textId: Int = relativeLayoutId - 123
            hashMapStoreTagId.remove(textId)
        }
    }

    /**
     * Turns the screen state into the request map; every value read here comes from button labels,
     * price fields and the maps filled by the callbacks.
     */
    private fun clickOnBtnFilter() {
        var tagOptionId = ""
        var textStore = ""
        // Puts each entry at the front, so every list ends with a comma: {3:"Red", 5:"Large"} read
        // in that order gives "5,3," and "Large,Red,". Both strings are built in the same loop, so
        // ids and texts stay in the same order.
        for ((key, value) in hashMapStoreTagId.entries) {
            tagOptionId = key.toString() + "," + tagOptionId
            textStore = value + "," + textStore
        }
        // A label other than the default must be a zone name that was stored when the zone dialog
        // was opened; 0 means no zone filter.
        val zoneId = if (btnSearchNationWide.text != getString(R.string.search_nationwide)) {
            MockupData.FILTER_PRODUCT_ADS[btnSearchNationWide.text] as Int
        } else {
            0
        }
        // A blank or non-numeric price becomes 0.0, which means that side of the range is not
        // sent.
        val priceFr = if (priceFrom.text != null && priceFrom.text!!.isNotEmpty()) {
            priceFrom.getText().toString().toDoubleOrNull() ?: 0.0
        } else {
            0.0
        }
        val priceT = if (priceTo.text != null && priceTo.text!!.isNotEmpty()) {
            priceTo.getText().toString().toDoubleOrNull() ?: 0.0
        } else {
            0.0
        }
        // The sort value is looked up by its displayed label, so FILTER_PRODUCT_ADS must have an
        // entry for every label that can be picked.
        val sort = if (btnSortBy.text != getString(R.string.sort_by)) {
            MockupData.FILTER_PRODUCT_ADS[btnSortBy.text] as String
        } else {
            ""
        }
        // Checked only when a maximum is set: min 50 with max 20 is rejected, but min 50 with no
        // max goes through with only a lower bound.
        if (priceT != 0.0 && priceFr > priceT) {
            progressLoading?.visibility = View.GONE
            Toast.makeText(
                this,
                getString(R.string.minimun_price_should_not_more_than),
                Toast.LENGTH_LONG
            ).show()
        } else {
            val filterMap = HashMap<String, Any>()
            filterMap["country_code"] = countryCode
            // The request asks for the first page of ten results.
            filterMap["page"] = 1
            filterMap["size"] = 10
            if (zoneId != 0) {
                filterMap["zone_id"] = zoneId
            }
            if (latitude != 0.0) {
                filterMap["lat"] = latitude
            }
            if (longitude != 0.0) {
                filterMap["lng"] = longitude
            }
            if (priceFr != 0.0) {
                filterMap["price_range_from"] = priceFr
            }

            if (priceT != 0.0) {
                filterMap["price_range_to"] = priceT
            }

            if (sort != "") {
                filterMap["sort_by"] = sort
            }

            // A tag with a non-zero id filters by its category and tag; no tag, or the "All" tag
            // (id 0), filters by the category id.
            if (buySellCategoryTag != null && buySellCategoryTag?.id != 0) { // ==> filter with buysell tag_has_tag
                filterMap["cate_id"] = buySellCategoryTag!!.category_id
                if (buySellCategoryTag!!.id != 0) {
                    filterMap["tag_id"] = buySellCategoryTag!!.id
                }
                if (tagOptionId != "") {
                    filterMap["tag_option_id"] = tagOptionId
                }
                if (textStore != "") {
                    filterMap["sub_tag_option_text"] = textStore
                }
            } else { // ==> filter with buysell category
                filterMap["cate_id"] = catId
            }

            // The request runs in the background; the spinner is hidden in whichever callback
            // runs.
            BuySellWs().getFilterProductsAds(
                this,
                filterMap,
                object : BuySellWs.BuySellCategoryTagCallBackProduct {
                    override fun onLoadingSuccessFully(
                        getListCategory: ArrayList<ProductsAds>,
                        total: Int
                    ) {
                        progressLoading?.visibility = View.GONE
                        val intent = Intent(
                            this@FilterBuySellActivity,
                            ListProductAdsActivity::class.java
                        )
                        // Passes the results and the exact parameter map used, under the action
                        // "filter_ads".
                        intent.putExtra("getListCategory", getListCategory as Serializable?)
                        intent.putExtra("param", filterMap as Serializable?)
                        intent.putExtra("action", "filter_ads")
                        // Uses the activityLauncher from BaseActivity; this screen closes only if
                        // the list screen reports RESULT_OK, otherwise the user comes back to the
                        // filters as they were.
                        activityLauncher.launch(
                            intent,
                            BetterActivityResult.OnActivityResult { result: ActivityResult ->
                                if (result.resultCode == RESULT_OK) {
                                    finish()
                                }
                            })
                    }

                    override fun onLoadingFail(message: String) {
                        progressLoading?.visibility = View.GONE
                        // Shows the service's message with an empty title; the filters stay as
                        // they were so the user can try again.
                        Util.popupMessage("", message, this@FilterBuySellActivity)
                    }
                })
        }
    }

}
