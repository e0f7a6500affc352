/*
 * Shows picked photo bitmaps in a list, followed by one extra upload cell unless the list holds
 * exactly five bitmaps. onBindViewHolder decides per position whether the cell is a photo or the
 * upload slot. Photo cells show the bitmap through Glide and a delete label that passes the bitmap
 * and the adapter-wide p to ItemClickPhoto. The upload slot hides the delete label, shows the
 * camera label and reports its position through onItemClickUploadPhoto.
 */
package com.talvirix.mealtemple.ui.buy_sell.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.helper.Util

class PhotoAdapter(
    private val listPhoto: List<Bitmap>,
    private var p: Int,
    // used for click event
    private var itemClickPhoto: ItemClickPhoto,
    private var context: Activity
) : RecyclerView.Adapter<PhotoAdapter.PhotoHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val v: View =
            layoutInflater.inflate(R.layout.recyclerview_item_photo, parent, false)
        // The new layoutParams give every cell the same fixed size, ignoring the parent's own
        // measure: Util.getWidth(context) minus 300 wide and 170 dp tall after Util.dpToPx.
        val mWidth: Int = Util.getWidth(context) - 300
        val mHeight: Int = Util.dpToPx(context, 170)
        v.layoutParams = LinearLayout.LayoutParams(mWidth, mHeight)
        return PhotoHolder(v)
    }

    override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
        // Positions inside the list are photos; the one past the end is the upload slot, e.g. with
        // 3 bitmaps positions 0 to 2 are photos and 3 is upload.
        if (listPhoto.size >= position + 1) {
            // A recycled holder may still carry the upload slot's click listener, which would
            // otherwise open the picker when a photo cell is tapped.
            holder.itemView.setOnClickListener(null)
            holder.importPhoto(
                listPhoto[position],
                context as Context,
                p,
                listPhoto,
                itemClickPhoto
            )
        } else {
            // the extra last slot opens the photo picker
            val photoUpload: ImageView = holder.itemView.findViewById(R.id.upload_images)
            // Removes any bitmap a recycled photo cell left in the ImageView, so the upload slot
            // appears empty.
            Glide.with(photoUpload).clear(photoUpload)
            holder.itemView.findViewById<TextView>(R.id.deleteTv).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.ext_cameras).visibility = View.VISIBLE
            // Here position always equals listPhoto.size, the index a newly added photo would
            // take.
            holder.itemView.setOnClickListener {
                itemClickPhoto.onItemClickUploadPhoto(
                    position
                )
            }
        }
    }

    override fun getItemCount(): Int {
        // Five bitmaps give five cells and no upload slot; four give five cells, the last being
        // the upload slot.
        return if (listPhoto.size == 5) {
            listPhoto.size
        } else listPhoto.size + 1
    }


    class PhotoHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        private var view: View
        private lateinit var deleteTextView: TextView

        init {
            view = v
        }

        override fun onClick(v: View?) {
            deleteTextView = view.findViewById(R.id.deleteTv)
        }

        fun importPhoto(
            loadedBitmap: Bitmap,
            context: Context,
            p: Int,
            listPhoto: List<Bitmap>,
            itemClickPhoto: ItemClickPhoto
        ) {
            val photoUpload: ImageView = view.findViewById(R.id.upload_images)
            val deleteTv: TextView = view.findViewById(R.id.deleteTv)
            val cancelButton: TextView = view.findViewById(R.id.ext_cameras)
            Glide.with(photoUpload).load(loadedBitmap).into(photoUpload)
            deleteTv.visibility = View.VISIBLE
            cancelButton.visibility = View.GONE
            // The callback gets the bitmap and p, not the cell position, so the listener must find
            // the bitmap in its own list to remove it.
            deleteTv.setOnClickListener(View.OnClickListener {
                itemClickPhoto.onItemClickDeletedPhoto(loadedBitmap, p)
            })
        }
    }

    /**
     * Both callbacks have empty default bodies, so implementers override only the ones they need.
     */
    interface ItemClickPhoto {
        // create an onItemClick function
        // for handling the click...
        // if position of item is required then pass position
        // as the parameter of the function
        fun onItemClickDeletedPhoto(listPhoto: Bitmap, position: Int) {
        }

        fun onItemClickUploadPhoto(position: Int) {
        }
    }
}
