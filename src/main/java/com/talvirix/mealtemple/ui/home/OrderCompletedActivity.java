/*
 * Picks the confirmation text from the intent extras, checking "post_ads" before "action", and
 * saves an empty cart for an e-shopping order. Leaving by the button or by back always starts
 * MainActivity on the home tab and finishes this screen.
 */
package com.talvirix.mealtemple.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.talvirix.mealtemple.MainActivity;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * The "done" screen after a food order, an e-shopping order ("action"="e_shopping", whose cart it
 * empties) or a posted ad ("post_ads"="actionPost", with the server's "message"). Its button, like
 * back, goes to the main screen.
 */
public class OrderCompletedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_completed);
        TextView messageTv = findViewById(R.id.txtMessage);
        if ("actionPost".equals(getIntent().getStringExtra("post_ads"))) {
            String message = getIntent().getStringExtra("message");
            // A missing or empty server message falls back to the standard "ad posted" text.
            messageTv.setText(message != null && !message.isEmpty() ? message : getString(R.string.your_ad_is_posted));
        } else if ("e_shopping".equals(getIntent().getStringExtra("action"))) {
            messageTv.setText(R.string.your_e_shopping_order_is_placed);
            // An empty list rather than null is saved, so the cart reads back as empty instead of
            // never saved.
            MockupData.saveEShoppingCart(this, new ArrayList<>());
        } else {
            messageTv.setText(R.string.your_order_is_placed);
        }
        findViewById(R.id.btnBackHome).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tabId", R.id.navigation_home);
        // CLEAR_TOP removes the screens stacked above an existing MainActivity, so back from home
        // does not return to the checkout.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Calling finish() here replaces the default back handling, so this screen also leaves the
        // task.
        finish();
    }
}
