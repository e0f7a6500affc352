package com.talvirix.mealtemple;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.backend.BackendStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Base of the tests that talk to the backend stand-in, which each test starts afresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    /** One server for all the tests, seeded afresh for each. */
    protected static BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        // Started once for the JVM and kept in a static field; only its data is reset for each
        // test.
        if (backend == null)
            backend = BackendStub.start();
        backend.reset();
        // Both the root URL and the API base point at the same stub server.
        System.setProperty("mealtemple.root_url", backend.url());
        Constant.setBaseUrl(backend.url("kh"));
        // the server's English table, as the start screens load it
        Constant.serviceLanguage = new HashMap<>();
        backend.data.getAsJsonObject("translations").getAsJsonObject("en").entrySet()
                .forEach(e -> Constant.serviceLanguage.put(e.getKey(), e.getValue().getAsString()));
    }

    /** Signs the seed user in, as LoginActivity leaves the app: its tokens and ids saved. */
    public static JsonObject signIn(Context context) {
        // User 1 is the seed user. The refresh token is saved here too, since this skips the
        // request that stores it.
        JsonObject tokens = backend.issueTokens(backend.userById(1));
        Util.saveString("token", tokens.get("access_token").getAsString(), context);
        Util.saveString("refresh_token", tokens.get("refresh_token").getAsString(), context);
        Util.saveString("user_id", "1", context);
        Util.saveString("global_id", tokens.getAsJsonObject("user").get("global_id").getAsString(), context);
        MockupData.setUser(new Gson().fromJson(tokens.get("user"), User.class));
        return tokens;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline. The loop idles the main looper every 10 ms so that posted callbacks
        // run.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle runs the work posted at the moment the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts shown under a view (visible views only), as it was last laid out. */
    protected static List<String> shownTexts(View root) {
        List<String> found = new ArrayList<>();
        collect(root, found);
        return found;
    }

    private static void collect(View view, List<String> found) {
        // A hidden or gone view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextViews too, so their texts are included; empty texts are
        // included as "".
        if (view instanceof TextView) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
    }
}
