/*
 * Shows the numbers from the "phones" argument as plain text rows in a bottom sheet and reports
 * each choice to a listener found when the sheet attaches. newInstance packs the arguments into a
 * new fragment. onAttach picks the listener from the parent fragment or, failing that, the
 * activity. onCreateView builds the rows and wires both taps, each of which calls back and then
 * dismisses the sheet.
 */
package com.talvirix.mealtemple.ui.buy_sell

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.helper.Util

/**
 * Bottom sheet with the seller's phone numbers, one row each; a tapped number goes to the host's
 * onClickCall (which dials it), the close button to onClickCancel.
 */
class CallFragment : BottomSheetDialogFragment() {
    /**
     * Set in onAttach; the ?. calls skip the callback while it is still null.
     */
    private var onClickAllAction: OnClickAllAction? = null

    /** title: the 1-based row shown first (the main number); phones: the numbers to offer. */
    fun newInstance(title: Int, phones: ArrayList<String>): CallFragment {
        // Called on any instance, it returns a new fragment whose arguments are restored with it
        // if the fragment is recreated.
        val args = Bundle()
        args.putInt("title", title)
        args.putSerializable("phones", phones)
        val fragment = CallFragment()
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_call, container, false)
        val list = view.findViewById<LinearLayout>(R.id.listPhone)
        // The arguments must come from newInstance: with no "phones" the cast to a non-null list
        // throws.
        val phones = requireArguments().getSerializable("phones") as ArrayList<String>
        phones.forEachIndexed { index, phone ->
            val row = TextView(context)
            row.text = phone
            row.textSize = 16F
            val pad = Util.dpToPx(context, 15)
            row.setPadding(pad, pad, pad, pad)
            row.setOnClickListener {
                // The position is 1-based: tapping the second number reports 2.
                onClickAllAction?.onClickCall(phone, index + 1)
                dismiss()
            }
            list.addView(row)
        }
        view.findViewById<View>(R.id.close_btn).setOnClickListener {
            // The host learns of the close with the tag "call".
            onClickAllAction?.onClickCancel("call")
            dismiss()
        }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment, when there is one, must implement OnClickAllAction, otherwise the
        // activity must; if not, the cast throws ClassCastException.
        onClickAllAction = if (parentFragment != null) parentFragment as OnClickAllAction else context as OnClickAllAction
    }

    interface OnClickAllAction {
        fun onClickCall(txtChoose: String?, position: Int)
        fun onClickCancel(action: String)
    }
}
