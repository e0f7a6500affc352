/*
 * Drives MainActivity on its orders tab under Robolectric and checks the results through the
 * backend object inherited from BackendTest. The tests cover the status pages of the pager,
 * loading the next page on scroll, pull-to-refresh, the type filter, an order's detail screen, a
 * failed load and the tab kept after recreation. The helpers build on one another: ordersTab
 * builds the activity, and page finds the list fragment of one status position. rows forces layout
 * until that page holds the expected count and then binds every row itself, while row finds a
 * laid-out row by its shop name.
 */
package com.talvirix.mealtemple.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talvirix.mealtemple.BackendTest;
import com.talvirix.mealtemple.MainActivity;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.StartTest;
import com.talvirix.mealtemple.ui.order.FilterBottomSheetFragment;
import com.talvirix.mealtemple.ui.order.ListOrderFragment;
import com.talvirix.mealtemple.ui.order.OrderDetailActivity;
import com.talvirix.mealtemple.ui.order.OrderFragment;
import com.talvirix.mealtemple.ui.profile.ProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The orders tab of the main screen and an order's detail. */
public class OrdersTest extends BackendTest {

    /**
     * The Robolectric application, used to build intents and to sign in before every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        signIn(app);
        // ACTION_FILTER_ORDER is static and outlives a test, so it is reset here; otherwise a
        // filter chosen in one test would still narrow the list in the next.
        OrderFragment.ACTION_FILTER_ORDER = "";
    }

    private MainActivity ordersTab() {
        // The "tabId" extra selects which bottom-navigation tab the activity starts on. setup()
        // runs the activity through create, start, resume and visible.
        Intent intent = new Intent(app, MainActivity.class).putExtra("tabId", R.id.navigation_order);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Fragment page(MainActivity main, int position) {
        // The orders tab's fragment sits in R.id.container, and its status pages are child
        // fragments of it, not of the activity.
        Fragment orders = main.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment f : orders.getChildFragmentManager().getFragments())
            if (f instanceof ListOrderFragment && f.getArguments().getInt("statusPosition") == position && f.getView() != null)
                return f;
        // Fragments without a view are skipped, so the caller gets only a page it can search. The
        // result stays null until that page has been created.
        return null;
    }

    /** "shop | status" of each row of a status page, once it has count rows. */
    private static List<String> rows(MainActivity main, int position, int count) {
        List<String> rows = new ArrayList<>();
        // Every poll measures and lays out the whole window at 480x800, so the pager and the list
        // get a layout pass while the test waits. The condition needs exactly count items, so
        // asking for 10 or 12 also waits through a later page load, not only the first response.
        waitFor(() -> {
            View root = main.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Fragment page = page(main, position);
            RecyclerView list = page == null ? null : page.getView().findViewById(R.id.list_order);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        // The wait above has just proved that this page and its adapter exist, so no null check is
        // needed here.
        RecyclerView list = page(main, position).getView().findViewById(R.id.list_order);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < count; i++) {
            // Rows are bound into fresh holders instead of being read from on-screen children, so
            // rows below the 800-pixel window are read too. View type 0 is used for every
            // position.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.shop_name)).getText() + " | "
                    + ((TextView) holder.itemView.findViewById(R.id.status)).getText().toString().trim());
        }
        return rows;
    }

