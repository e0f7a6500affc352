/*
 * Drives the food-ordering screens end to end under Robolectric against the test backend inherited
 * from BackendTest. Tests edit the backend's JSON data (shops, config, orders, wallets) before
 * acting and read it afterwards to check what the app sent or stored. freshSession resets the
 * static state the screens share: country, position, config, the cart kept in MockupData, and the
 * address flags. Each test therefore starts in kh with no cart and one 50.00 USD wallet for user
 * 1. A screen is reached by taking the intent its parent queued (started), building it (open), and
 * returning its result to the parent (back). The view helpers lay views out at a fixed size so
 * RecyclerView rows exist before they are searched by their text.
 */
package com.talvirix.mealtemple.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvirix.mealtemple.BackendTest;
import com.talvirix.mealtemple.MainActivity;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.Category;
import com.talvirix.mealtemple.api.model.DeliveryAddress;
import com.talvirix.mealtemple.api.model.PreView;
import com.talvirix.mealtemple.api.model.Shop;
import com.talvirix.mealtemple.api.model.response.Config;
import com.talvirix.mealtemple.backend.BackendStub;
import com.talvirix.mealtemple.backend.WalletRoutes;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.home.AddToCartActivity;
import com.talvirix.mealtemple.ui.home.CheckOutCartActivity;
import com.talvirix.mealtemple.ui.home.DeliveryAddressActivity;
import com.talvirix.mealtemple.ui.home.HistoryDeliveryAddressActivity;
import com.talvirix.mealtemple.ui.home.MapsActivity;
import com.talvirix.mealtemple.ui.home.OrderCompletedActivity;
import com.talvirix.mealtemple.ui.home.OrderConfirmationActivity;
import com.talvirix.mealtemple.ui.home.ShopDetailActivity;
import com.talvirix.mealtemple.ui.home.ShopListActivity;
import com.talvirix.mealtemple.ui.home.ShopListFragment;
import com.talvirix.mealtemple.ui.home.ShopSearchActivity;
import com.talvirix.mealtemple.ui.home.adpater.DeliveryAdapter;
import com.talvirix.mealtemple.ui.order.OrderDetailActivity;
import com.talvirix.mealtemple.ui.payment.PasswordConfirmActivity;
import com.talvirix.mealtemple.ui.payment.PaymentTransactionActivity;
import com.talvirix.mealtemple.ui.profile.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Ordering food: shop lists, menu, cart, checkout, coupon, tip, shipping, addresses, the order. */
public class FoodOrderingTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshSession() {
        // The Picasso content provider is set up here so screens that load images find it.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        BaseActivity.countryCode = "kh";
        // Screens read the position from these static fields, and the shop list's nearest-first
        // order is measured from this point.
        BaseActivity.latitude = 11.556;
        BaseActivity.longitude = 104.93;
        Config config = new Gson().fromJson(backend.data.getAsJsonObject("config").get("kh"), Config.class);
        // the country's cash service, as the home screen keeps it
        config.getPaymentServiceList().add(new Gson().fromJson("{\"id\":1,\"is_cash\":1,\"status\":1,\"type\":\"CASH\"}",
                com.talvirix.mealtemple.api.model.PaymentService.class));
        // Constant holds the config that every screen reads. It is set after the cash service is
        // added to it, so checkout offers cash.
        Constant.setConfig(config);
        // "no" marks that no address is saved yet; tests that save one switch it to "yes" before
        // opening the address list.
        Constant.setAddress("no");
        // No cart at start: getCurrentOrderDetail stays null until the first product is added, and
        // it is null again after an order is placed.
        MockupData.setCurrentOrderDetail(null);
        MockupData.highLightItemIds = new HashMap<>();
        MockupData.USER_NAME = "Dara Sok";
        MockupData.LOGIN_PHONE = "+85512345678";
        // -1 is the no-row-chosen value, and the out-of-zone test expects it to still be -1 after
        // a refused pick.
        DeliveryAdapter.positionNoted = -1;
        DeliveryAddressActivity.phoneNumber = null;
        // User 1 gets a single 50.00 USD main wallet, the balance the wallet tests subtract from
        // and the PIN test expects untouched.
        backend.userById(1).add("wallets_list", JsonParser.parseString(
                "[{\"id\":7,\"balance\":\"50.00\",\"currency\":\"USD\",\"currency_sign\":\"$\",\"type\":\"MAIN_WALLET\",\"default\":0}]"));
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** Waits until the activity starts the screen, and returns the intent it started it with. */
    private static Intent started(Activity from, Class<?> screen) {
        // The one-element array lets the lambda keep its match. Intents queued for other screens
        // are taken off the queue and lost, so ask for screens in the order they are started.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; )
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume with its starting intent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the child's result to the parent's launcher. */
    private static void back(Activity parent, Intent request, Activity child) {
        // The child's result code and data are replayed to the parent with the original request
        // intent, so the parent's launcher receives them as if the child had returned on its own.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        waitFor(() -> true);
    }

    private static void layout(View v) {
        // An exact 480-wide, 6000-tall layout lets a long list create enough rows that the text
        // searched for is among the laid-out children.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 6000);
    }

    /** The first view under root showing text that starts with the given text. */
    private static View find(View root, String text) {
        // Depth-first, in child order, matching a prefix, so "Fish amok" also matches a longer
        // label that starts with it. Views that are not shown are passed over.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text) && root.isShown()) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /** The list row showing the text. */
    private static View row(RecyclerView list, String text) {
        // The list is laid out first so its rows exist. The result is the whole row holding the
        // text, or null when no row matches.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String price(double v) {
        // Builds a label the way the screens show totals, "$ " plus Util.formatPrice, so price(4.5
        // + 1.5 + 1) gives the label for 7.
        return "$ " + Util.formatPrice(v);
    }

    private static AlertDialog dialog() {
        // isShowing is also required because a dismissed dialog can still be the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private ShopDetailActivity openShop(int id) {
        // A Shop holding only an id is enough to open the screen, and the wait is for the menu
        // list's adapter.
        Intent intent = new Intent(app, ShopDetailActivity.class);
        intent.putExtra("shop", new Gson().fromJson("{\"id\":" + id + "}", Shop.class));
        ShopDetailActivity shop = open(ShopDetailActivity.class, intent);
        waitFor(() -> ((RecyclerView) shop.findViewById(R.id.list_shop)).getAdapter() != null);
        return shop;
    }

    /** Taps the product in the shop's menu, picks the option and add-ons, adds it: the add screen. */
    private AddToCartActivity addToCart(ShopDetailActivity shop, String product, String option, String... addOns) {
        // The spinner going away marks the product as loaded, so its options and add-ons can be
        // tapped. The result goes back to the shop only when adding closed the screen; a refusal
        // leaves the add screen open and the shop as it was.
        row(shop.findViewById(R.id.list_shop), product).performClick();
        Intent request = started(shop, AddToCartActivity.class);
        AddToCartActivity add = open(AddToCartActivity.class, request);
        waitFor(() -> add.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        if (option != null) find(add.findViewById(R.id.list_option), option).performClick();
        for (String addOn : addOns) find(add.findViewById(R.id.list_addOn), addOn).performClick();
        add.findViewById(R.id.addToCartButton).performClick();
        if (add.isFinishing()) back(shop, request, add);
        return add;
    }

    private CheckOutCartActivity cart(ShopDetailActivity shop, Intent[] request) {
        shop.findViewById(R.id.goto_checkout).performClick();
        request[0] = started(shop, CheckOutCartActivity.class);
        return open(CheckOutCartActivity.class, request[0]);
    }

    /** Signed in, a Fish amok (Large, Egg) in the cart, checked out: the checkout screen. */
    private OrderConfirmationActivity checkout() {
        // Signing in first lets checkout open the confirmation screen directly instead of the
        // sign-in prompt the guest test meets.
        signIn(app);
        ShopDetailActivity shop = openShop(11);
        addToCart(shop, "Fish amok", "Large", "Egg");
        CheckOutCartActivity cart = cart(shop, new Intent[1]);
        cart.findViewById(R.id.cart_checkout).performClick();
        OrderConfirmationActivity checkout = open(OrderConfirmationActivity.class, started(cart, OrderConfirmationActivity.class));
        // The confirmation screen loads its preview on opening; the hidden spinner marks that
        // totals are shown.
        waitFor(() -> checkout.findViewById(R.id.progress_loading).getVisibility() == View.GONE);
        return checkout;
    }

    /** The saved address the food address screen keeps, picked in the address list: its preview answer. */
    private void pickAddress(OrderConfirmationActivity checkout, double lat, double lng) {
        // One saved address is written and the address flag set to "yes", so the edit button opens
        // the saved-address list.
        List<DeliveryAddress> saved = new ArrayList<>();
        saved.add(new DeliveryAddress("Home", "Dara Sok", "+855 12 345 678", "St 240, Phnom Penh", "12", lat, lng));
        DeliveryAddressActivity.saveArrayListDeliveryAddress(app, saved, "address");
        Constant.setAddress("yes");
        checkout.findViewById(R.id.edit_delivery_address).performClick();
        Intent request = started(checkout, HistoryDeliveryAddressActivity.class);
        HistoryDeliveryAddressActivity list = open(HistoryDeliveryAddressActivity.class, request);
        row(list.findViewById(R.id.list_address), "Home").findViewById(R.id.radioBtn).performClick();
        // Tapping the row's radio closes the list. Once its result is handed back, checkout
        // reloads the preview for the new point, and the spinner marks when that is done.
        waitFor(list::isFinishing);
        back(checkout, request, list);
        waitFor(() -> checkout.findViewById(R.id.progress_loading).getVisibility() == View.GONE);
    }

    // ---- jobs -------------------------------------------------------------------------------

    @Test
    public void shopsOfACategoryByGroupTabsPageByPage() {
        Intent intent = new Intent(app, ShopListActivity.class);
        intent.putExtra("category", new Gson().fromJson("{\"id\":1,\"name\":\"Food\",\"type\":\"SHOP\"}", Category.class));
        ShopListActivity list = open(ShopListActivity.class, intent);
        TabLayout tabs = list.findViewById(R.id.tablayout);
        // The category screen makes a tab per shop group, and the wait is for all three before the
        // third tab, Noodles, is read.
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("Noodles", tabs.getTabAt(2).getText().toString());

        Fragment all = list.getSupportFragmentManager().getFragments().get(0);
        RecyclerView shops = all.getView().findViewById(R.id.list_shop);
        // The first page holds 10 shops, listed nearest first from the position set in
        // freshSession.
        waitFor(() -> shops.getAdapter().getItemCount() == 10);
        assertNotNull(row(shops, "Khmer Kitchen"));   // nearest first
        // the user drags at the end of the full first page: the next page comes
        long t = System.currentTimeMillis();
        // A drag upward from y 3000 to 2000 at the end of the full first page loads page 2. The
        // backend has one more shop, 11 in all, and the last shop request asks for page 2.
        shops.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 3000, 0));
        shops.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 2000, 0));
        waitFor(() -> shops.getAdapter().getItemCount() == 11);
        assertEquals("2", backend.requests("GET", "api/v1/account").get(backend.requests("GET", "api/v1/account").size() - 1).q("page"));

