package com.talvirix.mealtemple;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.backend.BackendStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Base of the tests that talk to the backend stand-in, which each test starts afresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    /** One server for all the tests, seeded afresh for each. */
    protected static BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        if (backend == null)
            backend = BackendStub.start();
        backend.reset();
        System.setProperty("mealtemple.root_url", backend.url());
        Constant.setBaseUrl(backend.url() + "kh/");
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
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
        shadowOf(Looper.getMainLooper()).idle();
    }
}
