/*
 * Drives MyFirebaseMessagingService directly, without Firebase. It builds RemoteMessage objects
 * from a Bundle and calls onMessageReceived and onNewToken. Before each test a user is signed in
 * and a translation table is saved under list_language, so the texts of translated notifications
 * can be checked against it. Results are read back from Robolectric shadows and the backend: the
 * notifications posted to NotificationManager, the activities started on the application, and the
 * requests the test backend recorded.
 */
package com.talvirix.mealtemple.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.talvirix.mealtemple.BackendTest;
import com.talvirix.mealtemple.MainActivity;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.fcm.MyFirebaseMessagingService;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.order.OrderDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** Push messages and the push token, through MyFirebaseMessagingService. */
public class PushTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        // The user must be signed in before the service is created; the last test shows that a
        // message arriving without the saved token is dropped.
        signIn(app);
        // The table maps translate keys to texts. The user_name inside a text is a placeholder
        // that the message's own user_name value replaces, which the first test checks on the
        // notification text.
        HashMap<String, String> table = new HashMap<>();
        table.put("ride_accepted", "Your driver user_name is on the way");
        table.put("ride_title", "Ride update");
        Util.saveStringBody(app, table, "list_language");
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /** A message with a notification body and the given data (key, value, ...). */
    private static RemoteMessage message(String... data) {
        Bundle bundle = new Bundle();
        // The gcm.n. keys are where RemoteMessage looks for a notification part. Setting gcm.n.e
        // to 1 gives the message a notification whose body is the gcm.n.body value.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.body", "Order update");
        // Data must come as pairs, key then value; an odd count makes data[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2)
            bundle.putString(data[i], data[i + 1]);
        return new RemoteMessage(bundle);
    }

    /**
     * The translate value is JSON. It names the text key and the title key to look up in the saved
     * table, and holds the value for the user_name placeholder.
     */
    private static final String TRANSLATE = "{\"notification_translate\":\"ride_accepted\",\"title_translate\":\"ride_title\",\"user_name\":\"Sok\"}";

    private int notifications() {
        // Counts all notifications currently posted, as seen through the shadow of the
        // application's NotificationManager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    @Test
    public void acceptedRidePostsTheTranslatedNotificationAndOpensTheOrder() {
        service.onMessageReceived(message("status", "ACCEPTED", "order_type", "service", "order_id", "102", "translate", TRANSLATE));

        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Your driver Sok is on the way", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Ride update", posted.extras.getString(Notification.EXTRA_TITLE));
        // The notification's tap action must be an immutable PendingIntent.
        assertTrue(shadowOf(posted.contentIntent).isImmutable());
        // The service also starts OrderDetailActivity itself. That same intent is used to build
        // the screen, so the order id it carries decides which order the screen loads.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), opened.getComponent().getClassName());
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, opened).setup().get();
        TextView status = detail.findViewById(R.id.txtStatus);
        // The screen fills in only after its reply arrives. The test waits for exactly one order
        // request and for the status text before it checks the order number.
        waitFor(() -> backend.requests("GET", "api/v2/order/102").size() == 1 && status.getText().toString().equals("ACCEPTED"));
        assertEquals("Order number: 102", ((TextView) detail.findViewById(R.id.txtOrderNumber)).getText().toString());
    }

    @Test
    public void newTokenIsSentOnlyForASignedInUser() {
        // For a signed-in user, the new token is posted to device_token, stored on backend user 1,
        // and kept locally under fToken.
        service.onNewToken("device-7");
        waitFor(() -> backend.requests("POST", "api/v2/device_token").size() == 1);
        assertEquals("device-7", backend.userById(1).get("device_token").getAsString());
        assertEquals("device-7", Util.getString("fToken", app));

        // With user_id cleared, the token is still saved locally, but no second POST is made, so
        // the count stays at 1.
        Util.clearString(app, "user_id");
        service.onNewToken("device-8");
        assertEquals("device-8", Util.getString("fToken", app));
        assertEquals(1, backend.requests("POST", "api/v2/device_token").size());
    }

    @Test
    public void failedOrderOpensMainAndAMessageKeepsNothingOfTheLastOrIsIgnoredSignedOut() {
        // A FAILED delivery order opens MainActivity instead of the order's screen.
        service.onMessageReceived(message("status", "FAILED", "order_type", "delivery", "order_id", "101", "translate", "[]"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A DELIVERED send order opens a screen whose intent carries open_rate, with the key
        // itself as its value.
        service.onMessageReceived(message("status", "DELIVERED", "order_type", "send", "order_id", "103", "translate", TRANSLATE));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("open_rate", opened.getStringExtra("open_rate"));
        // A message with no status, type or id starts nothing, so nothing from the previous
        // message's order is carried over.
        service.onMessageReceived(message("translate", TRANSLATE));
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the token cleared, as after signing out, a message posts nothing and starts
        // nothing. before > 0 shows that the earlier messages did post notifications, so the
        // unchanged count means something.
        Util.clearString(app, "token");
        int before = notifications();
        service.onMessageReceived(message("status", "ACCEPTED", "order_type", "service", "order_id", "102", "translate", TRANSLATE));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(before, notifications());
        assertTrue(before > 0);
    }
}
