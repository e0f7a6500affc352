/*
 * Displays a list of image URLs in a RecyclerView, one cell per string, loading each with Glide
 * and passing the tapped URL to the OnClickImage callback. The adapter works on the caller's
 * ArrayList itself, so clear() empties that same list and then tells the RecyclerView which range
 * went away.
 */
package com.talvirix.mealtemple.ui.e_shopping.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.talvirix.mealtemple.R

import java.util.ArrayList

class CustomerImageAdapter(private val listImageCustomer: ArrayList<String>, private val onClickImage: OnClickImage, context: Activity) : RecyclerView.Adapter<CustomerImageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_customer_image, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(listImageCustomer[position])

        holder.itemView.setOnClickListener { onClickImage.onClick(listImageCustomer[position]) }
    }

    override fun getItemCount() = listImageCustomer.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(image: String) {
            val ivImage: ImageView = itemView.findViewById(R.id.image)
            Glide.with(itemView.context).load(image).into(ivImage)
        }
    }

    interface OnClickImage {
        fun onClick(imageUrl: String)
    }

    /**
     * Removes items from the front one at a time and then sends one range notification. For size 3
     * the loop runs with i = 1, 2, 3 and notifies positions 0 to 2. An empty list skips both the
     * loop and the notification.
     */
    fun clear() {
        val size: Int = listImageCustomer.size
        if (size > 0) {
            if (size > 0) {
                var i = 0
                do {
                    i++
                    listImageCustomer.removeAt(0)
                } while (i < size)
            }
            this.notifyItemRangeRemoved(0, size)
        }
    }
}
