/*
 * Shared base for the wallet tests. Before each test a user is signed in and the app is pointed at
 * the test backend's Cambodia server, with that country's config already read. Subclasses open the
 * wallet screen with wallet(), answer PIN prompts with answerPin, and step into screens started
 * for a result with nextForResult. Other helpers read views and alerts, and read the backend's
 * stored transactions and wallet balances directly. Most helpers block in waitFor until
 * asynchronous work shows up, so each is called after the step that triggers it.
 */
package com.talvirix.mealtemple.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.talvirix.mealtemple.BackendTest;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.api.request.ConfigWs;
import com.talvirix.mealtemple.api.request.ProfileWs;
import com.talvirix.mealtemple.backend.WalletRoutes;
import com.talvirix.mealtemple.ui.base.BaseActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Shared steps of the wallet tests: a signed-in user in Cambodia, the PIN screen's answer, list rows. */
public abstract class WalletTest extends BackendTest {

    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedInInCambodia() {
        signIn(app);
        country("kh");
    }

    /** The country the start leaves the app in: its code, its server and the config it reads there. */
    protected static void country(String code) {
        // The code is upper-cased for the app but passed as given to the backend URL and the
        // config request, so country("kh") sets KH here and uses kh below.
        BaseActivity.countryCode = code.toUpperCase();
        Constant.setBaseUrl(backend.url(code));
        // A bare Activity serves as the context ConfigWs needs. Only onSuccess ends the wait; an
        // error is ignored and leaves done false.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback set a flag that the enclosing method can
        // read.
        boolean[] done = {false};
        new ConfigWs().readConfig(activity, code, new ConfigWs.ReadConfigCallback() {
            @Override public void onSuccess(com.talvirix.mealtemple.api.model.response.Config config) { done[0] = true; }
            @Override public void onError(String reason) { }
        });
        waitFor(() -> done[0]);
    }

    /** The user as the profile tab has it: GET view-profile. */
    protected User profile() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        User[] user = {null};
        new ProfileWs().viewProfiles(activity, new ProfileWs.ProfileViewAndUpdate() {
            @Override public void onLoadProfileSuccess(User u) { user[0] = u; }
            @Override public void onUpdateProfilesSuccess(boolean isSendSms, User u) { }
            @Override public void onError(String message) { }
        });
        // Waiting for the callback makes sure the profile reply has arrived before
        // MockupData.getUser() is read and returned.
        waitFor(() -> user[0] != null);
        return MockupData.getUser();
    }

    /** The wallet screen as ProfileFragment opens it. */
    protected com.talvirix.mealtemple.ui.payment.PaymentMethodActivity wallet() {
        Intent intent = new Intent(app, com.talvirix.mealtemple.ui.payment.PaymentMethodActivity.class);
        // The screen gets the fetched user and an empty wallet list as its extras.
        intent.putExtra("user", profile());
        intent.putExtra("user_wallet", new ArrayList<>());
        return Robolectric.buildActivity(com.talvirix.mealtemple.ui.payment.PaymentMethodActivity.class, intent).setup().get();
    }

    /** What PasswordConfirmActivity answers once the PIN is typed. */
    protected static void answerPin(Activity host, String pin) {
        // Waits until the host has started PasswordConfirmActivity for a result, then returns
        // RESULT_OK with the PIN in the pin extra. The host handles it as if the PIN screen had
        // closed.
        Intent request = started(host, "com.talvirix.mealtemple.ui.payment.PasswordConfirmActivity");
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("pin", pin));
    }

    /** The screen started for a result, built with its intent. */
    protected static <T extends Activity> T nextForResult(Activity from, Class<T> screen) {
        // The screen is built with the exact intent the caller started, so it sees the extras the
        // caller sent.
        return Robolectric.buildActivity(screen, started(from, screen.getName())).setup().get();
    }

    /** The next intent started for the given screen (others, such as a permission request, are passed over). */
    protected static Intent started(Activity from, String screen) {
        // Started-for-result intents are drained until one targets the named class. For example, a
        // permission request started first is read and discarded, and a later call cannot find it
        // again. The loop runs inside waitFor, so a screen started after the call is still caught.
        Intent[] found = {null};
        waitFor(() -> {
            for (ShadowActivity.IntentForResult next; found[0] == null && (next = shadowOf(from).getNextStartedActivityForResult()) != null; )
                if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(screen)) found[0] = next.intent;
            return found[0] != null;
        });
        return found[0];
    }

    protected static View row(RecyclerView list, int position) {
        // The list is measured 480 wide and at most 4000 tall, then laid out so that rows exist. A
        // position that does not fit in 4000 pixels gives null from findViewByPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        // Searches the whole window from the decor view, so the id is found anywhere on the
        // screen.
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    /** The message of the last alert shown, after waiting for it. */
    protected static String alert() {
        // Waits until the latest dialog is a showing androidx AlertDialog, then reads its message
        // view. If another kind of dialog is shown last, the wait does not end.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static JsonObject transaction(int id) {
        // Reads the backend's stored transaction by id straight from its data, not through the
        // app; gives null when no transaction has that id.
        for (com.google.gson.JsonElement e : backend.data.getAsJsonArray("transactions"))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    protected static String balance(int walletId) {
        // The wallet's balance as the backend stores it, read as a string; null when no wallet has
        // that id.
        for (com.google.gson.JsonElement e : backend.data.getAsJsonArray("wallets"))
            if (e.getAsJsonObject().get("id").getAsInt() == walletId) return e.getAsJsonObject().get("balance").getAsString();
        return null;
    }

    protected static Fragment child(Fragment parent, String tag) {
        // Waits until the child fragment with that tag has been added to the parent, then returns
        // it.
        waitFor(() -> parent.getChildFragmentManager().findFragmentByTag(tag) != null);
        return parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    protected static void markPaid(int id) {
        // Changes the backend's state directly, not through the app, so the app sees the change
        // only on its next request.
        WalletRoutes.markPaid(backend, id);
    }
}
