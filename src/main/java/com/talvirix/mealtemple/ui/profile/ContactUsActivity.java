/*
 * Fills the help text with the support address from resources, and wires a button that opens a
 * chooser for an e-mail to that address. The body is prefilled only when a user came with the
 * intent.
 */
package com.talvirix.mealtemple.ui.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.ui.base.BaseActivity;

/**
 * Help: how to reach the support team, and a button that writes to it by e-mail. With the
 * optional extra "user" the mail names the account, so support knows who writes.
 */
public class ContactUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        ((TextView) findViewById(R.id.title)).setText(R.string.contact_us);
        ((TextView) findViewById(R.id.text)).setText(getString(R.string.contact_us_text, getString(R.string.support_email)));
        findViewById(R.id.backButton).setOnClickListener(v -> finish());

        // This is read once when the screen is created, and is null when the caller passed no
        // "user".
        User user = (User) getIntent().getSerializableExtra("user");
        Button btnSend = findViewById(R.id.btnSend);
        btnSend.setText(R.string.send_email);
        btnSend.setOnClickListener(v -> {
            // ACTION_SENDTO with a mailto URI limits the chooser to mail apps, with the address
            // already filled in.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_us));
            if (user != null)
                intent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s (%s : %s)\n\n",
                        user.getFirstName(), user.getLastName(), getString(R.string.acc_id), user.getAccountId()));
            startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
        });
    }
}
