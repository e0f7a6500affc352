/*
 * Drives the signed-in classifieds screens under Robolectric and checks both what they show and
 * the test backend's stored rows (backend.data) that the app's requests changed. The base class's
 * Cambodia setup runs first and signedIn then signs in, so every test starts as a known user.
 * detail and myAds build a screen from an intent and wait until its loading is over, while rows,
 * lastAd and AdsRow read the stored JSON arrays to confirm what a screen sent. Screens are chained
 * by taking the intent an activity started (StartTest.next, started) and feeding results back with
 * receiveResult, so each step waits for the previous one's background work before the next tap.
 */
package com.talvirix.mealtemple.classifieds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.StartTest;
import com.talvirix.mealtemple.ui.buy_sell.BuySellActivity;
import com.talvirix.mealtemple.ui.buy_sell.CreateNewPostActivity;
import com.talvirix.mealtemple.ui.buy_sell.ListProductAdsActivity;
import com.talvirix.mealtemple.ui.buy_sell.ProductDetailClassifiedActivity;
import com.talvirix.mealtemple.ui.buy_sell.ProductFavoriteActivity;
import com.talvirix.mealtemple.ui.buy_sell.SeeAllCommentActivity;
import com.talvirix.mealtemple.ui.buy_sell.SelectCategoryTagDialogActivity;
import com.talvirix.mealtemple.ui.home.OrderCompletedActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The signed-in classifieds jobs: favourites, reviews, reports, posting and managing my ads. */
public class MyAdsTest extends ClassifiedsTestBase {

    @Before
    public void signedIn() {
        signIn(host);
    }

    /**
     * Opens the detail the way a list does: the ad comes from a name search and travels as the
     * serialized "productsAds" extra. The visible realat view is what the test takes as the detail
     * having finished loading.
     */
    private ProductDetailClassifiedActivity detail(String name) {
        Intent intent = intent(ProductDetailClassifiedActivity.class);
        intent.putExtra("productsAds", ad(name));
        ProductDetailClassifiedActivity detail = Robolectric.buildActivity(ProductDetailClassifiedActivity.class, intent).setup().get();
        waitFor(() -> detail.findViewById(R.id.realat).getVisibility() == View.VISIBLE);
        return detail;
    }

    /**
     * The list screen opened with the "edit_ads" action and the "My ads" title, as the tests use
     * it for the signed-in user's ads. It returns only once both the small and the big progress
     * bar are gone, so the first page has arrived before any test looks at it.
     */
    private ListProductAdsActivity myAds() {
        Intent intent = intent(ListProductAdsActivity.class);
        intent.putExtra("action", "edit_ads");
        intent.putExtra("title", "My ads");
        ListProductAdsActivity list = Robolectric.buildActivity(ListProductAdsActivity.class, intent).setup().get();
        waitFor(() -> list.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && list.findViewById(R.id.bigProgress).getVisibility() == View.GONE);
        return list;
    }

