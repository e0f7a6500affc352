/*
 * Displays Videos entries in a RecyclerView. Each cell shows a Glide-loaded thumbnail taken from
 * the entry's url, its duration, and its vendor as the title. Tapping a cell passes that entry's
 * url to the OnClickVideo callback. The adapter keeps a reference to the caller's ArrayList, and
 * clear() empties that list in place before notifying the removed range.
 */
package com.talvirix.mealtemple.ui.e_shopping.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.model.Videos

import java.util.ArrayList

class CustomerVideoAdapter(private val listVideoCustomer: ArrayList<Videos>, private val onClickVideo: OnClickVideo, context: Activity) : RecyclerView.Adapter<CustomerVideoAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_customer_video, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (listVideoCustomer[position] != null) {
            holder.bindItems(listVideoCustomer[position])
            holder.itemView.setOnClickListener { onClickVideo.onClick(listVideoCustomer[position].url) }
        }
    }

    override fun getItemCount() = listVideoCustomer.size

    /**
     * Uses the same front-first removal as the other adapters. For size 2 it removes index 0 twice
     * and then notifies positions 0 and 1. An empty list does nothing.
     */
    fun clear() {
        val size: Int = listVideoCustomer.size
        if (size > 0) {
            if (size > 0) {
                var i = 0
                do {
                    i++
                    listVideoCustomer.removeAt(0)
                } while (i < size)
            }
            this.notifyItemRangeRemoved(0, size)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(video: Videos) {
            val vdoView: VideoView = itemView.findViewById(R.id.vdoView)
            val txtDuration: TextView = itemView.findViewById(R.id.txtDuration)
            val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
            val videoViewThumbnail: ImageView = itemView.findViewById(R.id.videoView_thumbnail)

            // The thumbnail ImageView is filled by Glide from the video's url itself, not from a
            // separate image field.
            Glide.with(itemView.context).load(video.url).into(videoViewThumbnail)
            txtDuration.text = video.duration
            txtTitle.text = video.vendor
        }
    }

    interface OnClickVideo {
        fun onClick(imageUrl: String)
    }
}
