/*
 * Shows a bottom sheet with two shipping choices and reports the user's pick to whichever parent
 * fragment or host activity implements onClickOnShipping. newInstance stores the current choice in
 * the arguments, and onAttach resolves the listener before any view exists. After the view is
 * created, the dialog finds its widgets, reads the stored choice, ticks the matching radio button
 * and wires the click handlers. A click on either choice sends that row's visible label and the
 * code 1 or 2 to the listener, then closes the sheet.
 */
package com.talvirix.mealtemple.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.helper.Util;

public class ShippingMethodDialogFragment extends BottomSheetDialogFragment {

    private ImageView closeButton;
    /**
     * Set in onAttach; the cast throws ClassCastException if the parent fragment, or the activity
     * when there is no parent, does not implement the interface.
     */
    private onClickOnShipping onClickOnShipping;
    private TextView txtKiwiDelivery, txtMyOwn;
    private RadioButton radioMyOwn, radioKiwiDelivery;
    private LinearLayout btnByMyOwn, btnKiwiDelivery ,viewKiwiGoDelivery;

    /**
     * 1 ticks the own-delivery radio and 2 ticks the other one; any other value, including the
     * default 0 when no arguments were set, leaves both radios as the layout defines them.
     */
    private int position;

    public ShippingMethodDialogFragment() {
    }

    public static ShippingMethodDialogFragment newInstance(int position) {

        Bundle args = new Bundle();
        ShippingMethodDialogFragment fragment = new ShippingMethodDialogFragment();
        // Passing the value through the arguments Bundle keeps it available when the framework
        // recreates the fragment.
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shipping_method_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initView fills the widget fields and initData sets position, and
        // initAction reads both.
        initView(view);
        initData();
        initAction();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A parent fragment takes precedence over the activity, so a dialog shown from a child
        // fragment manager reports to that fragment.
        Fragment parentFragment = getParentFragment();
        if (parentFragment!=null)
            onClickOnShipping = (ShippingMethodDialogFragment.onClickOnShipping) parentFragment;
        else
            onClickOnShipping = (ShippingMethodDialogFragment.onClickOnShipping) context;
    }

    private void initData() {
        if (getArguments()!=null)
            position = getArguments().getInt("position");
    }

    private void initView(View view) {
        btnByMyOwn = view.findViewById(R.id.btnByMyOwn);
        btnKiwiDelivery = view.findViewById(R.id.btnKiwiDelivery);
        radioKiwiDelivery = view.findViewById(R.id.kiwiRadioBtn);
        radioMyOwn = view.findViewById(R.id.OwnRadioBtn);
        txtKiwiDelivery = view.findViewById(R.id.textKiwiDelivery);
        txtMyOwn = view.findViewById(R.id.textMyOwn);
        closeButton = view.findViewById(R.id.closeButton);
        viewKiwiGoDelivery = view.findViewById(R.id.viewKiwiGoDelivery);
    }

    private void initAction() {
        // When the check returns true, the container of the second option is hidden, leaving only
        // the own-delivery choice to tap.
        if (Util.checkShopCloseServer())
            viewKiwiGoDelivery.setVisibility(View.GONE);
        if (position == 1) {
            radioMyOwn.setChecked(true);
            radioKiwiDelivery.setChecked(false);
        } else if (position == 2) {
            radioMyOwn.setChecked(false);
            radioKiwiDelivery.setChecked(true);
        }

        // The radio button and the row for the same option send the same label and code, so
        // tapping either one gives an identical result.
        radioMyOwn.setOnClickListener(v -> {
            onClickOnShipping.onClickShippingType(txtMyOwn.getText().toString(),1);
            dismiss();
        });

        radioKiwiDelivery.setOnClickListener(v -> {
            onClickOnShipping.onClickShippingType(txtKiwiDelivery.getText().toString(),2);
            dismiss();
        });
        btnKiwiDelivery.setOnClickListener(v -> {
            onClickOnShipping.onClickShippingType(txtKiwiDelivery.getText().toString(),2);
            dismiss();
        });

        btnByMyOwn.setOnClickListener(v -> {
            onClickOnShipping.onClickShippingType(txtMyOwn.getText().toString(),1);
            dismiss();
        });

        // Closing sends no callback, so the listener's current selection stays as it was.
        closeButton.setOnClickListener(v -> dismiss());
    }

    public interface onClickOnShipping {
        /**
         * shippingType is the label text currently shown for the option; type is 1 for own
         * delivery and 2 for the other option.
         */
        void onClickShippingType(String shippingType, int type);
    }

}
