/*
 * Shows a fully expanded bottom sheet where the user picks one reason from a list of strings, may
 * type a description, and then reports or closes. The host passes the list and a position through
 * the arguments bundle that newInstance builds. onCreateView copies them into fields before
 * onViewCreated hands them to the list adapter. Tapping a row stores its text, and the report
 * button forwards that text, the description and the position to the host found in onAttach.
 */
package com.talvirix.mealtemple.ui.buy_sell

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.helper.AbsolutefitLayourManager
import com.talvirix.mealtemple.ui.delivery_package.adapter.SelectItemsCategoryAdapter

class ReportBottomSheetFragment : BottomSheetDialogFragment() {


    /**
     * Set in onAttach to the parent fragment or, when there is none, the hosting activity; the
     * casts throw if that host does not implement OnClickAllAction.
     */
    private var onClickAllAction: OnClickAllAction?= null
    private var position = 0
    private var listString = ArrayList<String>()
    /**
     * Text of the last row tapped in the list; it stays empty when the user reports without
     * choosing a row.
     */
    private var textView = ""
    /**
     * Returns a fresh fragment rather than configuring this one; the keys written here are the
     * ones onCreateView reads back.
     */
    fun newInstance(position: Int, listString: ArrayList<String>): ReportBottomSheetFragment{
        val arg = Bundle()
        val fragment = ReportBottomSheetFragment()
        arg.putInt("position", position)
        arg.putSerializable("listString", listString)
        fragment.arguments = arg
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_report, container, false)
        // Resize mode lets the sheet shrink when the keyboard opens for the description field; the
        // dialog already exists here because DialogFragment creates it before inflating the view.
        this.dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        if (arguments != null){
            this.position = requireArguments().getInt("position")
            this.listString =
                requireArguments().getSerializable("listString") as ArrayList<String>
        }
        return root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            BottomSheetDialogFragment.STYLE_NORMAL,
            R.style.BottomSheetDialogThemeNoFloating
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        if (dialog is BottomSheetDialog) {
            // Skipping the collapsed state and starting expanded makes the sheet open at full
            // height, and a downward drag hides it instead of stopping halfway.
            dialog.behavior.skipCollapsed = true
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.list_report)
        val btnReport = view.findViewById<MaterialButton>(R.id.btn_report)
        val descriptionPost = view.findViewById<EditText>(R.id.description_post)


        val label = view.findViewById<LinearLayout>(R.id.close_btn)


        recyclerView.layoutManager = AbsolutefitLayourManager(context, 1,1,false,2)
        recyclerView.adapter = SelectItemsCategoryAdapter(listString, itemClick, position) as RecyclerView.Adapter<*>


        btnReport.setOnClickListener {
            // Sends whatever row text was last stored, the typed description and the position from
            // the arguments; unlike the close button, this leaves the sheet open.
            onClickAllAction?.onClickSelect(textView,descriptionPost.text.toString(), position)
        }

        label.setOnClickListener {
            // Reports the close with an empty action string before dismissing.
            onClickAllAction?.onClickCancelSelect("")
            dismiss()
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        onClickAllAction = if (parentFragment != null){
            parentFragment as OnClickAllAction
        }else{
            context as OnClickAllAction
        }
    }

    /**
     * Keeps only the tapped text and ignores both integer arguments; as a property it is built
     * with the fragment, so it is ready when onViewCreated passes it to the adapter.
     */
    private val itemClick  = SelectItemsCategoryAdapter.CategoryItemClick  { txt: String, _: Int, _: Int ->

        textView = txt

    }

    interface OnClickAllAction {
        fun onClickSelect(txtChoose: String?, other: String?, position: Int)
        fun onClickCancelSelect(action: String)
    }
}
