package com.talvirix.mealtemple;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvirix.mealtemple.backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): the host's part only. It starts the backend stand-in, launches
 * SplashScreenActivity with location granted at the given position, follows the screens the app
 * opens, taps the text given as "tap" where a screen shows it (as a user would), and prints the
 * visible texts of each screen reached, with those of a dialog it shows.
 * Arguments (system properties): lat, lng (default Phnom Penh), tap (default "English").
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CountryGeocoder.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStub backend = BackendStub.start();
        System.setProperty("mealtemple.root_url", backend.url());
        String tap = System.getProperty("tap", "English");
        Activity screen = StartTest.startAt(RuntimeEnvironment.getApplication(),
                Double.parseDouble(System.getProperty("lat", "11.56")), Double.parseDouble(System.getProperty("lng", "104.92")));
        // The walk visits at most 10 screens, so screens that keep opening each other still end.
        // It also stops when a screen opens nothing and shows no tap text.
        for (int step = 0; step < 10 && screen != null; step++) {
            Intent next = settle(screen);
            List<TextView> texts = new ArrayList<>();
            visibleTexts(screen.getWindow().getDecorView(), texts);
            Dialog dialog = ShadowDialog.getLatestDialog();   // a dialog the screen shows: its message and buttons
            if (dialog != null && dialog.isShowing()) visibleTexts(dialog.getWindow().getDecorView(), texts);
            System.out.println("== " + screen.getClass().getSimpleName());
            for (TextView text : texts)
                System.out.println(text.getText());
            // Only a screen that stayed still is tapped. One that opened another screen moves on
            // without a tap.
            if (next == null) {
                for (TextView text : texts)
                    if (text.getText().toString().equals(tap)) {
                        ((View) (text.isClickable() ? text : text.getParent())).performClick();
                        // After the tap, the same screen is waited on again. A null result ends
                        // the walk.
                        next = settle(screen);
                        break;
                    }
            }
            // The next screen is built from the captured intent, so it receives that intent's
            // extras.
            screen = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        backend.stop();
    }

    /** Runs the main looper until the screen opens another (returned) or stays still for 2 s. */
    private static Intent settle(Activity screen) throws InterruptedException {
        // This polls every 10 ms. The 2 s only run out when nothing is started, so each screen
        // that stays costs 2 s.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Started intents without a component are drained and skipped.
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; )
                if (next.getComponent() != null) return next;
        }
        // Layout at 480x800 happens only for a screen that stays, so its lists have rows before
        // their texts are read or tapped.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return null;
    }

    private static void visibleTexts(View view, List<TextView> texts) {
        // A hidden or gone view is skipped along with everything under it. TextViews with empty
        // text are skipped too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
