/*
 * Three Robolectric tests drive the classifieds screens, using helpers inherited from
 * ClassifiedsTestBase such as texts, tap, layout, sheet and started. The first test starts from
 * the program's start and reaches the category list from the home tab. The other two build their
 * screens directly with intents. Each test checks the visible texts and the query parameters that
 * the backend stub recorded.
 */
package com.talvirix.mealtemple.classifieds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;


import com.talvirix.mealtemple.MainActivity;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.StartTest;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.Category;
import com.talvirix.mealtemple.backend.BackendStub;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.buy_sell.BuySellActivity;
import com.talvirix.mealtemple.ui.buy_sell.BuySellProductActivity;
import com.talvirix.mealtemple.ui.buy_sell.FilterBuySellActivity;
import com.talvirix.mealtemple.ui.buy_sell.ListProductAdsActivity;
import com.talvirix.mealtemple.ui.buy_sell.ProductDetailClassifiedActivity;
import com.talvirix.mealtemple.ui.buy_sell.SearchBuySellProduct;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;

/** The classifieds jobs, each through the screens as a user goes. */
public class ClassifiedsTest extends ClassifiedsTestBase {

    /** From the program's start: the home tab's Classifieds tile, tapped (again) once the categories are in. */
    private BuySellActivity openBuySell() {
        Util.start(host, "stop");
        // Starts at 11.56, 104.92 and follows the screens until MainActivity opens.
        MainActivity main = StartTest.next(StartTest.startAt(host.getApplication(), 11.56, 104.92), MainActivity.class);
        RecyclerView tiles = main.findViewById(R.id.list_cat);
        // The tiles load asynchronously. Each poll lays the window out so the RecyclerView creates
        // its children. Once all six exist, index 3 is clicked on every poll until a started
        // activity is seen.
        waitFor(() -> {
            layout(main.getWindow().getDecorView());
            if (tiles.getChildCount() == 6) tiles.getChildAt(3).performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        return StartTest.next(main, BuySellActivity.class);
    }

    @Test
    public void categoriesThenACategorysAdsByTagTabsAndTheFeedsAllPage() {
        BuySellActivity buySell = openBuySell();
        assertTrue(texts(buySell.getWindow().getDecorView()).toString(), texts(buySell.getWindow().getDecorView()).containsAll(List.of("Vehicles", "Phones", "Jobs")));

        // After clearing, the first recorded ads-products request is the one for this category.
        backend.requests.clear();   // the home tab's own
        tap(buySell.getWindow().getDecorView(), "Vehicles");
        BuySellProductActivity tabs = StartTest.next(buySell, BuySellProductActivity.class);
        layout(tabs.getWindow().getDecorView());
        waitFor(() -> texts(tabs.getWindow().getDecorView()).contains("Toyota Camry 2015"));
        assertTrue(texts(tabs.getWindow().getDecorView()).containsAll(List.of("Vehicles", "Cars", "Motorbikes")));
        // Fragment 0 is the first tab. Reading only its view keeps the other tab's ads out of the
        // list.
        List<String> cars = texts(tabs.getSupportFragmentManager().getFragments().get(0).requireView());
        assertTrue(cars.toString(), cars.containsAll(List.of("Toyota Camry 2015", "Honda Civic 2018", "Siem Reap")));
        assertFalse(cars.contains("Honda Dream 2020"));   // a motorbike, on the next tab
        // The first ads-products request carries the first tab's tag id and the category id.
        BackendStub.Request first = backend.requests("GET", "api/v1/ads-products").get(0);
        assertEquals("11", first.q("tag_id"));
        assertEquals("1", first.q("cate_id"));

        // The toggle writes the global MockupData.SWITCH_VIEW, which holds 1 after one tap from
        // the grid.
        tabs.findViewById(R.id.switchView).performClick();   // grid to list
        assertEquals(1, MockupData.SWITCH_VIEW);

        // Phones has a feed (https): its "All" page lists the category's ads, then the feed's own items
        tap(buySell.getWindow().getDecorView(), "Phones");
        BuySellProductActivity phones = StartTest.next(buySell, BuySellProductActivity.class);
        waitFor(() -> texts(phones.getWindow().getDecorView()).contains("Xiaomi Redmi Note 12"));
        List<String> all = texts(phones.getSupportFragmentManager().getFragments().get(0).requireView());
        assertTrue(all.toString(), all.containsAll(List.of("iPhone 13", "Samsung Galaxy S21", "Google Pixel 7 128GB", "Xiaomi Redmi Note 12")));
        // Exactly once, so an ad appearing in both sources is not listed twice on the All page.
        assertEquals(1, Collections.frequency(all, "iPhone 13"));

        // Jobs: its tag's ads
        tap(buySell.getWindow().getDecorView(), "Jobs");
        BuySellProductActivity jobs = StartTest.next(buySell, BuySellProductActivity.class);
        waitFor(() -> texts(jobs.getWindow().getDecorView()).containsAll(List.of("Vacancies", "Cook wanted", "Tour guide wanted")));
    }

    @Test
    public void searchByNameThenFilterByZoneSortAndTagOption() {
        SearchBuySellProduct search = Robolectric.buildActivity(SearchBuySellProduct.class).setup().get();
        ((EditText) search.findViewById(R.id.search_product_name)).setText("honda");
        waitFor(() -> texts(search.getWindow().getDecorView()).contains("Honda Dream 2020"));
        assertTrue(texts(search.getWindow().getDecorView()).contains("Honda Civic 2018"));
        ((EditText) search.findViewById(R.id.search_product_name)).setText("tractor");
        // The empty-result message includes the query.
        waitFor(() -> texts(search.getWindow().getDecorView()).contains("No result for tractor"));

        // Index 0 of categoriesAndZones() is the category list, and its first entry is Vehicles.
        Category vehicles = (Category) ((List<?>) categoriesAndZones()[0]).get(0);
        Intent intent = intent(FilterBuySellActivity.class);
        intent.putExtra("buySellTag", vehicles.getBuySellTag().get(0));   // Cars, as the Cars tab hands it
        intent.putExtra("cateId", 1);
        FilterBuySellActivity filter = Robolectric.buildActivity(FilterBuySellActivity.class, intent).setup().get();
        // The nationwide button opens a bottom sheet of zones; picking Phnom Penh sets zone_id.
        filter.findViewById(R.id.btnSearchNationwide).performClick();
        tap(sheet(filter, "ListStringBottomDialogFragment"), "Phnom Penh");
        filter.findViewById(R.id.btnSortBy).performClick();
        tap(sheet(filter, "ListStringBottomDialogFragment"), "Price: high to low");
        // Choosing "Used" under Condition adds "101," to tag_option_id and "Used," to
        // sub_tag_option_text. Each selection ends with a comma.
        tap(filter.getWindow().getDecorView(), "Condition");
        tap(sheet(filter, "ListStringBottomDialogFragment"), "Used");
        filter.findViewById(R.id.btnApplyFilter).performClick();

        ListProductAdsActivity result = StartTest.next(filter, ListProductAdsActivity.class);
        List<String> shown = texts(result.getWindow().getDecorView());
        assertTrue(shown.contains("Toyota Camry 2015"));
        assertFalse(shown.contains("Honda Civic 2018"));   // Siem Reap
        // The last ads-products request is the one made by the filter's apply.
        BackendStub.Request sent = backend.requests("GET", "api/v1/ads-products").get(backend.requests("GET", "api/v1/ads-products").size() - 1);
        assertEquals("1", sent.q("zone_id"));
        assertEquals("price_desc", sent.q("sort_by"));
        assertEquals("101,", sent.q("tag_option_id"));
        assertEquals("Used,", sent.q("sub_tag_option_text"));
        assertFalse(sent.query.containsKey("price_range_from"));   // an empty price range filters nothing
        assertFalse(sent.query.containsKey("price_range_to"));
    }

    @Test
    public void adDetailWithPhotosCallAndShare() {
        Intent intent = intent(ProductDetailClassifiedActivity.class);
        intent.putExtra("productsAds", ad("Camry"));
        ProductDetailClassifiedActivity detail = Robolectric.buildActivity(ProductDetailClassifiedActivity.class, intent).setup().get();
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("Toyota Camry 2015"));
        List<String> shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Sokha Chan", "$ 15,000.00", "1/2", "Condition", "Used", "Car as described.")));
        assertEquals(5f, ((RatingBar) detail.findViewById(R.id.myRating)).getRating(), 0f);   // (4 + 5) / 2, rounded

        detail.findViewById(R.id.btnCall).performClick();
        tap(sheet(detail, "Call"), "+855 97333444");
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        Intent dial = started(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+855 97333444", dial.getData().toString());

        detail.findViewById(R.id.btnShare).performClick();
        // Share starts a chooser, whose EXTRA_INTENT holds the real send intent carrying the text.
        Intent shared = started(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the ad's title, then a space, and it ends with the ad's API path.
        assertTrue(text, text.startsWith("Toyota Camry 2015 ") && text.endsWith("api/v1/ads-products/1"));
    }
}
