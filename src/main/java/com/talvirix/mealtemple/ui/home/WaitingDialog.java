package com.talvirix.mealtemple.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * A progress dialog shown while a request runs; the second argument is a message, none if null.
 */
public class WaitingDialog extends Dialog {

    public WaitingDialog(Activity activity, String message) {
        super(activity);
        // Back and outside touches can't close the dialog. Only onDismiss or dismiss does.
        setCancelable(false);
        setContentView(new ProgressBar(activity));
        if (message != null)
            setTitle(message);
    }

    /** Closes the dialog if it is shown. */
    public void onDismiss() {
        // The check makes calling this on a dialog that is not showing do nothing.
        if (isShowing())
            dismiss();
    }
}