        // Selecting the third tab adds its fragment; it is found by its tagId argument 2 and must
        // list only Noodle House.
        tabs.getTabAt(2).select();
        waitFor(() -> list.getSupportFragmentManager().getFragments().size() == 3);
        for (Fragment f : list.getSupportFragmentManager().getFragments())
            if (f.getArguments().getInt("tagId") == 2) {
                RecyclerView noodles = f.getView().findViewById(R.id.list_shop);
                waitFor(() -> noodles.getAdapter().getItemCount() == 1);
                assertNotNull(row(noodles, "Noodle House"));
            }
    }

    @Test
    public void searchShopsByNameThenOpenOneAndSeeItsMenuBySection() {
        Intent intent = new Intent(app, ShopListActivity.class);
        intent.putExtra("category", new Gson().fromJson("{\"id\":1,\"name\":\"Food\",\"type\":\"SHOP\"}", Category.class));
        ShopListActivity list = open(ShopListActivity.class, intent);
        // The search button on the shop list opens the shop search.
        list.findViewById(R.id.btnEndView).performClick();
        ShopSearchActivity search = open(ShopSearchActivity.class, started(list, ShopSearchActivity.class));
        ((EditText) search.findViewById(R.id.search_text)).setText("kitchen");
        RecyclerView found = search.findViewById(R.id.list_search);
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        // The search request must carry both the typed text "kitchen" and the category id 1.
        assertTrue(backend.requests("GET", "api/v1/account").stream().anyMatch(r -> r.q("s").equals("kitchen") && r.q("cate_id").equals("1")));
        row(found, "Khmer Kitchen").findViewById(R.id.shop_name).performClick();

        ShopDetailActivity shop = open(ShopDetailActivity.class, started(search, ShopDetailActivity.class));
        waitFor(() -> ((RecyclerView) shop.findViewById(R.id.list_shop)).getAdapter() != null);
        assertEquals("Khmer Kitchen", text(shop, R.id.shop_detail_name));
        // The shop's delivery time is shown in hours and minutes, as "1 hour(s) : 30 mins".
        assertEquals("1 hour(s) : 30 mins", text(shop, R.id.shop_detail_delivery_time));
        TabLayout tabs = shop.findViewById(R.id.tablayout);
        // Two tabs for two menu sections; the menu list holds the section header Mains as well as
        // the products.
        assertEquals(2, tabs.getTabCount());
        RecyclerView menu = shop.findViewById(R.id.list_shop);
        assertNotNull(row(menu, "Mains"));
        assertNotNull(row(menu, "Iced coffee"));
        // the product's own 10 % promotion: 6.00 struck through, 5.40 shown
        assertEquals(price(5.4), ((TextView) row(menu, "Lok lak").findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void productWithOptionAndAddOnGoesToTheCartAndAMissingOptionIsRefused() {
        ShopDetailActivity shop = openShop(11);
        // Without the required option, adding is refused with the select-option message, the add
        // screen stays open and nothing reaches the cart.
        AddToCartActivity refused = addToCart(shop, "Fish amok", null, "Egg");
        assertFalse(refused.isFinishing());
        assertEquals(app.getString(R.string.you_need_to_select_option), message(dialog()));

        addToCart(shop, "Fish amok", "Large", "Egg");
        assertEquals("1", text(shop, R.id.item_count));
        // Fish amok 4.50 plus Large 1.50 plus Egg 1.00 gives 7.00. The coupon test gets 11.50 from
        // the same add-ons once the base price is 9.
        assertEquals(price(4.5 + 1.5 + 1), text(shop, R.id.grand_total));
        assertEquals(1, MockupData.getCurrentOrderDetail().getOrderItemList().size());
    }

    @Test
    public void editedCartLineMergesWithTheSameLineThenLinesAreCountedAndDeleted() {
        ShopDetailActivity shop = openShop(11);
        // Three lines: Fish amok Large with Egg, Fish amok Regular with Egg, and Iced coffee.
        addToCart(shop, "Fish amok", "Large", "Egg");
        addToCart(shop, "Fish amok", "Regular", "Egg");
        addToCart(shop, "Iced coffee", null);
        Intent[] request = new Intent[1];
        CheckOutCartActivity cart = cart(shop, request);
        RecyclerView lines = cart.findViewById(R.id.cart_items);
        layout(lines);
        assertEquals(3, lines.getAdapter().getItemCount());
        // an edit closed without an item keeps the line
        lines.getChildAt(0).findViewById(R.id.editItem_btn).performClick();
        // An edit screen closed without adding anything leaves all three cart lines in place.
        Intent closed = started(cart, AddToCartActivity.class);
        AddToCartActivity left = open(AddToCartActivity.class, closed);
        left.finish();
        back(cart, closed, left);
        assertEquals(3, MockupData.getCurrentOrderDetail().getOrderItemList().size());
        // the Large line is edited to Regular: it is the same as the other line now
        lines.getChildAt(0).findViewById(R.id.editItem_btn).performClick();
        Intent edit = started(cart, AddToCartActivity.class);
        AddToCartActivity add = open(AddToCartActivity.class, edit);
        waitFor(() -> add.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Switching to Regular makes this line equal to the Regular with Egg line. Leaving with
        // back brings a prompt, and its positive button keeps the change, so the two lines merge:
        // two lines, quantity 3 (2 Fish amok + 1 coffee).
        find(add.findViewById(R.id.list_option), "Regular").performClick();
        add.onBackPressed();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(add::isFinishing);
        back(cart, edit, add);
        assertEquals(2, ((RecyclerView) cart.findViewById(R.id.cart_items)).getAdapter().getItemCount());
        assertEquals("3", text(cart, R.id.totalQty));

        // +, − and delete on the lines: the cart follows
        row(cart.findViewById(R.id.cart_items), "Fish amok").findViewById(R.id.add).performClick();
        // + on the Fish amok line raises the total quantity from 3 to 4, and − takes it back to 3.
        assertEquals("4", text(cart, R.id.totalQty));
        row(cart.findViewById(R.id.cart_items), "Fish amok").findViewById(R.id.sub).performClick();
        assertEquals("3", text(cart, R.id.totalQty));
        row(cart.findViewById(R.id.cart_items), "Iced coffee").findViewById(R.id.buttonDeleteItem).performClick();
        // Deleting needs the prompt's positive button. What is left is 2 Fish amok Regular with
        // Egg at 4.50 + 1.00, so the subtotal is 2 × 5.50 = 11.00.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((RecyclerView) cart.findViewById(R.id.cart_items)).getAdapter().getItemCount() == 1);
        assertEquals("2", text(cart, R.id.totalQty));
        assertEquals(price(2 * (4.5 + 1)), text(cart, R.id.subTotal));
        assertEquals(1, MockupData.getCurrentOrderDetail().getOrderItemList().size());
        assertFalse(cart.isFinishing());
    }

    @Test
    public void guestSignsInAtCheckoutBelowTheMinimumIsRefusedThenSeesTheReceipt() {
        ShopDetailActivity shop = openShop(11);
        addToCart(shop, "Iced coffee", null);
        CheckOutCartActivity cart = cart(shop, new Intent[1]);
        cart.findViewById(R.id.cart_checkout).performClick();
        // Without a session, checkout asks to sign in. OK queues LoginActivity with action
        // "checkout", whose answer is handed back by hand once signIn has set the session.
        assertEquals(app.getString(R.string.you_havent_acc), message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent login = started(cart, LoginActivity.class);
        assertEquals("checkout", login.getStringExtra("action"));
        signIn(app);   // what the sign-in screen leaves, and its answer
        shadowOf(cart).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("userPhone", "+85512345678"));
        // $ 2.00 is below the shop's $ 5.00 minimum: refused, nothing previewed
        assertEquals(app.getString(R.string.store_minimum_order) + " $ 5.00", message(dialog()));
        // Below the minimum no preview is requested, so refusing it needs no trip to the server.
        assertTrue(backend.requests("POST", "api/v1/preview/receipt").isEmpty());
        dialog().dismiss();

        addToCart(shop, "Fish amok", "Regular", "Rice");
        cart = cart(shop, new Intent[1]);
        cart.findViewById(R.id.cart_checkout).performClick();
        Intent next = started(cart, OrderConfirmationActivity.class);
        PreView preView = (PreView) next.getSerializableExtra("preView");
        // Subtotal 7.00, a 10 % tax of 0.70 and a 1.50 delivery fee give 7 + 0.7 + 1.5 = 9.20, and
        // the preview is sent with country_code kh.
        assertEquals(7.0, preView.getSubtotal(), 0.001);
        assertEquals(0.7, preView.getTaxs().get(0).getTaxAmount(), 0.001);
        assertEquals(1.5, preView.getDelivery_fee(), 0.001);
        assertEquals(9.2, preView.getGrandTotal(), 0.001);
        assertEquals("kh", backend.requests("POST", "api/v1/preview/receipt").get(0).b("country_code"));
        OrderConfirmationActivity checkout = open(OrderConfirmationActivity.class, next);
        waitFor(() -> checkout.findViewById(R.id.progress_loading).getVisibility() == View.GONE);
        assertEquals(price(9.2), text(checkout, R.id.totalTv));
        assertEquals(price(7), text(checkout, R.id.subTotal1));
    }

    @Test
    public void couponTipAddressAndShippingChangeTheTotal() {
        // the shop charges a second tax and two surcharges; a Fish amok costs 9 (11.50 with Large and Egg)
        JsonObject shop = backend.data.getAsJsonArray("shops").get(0).getAsJsonObject();
        // Adds a second 10 % tax and two 10 % surcharges on top of the VAT, and puts Fish amok at
        // 9.
        shop.getAsJsonArray("taxes").add(JsonParser.parseString("{name: 'City', amount: 10}"));
        shop.add("surcharges", JsonParser.parseString("[{name: 'Service', amount: 10}, {name: 'Packing', amount: 10}]"));
        shop.getAsJsonArray("product_group").get(0).getAsJsonObject().getAsJsonArray("products").get(0).getAsJsonObject().addProperty("price", 9);
        OrderConfirmationActivity checkout = checkout();
        shadowOf(checkout).setCurrentFocus(checkout.findViewById(R.id.coupon_code));   // the user types the code
        ((EditText) checkout.findViewById(R.id.coupon_code)).setText("NOPE");
        checkout.findViewById(R.id.apply_coupon).performClick();
        // An unknown coupon is refused with the server's message, and the totals stay as they
        // were.
        assertEquals("The coupon code is invalid", message(dialog()));
        dialog().dismiss();

        ((EditText) checkout.findViewById(R.id.coupon_code)).setText("SAVE10");
        checkout.findViewById(R.id.apply_coupon).performClick();
        // SAVE10 takes 10 % of 11.50, which is 1.15, leaving 10.35.
        waitFor(() -> text(checkout, R.id.discount_coupon1).equals(price(1.15)));
        // 11.50 - 1.15 off, then VAT, City, Service and Packing 1.04 each (1.035, a half cent up) on the rest, delivery 1.50
        assertEquals(price(10.35 + 4 * 1.04 + 1.5), text(checkout, R.id.totalTv));

        // Two taps on the tip button give 1.00, so each tap adds 0.50. The tip adds straight onto
        // the total.
        checkout.findViewById(R.id.add_tip).performClick();
        checkout.findViewById(R.id.add_tip).performClick();
        assertEquals(price(1), text(checkout, R.id.tip_rider1));
        assertEquals(price(10.35 + 4 * 1.04 + 1.5 + 1), text(checkout, R.id.totalTv));
        // another address: the new preview keeps the coupon
        pickAddress(checkout, 11.56, 104.91);
        assertEquals(price(10.35 + 4 * 1.04 + 1.5 + 1), text(checkout, R.id.totalTv));

        // Choosing by-my-own in the shipping sheet takes off the 1.50 fee and the 1.00 tip: 10.35
        // + 4.16 = 14.51.
        checkout.findViewById(R.id.shipping).performClick();
        waitFor(() -> checkout.getSupportFragmentManager().findFragmentByTag("PaymentMethodDialogFragment") != null);
        View sheet = checkout.getSupportFragmentManager().findFragmentByTag("PaymentMethodDialogFragment").getView();
        sheet.findViewById(R.id.btnByMyOwn).performClick();
        // picking up: no fee, no tip; the order, paid from the wallet, is charged the total shown
        assertEquals(price(10.35 + 4 * 1.04), text(checkout, R.id.totalTv));
        assertEquals(price(0), text(checkout, R.id.delivery_fee1));
        // Placing asks for confirmation and then a PIN. The amount stored for the order must equal
        // the 14.51 shown.
        checkout.findViewById(R.id.place_order).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(checkout).receiveResult(started(checkout, PasswordConfirmActivity.class), Activity.RESULT_OK, new Intent().putExtra("pin", "1234"));
        started(checkout, OrderCompletedActivity.class);
        JsonArray orders = backend.data.getAsJsonArray("orders");
        assertEquals(price(10.35 + 4 * 1.04), price(orders.get(orders.size() - 1).getAsJsonObject().get("amount").getAsDouble()));
    }

    @Test
    public void shopsClosedByTheCountryConfigAreShownClosedAndTheCheckoutOffersPickUpOnly() {
        signIn(app);
        // The cart is filled while shops are still open; the country config closes them
        // afterwards.
        addToCart(openShop(11), "Fish amok", "Large", "Egg");   // a cart made while the shops were open
        JsonObject kh = backend.data.getAsJsonObject("config").getAsJsonObject("kh");
        // shop_status "closed" is set in the kh config, and Constant gets the new config directly.
        kh.addProperty("shop_status", "closed");
        Constant.setConfig(new Gson().fromJson(kh, Config.class));   // the config the home screen loads now

        Intent intent = new Intent(app, ShopListActivity.class);
        intent.putExtra("category", new Gson().fromJson("{\"id\":1,\"name\":\"Food\",\"type\":\"SHOP\"}", Category.class));
        ShopListActivity list = open(ShopListActivity.class, intent);
        waitFor(() -> !list.getSupportFragmentManager().getFragments().isEmpty());
        RecyclerView shops = list.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list_shop);
        waitFor(() -> shops.getAdapter().getItemCount() == 10);
        // Cafe 1 shows the closed label, since it has no opening hours of its own.
        assertEquals(View.VISIBLE, row(shops, "Cafe 1").findViewById(R.id.shop_closeTv).getVisibility());   // no open hours of its own

        ShopDetailActivity shop = openShop(11);
        assertEquals(app.getString(R.string.the_service_is_not_vailable), text(shop, R.id.shop_cover_close));
        assertTrue(shop.findViewById(R.id.shop_cover_close).isShown());
        CheckOutCartActivity cart = cart(shop, new Intent[1]);
        cart.findViewById(R.id.cart_checkout).performClick();
        OrderConfirmationActivity checkout = open(OrderConfirmationActivity.class, started(cart, OrderConfirmationActivity.class));
        // Checkout must switch shipping to by-my-own with no fee, and the shipping sheet must hide
        // the delivery option.
        waitFor(() -> text(checkout, R.id.setShippingMethod).equals(app.getString(R.string.by_my_own)));
        assertEquals(price(0), text(checkout, R.id.delivery_fee1));
        checkout.findViewById(R.id.shipping).performClick();
        waitFor(() -> checkout.getSupportFragmentManager().findFragmentByTag("PaymentMethodDialogFragment") != null);
        View sheet = checkout.getSupportFragmentManager().findFragmentByTag("PaymentMethodDialogFragment").getView();
        assertEquals(View.GONE, sheet.findViewById(R.id.viewKiwiGoDelivery).getVisibility());
    }

    @Test
    public void addPickAndDeleteSavedDeliveryAddresses() {
        OrderConfirmationActivity checkout = checkout();
        List<DeliveryAddress> saved = new ArrayList<>();
        saved.add(new DeliveryAddress("Work", "Dara Sok", "+855 12 345 678", "St 51", "3", 11.57, 104.92));
        DeliveryAddressActivity.saveArrayListDeliveryAddress(app, saved, "address");
        Constant.setAddress("yes");
        // With the flag "yes", the edit button opens the saved list, which holds Work.
        checkout.findViewById(R.id.edit_delivery_address).performClick();
        Intent request = started(checkout, HistoryDeliveryAddressActivity.class);
        HistoryDeliveryAddressActivity list = open(HistoryDeliveryAddressActivity.class, request);

        // a new address, with its position from the map screen
        list.findViewById(R.id.add_delivery).performClick();
        Intent add = started(list, DeliveryAddressActivity.class);
        DeliveryAddressActivity form = open(DeliveryAddressActivity.class, add);
        ((TextView) form.findViewById(R.id.delivery_receiver_name)).setText("Dara");
        ((TextView) form.findViewById(R.id.delivery_receiver_phone)).setText("98765432");
        ((TextView) form.findViewById(R.id.template)).setText("Home");
        // The map screen's answer gives St 240 at 11.56, 104.91. Saving sends the form's result to
        // the list, which then holds two addresses.
        form.findViewById(R.id.delivery_receiver_location).performClick();
        Intent map = started(form, MapsActivity.class);
        shadowOf(form).receiveResult(map, Activity.RESULT_OK,
                new Intent().putExtra("delivery_address", "St 240").putExtra("lat", 11.56).putExtra("lng", 104.91));
        form.findViewById(R.id.save_delivery).performClick();
        back(list, add, form);
        RecyclerView rows = list.findViewById(R.id.list_address);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(2, MockupData.getListAddress(app).size());

        // Deleting Work takes the prompt's positive button and leaves only Home.
        row(rows, "Work").findViewById(R.id.delete_text).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> MockupData.getListAddress(app).size() == 1);
        assertEquals("Home", MockupData.getListAddress(app).get(0).getName_template());

        row((RecyclerView) list.findViewById(R.id.list_address), "Home").findViewById(R.id.radioBtn).performClick();
        waitFor(list::isFinishing);
        back(checkout, request, list);
        // The phone 98765432 shows with the +855 prefix. The last preview request carries the
        // chosen latitude under the key latitute.
        assertEquals("+855 98765432", text(checkout, R.id.text_delivery_phone));
        assertTrue(text(checkout, R.id.text_delivery_address).contains("St 240"));
        BackendStub.Request preview = backend.requests("POST", "api/v1/preview/receipt").get(backend.requests("POST", "api/v1/preview/receipt").size() - 1);
        assertEquals(11.56, preview.body.get("latitute").getAsDouble(), 1e-9);
    }

    @Test
    public void orderPaidCashIsStoredAtTheChosenAddress() {
        OrderConfirmationActivity checkout = checkout();
        pickAddress(checkout, 11.56, 104.91);
        checkout.findViewById(R.id.place_order).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        started(checkout, OrderCompletedActivity.class);
        JsonObject order = backend.data.getAsJsonArray("orders").get(backend.data.getAsJsonArray("orders").size() - 1).getAsJsonObject();
        // Placed with no change of payment, the order is stored as CASH at the picked point.
        assertEquals("CASH", order.get("payment_type").getAsString());
        assertEquals(11.56, order.get("latitute").getAsDouble(), 1e-9);
        assertEquals(104.91, order.get("longitute").getAsDouble(), 1e-9);
        JsonArray items = order.getAsJsonArray("items");
        // Product 1001 with option 502, the option the promotion test marks as Large. The amount
        // is the 9.20 preview total, and the cart is empty afterwards.
        assertEquals(1001, items.get(0).getAsJsonObject().get("product_id").getAsInt());
        assertEquals("[502]", items.get(0).getAsJsonObject().get("option_ids").toString());
        assertEquals(9.2, order.get("amount").getAsDouble(), 0.001);
        assertEquals(null, MockupData.getCurrentOrderDetail());
        // the orders tab lists it with its price, and its row opens its detail
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("tabId", R.id.navigation_order));
        View[] shown = new View[1];
        waitFor(() -> {
            layout(main.getWindow().getDecorView());
            return (shown[0] = find(main.getWindow().getDecorView(), "$ 9.20")) != null;
        });
        while (!shown[0].hasOnClickListeners()) shown[0] = (View) shown[0].getParent();
        shown[0].performClick();
        OrderDetailActivity detail = open(OrderDetailActivity.class, started(main, OrderDetailActivity.class));
        assertEquals("$ 9.20", ((TextView) detail.findViewById(R.id.txtTotal)).getText().toString());
    }

    @Test
    public void orderPaidFromTheWalletWithThePin() {
        OrderConfirmationActivity checkout = checkout();
        pickAddress(checkout, 11.56, 104.91);
        // Picking the wallet here answers for the payment sheet, so placing asks for a PIN.
        checkout.onPayByWallet("Wallet", "wallet", R.drawable.ic_pay_by_wallet);   // the payment sheet's answer
        checkout.findViewById(R.id.place_order).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pin = started(checkout, PasswordConfirmActivity.class);
        shadowOf(checkout).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("pin", "1234"));
        started(checkout, OrderCompletedActivity.class);
        JsonObject order = backend.data.getAsJsonArray("orders").get(backend.data.getAsJsonArray("orders").size() - 1).getAsJsonObject();
        assertEquals("WALLET", order.get("payment_type").getAsString());
        assertEquals("PAID", order.get("payment_status").getAsString());
        // The wallet is charged at once: 50.00 − 9.20 leaves 40.80, and the order is marked PAID.
        assertEquals(50 - 9.2, backend.userById(1).getAsJsonArray("wallets_list").get(0).getAsJsonObject().get("balance").getAsDouble(), 0.001);
        // the wallet's history, as the profile opens it, shows the payment to the shop
        PaymentTransactionActivity history = open(PaymentTransactionActivity.class,
                new Intent(app, PaymentTransactionActivity.class).putExtra("user", MockupData.getUser()));
        RecyclerView rows = history.findViewById(R.id.listTransaction);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // The wallet history shows one row, the you_paid text followed by the shop's name.
        assertNotNull(row(rows, app.getString(R.string.you_paid) + " Khmer Kitchen"));

        // again with cash preselected, the saved Wing method picked in the payment sheet: $ 10 tops up the last wallet (empty), which pays
        backend.data.getAsJsonArray("wallets").get(1).getAsJsonObject().addProperty("balance", "0.00");
        OrderConfirmationActivity again = checkout();
        pickAddress(again, 11.56, 104.91);
        assertEquals(app.getString(R.string.cash), text(again, R.id.setPaymentMethod));
        again.findViewById(R.id.payment).performClick();
        waitFor(() -> again.getSupportFragmentManager().findFragmentByTag("PaymentMethodDialogFragment") != null);
        View sheet = again.getSupportFragmentManager().findFragmentByTag("PaymentMethodDialogFragment").getView();
        row(sheet.findViewById(R.id.listPaymentMethod), "Wing").findViewById(R.id.aba_bank_payment_method).performClick();
        again.findViewById(R.id.place_order).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(again).receiveResult(started(again, PasswordConfirmActivity.class), Activity.RESULT_OK, new Intent().putExtra("pin", "1234"));
        // the top-up answered: the app waits for its payment
        waitFor(() -> text(again, R.id.title_view).equals(app.getString(R.string.place_verify_code)));
        // Marking the gateway request paid settles the top-up. The main looper then runs 20
        // seconds of queued work, after which the app must have placed the order.
        WalletRoutes.markPaid(backend, backend.data.getAsJsonArray("gateway_requests").get(0).getAsJsonObject().get("payment_id").getAsInt());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
        started(again, OrderCompletedActivity.class);
        order = backend.data.getAsJsonArray("orders").get(backend.data.getAsJsonArray("orders").size() - 1).getAsJsonObject();
        assertEquals("Wing", order.get("payment_type").getAsString());
        assertEquals("PAID", order.get("payment_status").getAsString());
        assertEquals("0.80", backend.data.getAsJsonArray("wallets").get(1).getAsJsonObject().get("balance").getAsString());
    }

    // ---- faults -----------------------------------------------------------------------------

    @Test
    public void wrongPinAndAddressOutOfZoneAreRefusedWithTheServersMessage() {
        OrderConfirmationActivity checkout = checkout();
        List<DeliveryAddress> saved = new ArrayList<>();
        // Siem Reap lies far beyond the shop's 10 km zone, so picking it is refused with the
        // server's message and the list stays open.
        saved.add(new DeliveryAddress("Far", "Dara Sok", "+855 12 345 678", "Siem Reap", "", 13.36, 103.86));
        DeliveryAddressActivity.saveArrayListDeliveryAddress(app, saved, "address");
        Constant.setAddress("yes");
        checkout.findViewById(R.id.edit_delivery_address).performClick();
        HistoryDeliveryAddressActivity list = open(HistoryDeliveryAddressActivity.class, started(checkout, HistoryDeliveryAddressActivity.class));
        row(list.findViewById(R.id.list_address), "Far").findViewById(R.id.radioBtn).performClick();
        // far out of the shop's 10 km: refused, the list stays
        assertEquals("Sorry, your delivery address is out of the delivery zone.", message(dialog()));
        assertFalse(list.isFinishing());
        // The refused pick leaves no row chosen, so positionNoted is still -1.
        assertEquals(-1, DeliveryAdapter.positionNoted);
        dialog().dismiss();

        pickAddress(checkout, 11.56, 104.91);
        checkout.onPayByWallet("Wallet", "wallet", R.drawable.ic_pay_by_wallet);
        checkout.findViewById(R.id.place_order).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pin = started(checkout, PasswordConfirmActivity.class);
        // PIN 9999 is refused with the server's message, and the wallet keeps its 50.00.
        shadowOf(checkout).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("pin", "9999"));
        waitFor(() -> "The PIN is incorrect.".equals(message(dialog())));
        assertEquals("50.00", backend.userById(1).getAsJsonArray("wallets_list").get(0).getAsJsonObject().get("balance").getAsString());
    }

    @Test
    public void userWithoutAWalletPicksUpAtCheckout() {
        // a user with no wallet yet, as a new user: picking up at checkout keeps the screen
        backend.userById(1).add("wallets_list", new JsonArray());
        // Both the user's wallet list and the backend's wallets are emptied, so the user has no
        // wallet at all.
        backend.data.add("wallets", new JsonArray());
        OrderConfirmationActivity checkout = checkout();
        checkout.findViewById(R.id.shipping).performClick();
        waitFor(() -> checkout.getSupportFragmentManager().findFragmentByTag("PaymentMethodDialogFragment") != null);
        View sheet = checkout.getSupportFragmentManager().findFragmentByTag("PaymentMethodDialogFragment").getView();
        // Choosing by-my-own for a user with no wallet must still update the shipping label and
        // set the fee to 0.
        sheet.findViewById(R.id.btnByMyOwn).performClick();
        assertEquals(app.getString(R.string.by_my_own), text(checkout, R.id.setShippingMethod));
        assertEquals(price(0), text(checkout, R.id.delivery_fee1));
    }

    @Test
    public void switchingToAnOptionWithoutPromotionDropsTheOptionsPromotion() {
        // 10 % off the Large Fish amok only: picked, then Regular instead
        backend.data.getAsJsonArray("shops").get(0).getAsJsonObject().getAsJsonArray("product_group").get(0).getAsJsonObject()
                .getAsJsonArray("products").get(0).getAsJsonObject().add("promotion_options",
                        JsonParser.parseString("[{option_ids: [502], promotion: 10, promotion_type: 'percentage'}]"));
        ShopDetailActivity shop = openShop(11);
        row(shop.findViewById(R.id.list_shop), "Fish amok").performClick();
        Intent request = started(shop, AddToCartActivity.class);
        AddToCartActivity add = open(AddToCartActivity.class, request);
        waitFor(() -> add.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        find(add.findViewById(R.id.list_option), "Large").performClick();
        // Large shows the promoted price, and switching to Regular hides it. The added line then
        // has promotion 0, and the total is Regular's 4.50 with no add-on.
        assertTrue(add.findViewById(R.id.price_after_pro).isShown());
        find(add.findViewById(R.id.list_option), "Regular").performClick();
        assertFalse(add.findViewById(R.id.price_after_pro).isShown());
        add.findViewById(R.id.addToCartButton).performClick();
        back(shop, request, add);
        assertEquals(0, MockupData.getCurrentOrderDetail().getOrderItemList().get(0).getProductPromotion(), 0.001);
        assertEquals(price(4.5), text(shop, R.id.grand_total));
    }
}
