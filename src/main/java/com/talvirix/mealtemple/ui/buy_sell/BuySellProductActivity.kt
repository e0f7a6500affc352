/*
 * Shows one buy-and-sell category as tabbed pages: one page per category tag, plus an "All" page
 * fed from the category's feed URL when it has one. The base activity hands over the category
 * through getIntent, asks for the toolbar through onAddViewOnViewPager, then passes the pager
 * adapter to setViewPager, which builds the pages. Both later steps dereference the category, so
 * getIntent must run first. The current tag, picked at setup and on each tab selection, is what
 * the filter button forwards, and the adapter is refreshed whenever the toolbar toggles the shared
 * MockupData.SWITCH_VIEW flag.
 */
package com.talvirix.mealtemple.ui.buy_sell

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.MockupData
import com.talvirix.mealtemple.api.model.BuySellCategoryTag
import com.talvirix.mealtemple.api.model.Category
import com.talvirix.mealtemple.api.model.TagHasTagOption
import com.talvirix.mealtemple.ui.base.BaseFragment
import com.talvirix.mealtemple.ui.base.BaseTabLayoutViewPagerActivity
import com.talvirix.mealtemple.ui.home.adpater.MenuStoreFragmentsPagerAdapter

class BuySellProductActivity : BaseTabLayoutViewPagerActivity() {
    /**
     * Assigned only in setViewPager, so a switch-view tap before that throws because the lateinit
     * property is still unset.
     */
    private lateinit var menuPagerAdapter: MenuStoreFragmentsPagerAdapter
    private var filter: ImageView? = null
    private var cateId: Int? = null
    /**
     * Passed to every page as it is built; nothing in this class changes it from 2.
     */
    private var switchView: Int = 2
    private val listTag: ArrayList<BuySellCategoryTag> = ArrayList()
    private var buySellCategory: Category? = null
    /**
     * Tag forwarded to the filter screen: the first tag after setup, then the tag whose label
     * matches the selected tab.
     */
    private var buySellCategoryTag: BuySellCategoryTag? = null
    /**
     * The cast throws for anything but a Category, including null.
     */
    override fun getIntent(obj: Any?) {
        buySellCategory = obj as Category
        cateId = buySellCategory!!.id
    }

    override fun onAddViewOnViewPager(linearLayout: LinearLayout?) {
        @SuppressLint("InflateParams") val view: View =
            layoutInflater.inflate(R.layout.custom_toolbar_buy_sell, null)
        val toolbar = (view as Toolbar)

        val title = toolbar.findViewById<TextView>(R.id.title)
        filter = toolbar.findViewById(R.id.filter)
        title.text = buySellCategory?.name

        toolbar.findViewById<View>(R.id.backButton).apply {
            this.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    finish()
                }
            })
        }
        // Sends whatever tag is current at click time, which is null when the category has no
        // tags.
        filter?.setOnClickListener {
            val intent = Intent(this@BuySellProductActivity, FilterBuySellActivity::class.java)
            intent.putExtra("buySellTag", buySellCategoryTag)
            intent.putExtra("cateId", cateId)
            startActivity(intent)
        }

        // A category with an empty tag list hides the filter, while a null tag list throws here.
        if (buySellCategory?.buySellTag!!.size == 0) {
            filter?.visibility = View.GONE
        }

        toolbar.findViewById<ImageView>(R.id.switchView).apply {
            setOnClickListener {
                // Flips the shared flag between 2 and 1 and swaps the icon, then notifies the
                // adapter.
                if (MockupData.SWITCH_VIEW == 2) {
                    MockupData.SWITCH_VIEW = 1
                    toolbar.findViewById<ImageView>(R.id.switchView)
                        .setImageResource(R.drawable.ic_baseline_grid_view_24)
                } else {
                    MockupData.SWITCH_VIEW = 2
                    toolbar.findViewById<ImageView>(R.id.switchView)
                        .setImageResource(R.drawable.ic_baseline_menu_24)
                }
                menuPagerAdapter.notifyDataSetChanged()
            }
        }
        toolbar.findViewById<ImageView>(R.id.search).apply {
            setOnClickListener {
                startActivity(Intent(this@BuySellProductActivity, SearchBuySellProduct::class.java))
            }
        }
        linearLayout!!.addView(toolbar)
    }

    override fun setViewPager(mMenuStoreFragmentsPagerAdapter: MenuStoreFragmentsPagerAdapter?) {
        if (mMenuStoreFragmentsPagerAdapter != null) {
            menuPagerAdapter = mMenuStoreFragmentsPagerAdapter
            // Copying the tags into listTag lets listTags remove entries without changing the
            // category's own list.
            listTag.addAll(buySellCategory!!.buySellTag)
            listTags(listTag)
        }
    }


    override fun onTabSelect(tabSelectName: String?) {
        // Each selection appends to listTag again. The loop stops at the first tag whose label
        // equals the tab title; with no match, the current tag and the filter's visibility stay as
        // they were.
        listTag.add(MockupData.listTag(this))
        listTag.addAll(buySellCategory!!.buySellTag)
        for (it in listTag) {
            if (it.label == tabSelectName) {
                buySellCategoryTag = it
                filter?.visibility = View.VISIBLE
                break
            }
        }
    }

    private fun listTags(tag: ArrayList<BuySellCategoryTag>) {
        // Null when the list is empty.
        buySellCategoryTag = tag.firstOrNull()
        // Resets the shared flag so the pages start in mode 2 regardless of earlier toggles.
        MockupData.SWITCH_VIEW=2
        // A category with a feed URL gets an extra "All" page loaded from that feed
        if (buySellCategory!!.feedUrl?.contains("https://") == true) {
            // Drops any tag equal to this built "All" entry so it does not appear beside the feed
            // page; whether one matches depends on BuySellCategoryTag's equality.
            tag.remove(
                BuySellCategoryTag(
                    0,
                    30,
                    getString(R.string.all),
                    "",
                    "km",
                    "kh",
                    "feed_url", ArrayList<TagHasTagOption>()
                )
            )
            // The feed page gets category and tag id 0 plus the feed URL; with no cateId the
            // fragment is null and is still added.
            val fragment =
                cateId?.let { intId ->
                    BuySellProductFragment().newInstance(
                        0,
                        0,
                        switchView,
                        buySellCategory!!.feedUrl!!,
                        intId,
                        ""
                    )
                } as BaseFragment?
            menuPagerAdapter.addFragment(fragment, getString(R.string.all))
            menuPagerAdapter.notifyDataSetChanged()
        }
        // Adds one page per remaining tag, titled by its label with an empty feed URL, after the
        // "All" page when present.
        tag.forEach {
            val fragment =
                cateId?.let { intId ->
                    BuySellProductFragment().newInstance(
                        it.category_id,
                        it.id,
                        switchView,
                        "",
                        intId,
                        it.label
                    )
                } as BaseFragment?
            menuPagerAdapter.addFragment(fragment, it.label)
            menuPagerAdapter.notifyDataSetChanged()
        }
    }
}
