/*
 * Shows the terms-of-use layout, titles it with the term_of_use string and closes when the back
 * button is tapped.
 */
package com.talvirix.mealtemple.ui.profile;

import android.os.Bundle;
import android.widget.TextView;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.ui.base.BaseActivity;

/**
 * The terms of use, as text to read.
 */
public class TermOfUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_of_us);
        ((TextView) findViewById(R.id.title)).setText(R.string.term_of_use);
        findViewById(R.id.backButton).setOnClickListener(v -> finish());
    }
}
