// Stand-in for the unserved library PinEditTextField (package com.poovam.pinedittextfield): only the members this app calls.
package com.poovam.pinedittextfield;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The PIN entry field. The library draws one circle per digit; this stand-in is a plain edit text,
 * which is all the app uses of it (text, setText, text watchers).
 */
public class CirclePinField extends AppCompatEditText {

    public CirclePinField(Context context) {
        super(context);
    }

    public CirclePinField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
