/*
 * Turns Firebase Cloud Messaging pushes into order-screen launches and system notifications, and
 * reports new device tokens to the backend. onMessageReceived copies the message's data keys into
 * instance fields, may start an activity based on order status and type, then shows a notification
 * either directly or after resolving translation keys through the shared Constant.serviceLanguage
 * map. sendNotificationTran reads the image from the field set earlier in the same
 * onMessageReceived call, so it depends on that order. onNewToken stores the token and posts it,
 * with user and location data, through the static sendRegistrationToServer.
 */
package com.talvirix.mealtemple.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvirix.mealtemple.MainActivity;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.CustomCallback;
import com.talvirix.mealtemple.api.CustomResponseListener;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.RetrofitGenerator;
import com.talvirix.mealtemple.api.ServiceAPI;
import com.talvirix.mealtemple.api.model.Translate;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.order.OrderDetailActivity;

import java.util.HashMap;
import java.util.Random;

import retrofit2.Call;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private Bitmap urlBitmap;
    private String image;
    private String typeOrder;
    /**
     * Holds the order_id data value for the current message, or "-1" when the message has none; it
     * is passed to the order detail screen as the "orderId" extra.
     */
    private String orderId="-1";
    private String status;

    /**
     * Handles only pushes that arrive while a login token is stored, that carry a data payload,
     * and that also carry a notification part with a body; other messages are only logged.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Util.logDebug(TAG, "From: " + remoteMessage.getFrom());
        // Reloaded on every message so that sendNotificationTran resolves translation keys against
        // the latest stored language list.
        Constant.serviceLanguage =Util.getStringBody(MyFirebaseMessagingService.this,"list_language");

        if (!Util.getString("token",getBaseContext()).isEmpty()) {
        if (remoteMessage.getData().size() > 0) {
            Util.logDebug(TAG, "Message data payload: " + remoteMessage.getData());
            if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null) {
                // These fields live on the service instance: they are cleared first, so a key
                // missing from this message does not keep the value of an earlier message.
                status = null;
                image = null;
                orderId = "-1";
                typeOrder = null;
                if (remoteMessage.getData().containsKey("status")) {
                    status = remoteMessage.getData().get("status");
                }
                if (remoteMessage.getData().containsKey("image")) {
                     image = remoteMessage.getData().get("image");
                }
                if (remoteMessage.getData().containsKey("order_id")) {
                     orderId = remoteMessage.getData().get("order_id");
                }
                if (remoteMessage.getData().containsKey("order_type")) {
                    typeOrder = remoteMessage.getData().get("order_type");
                }
                // Example: status "DELIVERED" sets checkpickup true; status "accepted" or no
                // status key sets it false.
                if (status != null && !status.equalsIgnoreCase( "ACCEPTED")) {
                    MockupData.checkpickup = true;
                } else {
                    MockupData.checkpickup = false;
                }
                // Opens the order screen for these case-insensitive pairs only: service or send
                // with ACCEPTED or DELIVERED, and delivery with DELIVERED. For example, status
                // "delivered" with type "Delivery" opens it, while ACCEPTED with delivery does
                // not.
                if (typeOrder != null && status!= null && status.equalsIgnoreCase( "ACCEPTED") && typeOrder.equalsIgnoreCase( "service") ||
                        status != null && typeOrder != null &&  status.equalsIgnoreCase( "DELIVERED") && typeOrder.equalsIgnoreCase( "service") ||
                        status != null && typeOrder != null && status.equalsIgnoreCase( "DELIVERED") && typeOrder.equalsIgnoreCase( "send") ||
                        status != null && typeOrder != null && typeOrder.equalsIgnoreCase( "send") && status.equalsIgnoreCase( "ACCEPTED")||
                        status != null && typeOrder != null && typeOrder.equalsIgnoreCase( "delivery") && status.equalsIgnoreCase( "DELIVERED")) {
                    Intent intent =  new Intent(getBaseContext(), OrderDetailActivity.class);
                    intent.putExtra("status", status);
                    intent.putExtra("typeOrder", typeOrder);
                    intent.putExtra("orderId", orderId);

                    // A delivered order also stores the "is_open_rate" flag and adds the
                    // "open_rate" extra, so the detail screen can be told to prompt for a rating.
                    if (status.equalsIgnoreCase("DELIVERED")){
                        Util.saveString("is_open_rate", "open",getBaseContext());
                        intent.putExtra("open_rate","open_rate");

                    }
                    // The activity is started from a service, not from an activity, so Android
                    // requires a new task flag here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else if (status != null && status.equalsIgnoreCase( "FAILED")){
                    Intent intent =  new Intent(getBaseContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                // A notification is shown only when the data has a "translate" key or an "image"
                // key; without either, this code posts nothing.
                if (remoteMessage.getData().containsKey("translate")) {

                    String message = remoteMessage.getData().get("message");
                    String translate = remoteMessage.getData().get("translate");
                    // A null value or the literal "[]" means no translation, so the plain title
                    // and body from the data are used with the image field.
                    if (translate!=null && !translate.equals("[]")) {
                        Gson gson = new Gson();
                        Translate obj = gson.fromJson(translate, Translate.class);
                        sendNotificationTran(obj, message);
                    } else {

                        String title = remoteMessage.getData().get("title");
                        sendNotification(remoteMessage.getData().get("body"), title, image);
                    }
                } else if (remoteMessage.getData().containsKey("image")) {
                    String title = remoteMessage.getData().get("title");
                    sendNotification(remoteMessage.getData().get("body"), title, remoteMessage.getData().get("image"));
                }

            }
        }
        // Sits outside the data-payload check, so the notification body is logged for any message
        // received while logged in.
        if (remoteMessage.getNotification() != null) {
            Util.logDebug(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    }

    /**
     * Keeps the latest token under "fToken" before uploading it; the upload itself returns early
     * when no user is stored.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        Util.logDebug(TAG, "Refreshed_token: " + refreshedToken);
        Util.saveString("fToken",refreshedToken,getApplicationContext());

        Util.logDebug("fToken", Util.getString("fToken",getApplicationContext()));

        sendRegistrationToServer(refreshedToken,MyFirebaseMessagingService.this);
    }



    private void scheduleJob() {

    }

    private void handleNow() {
        Util.logDebug(TAG, "Short lived task is done.");
    }

    private int randomNotificationId() {
        Random random = new Random();
        return random.nextInt(100);
    }

    /**
     * Static so that other code can register a token with any Context. Nothing is sent when no
     * base URL is set or no user_id is stored; the request is enqueued, so this returns before the
     * server answers.
     */
    public static void sendRegistrationToServer(String token, final Context context) {
        if (Constant.getBaseUrl() != null) {
            ServiceAPI service = RetrofitGenerator.createServiceWithAuth(context);
            String user_id = Util.getString("user_id", context);
            if (user_id.isEmpty()) {
                return;
            }
            HashMap map = new HashMap<>();
            map.put("device_token", token);
            map.put("user_id", user_id);
            map.put("device_type", "ANDROID");
            // Location and country come from static BaseActivity fields as they stand at call
            // time, so they may still hold their initial values if no location has been set yet.
            map.put("longitute", BaseActivity.longitude);
            map.put("latitute", BaseActivity.latitude);
            map.put("country_code", BaseActivity.countryCode);
            map.put("user_type", "CUSTOMER");

            Call<JsonElement> call = service.deviceToken(map);
            call.enqueue(new CustomCallback(context, new CustomResponseListener() {
                @Override
                public void onSuccess(JsonObject jsonObject) {
                    Util.logDebug("uploadToken", "Success" + jsonObject);
                    // On success, a "data" object in the reply supplies the "topic" string that is
                    // saved for later use.
                    if (jsonObject.has("data")) {
                        Util.saveString("topic", jsonObject.getAsJsonObject("data").get("topic").getAsString(),context);
                    }
                }
                @Override
                public void onError(String Message, int errocode) {
                    Util.logDebug("uploadToken", "error" + Message);
                }

            }));
        }
    }
    /**
     * Posts a notification that opens MainActivity when tapped; the same builder setup is repeated
     * in sendNotificationTran.
     */
    private void sendNotification(String body, String title, String image) {
        Intent intent =  new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and the same intent are used for every notification, and the one-shot
        // flag lets the system cancel the pending intent after its first use; immutable means the
        // system cannot fill in the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent);
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_notification);

        notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));

        // The bitmap returned from the URL is used directly, so posting waits until that fetch
        // returns.
        if (image != null && !image.equals("")) {
            notificationBuilder.setLargeIcon(Util.getBitmapFromURL(image));
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; repeating the call with the same id does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                            "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
            // Ids are drawn from 0 to 999; two messages that draw the same id show as one
            // notification, with the later replacing the earlier.
            int notificationId = new Random().nextInt(1000);
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Builds the text from translation keys: a key found in Constant.serviceLanguage is replaced
     * by its template with placeholders filled, and a key that is not found is shown as the text
     * itself.
     */
    private void sendNotificationTran(Translate translate, String originalMessage) {

        String message;
        if (translate != null && translate.getNotificationTranslate()!=null && Constant.serviceLanguage!=null && Constant.serviceLanguage.containsKey(translate.getNotificationTranslate())) {
            message = Constant.serviceLanguage.get(translate.getNotificationTranslate());
            String userName = translate.getUserName();
            String amount = translate.getAmount();
            String currencyCode = translate.getCurrencyCode();
            String accountName = translate.getAccount_name();
            // Placeholders are literal substrings, and only the first matching branch applies.
            // Example: template "user_name sent amount_ currency_code" with userName "u1", amount
            // "25" and currencyCode "USD" gives "u1 sent 25 USD"; without a userName the template
            // stays unchanged.
            if (message!=null && userName != null && amount != null && currencyCode != null) {
                message=message.replace("user_name", userName).replace("amount_",amount).replace("currency_code", currencyCode);
            } else if (message!=null && userName != null && accountName != null) {
                message=message.replace("user_name", userName).replace("account_name", accountName);

            } else  if (message!=null && userName != null) {
                message=message.replace("user_name", userName);
            }
        } else {
            // With no language entry, the raw key becomes the message, or null when translate or
            // its key is missing.
            if(translate!=null && translate.getNotificationTranslate()!=null)
                message = translate.getNotificationTranslate();
            else
                message = null;
        }

        String title_en;

        // The title follows the same rule, with only "account_name" filled in; when translate
        // itself is null, for example when Gson parsed nothing, the untranslated "message" value
        // becomes the title.
        if (translate != null ) {
            if(translate.getTitle_translate()!=null && Constant.serviceLanguage!=null &&  Constant.serviceLanguage.containsKey(translate.getTitle_translate())) {
                String accountName = translate.getAccount_name();
                String title = Constant.serviceLanguage.get(translate.getTitle_translate());
                if (accountName != null && title != null) {
                    title_en = title.replace("account_name", accountName);
                } else {
                    title_en = title;
                }
            } else {
                title_en = translate.getTitle_translate();
            }
        } else {
            title_en = originalMessage;
        }

        // From here on the notification is built and posted exactly as in sendNotification, with
        // the same tap intent, channel and random id range.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(title_en)
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_notification);

        notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));

        // This uses the image from the instance field, set from this message, not a parameter.
        if (this.image != null && !this.image.equals("")) {
            notificationBuilder.setLargeIcon(Util.getBitmapFromURL(this.image));
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        int notificationId = new Random().nextInt(1000);
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }
}
