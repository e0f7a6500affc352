/*
 * Runs the splash screen under Robolectric against the test backend inherited from BackendTest and
 * follows it to the screen that should come next. The cases covered are a first start, a saved
 * server, a changed country, denied location, an unserved country and a failing server list.
 * splashAt grants the location permissions and seeds a GPS last known fix, so the app's location
 * read gets the given coordinates without waiting for an update. next and nextScreen drain the
 * previous activity's queue of started intents until the wanted class appears, then build that
 * screen with its intent. freshDevice clears the static base URL and country code before each
 * test, so no test sees another's server.
 */
package com.talvirix.mealtemple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The program's start: from SplashScreenActivity to the main screen. */
@Config(shadows = CountryGeocoder.class)
public class StartTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDevice() {
        Constant.setBaseUrl(null);
        BaseActivity.countryCode = null;
    }

    /** Starts the app with location permission and the given position. */
    public static Activity startAt(Context app, double latitude, double longitude) {
        // setup() has already taken the splash to resumed, so its startup work has begun when the
        // activity is returned.
        return splashAt(app, latitude, longitude).get();
    }

    /** As startAt, keeping the splash screen's controller. */
    private static ActivityController<SplashScreenActivity> splashAt(Context app, double latitude, double longitude) {
        // Fine permission is granted along with coarse because a reader such as GPSTracker uses
        // the GPS provider only with fine permission.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and its last known location planted, so a reader that tries GPS first, as
        // GPSTracker does, gets these coordinates at once.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        return Robolectric.buildActivity(SplashScreenActivity.class).setup();
    }

    /** Waits until the activity starts the given screen, and starts it. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        return nextScreen(from, screen).get();
    }

    /** As next, keeping the screen's controller to drive its lifecycle. */
    public static <T extends Activity> ActivityController<T> nextScreen(Activity from, Class<T> screen) {
        // The one-element array lets the lambda store what it finds. Each poll takes intents off
        // the activity's queue and drops those for other screens, and a dropped intent cannot be
        // found later.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName()))
                    found[0] = next;
            }
            return found[0] != null;
        });
        // Building with the found intent passes its extras to the new screen; setup() takes it to
        // resumed.
        return Robolectric.buildActivity(screen, found[0]).setup();
    }

    /** What the user does in the country picker's dialog: search a name, tap the first country. */
    private static void pickCountry(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(com.hbb20.R.id.editText_search)).setText(name);
        // The country list has no child views until its window is measured and laid out, so the
        // decor view is laid out at 480×800 before the first match is tapped.
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        RecyclerView countries = dialog.findViewById(com.hbb20.R.id.recycler_countryDialog);
        countries.getChildAt(0).performClick();
    }

    @Test
    public void firstStartFindsTheCountryServerThenTheLanguageThenMain() {
        // These coordinates are expected to lead to the kh server. Its URL must be saved both in
        // preferences and in Constant before the language picker opens.
        Activity splash = startAt(app, 11.56, 104.92);
        SelectLanguageActivity select = next(splash, SelectLanguageActivity.class);
        assertEquals(backend.url("kh"), Util.getString("baseUrl", app));
        assertEquals(backend.url("kh"), Constant.getBaseUrl());

        // measure(0, 0) passes unspecified specs; the layout call that follows creates the rows,
        // so child 1, the second language, can be tapped.
        RecyclerView list = select.findViewById(R.id.listLanguage);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();   // Français
        assertEquals("fr", Util.getString("language", app));

        // Picking a language starts the splash again, and this second pass goes to main in French.
        // Server list requests are checked afterwards to total one, so the second pass reuses the
        // saved server.
        Activity reload = next(select, SplashScreenActivity.class);
        MainActivity main = next(reload, MainActivity.class);
        assertEquals("Pays non desservi", Constant.serviceLanguage.get("country_not_served"));
        Menu tabs = ((BottomNavigationView) main.findViewById(R.id.navigation)).getMenu();
        assertEquals("Accueil", tabs.findItem(R.id.navigation_home).getTitle().toString());
        assertEquals("Commandes", tabs.findItem(R.id.navigation_order).getTitle().toString());
        main.findViewById(R.id.btnSearchAllStore).performClick();
        EditText search = next(main, com.talvirix.mealtemple.ui.home.ShopSearchActivity.class).findViewById(R.id.search_text);
        assertEquals("Rechercher des boutiques", search.getHint().toString());
        assertEquals(1, backend.requests("GET", "api/server").size());
        RecyclerView categories = main.findViewById(R.id.list_cat);   // the server's home tiles, named in French
        // The home tiles arrive asynchronously, so the test waits for all six before laying out
        // the list and reading the first tile's name.
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 6);
        categories.measure(0, 0);
        categories.layout(0, 0, 480, 800);
        assertEquals("Repas", ((TextView) categories.getChildAt(0).findViewById(R.id.categoryName)).getText().toString());
    }

    @Test
    public void laterStartWithSavedServerGoesStraightToMain() {
        // With a country and base URL already saved, the splash must reach main without a single
        // api/server request.
        Util.saveString("countryCode", "KH", app);
        Util.saveString("baseUrl", backend.url("kh"), app);
        Util.start(app, "stop");
        ActivityController<SplashScreenActivity> splash = splashAt(app, 11.56, 104.92);
        next(splash.get(), MainActivity.class);
        assertEquals(0, backend.requests("GET", "api/server").size());
        assertEquals(backend.url("kh"), Constant.getBaseUrl());
        // The controller, not just the activity, is kept so the splash can be driven to destroy.
        // An empty listener list then shows that every location request it made was removed.
        splash.pause().stop().destroy();   // the closed splash asks the GPS for no more fixes
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void changedCountryRefreshesTheTokenAndRegistersTheDevice() {
        // The saved country is CM while the position leads to kh. The start must refresh the token
        // once, with country kh, post the saved device token "device-42", and save a new token,
        // user id 1 and topic customer_kh.
        JsonObject tokens = backend.issueTokens(backend.userById(1));
        Util.saveString("countryCode", "CM", app);
        Util.saveString("baseUrl", backend.url("cm"), app);
        Util.saveString("token", tokens.get("access_token").getAsString(), app);
        Util.saveString("refresh_token", tokens.get("refresh_token").getAsString(), app);
        Util.saveString("fToken", "device-42", app);
        Util.start(app, "stop");

        Activity splash = startAt(app, 11.56, 104.92);
        next(splash, MainActivity.class);
        assertEquals(1, backend.requests("POST", "api/v1/login/token").size());
        assertEquals("kh", backend.requests("POST", "api/v1/login/token").get(0).country);
        assertEquals("device-42", backend.requests("POST", "api/v2/device_token").get(0).b("device_token"));
        // The refreshed access token must differ from the one issued before the start.
        assertTrue(!Util.getString("token", app).equals(tokens.get("access_token").getAsString()));
        assertEquals("1", Util.getString("user_id", app));
        assertEquals("customer_kh", Util.getString("topic", app));
    }

    @Test
    public void deniedLocationLetsTheUserPickTheCountry() {
        Util.start(app, "stop");
        // No permissions or location are set up. The refusal is passed straight to
        // onRequestPermissionsResult with request code 546, and the test expects
        // SelectSeverActivity next.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        splash.onRequestPermissionsResult(546, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        SelectSeverActivity picker = next(splash, SelectSeverActivity.class);
        // The picker opens its country dialog by itself. After Cameroon is searched and tapped,
        // the cm server must be in Constant and "cm" saved in lower case.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        pickCountry(ShadowDialog.getLatestDialog(), "Cameroon");
        next(picker, MainActivity.class);
        assertEquals(backend.url("cm"), Constant.getBaseUrl());
        assertEquals("cm", Util.getString("countryCode", app));
    }

    @Test
    public void unservedCountryOrUnreadableServerListIsShownAndTheScreenCloses() {
        // first start in Nigeria, which no server serves: the root server's words, then the screen closes
        Activity first = startAt(app, 9.06, 7.49);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        androidx.appcompat.app.AlertDialog unserved = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This country is not served yet", ((TextView) unserved.findViewById(android.R.id.message)).getText().toString());
        // The country goes to the server list request in upper case, as the code parameter NG.
        assertEquals("NG", backend.requests("GET", "api/server").get(0).q("code"));
        unserved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(first::isFinishing);
        // An unserved country leaves no base URL set.
        assertEquals(null, Constant.getBaseUrl());

        // failNext makes the next api/server request answer 500. The second start must then show
        // the server_error text, or the key itself when the language map lacks it, and close after
        // OK.
        backend.failNext("GET api/server", 500);
        Activity splash = startAt(app, 11.56, 104.92);
        // getLatestDialog still returns the first dialog until a new one is shown, so the wait is
        // for a dialog other than that one.
        waitFor(() -> ShadowDialog.getLatestDialog() != unserved);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Constant.serviceLanguage.getOrDefault("server_error", "server_error"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(splash::isFinishing);
    }
}
