/*
 * Pages through photo strings with a FragmentStatePagerAdapter, one page per listPhoto entry. Each
 * page is an ImageListFragment built from the list size, that page's string, the whole list and
 * the action.
 */
package com.talvirix.mealtemple.ui.buy_sell.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.talvirix.mealtemple.ui.buy_sell.ImageListFragment

class ListImageAdapter(
    fragmentManager: FragmentManager,
    private val listPhoto: ArrayList<String>,
    private val action: String
) : FragmentStatePagerAdapter(fragmentManager) {
    override fun getCount(): Int {
        return listPhoto.size
    }

    override fun getItem(position: Int): Fragment {
        return ImageListFragment.newInstance(
            listPhoto.size,
            listPhoto[position],
            listPhoto,
            action
        )
    }
}
