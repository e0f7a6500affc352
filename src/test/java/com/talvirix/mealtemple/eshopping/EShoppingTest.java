/*
 * Walks the online shopping flow under Robolectric, from a tag's product list to payment. The list
 * pages, sorts and switches between grid and list, and the detail screen sets option variants and
 * quantity. After that come the stored cart, the confirmation screen with delivery fees, and
 * payment from a wallet with a PIN. Before each test, country sets the static server, config,
 * exchange rate, currency sign and BaseActivity.countryCode, and wallet uses that code to find the
 * user's wallet. Lists go through laidOut so rows exist to read and click, and the cart is seeded
 * and read back through MockupData.
 */
package com.talvirix.mealtemple.eshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talvirix.mealtemple.BackendTest;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.ProductEShoppingDetail;
import com.talvirix.mealtemple.api.model.response.Config;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.e_shopping.CartItemEShoppingActivity;
import com.talvirix.mealtemple.ui.e_shopping.ConfirmationEShoppingActivity;
import com.talvirix.mealtemple.ui.e_shopping.ListProductEShoppingActivity;
import com.talvirix.mealtemple.ui.e_shopping.ProductEShoppingDetailActivity;
import com.talvirix.mealtemple.ui.home.OrderCompletedActivity;
import com.talvirix.mealtemple.ui.payment.PasswordConfirmActivity;
import com.talvirix.mealtemple.ui.profile.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.talvirix.mealtemple.StartTest.next;

