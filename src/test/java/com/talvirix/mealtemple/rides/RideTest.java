/*
 * Exercises ride booking under Robolectric against the test backend, with CountryGeocoder
 * shadowing the geocoder so the pickup reads as Phnom Penh. rideTypesScreen builds the taxi
 * screen, can fake a map drop-off, and moves on to the ride-type list. book taps a row and
 * confirms it. Each test then checks the next screen, a dialog, or the ride and wallets stored in
 * backend.data. Screens started for a result are answered by answer rather than run, and list rows
 * are reached through row, which forces a layout first. ParcelTest reuses the static helpers
 * answer, row and dialog.
 */
package com.talvirix.mealtemple.rides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;
import com.talvirix.mealtemple.BackendTest;
import com.talvirix.mealtemple.CountryGeocoder;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.StartTest;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.backend.RideRoutes;
import com.talvirix.mealtemple.backend.WalletRoutes;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.order.OrderDetailActivity;
import com.talvirix.mealtemple.ui.payment.PasswordConfirmActivity;
import com.talvirix.mealtemple.ui.payment.PaymentTransactionActivity;
import com.talvirix.mealtemple.ui.taxi.ChooseTransportActivity;
import com.talvirix.mealtemple.ui.taxi.FindDriverActivity;
import com.talvirix.mealtemple.ui.taxi.TaxiMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Booking a ride: from the taxi screen to the ride types, the payment and the wait for a driver. */
@Config(shadows = CountryGeocoder.class)
public class RideTest extends BackendTest {

