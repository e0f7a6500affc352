/*
 * Shows a bottom sheet listing strings as rows built in code and returns the tapped row or a clear
 * action to its host. Callers obtain an instance through newInstance, which stores position, list,
 * title and action in the arguments bundle. onViewCreated reads them back and adds one row plus a
 * divider per string, marking the row whose 1-based index equals position. onAttach binds the
 * host, either the parent fragment or the activity, as OnClickAllAction. Every callback carries
 * the action string unchanged, so one host can tell apart several sheets.
 */
package com.talvirix.mealtemple.ui.base

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.helper.Util

class ListStringBottomDialogFragment : BottomSheetDialogFragment() {
    /**
     * Set in onAttach; the click handlers check it for null before calling it.
     */
    private var onClickOnSortBy: OnClickAllAction? = null
    private lateinit var action: String
    private lateinit var title: String
    private var listString = ArrayList<String>()
    /**
     * 1-based index of the row to mark as chosen; 0 marks none.
     */
    private var position = 0
    /**
     * A member function rather than a companion one, so it needs an existing instance, yet it
     * returns a new fragment that carries the arguments.
     */
    fun newInstance(
        position: Int,
        listString: ArrayList<String>?,
        title: String,
        action: String
    ): ListStringBottomDialogFragment {
        val bundles = Bundle()
        val dialog = ListStringBottomDialogFragment()
        bundles.putInt("position", position)
        bundles.putSerializable("listString", listString)
        bundles.putString("title", title)
        bundles.putString("action", action)
        dialog.arguments = bundles
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_list_string_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val txtClear = view.findViewById<TextView>(R.id.txtClear)
        // This local LinearLayout shadows the listString field; the loop reads strings from
        // this.listString and adds rows to this container.
        val listString = view.findViewById<LinearLayout>(R.id.ListString)
        val title = view.findViewById<TextView>(R.id.title)
        val close_bttn = view.findViewById<LinearLayout>(R.id.close_bttn)

        // Arguments are needed: without them action stays uninitialized and the check below throws
        // UninitializedPropertyAccessException.
        if (arguments != null) {
            position = requireArguments().getInt("position")
            this.listString =
                requireArguments().getSerializable("listString") as ArrayList<String>
            // getString may return null, and toString on null yields the text "null".
            this.title = requireArguments().getString("title").toString()
            this.action = requireArguments().getString("action").toString()
        }
        // "no_clear" swaps the clear text for the close button; both send onClickClear(action, 0).
        if (this.action == "no_clear") {
            txtClear.visibility = View.GONE
            close_bttn.visibility = View.VISIBLE

        } else {
            txtClear.visibility = View.VISIBLE
            close_bttn.visibility = View.GONE
        }
        title.text = this.title


        var index = 0

        for (item in this.listString) {
            // Incremented before use, so the rows are numbered 1, 2, 3…; with position 3 the third
            // string is checked and colored.
            index++
            val layoutTxt = RelativeLayout(context)
            val txtItem = TextView(context)
            val icon = ImageView(context)
            val line = View(context)

            // The row's view id doubles as its 1-based index and is reported as the position in
            // onClickPopup.
            layoutTxt.id = index
            txtItem.text = item
            txtItem.textSize = 15F
            txtItem.typeface = getContext()?.let {
                ResourcesCompat.getFont(
                    it, R.font.lexend_deca_regular_title
                )
            }

            if (this.position == index) {
                icon.setImageResource(R.drawable.ic_baseline_check_18)
                txtItem.setTextColor(Color.parseColor("#9C50FD"))
            }

            val paramsLayout = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )

            txtItem.layoutParams = paramsLayout
            val paramsIcon = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            // The check icon sits at the right edge, and the text keeps the default top-left
            // placement in the same RelativeLayout.
            paramsIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            icon.layoutParams = paramsIcon

            // The divider is a 2dp tall, full-width view; it uses LinearLayout params because it
            // is added straight to the LinearLayout container.
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Util.dpToPx(context, 2)
            )
            line.setBackgroundResource(R.color.colorLightGrey)
            line.layoutParams = params
            layoutTxt.setPadding(
                Util.dpToPx(context, 15),
                Util.dpToPx(context, 15),
                Util.dpToPx(context, 15),
                Util.dpToPx(context, 15)
            )
            layoutTxt.addView(icon)
            layoutTxt.addView(txtItem)
            listString.addView(layoutTxt)
            listString.addView(line)

            // Reports the string, its 1-based id and the action, then closes the sheet.
            layoutTxt.setOnClickListener { v: View? ->
                if (onClickOnSortBy != null) onClickOnSortBy!!.onClickPopup(
                    item,
                    layoutTxt.id,
                    action
                )

                dismiss()

            }
        }
        txtClear.setOnClickListener { v: View? ->
            if (onClickOnSortBy != null) onClickOnSortBy!!.onClickClear(action, 0)
            // Setting position to 0 matches the 0 sent to onClickClear.
            position = 0
            dismiss()
        }
        close_bttn.setOnClickListener { v: View? ->
            if (onClickOnSortBy != null) onClickOnSortBy!!.onClickClear(action, 0)
            position = 0
            dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment takes priority over the activity; a host that does not implement
        // OnClickAllAction makes the cast throw ClassCastException.
        if (parentFragment != null) onClickOnSortBy = parentFragment as OnClickAllAction?
        else onClickOnSortBy = context as OnClickAllAction
    }

    interface OnClickAllAction {
        fun onClickPopup(txtChoose: String?, position: Int, action: String)
        fun onClickClear(action: String, position: Int)
    }

}
