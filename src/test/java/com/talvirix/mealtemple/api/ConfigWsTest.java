/*
 * Tests ConfigWs against the backend stub that BackendTest resets before each test. Each test
 * makes one call and polls with waitFor until the callback has stored either the Config or an
 * "error: " string. It then checks the global state the call leaves behind: Constant's config, the
 * serviceLanguage table and saved preferences.
 */
package com.talvirix.mealtemple.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.talvirix.mealtemple.BackendTest;
import com.talvirix.mealtemple.api.model.response.Config;
import com.talvirix.mealtemple.api.request.ConfigWs;
import com.talvirix.mealtemple.helper.Util;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

public class ConfigWsTest extends BackendTest {

    /**
     * A bare Activity serves only as the Context. JUnit builds a new one for each test, since each
     * test runs on a fresh instance.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Null means no answer yet. Both callback paths store a non-null value, so waitFor ends on
     * success and on error alike.
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();

    /**
     * One callback shape serves both readConfig and getConfigLanguage.
     */
    private ConfigWs.ReadConfigCallback callback() {
        return new ConfigWs.ReadConfigCallback() {
            @Override
            public void onSuccess(Config config) {
                answer.set(config);
            }

            @Override
            public void onError(String reason) {
                answer.set("error: " + reason);
            }
        };
    }

    @Test
    public void countryConfigBecomesTheGlobalConfig() {
        new ConfigWs().readConfig(activity, "kh", callback());
        waitFor(() -> answer.get() != null);
        // assertSame proves that onSuccess receives the very instance stored as Constant's config.
        assertSame(Constant.getConfig(), answer.get());
        assertEquals("$", Constant.getConfig().getCurrencySign());
        // The requested country code is also saved under "countryCode".
        assertEquals("kh", Util.getString("countryCode", activity));
    }

    @Test
    public void translationTableReplacesTheOldOneAndIsSaved() {
        // A key the server's table lacks: its removal shows that the table is replaced rather than
        // merged.
        Constant.serviceLanguage.put("stale_key", "old");
        new ConfigWs().getConfigLanguage("fr", "notification", activity, callback());
        waitFor(() -> answer.get() != null);
        assertNull(Constant.serviceLanguage.get("stale_key"));
        assertEquals("Pays non desservi", Constant.serviceLanguage.get("country_not_served"));
        // The table is also saved under "list_language", readable through Util.getStringBody.
        assertEquals("Pays non desservi", Util.getStringBody(activity, "list_language").get("country_not_served"));
    }

    @Test
    public void httpErrorReachesOnErrorWithTheTranslatedMessage() {
        // The stub rejects "zz". The assertion expects the reason to be this table's text for
        // country_not_served, not a raw server message.
        Constant.serviceLanguage.put("country_not_served", "This country is not served yet");
        new ConfigWs().readConfig(activity, "zz", callback());
        waitFor(() -> answer.get() != null);
        assertEquals("error: This country is not served yet", answer.get());
    }

    @Test
    public void transportFailureReachesOnError() {
        // Points the base URL at a local port where the call fails before any HTTP status. Only
        // the "error: " prefix is checked, since the message depends on that failure.
        Constant.setBaseUrl("http://127.0.0.1:9/");
        new ConfigWs().getConfigLanguage("en", "notification", activity, callback());
        waitFor(() -> answer.get() != null);
        assertEquals(true, ((String) answer.get()).startsWith("error: "));
    }
}