    /**
     * The Robolectric application, used to sign in and to read string resources for the expected
     * texts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedInAtPhnomPenh() {
        // Picasso takes its context from this provider, so it is set up before any screen loads
        // images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        signIn(app);
        MockupData.LOGIN_PHONE = "+855 12345678";
        MockupData.USER_NAME = "Dara Sok";
        BaseActivity.countryCode = "KH";
        // Installs the backend's "kh" config, which the ride-type list and prices are built from.
        Constant.setConfig(new Gson().fromJson(backend.data.getAsJsonObject("config").get("kh"), com.talvirix.mealtemple.api.model.response.Config.class));
        // The device position the taxi screen uses as the pickup point.
        BaseActivity.latitude = 11.556;
        BaseActivity.longitude = 104.928;
    }

    /** Answers the screen the activity started for a result, as that screen would. */
    static Intent answer(Activity activity, Class<?> screen, int resultCode, Intent data) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        // Polls until the activity has started a screen for a result. The call removes that entry,
        // so repeated answers take successive requests.
        waitFor(() -> (found[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        // Fails when a different screen was started, so a wrong navigation shows up here rather
        // than as a later timeout.
        assertEquals(screen.getName(), found[0].intent.getComponent().getClassName());
        // The result is delivered without creating the target screen. The idle lets the work
        // posted by onActivityResult run before the caller continues.
        shadowOf(activity).receiveResult(found[0].intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        // The request intent is returned so callers can check the extras the app sent, as the
        // wallet test does with orderType.
        return found[0].intent;
    }

    static View row(RecyclerView list, int position) {
        // A RecyclerView has no child views until it is measured and laid out. getChildAt counts
        // laid-out children, which match adapter positions only while the list sits at its top.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    static AlertDialog dialog() {
        // Dialogs appear after asynchronous work, so this waits until the newest one is actually
        // showing. The cast requires it to be an androidx AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        // Reads the text of the platform message view, android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The taxi screen as the home screen opens it, a drop-off chosen on the map, then the ride types. */
    private ChooseTransportActivity rideTypes(boolean withDrop) {
        return rideTypesScreen(withDrop).get();
    }

    private ActivityController<ChooseTransportActivity> rideTypesScreen(boolean withDrop) {
        TaxiMapActivity taxi = Robolectric.buildActivity(TaxiMapActivity.class).setup().get();
        // With no drop-off chosen yet, the pickup label comes from the shadowed geocoder for the
        // position set in @Before.
        assertEquals("Phnom Penh, Cambodia", text(taxi, R.id.txtPickup));
        if (withDrop) {
            taxi.findViewById(R.id.txtDropOff).performClick();
            // The map screen is faked with Central Market at 11.5696, 104.921. These coordinates
            // reappear in the stored ride and in later requests.
            answer(taxi, com.talvirix.mealtemple.ui.home.MapsActivity.class, Activity.RESULT_OK, new Intent()
                    .putExtra("delivery_address", "Central Market").putExtra("lat", 11.5696).putExtra("lng", 104.921));
            assertEquals("Central Market", text(taxi, R.id.txtDropOff));
        }
        taxi.findViewById(R.id.btnNext).performClick();
        // The controller is returned rather than the activity, so a test can drive the screen's
        // lifecycle.
        ActivityController<ChooseTransportActivity> choose = StartTest.nextScreen(taxi, ChooseTransportActivity.class);
        // Returns only after the backend has received exactly one view-profile GET.
        waitFor(() -> backend.requests("GET", "api/v1/view-profile").size() == 1);
        return choose;
    }

    /** Taps a ride type and confirms the booking. */
    private void book(ChooseTransportActivity choose, int position) {
        row(choose.findViewById(R.id.list_transport), position).performClick();
        // Tapping a row opens a confirmation dialog, and its positive button books.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the booking before the caller looks for the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject ride(int index) {
        return backend.data.getAsJsonArray("rides").get(index).getAsJsonObject();
    }

    private FindDriverActivity bookedWithCash() {
        ChooseTransportActivity choose = rideTypes(true);
        // Sets cash through the screen's callback instead of the payment sheet, so booking does
        // not stop to ask for a method.
        choose.onPayByWallet(app.getString(R.string.cash), "cash", Constant.ICON_PAY_BY_CASH);
        book(choose, 0);
        return StartTest.next(choose, FindDriverActivity.class);
    }

    /** Cash preselected, the user picks the saved Wing method in the payment sheet and books; the top-up waits for its payment. */
    private ActivityController<ChooseTransportActivity> toppingUpWithSavedMethod() {
        ActivityController<ChooseTransportActivity> screen = rideTypesScreen(true);
        ChooseTransportActivity choose = screen.get();
        // Cash must show as the preselected method before the sheet is opened.
        waitFor(() -> text(choose, R.id.setPaymentMethod).equals(app.getString(R.string.cash)));
        choose.findViewById(R.id.payment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The payment sheet is a fragment found by its tag. Its view holds the saved-methods list.
        View sheet = choose.getSupportFragmentManager().findFragmentByTag("PaymentMethodDialogFragment").getView();
        row(sheet.findViewById(R.id.listPaymentMethod), 0).findViewById(R.id.aba_bank_payment_method).performClick();
        book(choose, 0);
        // Pin 1234 answers the pin screen, and the booking then starts a top-up rather than a
        // ride.
        answer(choose, PasswordConfirmActivity.class, Activity.RESULT_OK, new Intent().putExtra("pin", "1234"));
        // the top-up answered: the app waits for its payment
        waitFor(() -> text(choose, R.id.title_view).equals(app.getString(R.string.place_verify_code)));
        // The controller is returned so a test can pause and resume the screen while the top-up is
        // pending.
        return screen;
    }

    /** As toppingUpWithSavedMethod, and the top-up is paid. */
    private FindDriverActivity bookedWithSavedMethod() {
        ChooseTransportActivity choose = toppingUpWithSavedMethod().get();
        // Marks the first gateway request as paid in the backend, by its payment_id.
        WalletRoutes.markPaid(backend, backend.data.getAsJsonArray("gateway_requests").get(0).getAsJsonObject().get("payment_id").getAsInt());
        // Moves the main looper's clock 20 seconds ahead, so tasks posted with delays up to then
        // run after the payment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        return StartTest.next(choose, FindDriverActivity.class);
    }

    @Test
    public void bookARidePaidByCash() {
        // JsonObject.add replaces the existing "wallets" member, so the user starts with no
        // wallet.
        backend.data.add("wallets", new com.google.gson.JsonArray());
        ChooseTransportActivity choose = rideTypes(true);
        // The expected distance text ends with a space.
        assertEquals("1.7 Km ", text(choose, R.id.distanceValue));
        RecyclerView list = choose.findViewById(R.id.list_transport);
        assertEquals("Tuk-tuk", ((TextView) row(list, 0).findViewById(R.id.txtServiceType)).getText().toString());
        assertEquals("$ 1.85", ((TextView) row(list, 0).findViewById(R.id.txtPrice)).getText().toString());
        assertEquals("$ 3.52", ((TextView) row(list, 1).findViewById(R.id.txtPrice)).getText().toString());
        // A drive waypoint is saved while the ride types are shown and is cleared once the ride is
        // booked, as the last check shows.
        assertFalse(Util.getString("waypointDrive", app).isEmpty());

        // the user has no wallet, so nothing is preselected: confirming asks for a payment first
        book(choose, 0);
        // The first booking opens the payment sheet instead of creating a ride, as the still-empty
        // rides array confirms.
        assertNotNull(choose.getSupportFragmentManager().findFragmentByTag("PaymentMethodDialogFragment"));
        assertEquals(0, backend.data.getAsJsonArray("rides").size());
        choose.onPayByWallet(app.getString(R.string.cash), "cash", Constant.ICON_PAY_BY_CASH);
        book(choose, 0);
        FindDriverActivity find = StartTest.next(choose, FindDriverActivity.class);
        assertTrue(text(find, R.id.txtfindDriver).startsWith(app.getString(R.string.find_driver_in)));

        JsonObject ride = ride(0);
        // The pickup latitude comes from BaseActivity.latitude, and the drop-off longitude from
        // the faked map answer.
        assertEquals("11.556", ride.get("pickup_latitute").getAsString());
        assertEquals("104.921", ride.get("dropoff_longitute").getAsString());
        assertEquals("Tuk-tuk", ride.get("service_type").getAsString());
        assertEquals("CASH", ride.get("payment_type").getAsString());
        assertEquals("KH", ride.get("country_code").getAsString());
        assertEquals("FINDING_DRIVER", ride.get("delivery_status").getAsString());
        // The stored price equals row 0's $1.85 shown above.
        assertEquals(1.85, ride.get("total_price").getAsDouble(), 0.001);
        assertTrue(Util.getString("waypointDrive", app).isEmpty());
    }

    @Test
    public void aGoodCouponLowersThePricesAWrongOneIsTold() {
        ChooseTransportActivity choose = rideTypes(true);
        RecyclerView list = choose.findViewById(R.id.list_transport);
        ((EditText) choose.findViewById(R.id.coupon_codes)).setText("RIDE20");
        choose.findViewById(R.id.apply_coupons).performClick();
        // Waits for the rebuilt two-row list and for the new price in row 0: 20% off $1.85 is
        // $1.48.
        waitFor(() -> list.getAdapter().getItemCount() == 2
                && "$ 1.48".equals(((TextView) row(list, 0).findViewById(R.id.txtPrice)).getText().toString()));
        // $3.52 less 20% is $2.816, shown rounded as $2.82.
        assertEquals("$ 2.82", ((TextView) row(list, 1).findViewById(R.id.txtPrice)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.txtCoupon).getVisibility());

        ((EditText) choose.findViewById(R.id.coupon_codes)).setText("NOPE");
        choose.findViewById(R.id.apply_coupons).performClick();
        // The expected message is the server-language entry, or the key itself when
        // Constant.serviceLanguage lacks it.
        assertEquals(Constant.serviceLanguage.getOrDefault("invalid_coupon", "invalid_coupon"), message(dialog()));
    }

    @Test
    public void payARideFromTheWalletWithThePin() {
        // Gives user 1 a default USD wallet with id 7 and $20.00, so the screen preselects wallet
        // payment.
        backend.userById(1).getAsJsonArray("wallets_list").add(JsonParser.parseString(
                "{id: 7, balance: '20.00', currency: 'USD', currency_sign: '$', type: 'MAIN_WALLET', default: 1}"));
        ChooseTransportActivity choose = rideTypes(true);
        waitFor(() -> text(choose, R.id.setPaymentMethod).equals(app.getString(R.string.wallet)));
        // Row 1 is the $3.52 ride type.
        book(choose, 1);
        Intent pin = answer(choose, PasswordConfirmActivity.class, Activity.RESULT_OK, new Intent().putExtra("pin", "1234"));
        // The pin screen was opened for a wallet payment.
        assertEquals("payWallet", pin.getStringExtra("orderType"));
        StartTest.next(choose, FindDriverActivity.class);

        assertEquals("WALLET", ride(0).get("payment_type").getAsString());
        assertEquals(7, ride(0).get("wallet_id").getAsInt());
        // The pin is checked but not stored on the ride.
        assertFalse(ride(0).has("pin_code"));
        // $20.00 less the $3.52 ride leaves 16.48.
        assertEquals("16.48", backend.userById(1).getAsJsonArray("wallets_list").get(0).getAsJsonObject().get("balance").getAsString());
    }

    @Test
    public void aDriverWhoAcceptsOpensTheOrder() {
        FindDriverActivity find = bookedWithCash();
        // The backend marks the booked order as accepted by a driver.
        RideRoutes.accept(backend, ride(0).get("order_id").getAsInt());
        // Moves the clock two minutes ahead, so delayed tasks on the wait screen run and see the
        // acceptance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        Intent[] next = new Intent[1];
        // Polls until the wait screen has started a screen. The call removes that entry.
        waitFor(() -> (next[0] = shadowOf(find).getNextStartedActivity()) != null);
        assertEquals(OrderDetailActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("ACCEPTED", next[0].getStringExtra("status"));
        assertEquals("service", next[0].getStringExtra("typeOrder"));
        // The order id travels as a string extra.
        assertEquals(ride(0).get("order_id").getAsString(), next[0].getStringExtra("orderId"));
        assertTrue(find.isFinishing());
    }

    @Test
    public void aCancelledRidePaidByASavedMethodIsRefundedAndGoesBackToTheTaxiScreen() {
        // The first wallet in the backend's data is emptied, so the whole ride must come from the
        // top-up.
        JsonObject wallet = backend.data.getAsJsonArray("wallets").get(0).getAsJsonObject();
        wallet.addProperty("balance", "0.00");
        // Raises the base price of the first KH rate to 1.5. The ride then costs $2.35, and $3 is
        // topped up.
        backend.data.getAsJsonObject("ride_rates").getAsJsonArray("kh").get(0).getAsJsonObject().addProperty("base_price", 1.5);
        FindDriverActivity find = bookedWithSavedMethod();
        // $ 3 topped up to the first wallet (empty), the $ 2.35 ride paid from it
        assertEquals("Wing", ride(0).get("payment_type").getAsString());
        assertEquals(1, ride(0).get("wallet_id").getAsInt());
        // $3.00 topped up less the $2.35 ride leaves 0.65.
        assertEquals("0.65", wallet.get("balance").getAsString());
        find.findViewById(R.id.btnCancelTaxi).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TaxiMapActivity taxi = StartTest.next(find, TaxiMapActivity.class);
        assertTrue(find.isFinishing());
        assertEquals("CANCELLED", ride(0).get("delivery_status").getAsString());
        // The cancelled ride's $2.35 is refunded, restoring 3.00.
        assertEquals("3.00", wallet.get("balance").getAsString());

        taxi.findViewById(R.id.btnNext).performClick();
        StartTest.next(taxi, ChooseTransportActivity.class);
        JsonObject again = new JsonObject();
        // Index 1 is the ride-types request made after the return to the taxi screen. Its query
        // parameters are copied into a JsonObject for lookup.
        backend.requests("GET", "api/v1/getDriverServices").get(1).query.forEach(again::addProperty);
        assertEquals("11.5696", again.get("dropoff_latitute").getAsString());
        // The drop-off is kept from the first booking, and the pickup still comes from
        // BaseActivity.longitude.
        assertEquals("104.928", again.get("pickup_longitute").getAsString());
        // the wallet's history, as the profile opens it: the ride paid, then refunded
        PaymentTransactionActivity history = Robolectric.buildActivity(PaymentTransactionActivity.class,
                new Intent(app, PaymentTransactionActivity.class).putExtra("user", MockupData.getUser())).setup().get();
        RecyclerView rows = history.findViewById(R.id.listTransaction);
        // The history is filled asynchronously, so the test waits until it holds five entries.
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        // Row 0 is the refund from the ride and row 1 the payment for it.
        assertEquals("Tuk-tuk " + app.getString(R.string.paid_you), ((TextView) row(rows, 0).findViewById(R.id.title)).getText().toString());
        assertEquals(app.getString(R.string.you_paid) + " Tuk-tuk", ((TextView) row(rows, 1).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void comingBackToTheAppWhileTheTopUpWaitsBooksTheRideOnce() {
        ActivityController<ChooseTransportActivity> screen = toppingUpWithSavedMethod();
        // back from the pin screen, then back from another app while the payment is pending
        screen.pause().resume();
        screen.pause().resume();
        WalletRoutes.markPaid(backend, backend.data.getAsJsonArray("gateway_requests").get(0).getAsJsonObject().get("payment_id").getAsInt());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        StartTest.next(screen.get(), FindDriverActivity.class);
        // Exactly one order POST and one stored ride show that resuming did not book a second
        // time.
        assertEquals(1, backend.requests("POST", "api/v1/OrderDriverService").size());
        assertEquals(1, backend.data.getAsJsonArray("rides").size());
    }

    @Test
    public void withoutDropOffThePricesArePerKmAndTheRideIsPaidByCash() {
        ChooseTransportActivity choose = rideTypes(false);
        // With no drop-off there is no distance, so placeholders are shown.
        assertEquals("--- Km", text(choose, R.id.distanceValue));
        RecyclerView list = choose.findViewById(R.id.list_transport);
        // Without a distance, each row shows its rate per km, $0.50 for row 0.
        assertEquals(app.getString(R.string.per_km, "$ 0.50"), ((TextView) row(list, 0).findViewById(R.id.txtPrice)).getText().toString());

        // without a drop-off the ride is paid by cash
        book(choose, 0);
        StartTest.next(choose, FindDriverActivity.class);
        // No drop-off coordinates are sent, and the stored price is the $0.50 per-km rate.
        assertFalse(ride(0).has("dropoff_latitute"));
        assertEquals(0.5, ride(0).get("total_price").getAsDouble(), 0.001);
    }

    @Test
    public void theWalletRefusesTooSmallABalanceAndAWrongPin() {
        // A $3.00 wallet covers the $1.85 row but not the $3.52 one.
        backend.userById(1).getAsJsonArray("wallets_list").add(JsonParser.parseString(
                "{id: 7, balance: '3.00', currency: 'USD', currency_sign: '$', type: 'MAIN_WALLET', default: 1}"));
        ChooseTransportActivity choose = rideTypes(true);
        waitFor(() -> text(choose, R.id.setPaymentMethod).equals(app.getString(R.string.wallet)));
        // Row 1 costs $3.52, more than the $3.00 balance.
        book(choose, 1);
        answer(choose, PasswordConfirmActivity.class, Activity.RESULT_OK, new Intent().putExtra("pin", "1234"));
        AlertDialog refused = dialog();
        assertEquals(Constant.serviceLanguage.getOrDefault("insufficient_balance", "insufficient_balance"), message(refused));
        // The refusal offers a deposit through its positive button.
        assertEquals(app.getString(R.string.deposit), refused.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Dismissed so that dialog() waits for the next dialog instead of returning this one,
        // since it accepts only a dialog that is showing.
        refused.dismiss();

        // The $1.85 row fits the balance, but pin 9999 is refused.
        book(choose, 0);
        answer(choose, PasswordConfirmActivity.class, Activity.RESULT_OK, new Intent().putExtra("pin", "9999"));
        assertEquals(Constant.serviceLanguage.getOrDefault("wrong_pin", "wrong_pin"), message(dialog()));
        // Neither refusal created a ride or touched the balance.
        assertEquals(0, backend.data.getAsJsonArray("rides").size());
        assertEquals("3.00", backend.userById(1).getAsJsonArray("wallets_list").get(0).getAsJsonObject().get("balance").getAsString());
    }
}
