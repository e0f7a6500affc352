package com.talvirix.mealtemple.ui.base;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: the location and country of this session, shared by every screen
 * and request, and a launcher for screens that answer with a result.
 */
public class BaseActivity extends AppCompatActivity {

    /** ISO code of the user's country. */
    public static String countryCode;
    public static String currentCountryCode;
    /**
     * Process-wide: every screen reads and writes the same location, which is 0 until set.
     */
    public static double latitude;
    public static double longitude;

    /**
     * A field initialiser registers before the activity starts, as the result API requires.
     */
    protected final BetterActivityResult<Intent, ActivityResult> activityLauncher =
            BetterActivityResult.registerForActivityResult(this, new ActivityResultContracts.StartActivityForResult());
}
