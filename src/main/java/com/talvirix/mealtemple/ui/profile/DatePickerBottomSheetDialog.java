package com.talvirix.mealtemple.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.talvirix.mealtemple.R;

import java.util.Locale;

/**
 * A birth date picker at the bottom of the screen. The chosen date goes to the host activity,
 * which implements OnSelectDate, as "yyyy-MM-dd"; dates after today can't be picked.
 */
public class DatePickerBottomSheetDialog extends BottomSheetDialogFragment {

    public interface OnSelectDate {
        void getDate(String date);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_date_picker, container, false);
        DatePicker datePicker = view.findViewById(R.id.datePicker);
        // Today's time is the upper bound, so a birth date can't lie in the future.
        datePicker.setMaxDate(System.currentTimeMillis());
        // getMonth() is zero-based, hence the +1; 5 March 2001 gives "2001-03-05". Locale.US keeps
        // the digits ASCII. The host activity must implement OnSelectDate, or the cast throws on
        // OK.
        view.findViewById(R.id.btnOk).setOnClickListener(v -> {
            ((OnSelectDate) requireActivity()).getDate(String.format(Locale.US, "%04d-%02d-%02d",
                    datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
            // Closes only after the date has been handed to the host.
            dismiss();
        });
        return view;
    }
}