    /**
     * Unlike rows, this looks only at laid-out children, so the shop must be in the visible part
     * of the list. It fails with an AssertionError that names the missing shop.
     */
    private static View row(MainActivity main, int position, String shop) {
        RecyclerView list = page(main, position).getView().findViewById(R.id.list_order);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.shop_name)).getText().toString().equals(shop))
                return list.getChildAt(i);
        throw new AssertionError("no row " + shop);
    }

    /** Eight more older food orders in progress, so the first tab has two pages. */
    private static void moreOrders() {
        // Each copy is a deep copy of the first order with its own order id, order number and
        // account name. The later counts show that the first status page then holds twelve orders:
        // ten on the first request and two more on page 2.
        JsonArray orders = backend.data.getAsJsonArray("orders");
        for (int i = 1; i <= 8; i++) {
            JsonObject order = orders.get(0).getAsJsonObject().deepCopy();
            order.addProperty("order_id", 200 + i);
            order.addProperty("order_number", 2000 + i);
            order.addProperty("account_name", "Older kitchen " + i);
            order.addProperty("date_order", "2024-04-2" + i + " 12:00:00");
            orders.add(order);
        }
    }

    @Test
    public void ordersTabShowsStatusPagesAndPagesRefreshesFilters() throws Exception {
        // The extra orders must be added before the activity is built, because the first list
        // request is sent during setup.
        moreOrders();
        MainActivity main = ordersTab();
        // Ten rows means that only the first page has been served so far.
        List<String> rows = rows(main, 0, 10);
        assertEquals("Khmer Kitchen | Pending | Food", rows.get(0));
        assertEquals("Ride to Central Market | Delivering | Taxi", rows.get(1));
        assertEquals("Parcel to Toul Kork | Pending | Send package", rows.get(2));
        assertEquals("E-shopping | Preparing | E-SHOPPING", rows.get(3));
        // the pages of both tabs load side by side, so either request may reach the stand-in first
        assertTrue(backend.requests("GET", "api/v1/order").stream().anyMatch(r -> r.q("statuses").equals("PENDING,PREPARING,DELIVERING")));

        // Scrolling far past the end reaches the bottom of the list, which must trigger the
        // request for the next page.
        RecyclerView list = page(main, 0).getView().findViewById(R.id.list_order);
        list.scrollBy(0, 5000);
        // The count grows from 10 to 12 once page 2 is appended.
        rows(main, 0, 12);
        assertTrue(backend.requests("GET", "api/v1/order").stream().anyMatch(r -> r.q("page").equals("2")));

        // The request count is taken before the refresh, so the assertion below proves that the
        // refresh sent a new request.
        int before = backend.requests("GET", "api/v1/order").size();
        SwipeRefreshLayout swipe = page(main, 0).getView().findViewById(R.id.swipe_layout);
        // mListener is SwipeRefreshLayout's private field for its refresh listener. It is read by
        // reflection so the refresh can be fired without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // After the refresh the list is back to the ten rows of the first page only.
        rows(main, 0, 10);
        assertTrue(backend.requests("GET", "api/v1/order").size() > before);

        main.findViewById(R.id.btnFilter).performClick();
        // The filter sheet is added to the orders fragment's child manager under the tag "filter",
        // so it is searched there and not in the activity's manager.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentByTag("filter") != null);
        FilterBottomSheetFragment sheet = (FilterBottomSheetFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.container).getChildFragmentManager().findFragmentByTag("filter");
        sheet.getView().findViewById(R.id.food).performClick();
        // Picking food stores "delivery" in the static filter that the list requests read.
        assertEquals("delivery", OrderFragment.ACTION_FILTER_ORDER);
        // After filtering, the list waits for exactly seven rows, and every row must be of the
        // Food type.
        for (String row : rows(main, 0, 7))
            assertTrue(row, row.endsWith("| Food"));
    }

    @Test
    public void tappedOrderOpensItsDetailForFoodAndForARide() {
        MainActivity main = ordersTab();
        // Waiting for four rows makes sure the rows are laid out before row() looks through the
        // visible children.
        rows(main, 0, 4);
        row(main, 0, "Khmer Kitchen").performClick();
        // StartTest.next gives the OrderDetailActivity that the main screen has just started.
        OrderDetailActivity food = StartTest.next(main, OrderDetailActivity.class);
        TextView items = food.findViewById(R.id.txtItems);
        // The items text is filled only after the detail response arrives, so the test waits for
        // it before reading.
        waitFor(() -> items.getText().length() > 0);
        assertEquals("2 x Fish amok\n1 x Iced coffee", items.getText().toString());
        assertEquals("Food", ((TextView) food.findViewById(R.id.title)).getText().toString());
        assertEquals("$ 12.50", ((TextView) food.findViewById(R.id.txtTotal)).getText().toString());
        // Opening one food order must fetch its detail exactly once, by id 101.
        assertEquals(1, backend.requests("GET", "api/v1/order/101").size());

        food.findViewById(R.id.backButton).performClick();
        // The back button finishes the detail screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(food).getResultCode());
        int before = backend.requests("GET", "api/v1/order").size();
        // That result is delivered to the main screen by hand, and the main screen must then
        // reload the orders list, which the next wait checks through a new GET.
        shadowOf(main).receiveResult(food.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> backend.requests("GET", "api/v1/order").size() > before);

        rows(main, 0, 4);
        row(main, 0, "Ride to Central Market").performClick();
        OrderDetailActivity ride = StartTest.next(main, OrderDetailActivity.class);
        TextView status = ride.findViewById(R.id.txtStatus);
        waitFor(() -> status.getText().toString().equals("ACCEPTED"));
        assertEquals("Taxi", ((TextView) ride.findViewById(R.id.title)).getText().toString());
        // A ride's detail is fetched from the v2 order path, while the food order above used the
        // v1 path.
        assertEquals(1, backend.requests("GET", "api/v2/order/102").size());
    }

    @Test
    public void completedOrdersShowTheirStatusAloneAndAFailedLoadStopsTheSpinner() {
        MainActivity main = ordersTab();
        rows(main, 0, 4);
        // storesPager is a static field of OrderFragment, so the test switches status pages
        // through it directly.
        OrderFragment.storesPager.setCurrentItem(1);
        // Completed rows carry only their status after the shop name, with no type part.
        assertEquals(List.of("Cafe 1 | Completed", "Ride to the airport | Completed"), rows(main, 1, 2));

        // The next orders-list GET is made to answer 500. Going back to page 0 and calling
        // notifyDataSetChanged then forces a reload that hits this failure.
        backend.failNext("GET api/v1/order", 500);
        OrderFragment.storesPager.setCurrentItem(0);
        OrderFragment.storesPager.getAdapter().notifyDataSetChanged();
        // The failure is shown as a toast, and after that neither status page may leave its
        // progress bar visible.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        for (int position = 0; position < 2; position++)
            assertEquals(View.GONE, page(main, position).getView().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aRecreatedMainScreenShowsTheTabItsBarHighlights() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("tabId", R.id.navigation_order);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_notifications);
        // waitFor is given a condition that always holds, as a pause for pending work around the
        // recreation.
        waitFor(() -> true);
        MainActivity main = controller.recreate().get();
        waitFor(() -> true);
        // After recreation, the selected tab must be the one the bar shows, not the one from the
        // intent extra, and the container must hold the matching ProfileFragment.
        assertEquals(R.id.navigation_notifications, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        assertEquals(ProfileFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
    }
}
