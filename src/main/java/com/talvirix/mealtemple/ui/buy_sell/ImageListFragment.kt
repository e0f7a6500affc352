/*
 * Shows one photo in a page built by newInstance, which stores the position, the photo, the full
 * photo list and an action string in the fragment arguments. onCreateView reads those arguments
 * back, picks one of two image views by the action, hides the other, and loads the photo into the
 * visible one with Glide. Tapping the page opens ViewFullImageActivity.
 */
package com.talvirix.mealtemple.ui.buy_sell

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.helper.ImageViewTouchView
import com.talvirix.mealtemple.ui.base.BaseFragment
import com.talvirix.mealtemple.ui.base.ViewFullImageActivity

class ImageListFragment : BaseFragment() {
    private var position: Int = 0
    private var listPhoto: ArrayList<String> = ArrayList()
    private var action: String = ""
    private var photo: String? = null

    companion object {
        fun newInstance(
            position: Int,
            photo: String,
            listPhoto: ArrayList<String>,
            action: String
        ): ImageListFragment {
            val args = Bundle()
            val f = ImageListFragment()
            args.putInt("position", position)
            args.putString("photo", photo)
            // The list is stored as Serializable, and onCreateView casts it back to
            // ArrayList<String>.
            args.putSerializable("listPhoto", listPhoto)
            args.putString("action", action)
            f.arguments = args
            return f
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.recyclerview_item_image, container, false)
        val image = view.findViewById<ImageView>(R.id.image_view)
        val imageDetail = view.findViewById<ImageViewTouchView>(R.id.imageView)
        // Arguments are read only when the photo key is present; otherwise the field defaults
        // stay, so action is empty and the else branch below runs.
        if (arguments?.containsKey("photo") == true) {
            photo = requireArguments().getString("photo")
            position = requireArguments().getInt("position")
            listPhoto =
                requireArguments().getSerializable("listPhoto") as ArrayList<String>
            action = requireArguments().getString("action")!!
        }
        // Only the exact string viewImage selects the touch view; any other action, including the
        // empty default, uses the plain ImageView.
        if (action == "viewImage") {
            image.visibility = View.GONE
            Glide.with(imageDetail)
                .load(photo)
                .into(imageDetail)
        } else {
            imageDetail.visibility = View.GONE
            Glide.with(image)
                .load(photo)
                .into(image)
        }
        // The listener is on the root view, so a tap anywhere on the page sends the whole photo
        // list under the image key.
        view.setOnClickListener {
            val intent = Intent(mActivity, ViewFullImageActivity::class.java)
            intent.putExtra("image", listPhoto)
            startActivity(intent)
        }
        return view
    }
}
