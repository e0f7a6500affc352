/*
 * Shows the image list passed in the "image" extra as swipeable pages and keeps a "current/total"
 * counter in sync. A ListImageAdapter in "viewImage" mode feeds the ViewPager. A page-change
 * listener recomputes the counter each time a page is selected. The back button finishes the
 * activity.
 */
package com.talvirix.mealtemple.ui.base

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.ui.buy_sell.adapter.ListImageAdapter

class ViewFullImageActivity : BaseActivity()  {

    private var image = ArrayList<String>()


    private lateinit var viewPager: ViewPager
    private lateinit var listImageAdapter: ListImageAdapter
    /**
     * 1-based number of the page shown; the pager reports 0-based positions.
     */
    private var count= 1
    private var countTv: TextView?= null
    private var totalCount = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_full_image)


        // Without the extra the list stays empty and the counter reads "1/0".
        if (intent.hasExtra("image")) {
            image= ArrayList()
            image = intent.getSerializableExtra("image") as ArrayList<String>

        }
        viewPager = findViewById(R.id.viewpagers);
        val backBtn = findViewById<ImageView>(R.id.btnBacks)
        countTv = findViewById(R.id.countItem);

        backBtn.setOnClickListener {finish()}

        listImageAdapter = ListImageAdapter(
            supportFragmentManager, image,"viewImage"
        )
        viewPager.adapter = listImageAdapter

        totalCount=image.size
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {}

            override fun onPageSelected(position: Int) {
                // Converts the 0-based position, so the third of five pages (position 2) shows
                // "3/5".
                count= position+1
                countTv?.text =count.toString()+"/"+totalCount

            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // onPageSelected does not run for the first page, so the initial "1/total" is set here.
        countTv?.text =count.toString()+"/"+totalCount
        listImageAdapter.notifyDataSetChanged()
    }


}