/** Online shopping: browse, product detail, cart, confirm and pay. */
public class EShoppingTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void countryConfigLoaded() {
        country("kh");
        // SWITCH_VIEW is static, so it is set before every test instead of keeping a value from an
        // earlier one.
        MockupData.SWITCH_VIEW = 2;
    }

    /** The app as the start route leaves it in a country: its server and its config. */
    private static void country(String code) {
        // Reads this country's config from the seed. Calling country again mid-test, as the
        // Cameroon payment test does, repeats every assignment so no field keeps the kh value.
        JsonObject config = backend.data.getAsJsonObject("config").getAsJsonObject(code);
        Constant.setBaseUrl(backend.url(code));
        Constant.setConfig(new Gson().fromJson(config, Config.class));
        Constant.EXCHANGE_RATE_EUR_XAF = config.get("exchange_rate_per_eur_to_xaf").getAsDouble();
        Constant.CURRENCYSIGNAMAZON = config.get("currency_sign").getAsString();
        BaseActivity.countryCode = code;
    }

    /** The product list as SelectCategoryTagDialogActivity opens it for a chosen tag. */
    private static ActivityController<ListProductEShoppingActivity> openList(String main, String tag, String key) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ListProductEShoppingActivity.class);
        i.putExtra("nameCate", tag);
        i.putExtra("nameKeyCate", key);
        // nameCateMain is left out when main is null, as for t-shirt. With Electronics, the query
        // sent becomes "Electronics headphones".
        if (main != null) i.putExtra("nameCateMain", main);
        return Robolectric.buildActivity(ListProductEShoppingActivity.class, i).setup();
    }

    private static RecyclerView laidOut(Activity a, int id, int height) {
        RecyclerView list = a.findViewById(id);
        // Rows exist only after a layout, and the height decides how many. 300 leaves the end of
        // the list reachable by scrolling, while 2000 lays out every row so each can be read by
        // index.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, height);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the test checks its
        // result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static ProductEShoppingDetail line(String id, int price, int qty, double kg) {
        ProductEShoppingDetail p = new ProductEShoppingDetail();
        p.setProduct_id(id);
        p.setTitle(id + " item");
        p.setPrice(price);
        p.setQty(qty);
        p.setWeightKG(kg);
        return p;
    }

    @Test
    public void chosenTagListsItsProductsPagedSortedInGridOrList() {
        ActivityController<ListProductEShoppingActivity> controller = openList("Electronics", "Headphones", "headphones");
        ListProductEShoppingActivity list = controller.get();
        RecyclerView products = list.findViewById(R.id.listProductEShopping);
        // The first page brings six products.
        waitFor(() -> products.getAdapter().getItemCount() == 6);
        assertEquals("Electronics headphones", backend.requests("GET", "api/v1/amazon/products").get(0).q("query"));
        assertEquals("Headphones", ((TextView) list.findViewById(R.id.title)).getText().toString());

        // scrolled to the bottom twice before the next page arrives: one request, then the last page
        laidOut(list, R.id.listProductEShopping, 300);
        // Scrolling to the end starts the next page. The back-and-forth that follows reaches the
        // end again before that page arrives and must not send another request, so there are 2
        // requests once the seventh item shows.
        products.scrollBy(0, 5000);
        products.scrollBy(0, -100);
        products.scrollBy(0, 200);
        waitFor(() -> products.getAdapter().getItemCount() == 7);
        assertEquals(2, backend.requests("GET", "api/v1/amazon/products").size());
        laidOut(list, R.id.listProductEShopping, 300);
        products.scrollBy(0, 5000);
        // The third request brings nothing more. The spinner goes, the empty image stays hidden
        // because items are listed, and a further scroll to the end sends no fourth request.
        waitFor(() -> backend.requests("GET", "api/v1/amazon/products").size() == 3);
        waitFor(() -> list.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(View.GONE, list.findViewById(R.id.noProduct).getVisibility());
        products.scrollBy(0, -100);
        products.scrollBy(0, 200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, backend.requests("GET", "api/v1/amazon/products").size());

        // sort: price from low to high, then the list view
        list.onClickPopup(MockupData.getListSortByEShopping(list).get(0), 1, "sort");
        list.findViewById(R.id.swapView).performClick();
        RecyclerView rows = laidOut(list, R.id.listProductEShopping, 2000);
        assertFalse(rows.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("Folding headphones", text(rows.getChildAt(0), R.id.txtProductName));
        // All seven items from both pages are sorted together, with Folding headphones first at $
        // 14.03 and Noise cancelling headphones last at row 6.
        assertEquals("$ 14.03", text(rows.getChildAt(0), R.id.txtPrice));
        assertEquals("Noise cancelling headphones", text(rows.getChildAt(6), R.id.txtProductName));
    }

    @Test
    public void aChosenSortHoldsForTheNextPageAndAFilterWithoutResultsDoesNotHideLaterOnes() {
        ListProductEShoppingActivity list = openList("Electronics", "Headphones", "headphones").get();
        RecyclerView products = list.findViewById(R.id.listProductEShopping);
        waitFor(() -> products.getAdapter().getItemCount() == 6);
        // With high to low chosen before the second page loads, the new item is placed among the
        // old ones by price rather than appended.
        list.onClickPopup(null, 2, "sort");   // price from high to low
        laidOut(list, R.id.listProductEShopping, 300).scrollBy(0, 5000);
        waitFor(() -> products.getAdapter().getItemCount() == 7);
        RecyclerView rows = laidOut(list, R.id.listProductEShopping, 2000);
        assertEquals("Noise cancelling headphones", text(rows.getChildAt(0), R.id.txtProductName));
        assertEquals("Gaming headphones", text(rows.getChildAt(1), R.id.txtProductName));
        assertEquals("Folding headphones", text(rows.getChildAt(6), R.id.txtProductName));

        // no t-shirt is fresh: the no-record image, then gone with the prime ones
        ListProductEShoppingActivity shirts = openList(null, "t-shirt", "t-shirt").get();
        waitFor(() -> ((RecyclerView) shirts.findViewById(R.id.listProductEShopping)).getAdapter().getItemCount() == 2);
        // Sort index 3 leaves no t-shirt and shows the noProduct image. Index 4 has results again
        // and hides it.
        shirts.onClickPopup(null, 3, "sort");
        assertEquals(View.VISIBLE, shirts.findViewById(R.id.noProduct).getVisibility());
        shirts.onClickPopup(null, 4, "sort");
        assertEquals(View.GONE, shirts.findViewById(R.id.noProduct).getVisibility());
    }

    @Test
    public void productDetailOptionsAndQuantityGoIntoTheCart() {
        ActivityController<ListProductEShoppingActivity> controller = openList(null, "t-shirt", "t-shirt");
        ListProductEShoppingActivity list = controller.get();
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.listProductEShopping)).getAdapter().getItemCount() == 2);
        laidOut(list, R.id.listProductEShopping, 2000).getChildAt(0).performClick();
        ProductEShoppingDetailActivity detail = next(list, ProductEShoppingDetailActivity.class);
        // The first t-shirt's detail shows $ 16.20, and choosing Blue switches to the variant
        // priced $ 18.36.
        waitFor(() -> "$ 16.20".equals(((TextView) detail.findViewById(R.id.txtPrice)).getText().toString()));
        assertEquals("Cotton t-shirt", ((TextView) detail.findViewById(R.id.txtProductName)).getText().toString());

        // the Blue value leads to the blue variant
        View options = detail.findViewById(R.id.viewOptions);
        RadioButton blue = null;
        // Finds the Blue radio button among the option views by its label.
        for (View v : options.getTouchables()) if (v instanceof RadioButton && "Blue".contentEquals(((RadioButton) v).getText())) blue = (RadioButton) v;
        blue.performClick();
        waitFor(() -> "$ 18.36".equals(((TextView) detail.findViewById(R.id.txtPrice)).getText().toString()));
        // Two taps on plus take the quantity from 1 to 3.
        detail.findViewById(R.id.btnPlus).performClick();
        detail.findViewById(R.id.btnPlus).performClick();
        detail.findViewById(R.id.btnAddToCart).performClick();
        assertTrue(detail.isFinishing());

        List<ProductEShoppingDetail> cart = MockupData.getEShoppingCart(app);
        assertEquals(1, cart.size());
        // The stored line is the blue variant T2, with its options as text and its own weight of
        // 0.25 kg.
        assertEquals("T2", cart.get(0).getProduct_id());
        assertEquals(3, cart.get(0).getQty());
        assertEquals("Color: Blue, Size: M", cart.get(0).getProductOptionString());
        assertEquals(0.25, cart.get(0).getWeightKG(), 1e-9);

        // The list refreshes its cart bar on resume: 3 × $ 18.36 = $ 55.08, and the count carries
        // a leading space.
        controller.pause().resume();
        assertEquals(View.VISIBLE, list.findViewById(R.id.bottom_design).getVisibility());
        assertEquals("$ 55.08", ((TextView) list.findViewById(R.id.grand_total)).getText().toString());
        assertEquals(" 3", ((TextView) list.findViewById(R.id.item_count)).getText().toString());
    }

    @Test
    public void cartChangesQuantityEditsALineAndRemovesALine() {
        // Prices are passed as cents. The totals below equal each price times 1.08 times its
        // quantity: 2599 gives 28.0692, and 1500 gives 16.20 twice, so 28.0692 + 32.40 = $ 60.47.
        MockupData.saveEShoppingCart(app, new ArrayList<>(Arrays.asList(line("H1", 2599, 1, 0.5), line("T1", 1500, 2, 0.25))));
        CartItemEShoppingActivity cart = Robolectric.buildActivity(CartItemEShoppingActivity.class,
                new Intent(app, CartItemEShoppingActivity.class)).setup().get();
        assertEquals("$ 60.47", ((TextView) cart.findViewById(R.id.subTotal)).getText().toString());

        // Plus on the headphone row gives 4 items and 2 × 28.0692 + 32.40 = $ 88.54.
        laidOut(cart, R.id.cart_items, 2000).getChildAt(0).findViewById(R.id.add).performClick();
        assertEquals(" 4", ((TextView) cart.findViewById(R.id.totalQty)).getText().toString());
        assertEquals("$ 88.54", ((TextView) cart.findViewById(R.id.subTotal)).getText().toString());

        // edit the t-shirt line: the blue one instead
        View edit = laidOut(cart, R.id.cart_items, 2000).getChildAt(1).findViewById(R.id.editItem_btn);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        ProductEShoppingDetailActivity detail = next(cart, ProductEShoppingDetailActivity.class);
        // The detail screen fills its options asynchronously, so the test waits for them. The
        // quantity shown is the line's, 2, not 1.
        waitFor(() -> detail.findViewById(R.id.viewOptions) instanceof android.view.ViewGroup
                && ((android.view.ViewGroup) detail.findViewById(R.id.viewOptions)).getChildCount() > 0);
        assertEquals("2", ((TextView) detail.findViewById(R.id.txtQty)).getText().toString());
        for (View v : detail.findViewById(R.id.viewOptions).getTouchables())
            if (v instanceof RadioButton && "Blue".contentEquals(((RadioButton) v).getText())) v.performClick();
        waitFor(() -> "$ 18.36".equals(((TextView) detail.findViewById(R.id.txtPrice)).getText().toString()));
        detail.findViewById(R.id.btnAddToCart).performClick();
        // The cart started the detail screen for a result, which is not passed back between
        // separately built activities. The test delivers RESULT_OK itself, after which the row
        // shows the blue line.
        shadowOf(cart).receiveResult(shadowOf(cart).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        RecyclerView rows = laidOut(cart, R.id.cart_items, 2000);
        assertEquals("Cotton t-shirt", text(rows.getChildAt(1), R.id.name));
        assertEquals("Color: Blue, Size: M", text(rows.getChildAt(1), R.id.special_instruction));

        // remove the headphones
        rows.getChildAt(0).findViewById(R.id.buttonDeleteItem).performClick();
        // clickOk answers the delete confirmation.
        clickOk();
        assertEquals(1, laidOut(cart, R.id.cart_items, 2000).getChildCount());
        assertEquals(" 2", ((TextView) cart.findViewById(R.id.totalQty)).getText().toString());
        // Only the blue t-shirt is left: 2 × $ 18.36 = $ 36.72.
        assertEquals("$ 36.72", ((TextView) cart.findViewById(R.id.subTotal)).getText().toString());
        cart.findViewById(R.id.backButton).performClick();
        // Leaving through the back button keeps the stored cart as edited: one line, T2.
        assertEquals("T2", MockupData.getEShoppingCart(app).get(0).getProduct_id());
        assertEquals(1, MockupData.getEShoppingCart(app).size());
    }

    /** Signed in, the seed's main wallet made the default, headphones (0.6 kg) in the cart: the confirmation screen from the cart. */
    private ConfirmationEShoppingActivity confirmation() {
        signIn(app);
        // The default flag is written into the seed wallet the backend serves before the
        // confirmation screen loads.
        wallet().addProperty("default", 1);
        MockupData.saveEShoppingCart(app, new ArrayList<>(Arrays.asList(line("H6", 1299, 1, 0.6))));
        CartItemEShoppingActivity cart = Robolectric.buildActivity(CartItemEShoppingActivity.class,
                new Intent(app, CartItemEShoppingActivity.class)).setup().get();
        cart.findViewById(R.id.checkout_order).performClick();
        ConfirmationEShoppingActivity confirm = next(cart, ConfirmationEShoppingActivity.class);
        // The delivery date is filled only once the confirmation data are in, so it serves as the
        // sign that the screen has loaded.
        waitFor(() -> ((TextView) confirm.findViewById(R.id.txtDeliveryDate)).length() > 0);
        return confirm;
    }

    /** The user's main wallet in the country, as the profile offers it. */
    private static JsonObject wallet() {
        // The wallet follows BaseActivity.countryCode, so after country("cm") it is the cm wallet.
        return backend.walletsOf(backend.userById(1), BaseActivity.countryCode).get(0).getAsJsonObject();
    }

    /**
     * Placing the order first asks for confirmation and then starts PasswordConfirmActivity for a
     * result. The PIN is handed back as its pin extra, as if typed.
     */
    private static void placeOrderWithPin(ConfirmationEShoppingActivity confirm, String pin) {
        confirm.findViewById(R.id.place_order).performClick();
        clickOk();
        Intent asked = shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals(PasswordConfirmActivity.class.getName(), asked.getComponent().getClassName());
        shadowOf(confirm).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("pin", pin));
    }

    @Test
    public void confirmWithSavedAddressAndFeesThenPayFromTheWalletWithThePin() {
        // Switching to cm before confirmation makes the address, fees and wallet those of cm, and
        // the balance is set above the order's total.
        country("cm");   // on the Cameroon server, in FCFA
        wallet().addProperty("balance", "20000.00");
        ConfirmationEShoppingActivity confirm = confirmation();
        assertEquals("12 Rue Joseph Essono Balla", ((TextView) confirm.findViewById(R.id.text_delivery_address)).getText().toString());   // not the Cambodian one
        assertEquals("FCFA 2,624", ((TextView) confirm.findViewById(R.id.txtPricePerKg)).getText().toString());
        assertEquals("0.60 Kg", ((TextView) confirm.findViewById(R.id.txtKiloGram)).getText().toString());
        assertEquals("FCFA 3,280", ((TextView) confirm.findViewById(R.id.txtDeliveryFee)).getText().toString());
        // Of the 14,890 total, 3,280 is delivery, 1,010 the custom fee and 505 VAT, so the item
        // itself accounts for 10,095.
        assertEquals("FCFA 14,890", ((TextView) confirm.findViewById(R.id.totalTv)).getText().toString());   // custom fee 1,010 and VAT 505, each rounded up
        confirm.findViewById(R.id.payment).performClick();   // the payment sheet offers no saved method of another country
        waitFor(() -> confirm.getSupportFragmentManager().findFragmentByTag("PaymentMethodDialogFragment") != null);
        // The payment sheet hides its history section because the saved methods belong to another
        // country.
        assertEquals(View.GONE, confirm.getSupportFragmentManager().findFragmentByTag("PaymentMethodDialogFragment").getView()
                .findViewById(R.id.payment_history).getVisibility());

        placeOrderWithPin(confirm, "1234");
        OrderCompletedActivity done = next(confirm, OrderCompletedActivity.class);
        assertEquals("e_shopping", done.getIntent().getStringExtra("action"));
        // A paid order empties the stored cart, and the backend keeps the order as paid with its
        // product and the Yaoundé address.
        assertTrue(MockupData.getEShoppingCart(app).isEmpty());   // the ordered cart is emptied
        JsonObject order = backend.data.getAsJsonArray("eshopping_orders").get(0).getAsJsonObject();
        assertEquals("paid", order.get("status").getAsString());
        JsonObject product = order.getAsJsonArray("products").get(0).getAsJsonObject();
        assertEquals("H6", product.get("product_id").getAsString());
        assertEquals(1, product.get("quantity").getAsInt());
        assertEquals("Yaoundé", order.getAsJsonObject("shipping_address").get("city").getAsString());
        // 20,000 − 14,890 = 5,110, so the wallet is charged the total exactly as displayed.
        assertEquals("5110.00", wallet().get("balance").getAsString());   // 14,890 charged, as shown
    }

    @Test
    public void aWrongPinIsRefusedAndTheNextTryAsksForItAgain() {
        ConfirmationEShoppingActivity confirm = confirmation();
        placeOrderWithPin(confirm, "9999");
        // With the wrong PIN the order request is sent once and answered with an error dialog. No
        // order is stored and the balance stays at 25.00.
        waitFor(() -> backend.requests("POST", "api/v2/amazon/orders").size() == 1
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, backend.data.getAsJsonArray("eshopping_orders").size());
        assertEquals("25.00", wallet().get("balance").getAsString());
        // Once the error dialog is dismissed, the second try goes through the PIN screen again and
        // stores the order.
        ShadowDialog.getLatestDialog().dismiss();
        placeOrderWithPin(confirm, "1234");
        waitFor(() -> backend.data.getAsJsonArray("eshopping_orders").size() == 1);
    }

    @Test
    public void checkoutSignedOutAsksToSignIn() {
        MockupData.saveEShoppingCart(app, new ArrayList<>(Arrays.asList(line("H1", 2599, 1, 0.5))));
        // With the saved token cleared, checkout shows a dialog whose OK opens LoginActivity for a
        // result with action checkout.
        Util.saveString("token", "", app);
        CartItemEShoppingActivity cart = Robolectric.buildActivity(CartItemEShoppingActivity.class,
                new Intent(app, CartItemEShoppingActivity.class)).setup().get();
        cart.findViewById(R.id.checkout_order).performClick();
        clickOk();
        Intent login = shadowOf(cart).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("checkout", login.getStringExtra("action"));
    }
}
