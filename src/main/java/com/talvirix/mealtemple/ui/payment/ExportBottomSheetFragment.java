/*
 * Offers a bottom sheet where the user picks one of seven date ranges and exports it. initView
 * fills the seven-slot TextView array and a parallel list of their view ids. initAction attaches
 * listeners that highlight the tapped option through changeBackgroundAndTextColor and record its
 * key in the shared action field. The export button turns that key into a pair of date strings
 * from DateUtil, passes them to the host activity's onClickExport, and closes the sheet. The host
 * is captured in onAttach and must implement OnClickButton.
 */
package com.talvirix.mealtemple.ui.payment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.helper.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ExportBottomSheetFragment extends BottomSheetDialogFragment {

    private View view;
    private ImageView img_cancel;
    private Button btnExport;
    /**
     * Key of the selected range; it stays empty until an option is tapped, and the export switch
     * has no case for the empty key, so exporting with nothing chosen just closes the sheet.
     */
    private String action = "";
    /**
     * View ids of t in the same order, so index j here refers to t[j]; filled once per initView
     * call.
     */
    private List<Integer> list = new ArrayList<>();
    /**
     * Slots 0 to 5 are the fixed ranges from today to last month, and slot 6 is the custom option.
     */
    private TextView[] t = new TextView[7];

    private OnClickButton onClickButton;

    public ExportBottomSheetFragment() {

    }

    /**
     * Implemented by the host activity: onClickExport receives the start date, end date and range
     * key, and onClickCustom receives the custom option's TextView when it is tapped.
     */
    interface OnClickButton {
        void onClickExport(String fromDate, String toDate, String action);
        void onClickCustom(TextView txtCustom);
    }

    public static ExportBottomSheetFragment newInstance() {
        ExportBottomSheetFragment fragment = new ExportBottomSheetFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_export_bottomsheet, container, false);
        // initView must run first, because the listeners set up in initAction read t and
        // btnExport.
        initView();

        initAction();
        return view;
    }

    public void initView() {
        img_cancel = view.findViewById(R.id.img_cancel);
        btnExport = view.findViewById(R.id.btn_export);
        t[0] = view.findViewById(R.id.txt_today);
        t[1] = view.findViewById(R.id.txt_yesterday);
        t[2] = view.findViewById(R.id.txt_thisWeek);
        t[3] = view.findViewById(R.id.txt_lastWeek);
        t[4] = view.findViewById(R.id.txt_thisMonth);
        t[5] = view.findViewById(R.id.txt_lastMonth);
        t[6] = view.findViewById(R.id.txt_custom);

        for(int i=0; i<t.length; i++) {
            list.add(t[i].getId());
        }
    }

    public void initAction() {
        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExportBottomSheetFragment.this.dismiss();
            }
        });

        t[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackgroundAndTextColor(t[0].getId());
                action = "today";
            }
        });

        t[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackgroundAndTextColor(t[1].getId());
                action = "yesterday";
            }
        });

        t[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackgroundAndTextColor(t[2].getId());
                action = "thisWeek";
            }
        });

        t[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackgroundAndTextColor(t[3].getId());
                action = "lastWeek";
            }
        });

        t[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackgroundAndTextColor(t[4].getId());
                action = "thisMonth";
            }
        });

        t[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackgroundAndTextColor(t[5].getId());
                action = "lastMonth";
            }
        });

        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-day ranges pass the same date as start and end, while the week and month
                // cases take both bounds from DateUtil.
                switch (action) {
                    case "today": {
                        onClickButton.onClickExport(DateUtil.getTodayDate(), DateUtil.getTodayDate(), action);
                        break;
                    }

                    case "yesterday": {
                        onClickButton.onClickExport(DateUtil.getYesterdayDate(), DateUtil.getYesterdayDate(), action);
                        break;
                    }

                    case "thisWeek": {
                        onClickButton.onClickExport(DateUtil.getStartWeekDate(),  DateUtil.getEndWeekDate(), action);
                        break;
                    }

                    case "lastWeek": {
                        onClickButton.onClickExport(DateUtil.getStartLastWeekDate(), DateUtil.getEndLastWeekDate(), action);
                        break;
                    }

                    case "thisMonth": {
                        onClickButton.onClickExport(DateUtil.getStartMonthDate(), DateUtil.getEndMonthDate(), action);
                        break;
                    }

                    case "lastMonth": {
                        onClickButton.onClickExport(DateUtil.getStartLastMonthDate(), DateUtil.getEndLastMonthDate(), action);
                        break;
                    }

                    // The custom range sends empty dates; the host was handed the custom TextView
                    // through onClickCustom when the option was tapped.
                    case "custom": {
                        onClickButton.onClickExport("", "", action);
                        break;
                    }
                }
                // Closes the sheet for every action value, including an empty one that matched no
                // case.
                dismiss();
            }
        });

        t[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackgroundAndTextColor(t[6].getId());
                action = "custom";
                onClickButton.onClickCustom(t[6]);
            }
        });
    }

    /**
     * Highlights the option whose view id equals i and resets all the others. For example, passing
     * t[3].getId() gives t[3] the transparent_black background with white text, while the other
     * six get gray_darkest text on a transparent background.
     */
    public void changeBackgroundAndTextColor(int i) {
        for(int j=0; j<list.size(); j++) {
            if(i == list.get(j)) {
                t[j].setBackgroundColor(getResources().getColor(R.color.transparent_black));
                t[j].setTextColor(Color.WHITE);
            }
            else {
                t[j].setTextColor(getResources().getColor(R.color.gray_darkest));
                t[j].setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The cast throws if the host activity does not implement OnClickButton; the export and
        // custom listeners call through this field without a null check.
        this.onClickButton = (OnClickButton) context;
    }
}
