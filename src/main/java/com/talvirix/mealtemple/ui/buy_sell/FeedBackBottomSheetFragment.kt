/*
 * Collects a star rating and a review text in a bottom sheet and passes them, with the "action"
 * argument, to a listener chosen in onAttach from the parent fragment or the activity.
 */
package com.talvirix.mealtemple.ui.buy_sell

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.talvirix.mealtemple.R

/**
 * Bottom sheet where the user rates (stars) and reviews; Submit hands the text, the rating and
 * the action given to newInstance to the host's onClickSubmit.
 */
class FeedBackBottomSheetFragment : BottomSheetDialogFragment() {
    private var onClickFeedBack: OnClickFeedBack? = null

    fun newInstance(action: String): FeedBackBottomSheetFragment {
        val args = Bundle()
        args.putString("action", action)
        val fragment = FeedBackBottomSheetFragment()
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_feed_back, container, false)
        val rating = view.findViewById<RatingBar>(R.id.ratingFeedBack)
        val review = view.findViewById<EditText>(R.id.txtFeedBack)
        view.findViewById<View>(R.id.btnSubmit).setOnClickListener {
            onClickFeedBack?.onClickSubmit(review.text.toString(), rating.rating,
                requireArguments().getString("action").toString())
            dismiss()
        }
        // Closing sends no callback, so the host hears only of submits.
        view.findViewById<View>(R.id.close_btn).setOnClickListener { dismiss() }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment, when there is one, must implement OnClickFeedBack, otherwise the
        // activity must; if not, the cast throws.
        onClickFeedBack = if (parentFragment != null) parentFragment as OnClickFeedBack else context as OnClickFeedBack
    }

    interface OnClickFeedBack {
        fun onClickSubmit(txtChoose: String?, position: Float, action: String)
    }
}
