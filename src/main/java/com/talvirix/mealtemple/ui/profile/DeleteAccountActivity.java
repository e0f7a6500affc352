/*
 * Shows the deletion text and wires a button that opens a chooser for an e-mail to support, with
 * the subject set to the delete-account title. The account id and phone number are added only when
 * a user is cached.
 */
package com.talvirix.mealtemple.ui.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.ui.base.BaseActivity;

/**
 * Deleting the account: the server has no request for it, so the screen explains what deletion
 * does and sends the request to the support team by e-mail, naming the signed-in account.
 */
public class DeleteAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);
        ((TextView) findViewById(R.id.title)).setText(R.string.delete_account);
        ((TextView) findViewById(R.id.text)).setText(R.string.delete_account_text);
        findViewById(R.id.backButton).setOnClickListener(v -> finish());

        Button btnSend = findViewById(R.id.btnSend);
        btnSend.setText(R.string.request_deletion);
        btnSend.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.delete_account));
            // The user is read from MockupData at click time, not at creation; with no cached user
            // the mail goes out without a body.
            User user = MockupData.getUser();
            if (user != null)
                intent.putExtra(Intent.EXTRA_TEXT, String.format("%s : %s\n%s\n", getString(R.string.acc_id),
                        user.getAccountId(), user.getPhoneNumber()));
            startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
        });
    }
}
