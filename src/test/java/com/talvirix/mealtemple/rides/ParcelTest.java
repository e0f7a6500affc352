/*
 * Robolectric tests drive the parcel flow against the backend held in `backend.data`, from the
 * sender and receiver forms through pricing, ordering, cancelling and ordering again. Setup writes
 * static fields of `MockupData`, `BaseActivity` and `Constant` that the screens read. The `fill`
 * helper opens each child form the way the app starts it, lets the test type into it, then sends
 * its result back. Stored ride rows in `backend.data` are checked after each order.
 */
package com.talvirix.mealtemple.rides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talvirix.mealtemple.BackendTest;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.StartTest;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.response.Config;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.delivery_package.DeliveryPackageActivity;
import com.talvirix.mealtemple.ui.delivery_package.DropPackageActivity;
import com.talvirix.mealtemple.ui.delivery_package.PickupPackageActivity;
import com.talvirix.mealtemple.ui.home.MapsActivity;
import com.talvirix.mealtemple.ui.taxi.FindDriverActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Sending a parcel: sender and receiver, the price, the order and the wait for a driver. */
public class ParcelTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test; a test that needs other values overwrites these static fields
     * afterwards, as the Cameroon phone does below.
     */
    @Before
    public void signedInAtPhnomPenh() {
        signIn(app);
        MockupData.LOGIN_PHONE = "+855 12345678";
        MockupData.USER_NAME = "Dara Sok";
        MockupData.DELIVERY_ADDRESS = "Street 51";
        BaseActivity.countryCode = "KH";
        // The Cambodian config is read from the backend's `config.kh` entry, matching the country
        // code set above.
        Constant.setConfig(new Gson().fromJson(backend.data.getAsJsonObject("config").get("kh"), Config.class));
        BaseActivity.latitude = 11.556;
        BaseActivity.longitude = 104.928;
    }

    /** Opens the screen the activity started for a result, and hands its result back. */
    private <T extends Activity> void fill(Activity from, Class<T> screen, int button, java.util.function.Consumer<T> user) {
        // One-element array so the lambda below can assign the started intent.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Polls until the activity has started a screen for a result.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        // The form is built from the exact intent that was started, so it sees the same extras the
        // app passed.
        T activity = Robolectric.buildActivity(screen, started[0].intent).setup().get();
        user.accept(activity);
        // The button is expected to finish the form; the next line checks that.
        activity.findViewById(button).performClick();
        assertTrue(activity.isFinishing());
        // Hands the form's result code and intent back to the caller, as the system would on
        // return.
        shadowOf(from).receiveResult(started[0].intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // Runs work queued by the caller's result handling before the test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sendAParcelThenCancelAndFindTheScreenRefilled() {
        // The sender phone is later stored as `+23777889900`: the login phone's `+237` prefix is
        // joined to the typed number, while the country code stays `KH`.
        MockupData.LOGIN_PHONE = "+237 12345678";   // the user's phone is from Cameroon
        DeliveryPackageActivity send = Robolectric.buildActivity(DeliveryPackageActivity.class).setup().get();
        send.findViewById(R.id.txtSender).performClick();
        fill(send, PickupPackageActivity.class, R.id.btnAdd, pickup -> {
            assertEquals("Dara Sok", text(pickup, R.id.user_name));
            // The pickup form is prefilled from the login phone without its `+237 ` prefix.
            assertEquals("12345678", text(pickup, R.id.txtReceiverPhones));
            ((EditText) pickup.findViewById(R.id.user_name)).setText("Vannak Chea");   // the user sends for someone else
            ((EditText) pickup.findViewById(R.id.txtReceiverPhones)).setText("77889900");
        });
        assertEquals("KH", BaseActivity.countryCode);

        send.findViewById(R.id.txtReceiver).performClick();
        fill(send, DropPackageActivity.class, R.id.btnConfirm, drop -> {
            ((EditText) drop.findViewById(R.id.user_names)).setText("Sophea");
            // Confirming with no receiver phone only shows a toast and leaves the form open.
            drop.findViewById(R.id.btnConfirm).performClick();
            assertEquals(app.getString(R.string.please_input_receiver_phone), ShadowToast.getTextOfLatestToast());
            ((EditText) drop.findViewById(R.id.txRePhone)).setText("98765432");
            ((Spinner) drop.findViewById(R.id.chooseW)).setSelection(3);
            RideTest.row(drop.findViewById(R.id.listca), 1).performClick();
            drop.findViewById(R.id.txtDrop).performClick();
            // The map screen returns the address and coordinates as extras; the stored dropoff
            // latitude is 11.54.
            RideTest.answer(drop, MapsActivity.class, Activity.RESULT_OK, new Intent()
                    .putExtra("delivery_address", "Russian Market").putExtra("lat", 11.54).putExtra("lng", 104.92));
        });
        // The price arrives asynchronously, so the test polls for it.
        waitFor(() -> text(send, R.id.txtPrice).equals("$ 2.29"));
        // The receiver summary prefixes the phone with `+855`, the Cambodian code, unlike the
        // sender.
        assertTrue(text(send, R.id.txtReceiver).contains("Sophea, +855 98765432\nRussian Market"));
        send.findViewById(R.id.txtReceiver).performClick();   // reopened and confirmed without the map
        // Confirming again without the map must keep the picked address and coordinates.
        fill(send, DropPackageActivity.class, R.id.btnConfirm, drop -> { });

        send.findViewById(R.id.btnOrder).performClick();
        FindDriverActivity find = StartTest.next(send, FindDriverActivity.class);
        // The first stored ride row; the rebooked ride becomes a second row at index 1.
        JsonObject parcel = backend.data.getAsJsonArray("rides").get(0).getAsJsonObject();
        assertEquals("send", parcel.get("type_order").getAsString());
        assertEquals("FINDING_DRIVER", parcel.get("delivery_status").getAsString());
        assertEquals("Vannak Chea", parcel.get("sender_name").getAsString());
        assertEquals("+23777889900", parcel.get("sender_phone").getAsString());
        assertEquals("Sophea", parcel.get("receiver_name").getAsString());
        assertEquals(app.getString(R.string.package_category_food), parcel.get("category").getAsString());
        assertEquals("1 kg", parcel.get("weight").getAsString());
        assertEquals(11.54, parcel.get("dropoff_latitute").getAsDouble(), 1e-9);
        assertEquals("KH", parcel.get("country_code").getAsString());
        assertEquals(2.29, parcel.get("total_price").getAsDouble(), 0.001);

        find.findViewById(R.id.btnCancelTaxi).performClick();
        RideTest.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DeliveryPackageActivity again = StartTest.next(find, DeliveryPackageActivity.class);
        // `parcel` is the same object fetched before the cancel, so this passes only if the
        // backend updates that stored row in place.
        assertEquals("CANCELLED", parcel.get("delivery_status").getAsString());
        assertTrue(text(again, R.id.txtReceiver).contains("Sophea, +855 98765432\nRussian Market"));
        // `startsWith`, because the sender summary may continue after the phone.
        assertTrue(text(again, R.id.txtSender).startsWith("Vannak Chea, " + parcel.get("sender_phone").getAsString()));
        waitFor(() -> text(again, R.id.txtPrice).equals("$ 2.29"));
        again.findViewById(R.id.btnOrder).performClick();
        StartTest.next(again, FindDriverActivity.class);
        JsonObject rebooked = backend.data.getAsJsonArray("rides").get(1).getAsJsonObject();
        assertEquals("Sophea", rebooked.get("receiver_name").getAsString());
        assertEquals("Vannak Chea", rebooked.get("sender_name").getAsString());
        assertEquals(parcel.get("sender_phone"), rebooked.get("sender_phone"));
        assertEquals(104.92, rebooked.get("dropoff_longitute").getAsDouble(), 1e-9);
    }
}