    /**
     * Reads the store again on each call, so waitFor conditions see rows added or removed since
     * the last call. The objects are the stored ones themselves, not copies, so addProperty on one
     * of them edits the store; updateThenDeleteMyAd relies on this.
     */
    private static List<JsonObject> rows(String key) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : backend.data.getAsJsonArray(key)) rows.add(e.getAsJsonObject());
        return rows;
    }

    /**
     * Takes the newest ad as the last element of "ads"; on an empty array get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static JsonObject lastAd() {
        List<JsonObject> ads = rows("ads");
        return ads.get(ads.size() - 1);
    }

    @Test
    public void favouriteThenUnfavouriteReviewReportAndAllCommentsPaged() {
        ProductDetailClassifiedActivity detail = detail("Civic");   // no reviews yet
        // Favouriting must add a second favourites row, tied to ad 2; the second tap on the same
        // button must take the count back down to one.
        detail.findViewById(R.id.image_favorite).performClick();
        waitFor(() -> rows("ads_favorites").size() == 2);
        assertEquals(2, rows("ads_favorites").get(1).get("ads_product_id").getAsInt());
        detail.findViewById(R.id.image_favorite).performClick();
        waitFor(() -> rows("ads_favorites").size() == 1);

        // The report button first opens a SelectString sheet of choices. Feedback swaps it for the
        // feedback sheet, whose rating and text are then filled in and submitted.
        detail.findViewById(R.id.btnReport).performClick();
        tap(sheet(detail, "SelectString"), "Feedback");
        View feedback = sheet(detail, "FeedBackBottomSheetFragment");
        ((RatingBar) feedback.findViewById(R.id.ratingFeedBack)).setRating(3);
        ((EditText) feedback.findViewById(R.id.txtFeedBack)).setText("Clean car, fair price.");
        feedback.findViewById(R.id.btnSubmit).performClick();
        // Waits until the review text shows on the detail screen, then reads it from the store at
        // index 2. Its copy seeds the extra reviews further down.
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("Clean car, fair price."));
        JsonObject review = rows("ads_reviews").get(2);
        assertEquals(3, review.get("rate").getAsInt());
        assertEquals("Dara Sok", review.get("full_name").getAsString());

        // Choosing Report puts up a second sheet under the same SelectString tag, so sheet() now
        // returns the list of reasons. Sending a reason must finish the detail screen and show the
        // thanks toast.
        detail.findViewById(R.id.btnReport).performClick();
        tap(sheet(detail, "SelectString"), "Report");
        View report = sheet(detail, "SelectString");
        tap(report, "Fraud or scam");
        report.findViewById(R.id.btn_report).performClick();
        waitFor(detail::isFinishing);
        assertEquals("Fraud or scam", rows("ads_reports").get(0).get("value").getAsString());
        assertEquals("Thank you, the ad is reported", ShadowToast.getTextOfLatestToast());

        // Adds twelve copies of the new review with ids 10 to 21 and texts Review 0 to Review 11.
        // With the first review that makes thirteen for product 2, which is a first page of ten
        // and a second page of three.
        for (int i = 0; i < 12; i++) {
            JsonObject more = review.deepCopy();
            more.addProperty("id", 10 + i);
            more.addProperty("review", "Review " + i);
            backend.data.getAsJsonArray("ads_reviews").add(more);
        }
        Intent intent = intent(SeeAllCommentActivity.class);
        intent.putExtra("productId", 2);
        SeeAllCommentActivity all = Robolectric.buildActivity(SeeAllCommentActivity.class, intent).setup().get();
        RecyclerView list = all.findViewById(R.id.list_product_favorite);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // The list only binds rows, and notices the scroll, after a layout pass. Scrolling far
        // past the end loads the next page, which brings the count from 10 to 13; the last
        // rate-review request must have asked for page 2.
        layout(all.getWindow().getDecorView());
        list.scrollBy(0, 20000);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("2", backend.requests("GET", "api/v1/ads_products/rate-review").get(
                backend.requests("GET", "api/v1/ads_products/rate-review").size() - 1).q("page"));
    }

    @Test
    public void postAnAdWithCategoryTagZonePhoneAndPhotoThenSeeItInMyAds() throws Exception {
        // BuySellActivity receives the category and zone lists as extras, so the test fetches them
        // first, as the home screen does.
        Object[] lists = categoriesAndZones();
        Intent intent = intent(BuySellActivity.class);
        intent.putExtra("category", (ArrayList<?>) lists[0]);
        intent.putExtra("zoneList", (ArrayList<?>) lists[1]);
        BuySellActivity buySell = Robolectric.buildActivity(BuySellActivity.class, intent).setup().get();
        // Creating an ad starts with picking a category and then its tag. Vehicles, then Cars, is
        // the tag the stored ad must later carry as tag_id 11.
        buySell.findViewById(R.id.creates).performClick();
        SelectCategoryTagDialogActivity select = StartTest.next(buySell, SelectCategoryTagDialogActivity.class);
        tap(select.getWindow().getDecorView(), "Vehicles");
        tap(select.getWindow().getDecorView(), "Cars");
        select.findViewById(R.id.btnDone).performClick();
        CreateNewPostActivity create = StartTest.next(select, CreateNewPostActivity.class);

        // The chosen tag's option fields sit inside linearLayout. The first, Condition, is picked
        // from a sheet rather than typed, and its value is stored under key 101 of tag_options.
        ViewGroup options = create.findViewById(R.id.linearLayout);
        optionField(options).performClick();   // Condition
        tap(sheet(create, "SortByBuySellBottomDialogFragment"), "Used");
        create.findViewById(R.id.txtZone).performClick();
        tap(sheet(create, "ListStringBottomDialogFragment"), "Siem Reap");
        ((EditText) create.findViewById(R.id.title_post)).setText("Lexus RX 2016");
        ((EditText) create.findViewById(R.id.price_post)).setText("32000");
        ((EditText) create.findViewById(R.id.description_post)).setText("Full option.");
        ((EditText) create.findViewById(R.id.phone_texs)).setText("12888999");
        // addPhoto returns an 8 x 8 PNG as the camera's result, so the post carries exactly one
        // image.
        addPhoto(create);
        create.findViewById(R.id.btn_submit).performClick();

        // A successful post leads to OrderCompletedActivity with post_ads set to "actionPost". The
        // stored ad then holds what the form sent: the zone id 2 for Siem Reap, and the typed
        // phone number with "+855 " put in front.
        Intent done = StartTest.next(create, OrderCompletedActivity.class).getIntent();
        assertEquals("actionPost", done.getStringExtra("post_ads"));
        JsonObject ad = lastAd();
        assertEquals("Lexus RX 2016", ad.get("name").getAsString());
        assertEquals(32000, ad.get("price").getAsInt());
        assertEquals(11, ad.get("tag_id").getAsInt());
        assertEquals(2, ad.get("zone_id").getAsInt());
        assertEquals("Used", ad.getAsJsonObject("tag_options").get("101").getAsString());
        assertEquals("+855 12888999", ad.getAsJsonArray("phones").get(0).getAsString());
        assertEquals(1, ad.getAsJsonArray("images").size());
        // The new ad must appear in My ads. Tapping it opens its detail, whose first fragment is
        // the pager page that holds the photo URL as its "photo" argument.
        ListProductAdsActivity mine = myAds();
        tap(mine.getWindow().getDecorView(), "Lexus RX 2016");
        ProductDetailClassifiedActivity detail = StartTest.next(mine, ProductDetailClassifiedActivity.class);
        waitFor(() -> !detail.getSupportFragmentManager().getFragments().isEmpty());
        // the photo the detail's pager loads: its bytes as Glide gets them (under Robolectric's legacy
        // graphics a decoded picture has no pixels to compare) are the photo the app posted
        String photo = detail.getSupportFragmentManager().getFragments().get(0).requireArguments().getString("photo");
        // The bytes read from that URL must equal the image the app sent base64-encoded in the
        // first POST to api/v1/ads_products, so the photo shown is the one that was posted.
        try (InputStream in = new URL(photo).openStream()) {
            assertArrayEquals(Base64.getDecoder().decode(backend.requests("POST", "api/v1/ads_products").get(0)
                    .body.getAsJsonArray("images").get(0).getAsString()), in.readAllBytes());
        }
    }

    /** The first tag option field (a pick-only text field) of the new-ad form. */
    private static View optionField(ViewGroup view) {
        // Searches depth-first in child order and returns the first EditText found. A nested group
        // that holds a match is searched twice, once to test it and once to return the match.
        // Returns null when the tree holds no EditText.
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof EditText) return child;
            if (child instanceof ViewGroup && optionField((ViewGroup) child) != null) return optionField((ViewGroup) child);
        }
        return null;
    }

    @Test
    public void updateThenDeleteMyAd() {
        AdsRow.of(6).addProperty("cate_id", 2);   // an ad outside the first category: Phones, Smartphones
        AdsRow.of(6).addProperty("tag_id", 21);
        ListProductAdsActivity list = myAds();
        // City bicycle is stored ad 6, the ad the later steps update and then delete.
        assertTrue(texts(list.getWindow().getDecorView()).contains("City bicycle"));
        list.findViewById(R.id.switchView).performClick();   // grid to list
        assertTrue(((RecyclerView) list.findViewById(R.id.list_filter_productAds)).getLayoutManager() instanceof LinearLayoutManager);

        // withText lays the list out and fails unless the row is shown. findViewById then takes
        // the first menu button in the view tree, which the test takes to be City bicycle's.
        withText(list.getWindow().getDecorView(), "City bicycle");
        list.findViewById(R.id.menu).performClick();
        tap(sheet(list, "SelectString"), "Update");
        // Update starts the form screen, but Robolectric does not run started activities, so the
        // test builds the form from that same intent.
        Intent update = started(list);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);   // no popup over the form
        CreateNewPostActivity create = Robolectric.buildActivity(CreateNewPostActivity.class, update).setup().get();
        waitFor(() -> create.findViewById(R.id.list_photo).getVisibility() == View.VISIBLE);   // the ad's two photos
        ((EditText) create.findViewById(R.id.title_post)).setText("City bicycle, red");
        // Submitting only the new title must rename the ad and keep both of its stored photos,
        // then finish the form and show the update toast.
        create.findViewById(R.id.btn_submit).performClick();
        waitFor(create::isFinishing);
        assertEquals("City bicycle, red", AdsRow.of(6).get("name").getAsString());
        assertEquals(2, AdsRow.of(6).getAsJsonArray("images").size());
        assertEquals("Your ad is updated", ShadowToast.getTextOfLatestToast());
        // Robolectric does not deliver the finished form's result by itself, so it is handed to
        // the list here. The renamed row must then appear in the list.
        shadowOf(list).receiveResult(update, Activity.RESULT_OK, null);
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("City bicycle, red"));

        // Delete asks for confirmation in an AlertDialog. Confirming removes ad 6 from the store
        // first, and then its row from the list.
        list.findViewById(R.id.menu).performClick();
        tap(sheet(list, "SelectString"), "Delete");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> AdsRow.of(6) == null);
        waitFor(() -> !texts(list.getWindow().getDecorView()).contains("City bicycle, red"));
    }

    @Test
    public void myFavouritesReloadFromTheFirstPageAfterTheDetail() {
        // The favourites screen is reached from My ads and holds a single favourite, the iPhone
        // 13, which is ad 4.
        ListProductAdsActivity list = myAds();
        list.findViewById(R.id.my_favorit).performClick();
        ProductFavoriteActivity favorites = StartTest.next(list, ProductFavoriteActivity.class);
        waitFor(() -> texts(favorites.getWindow().getDecorView()).contains("iPhone 13"));
        tap(favorites.getWindow().getDecorView(), "iPhone 13");
        // Tapping the favourite passes it to the detail as "productsAds". A RESULT_OK back from
        // the detail must make the screen fetch myfavorite a second time, again from page 1, and
        // still show one row, with no duplicate appended.
        Intent detail = started(favorites);
        assertEquals(4, ((com.talvirix.mealtemple.api.model.ProductsAds) detail.getSerializableExtra("productsAds")).getId());
        shadowOf(favorites).receiveResult(detail, Activity.RESULT_OK, null);
        waitFor(() -> backend.requests("GET", "api/v1/ads_products/myfavorite").size() == 2);
        waitFor(() -> texts(favorites.getWindow().getDecorView()).contains("iPhone 13"));
        assertEquals("1", backend.requests("GET", "api/v1/ads_products/myfavorite").get(1).q("page"));
        assertEquals(1, ((RecyclerView) favorites.findViewById(R.id.list_product_favorite)).getAdapter().getItemCount());
    }

    /** A stored ad by id. */
    private static class AdsRow {
        /**
         * A linear search by id over a fresh read of "ads". It returns null when no stored ad has
         * the id, and that null is what ends the wait in the delete step.
         */
        static JsonObject of(int id) {
            for (JsonObject ad : rows("ads")) if (ad.get("id").getAsInt() == id) return ad;
            return null;
        }
    }
}
