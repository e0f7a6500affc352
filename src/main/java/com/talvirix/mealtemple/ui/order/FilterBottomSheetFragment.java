/*
 * Bottom sheet for choosing which order type the order list is filtered by. On creation it reads
 * the shared OrderFragment.ACTION_FILTER_ORDER value to pre-check the matching radio button, and
 * shows the clear option only while a filter is set. Each of the four option rows and its radio
 * button reports one fixed key through ClickFilter and dismisses the sheet; clear reports an empty
 * string. The ClickFilter receiver is taken in onAttach, which runs before onCreateView, so it is
 * set before any listener can fire.
 */
package com.talvirix.mealtemple.ui.order;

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

public class FilterBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Receives the chosen type key, or "" to remove the filter.
     */
    public interface ClickFilter {
        void actionClick(String action);
    }

    private RadioButton btnTaxi, btnE_shopping, btnSendPackage, btnFood;
    private LinearLayout txtE_shopping, txtFood, txtSendPackage, txtTaxi;
    private TextView txt_clear;
    private ImageView imgCancel;
    private View view;
    private ClickFilter clickFilter;

    /**
     * The arguments carry nothing; the initial state comes from OrderFragment.ACTION_FILTER_ORDER
     * instead.
     */
    public static FilterBottomSheetFragment newInstance() {
        FilterBottomSheetFragment fragment = new FilterBottomSheetFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_filter_bottom_sheet, container, false);
        // initView must run here, after inflation and before the checks below, since they read the
        // fields it fills.
        initView();
        // An empty filter hides clear and leaves every radio in its layout default. Otherwise
        // exactly one radio is checked when the value is one of the four keys, e.g. "send" checks
        // only btnSendPackage, and an unknown value unchecks all four.
        if (!OrderFragment.ACTION_FILTER_ORDER.equals("")) {
            txt_clear.setVisibility(View.VISIBLE);
            if (OrderFragment.ACTION_FILTER_ORDER.equals("delivery")) {
                btnFood.setChecked(true);
            } else {
                btnFood.setChecked(false);
            }
            if (OrderFragment.ACTION_FILTER_ORDER.equals("service")) {
                btnTaxi.setChecked(true);
            } else {
                btnTaxi.setChecked(false);
            }
            if (OrderFragment.ACTION_FILTER_ORDER.equals("send")) {
                btnSendPackage.setChecked(true);
            } else {
                btnSendPackage.setChecked(false);
            }
            if (OrderFragment.ACTION_FILTER_ORDER.equals("amazon_order")) {
                btnE_shopping.setChecked(true);
            } else {
                btnE_shopping.setChecked(false);
            }
        } else {
            txt_clear.setVisibility(View.GONE);
        }
        initAction();

        return view;
    }

    /**
     * Looks up the option rows, their radio buttons, the cancel icon and the clear text in the
     * inflated view, so view must already be set.
     */
    public void initView() {
        imgCancel = view.findViewById(R.id.img_cancel_filter);
        txtE_shopping = view.findViewById(R.id.eShopping);
        txtFood = view.findViewById(R.id.food);
        txtSendPackage = view.findViewById(R.id.sendPackage);
        txtTaxi = view.findViewById(R.id.taxi);
        txt_clear = view.findViewById(R.id.txt_clear);

        btnE_shopping = view.findViewById(R.id.radio_eShopping);
        btnFood = view.findViewById(R.id.radio_food);
        btnSendPackage = view.findViewById(R.id.radio_sendPackge);
        btnTaxi = view.findViewById(R.id.radio_taxi);

    }


    /**
     * Row and radio of one option share a key: food sends "delivery", taxi "service", send package
     * "send" and e-shopping its own key; each listener then dismisses.
     */
    public void initAction() {
        // The cancel icon only dismisses, so the current filter stays as it was.
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        txtFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickFilter.actionClick("delivery");
                dismiss();

            }
        });
        btnFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickFilter.actionClick("delivery");
                dismiss();

            }
        });
        txtTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickFilter.actionClick("service");
                dismiss();

            }
        });
        btnTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickFilter.actionClick("service");
                dismiss();

            }
        });
        txtSendPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickFilter.actionClick("send");
                dismiss();

            }
        });
        btnSendPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickFilter.actionClick("send");
                dismiss();

            }
        });
        txtE_shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickFilter.actionClick("amazon_order");
                dismiss();

            }
        });
        btnE_shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickFilter.actionClick("amazon_order");
                dismiss();

            }
        });
        // Unchecks all radios and hides clear locally, then reports "" so the receiver can drop
        // the filter.
        txt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnFood.setChecked(false);
                btnTaxi.setChecked(false);
                btnE_shopping.setChecked(false);
                btnSendPackage.setChecked(false);
                txt_clear.setVisibility(View.GONE);
                clickFilter.actionClick("");
                dismiss();
            }
        });

    }

    /**
     * The receiver is the parent fragment when this sheet is nested, otherwise the host context;
     * whichever it is must implement ClickFilter or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Fragment parentFragment = getParentFragment();

        if (parentFragment != null) {

            clickFilter = (ClickFilter) parentFragment;

        } else {

            clickFilter = (ClickFilter) context;
        }
    }
}
