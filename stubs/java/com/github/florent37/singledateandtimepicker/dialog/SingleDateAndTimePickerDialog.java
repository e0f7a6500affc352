// Stand-in for the unserved library SingleDateAndTimePicker (package com.github.florent37.singledateandtimepicker.dialog): only the members this app calls.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker dialog opened through {@link Builder}. This stand-in shows the platform
 * {@link DatePickerDialog} (day, month and year); the listener gets the picked date, with the time
 * of day of the moment the dialog was opened, and only when OK is pressed.
 */
public class SingleDateAndTimePickerDialog {

    private final Builder builder;

    private SingleDateAndTimePickerDialog(Builder builder) {
        this.builder = builder;
    }

    private void show() {
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(builder.context, (view, year, month, dayOfMonth) -> {
            calendar.set(year, month, dayOfMonth);
            if (builder.listener != null) {
                builder.listener.onDateSelected(calendar.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    public interface Listener {
        void onDateSelected(Date date);
    }

    /**
     * The look and wheel choices (bottom sheet, curved, which fields to show) are accepted and
     * have no effect: the platform dialog always picks day, month and year.
     */
    public static class Builder {
        private final Context context;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder bottomSheet() {
            return this;
        }

        public Builder curved() {
            return this;
        }

        public Builder displayMinutes(boolean displayMinutes) {
            return this;
        }

        public Builder displayHours(boolean displayHours) {
            return this;
        }

        public Builder displayDays(boolean displayDays) {
            return this;
        }

        public Builder displayMonth(boolean displayMonth) {
            return this;
        }

        public Builder displayYears(boolean displayYears) {
            return this;
        }

        public Builder displayDaysOfMonth(boolean displayDaysOfMonth) {
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public void display() {
            new SingleDateAndTimePickerDialog(this).show();
        }
    }
}
