/*
 * Bottom sheet with two date pickers that turns the chosen range into two yyyy-MM-dd strings and
 * hands them to the host activity. onAttach takes the host as the GetDate receiver. onCreateView
 * inflates the layout and then runs initView before initAction, because initAction uses the views
 * that initView finds. The cancel icon closes the sheet without a callback, and the done button
 * reports both dates before closing it.
 */
package com.talvirix.mealtemple.ui.payment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.talvirix.mealtemple.R;

public class CustomDateBottomSheetFragment extends BottomSheetDialogFragment {

    private Button btn_done;
    private ImageView img_cancel;
    private View view;
    /**
     * Set in onAttach; the done handler calls it without a null check.
     */
    private GetDate getDate;
    private DatePicker datePickerFrom,datePickerTo;

    public static CustomDateBottomSheetFragment newInstance() {
        CustomDateBottomSheetFragment fragment = new CustomDateBottomSheetFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_dialog_custom_date,container,false);
        initView();
        initAction();
        return view;
    }


    /**
     * Must run after onCreateView has assigned view, since every lookup searches that view.
     */
    public void initView(){
       btn_done = view.findViewById(R.id.btn_done);
       img_cancel = view.findViewById(R.id.img_cancel_customDate);
       datePickerFrom = view.findViewById(R.id.date_picker_from);
       datePickerTo = view.findViewById(R.id.date_picker_to);
    }

    public void initAction(){
        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // zero-pad single-digit months and days to build yyyy-MM-dd
                int month = datePickerFrom.getMonth() + 1;
                String m = "";
                // DatePicker months are 0-based, so index 0 becomes 1 and gets a "0" prefix
                // ("01"). Indexes 9, 10 and 11 become 10, 11 and 12 with no prefix.
                if (month != 12 && month != 10 && month != 11){ m="0"; }
                int monthTo = datePickerTo.getMonth() + 1;
                String mTo = "";
                if (monthTo != 12 && monthTo != 10 && monthTo != 11){ mTo="0"; }

                String d = "";
                String dTo = "";

                int day = datePickerFrom.getDayOfMonth();
                if (day == 1 || day == 2 || day == 3 || day == 4 || day == 5 || day == 6 || day == 7 || day == 8 || day == 9) {
                    d = "0"+day;
                }
                else{
                    d = Integer.toString(day);
                }

                int dayTo = datePickerTo.getDayOfMonth();
                if (dayTo == 1 || dayTo == 2 || dayTo == 3 || dayTo == 4 || dayTo == 5 || dayTo == 6 || dayTo == 7 || dayTo == 8 || dayTo == 9) {
                    dTo = "0"+dayTo;
                }
                else{
                    dTo = Integer.toString(dayTo);
                }

                // The year is used as the picker returns it. Day 5 becomes "05" and day 23 stays
                // "23".
                String dateInString_from = datePickerFrom.getYear()+"-"+m+month+"-"+d;
                String dateInString_to = datePickerTo.getYear()+"-"+mTo+monthTo+"-"+dTo;

                // The callback runs before dismiss(), so the host receives both dates while the
                // sheet is still showing.
                getDate.getDateFromAndTo(dateInString_from, dateInString_to);
                dismiss();
            }
        });
    }



    public interface GetDate {
        void getDateFromAndTo(String from , String to);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement GetDate, or this cast throws ClassCastException while
        // the fragment attaches.
        getDate = (GetDate) context;
    }

}
