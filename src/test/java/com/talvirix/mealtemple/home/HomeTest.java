/*
 * Starts the app the way a launch does, at a given latitude and longitude, follows it to
 * MainActivity's home tab, and checks where each home control leads and what it shows against the
 * test backend. home() waits for the six categories and, when a token is stored, for the profile,
 * and laidOut gives the window a 480 x 1600 pass so that list rows exist to tap. Navigation is
 * read from the intent the activity started; only where a test needs the next screen does it build
 * that screen from the intent. The signed-in tests call signIn before home().
 */
package com.talvirix.mealtemple.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvirix.mealtemple.BackendTest;
import com.talvirix.mealtemple.CountryGeocoder;
import com.talvirix.mealtemple.MainActivity;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.StartTest;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.Category;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.WebViewDialogActivity;
import com.talvirix.mealtemple.ui.buy_sell.BuySellActivity;
import com.talvirix.mealtemple.ui.buy_sell.SelectCategoryTagDialogActivity;
import com.talvirix.mealtemple.ui.news.NewsActivity;
import com.talvirix.mealtemple.ui.delivery_package.DeliveryPackageActivity;
import com.talvirix.mealtemple.ui.buy_sell.ProductDetailClassifiedActivity;
import com.talvirix.mealtemple.ui.home.ExchangeRewardsActivity;
import com.talvirix.mealtemple.ui.home.ListShopSuggestionActivity;
import com.talvirix.mealtemple.ui.home.MapsActivity;
import com.talvirix.mealtemple.ui.home.ScannerActivity;
import com.talvirix.mealtemple.ui.home.ShopSearchActivity;
import com.talvirix.mealtemple.ui.payment.ScanMeFragment;
import com.talvirix.mealtemple.ui.payment.TransferActivity;
import com.talvirix.mealtemple.ui.profile.LoginActivity;
import com.talvirix.mealtemple.ui.taxi.TaxiMapActivity;
import com.talvirix.mealtemple.ui.home.RewardsActivity;
import com.talvirix.mealtemple.ui.home.ShopListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The home tab, from the program's start. */
@Config(shadows = CountryGeocoder.class)
public class HomeTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Taller than the base class's 800 pixels, so more of the long home screen is laid out and
     * binds its rows. It returns the view for chaining.
     */
    private static View laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        return view;
    }

    /** The home tab with its categories loaded and, for a signed-in user, the profile. */
    private MainActivity home() {
        // Clearing USER_NAME lets the wait below tell when the signed-in profile has loaded again.
        // A guest has no token, so for a guest the empty token alone ends that part of the wait.
        MockupData.USER_NAME = null;
        Util.start(app, "stop");
        MainActivity main = StartTest.next(StartTest.startAt(app, 11.56, 104.92), MainActivity.class);
        RecyclerView categories = main.findViewById(R.id.list_cat);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 6
                && (Util.getString("token", app).isEmpty() || MockupData.USER_NAME != null));
        laidOut(main.getWindow().getDecorView());
        return main;
    }

    /**
     * Clicks, lets pending work run, and returns the class name of the next started activity. It
     * returns null when the click started none, as when a guest is stopped by a dialog.
     */
    private static String tap(MainActivity main, View view) {
        view.performClick();
        waitFor(() -> true);
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Depends on home()'s layout pass having bound the rows. While every category row is on
     * screen, the child index equals the adapter position.
     */
    private static View category(MainActivity main, int index) {
        return ((RecyclerView) main.findViewById(R.id.list_cat)).getChildAt(index);
    }

    @Test
    public void eachOtherCategoryOpensItsAreaForASignedInUser() {
        signIn(app);
        MainActivity main = home();
        waitFor(() -> backend.requests("GET", "api/v2/ads-categories").size() > 0);
        assertEquals(TaxiMapActivity.class.getName(), tap(main, category(main, 1)));
        assertEquals(DeliveryPackageActivity.class.getName(), tap(main, category(main, 2)));
        assertEquals(BuySellActivity.class.getName(), tap(main, category(main, 3)));
        assertEquals(NewsActivity.class.getName(), tap(main, category(main, 5)));
        // The shopping entry is checked separately: its intent is used to build the tag screen,
        // whose first tag row must read Electronics once its rows have been added.
        category(main, 4).performClick();
        Intent shopping = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectCategoryTagDialogActivity.class.getName(), shopping.getComponent().getClassName());
        LinearLayout tags = Robolectric.buildActivity(SelectCategoryTagDialogActivity.class, shopping).setup().get()
                .findViewById(R.id.linearLayoutSubCategory);
        waitFor(() -> tags.getChildCount() > 0);
        assertEquals("Electronics", ((TextView) tags.getChildAt(0).findViewById(121)).getText().toString());
    }

    @Test
    public void aGuestIsAskedToSignInForTaxiParcelAndTheWallet() {
        MainActivity main = home();
        // For a guest, the two service categories and the two wallet shortcuts each start nothing
        // and show the no-account dialog instead. That dialog's positive button must lead to
        // LoginActivity.
        for (View view : new View[]{category(main, 1), category(main, 2), main.findViewById(R.id.scan),
                main.findViewById(R.id.my_code)}) {
            assertNull(tap(main, view));
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.you_havent_acc),
                    ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
            assertEquals(LoginActivity.class.getName(), tap(main, ask.getButton(AlertDialog.BUTTON_POSITIVE)));
        }
    }

    @Test
    public void walletShortcutsOpenTheirScreensWithTheUser() {
        signIn(app);
        MainActivity main = home();
        // Scan passes the signed-in user as a serialized "user" extra, checked here by the first
        // name.
        main.findViewById(R.id.scan).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("Dara", ((User) scan.getSerializableExtra("user")).getFirstName());
        assertEquals(TransferActivity.class.getName(), tap(main, main.findViewById(R.id.transfer)));
        assertEquals(RewardsActivity.class.getName(), tap(main, main.findViewById(R.id.reward)));
        // My code opens no new screen. Instead it adds a ScanMeFragment, tagged with its class
        // name, to the home fragment's child fragments.
        main.findViewById(R.id.my_code).performClick();
        waitFor(() -> true);
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        assertNotNull(home.getChildFragmentManager().findFragmentByTag(ScanMeFragment.class.getName()));
    }

    @Test
    public void aNewDeliveryLocationIsShownOnTheHomeScreen() {
        MainActivity main = home();
        main.findViewById(R.id.map_delivery_location1).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The map screen's result carries the chosen address as delivery_address, and the home
        // screen must then show it in home_delivery_location.
        shadowOf(main).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("delivery_address", "12 Street 271"));
        waitFor(() -> true);
        assertEquals("12 Street 271", ((TextView) main.findViewById(R.id.home_delivery_location)).getText().toString());
    }

    @Test
    public void seeAllSuggestedShopsAndSearchAllShops() {
        MainActivity main = home();
        // Both buttons are tapped on the same home screen, and each must start its own shop list
        // screen.
        assertEquals(ListShopSuggestionActivity.class.getName(), tap(main, main.findViewById(R.id.btn_sell_all_suggestion)));
        assertEquals(ShopSearchActivity.class.getName(), tap(main, main.findViewById(R.id.btnSearchAllStore)));
    }

    @Test
    public void aClassifiedOnTheHomeStripOpensItsDetailAFeedItemItsPage() throws Exception {
        MainActivity main = home();
        RecyclerView strip = main.findViewById(R.id.list_product_classifieds);
        // The strip first fills with the stored ads, and its first row opens the classified
        // detail.
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() > 0);
        laidOut(main.getWindow().getDecorView());
        String screen = tap(main, strip.getChildAt(0));
        assertEquals(ProductDetailClassifiedActivity.class.getName(), screen);

        // after the stored ads, the items of the Phones category's feed (https), each opening its page
        waitFor(() -> strip.getAdapter().getItemCount() == 10);
        // An exact width of 8000 lays every item out side by side, so the feed item can be found
        // among the bound children by its title; the height is capped at 600. If no child has that
        // title, item stays null and the click throws.
        strip.measure(View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        strip.layout(0, 0, 8000, strip.getMeasuredHeight());
        View item = null;
        for (int i = 0; i < strip.getChildCount(); i++)
            if (((TextView) strip.getChildAt(i).findViewById(R.id.text_title_pro)).getText().toString().equals("Google Pixel 7 128GB")) item = strip.getChildAt(i);
        item.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        // The page opens in WebViewDialogActivity, built from the started intent. Its WebView must
        // load exactly the linkUrl extra, and fetching that link must return a page whose heading
        // is the item's title.
        WebViewDialogActivity web = Robolectric.buildActivity(WebViewDialogActivity.class, page).setup().get();
        String link = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(page.getStringExtra("linkUrl"), link);
        try (InputStream in = new URL(link).openStream()) {   // what the WebView shows
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Google Pixel 7 128GB</h1>"));
        }
    }

    @Test
    public void homeShowsCategoriesAndShopsAndAFoodTapOpensTheShops() {
        // This test does not use home(), so nothing waits on the profile: it only waits for the
        // category and suggestion adapters to be set.
        Util.start(app, "stop");
        MainActivity main = StartTest.next(StartTest.startAt(app, 11.56, 104.92), MainActivity.class);
        RecyclerView categories = main.findViewById(R.id.list_cat);
        RecyclerView suggested = main.findViewById(R.id.list_suggest_shop);
        waitFor(() -> categories.getAdapter() != null && suggested.getAdapter() != null);
        assertEquals(6, categories.getAdapter().getItemCount());
        // Compares two conditions, not counts: suggested shops show exactly when the store holds
        // any shops.
        assertEquals(backend.data.getAsJsonArray("shops").size() > 0, suggested.getAdapter().getItemCount() > 0);

        laidOut(main.getWindow().getDecorView());
        // Row 0 is Food; tapping it passes the Category object to ShopListActivity as the
        // serialized "category" extra.
        categories.getChildAt(0).performClick();
        Intent shops = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopListActivity.class.getName(), shops.getComponent().getClassName());
        assertEquals("Food", ((Category) shops.getSerializableExtra("category")).getName());
    }

    @Test
    public void startedInParisTheHomeTabAndFoodOfferNoShopOfAnotherCountry() {
        Util.start(app, "stop");
        MainActivity main = StartTest.next(StartTest.startAt(app, 48.85, 2.35), MainActivity.class);
        RecyclerView categories = main.findViewById(R.id.list_cat);
        // The hidden suggestion progress bar marks the suggestions as answered. For a start in
        // Paris, the suggested restaurants and popular shops headings must then not be shown.
        waitFor(() -> categories.getAdapter() != null && main.findViewById(R.id.progressBar_suggestion).getVisibility() == View.GONE);
        List<String> shown = shownTexts(main.getWindow().getDecorView());
        assertFalse(shown.contains(app.getString(R.string.suggestion_restaurants)));
        assertFalse(shown.contains(app.getString(R.string.popular_shops)));

        laidOut(main.getWindow().getDecorView());
        categories.getChildAt(0).performClick();   // Food
        // Food still opens the shop list. Its first fragment must finish loading with the empty
        // text visible and without the store-group tabs.
        ShopListActivity food = StartTest.next(main, ShopListActivity.class);
        waitFor(() -> !food.getSupportFragmentManager().getFragments().isEmpty());
        View shops = food.getSupportFragmentManager().getFragments().get(0).getView();
        waitFor(() -> shops.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, shops.findViewById(R.id.empty_text).getVisibility());
        assertEquals(View.GONE, food.findViewById(R.id.tablayout).getVisibility());   // no store group of Cambodia
    }

    @Test
    public void rewardsShowTheTierAndPointsAreExchangedForTheWalletWhileTheyLast() {
        signIn(app);
        // 550 points must show as the GOLD tier. Each accepted exchange below takes 100 points,
        // and the tier must read SILVER once 450 points are left.
        backend.userById(1).addProperty("total_reward", 550);
        MainActivity main = home();
        main.findViewById(R.id.reward).performClick();
        RewardsActivity rewards = StartTest.next(main, RewardsActivity.class);
        waitFor(() -> ((TextView) rewards.findViewById(R.id.points_text)).getText().length() > 0);
        assertEquals("550 POINTs", ((TextView) rewards.findViewById(R.id.points_text)).getText().toString());
        assertEquals(app.getString(R.string.level) + " : GOLD", ((TextView) rewards.findViewById(R.id.level)).getText().toString());

        rewards.findViewById(R.id.exchange).performClick();
        ExchangeRewardsActivity exchange = StartTest.next(rewards, ExchangeRewardsActivity.class);
        TextView points = exchange.findViewById(R.id.points_text);
        RecyclerView options = exchange.findViewById(R.id.list_exChang);
        // Exchanges are accepted at 550, 450, 350, 250 and 150 points, leaving 50. The sixth try,
        // at 50, is refused with the not-enough-points message and ends the loop. Each pass first
        // waits for the points text and a single exchange option before it taps.
        for (int left = 550; ; left -= 100) {
            String shown = left + " POINTs";
            waitFor(() -> shown.equals(points.getText().toString()) && options.getAdapter() != null && options.getAdapter().getItemCount() == 1);
            if (left == 450)
                assertEquals(app.getString(R.string.level) + " : SILVER", ((TextView) exchange.findViewById(R.id.level)).getText().toString());
            laidOut(options);
            options.getChildAt(0).findViewById(R.id.title_text).performClick();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
            AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
            if (left < 100) {
                assertEquals("You don't have enough points for this exchange",
                        ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
                break;
            }
            answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // After the five accepted exchanges the user keeps 50 points, and the first wallet must
        // hold 50.00.
        assertEquals(50, backend.userById(1).get("total_reward").getAsInt());
        assertEquals("50.00", backend.data.getAsJsonArray("wallets").get(0).getAsJsonObject().get("balance").getAsString());
    }
}
