package com.talvirix.mealtemple.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.model.PaymentService;
import com.talvirix.mealtemple.api.model.response.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.Cipher;

/****************************************************************
 * Class Name: Util.java
 * Purpose: static helpers shared by the whole app.
 *          # the app's stored strings (one SharedPreferences file)
 *          # price, distance and time formatting
 *          # popups, keyboard, screen size
 *          # country, language, network and payment-config checks
 *          # Base64 images and RSA encoding of PINs and ids
 ****************************************************************/
public class Util {

    private static final String TAG = "Util";

    // Every string the app stores through saveString / saveStringBody lives in this one file.
    private static final String PREF_NAME = "mealtemple_pref";

    // The decimal places used when no country config is loaded yet.
    private static final int DEFAULT_DECIMAL_PLACE = 2;

    // This project's RSA public key (X.509, Base64). The server holds the private half.
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDZWFdfY6DnS5zIbHsIr3ICb83ezHCIOyAE5Vd3FOLT+M2T2wYPzGaq1wo4AUp+RmhJxP4VxM3TALSpG+YquC7hrUFIpd8DdfhXW2H5B+o3uLLvk2Bi45cYArl26vCzaPvgT5R6/JUtC7qsPShhYvDVHwjCyqbaKW+pLd5Y/LGh3QIDAQAB";

    //----------------------------------------------------------------------------------------------
    // stored strings
    //----------------------------------------------------------------------------------------------

    private static SharedPreferences preferences(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    //save a string under key
    public static void saveString(String key, String value, Context context) {
        // apply writes to disk in the background, but reads in the same process see the value at
        // once.
        preferences(context).edit().putString(key, value).apply();
    }

    //read a stored string, "" when nothing is stored under key
    public static String getString(String key, Context context) {
        String value = preferences(context).getString(key, "");
        return value == null ? "" : value;
    }

    //remove every stored string
    public static void clearString(Context context) {
        // This also removes "start", so the language choice shows again on the next launch.
        preferences(context).edit().clear().apply();
    }

    //remove one stored string
    public static void clearString(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }

    //store a map as JSON under key
    public static void saveStringBody(Context context, HashMap<String, String> body, String key) {
        if (body == null) {
            // A null body removes the key, so getStringBody then gives an empty map.
            clearString(context, key);
            return;
        }
        saveString(key, new Gson().toJson(body), context);
    }

    //read a map stored with saveStringBody, an empty map when nothing (readable) is stored
    public static HashMap<String, String> getStringBody(Context context, String key) {
        String json = getString(key, context);
        if (json.isEmpty()) {
            return new HashMap<>();
        }
        try {
            // The anonymous TypeToken subclass keeps the generic map type for Gson.
            HashMap<String, String> body = new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
            }.getType());
            // The JSON text "null" parses to null.
            return body == null ? new HashMap<>() : body;
        } catch (JsonSyntaxException e) {
            logDebug(TAG, "getStringBody " + key + ": " + e.getMessage());
            return new HashMap<>();
        }
    }

    //store the start flag that SplashScreenActivity reads back with getString("start", ...):
    //"start" (or nothing) shows the language choice first, "stop" goes straight to main
    public static void start(Context context, String flag) {
        saveString("start", flag, context);
    }

    //----------------------------------------------------------------------------------------------
    // formatting
    //----------------------------------------------------------------------------------------------

    private static int configDecimalPlace() {
        // There is no config until the country config has loaded.
        Config config = Constant.getConfig();
        if (config == null) {
            return DEFAULT_DECIMAL_PLACE;
        }
        return config.getDecimalPlace();
    }

    //price with grouping and the country's decimal places, without currency sign, e.g. "1,234.50"
    public static String formatPrice(double price) {
        return formatPrice(price, configDecimalPlace());
    }

    //price with grouping and the given decimal places, e.g. (1234.5, 0) gives "1,235"
    public static String formatPrice(double price, int decimalPlace) {
        // decimalPlace 3 gives "#,##0.000". Zero or a negative value gives whole numbers.
        StringBuilder pattern = new StringBuilder("#,##0");
        if (decimalPlace > 0) {
            pattern.append('.');
            for (int i = 0; i < decimalPlace; i++) {
                pattern.append('0');
            }
        }
        // US symbols make "," the grouping and "." the decimal point whatever the device language.
        DecimalFormat format = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
        // HALF_UP replaces DecimalFormat's default HALF_EVEN, so 2.5 at 0 places gives "3", not
        // "2".
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(price);
    }

    //an amount given as text, formatted like formatPrice; text that is not a number is returned as it is
    public static String stringFormatPrice(String amount) {
        return stringFormatPrice(amount, configDecimalPlace());
    }

    //an amount given as text, formatted with the given decimal places
    public static String stringFormatPrice(String amount, int decimalPlace) {
        if (amount == null) {
            return "";
        }
        try {
            return formatPrice(Double.parseDouble(amount.trim()), decimalPlace);
        } catch (NumberFormatException e) {
            // Text that isn't a number, such as "abc", is shown unchanged.
            return amount;
        }
    }

    //an e-shopping price (in cents of euro) converted to the app's Amazon currency,
    //e.g. 1000 at 655.957 gives 6559.57
    public static double priceAmazoneAfterExchange(int price) {
        // Dividing by 100.0 keeps the cents: an int division would turn 1250 into 12.
        return price / 100.0 * Constant.EXCHANGE_RATE_EUR_XAF;
    }

    //an e-shopping price (in cents) converted and formatted
    public static String formatPriceAmazon(int price) {
        return formatPrice(priceAmazoneAfterExchange(price));
    }

    //an e-shopping price (in cents) formatted without conversion, e.g. 1250 gives "12.50"
    public static String formatPriceAmazonNoExchange(int price) {
        return formatPrice(price / 100.0);
    }

    //an amount already converted, always with two digits after the dot, e.g. 6559.5 gives "6,559.50"
    public static String formatPriceAmazonNoExchangeAfterDot(double price) {
        return formatPrice(price, 2);
    }

    //reads an amount sent as text whatever its separators: "6.559" and "6,559" give 6559,
    //"6559.57", "6,559.57" and "6.559,57" give 6559.57; text that is not a number gives 0
    public static double clearDotInString(String amount) {
        if (amount == null) {
            return 0;
        }
        // Only ASCII spaces are removed, so "6 559,57" gives 6559.57.
        String s = amount.trim().replace(" ", "");
        int dot = s.lastIndexOf('.');
        int comma = s.lastIndexOf(',');
        if (dot >= 0 && comma >= 0) {
            // the separator that comes last is the decimal one, the other groups thousands
            if (dot > comma) {
                s = s.replace(",", "");
            } else {
                s = s.replace(".", "").replace(',', '.');
            }
        } else if (dot >= 0) {
            // A lone dot counts as thousands only before groups of exactly three digits. "6.559"
            // gives 6559, but "6.55" and "1234.567" keep their decimals.
            if (s.matches("-?\\d{1,3}(\\.\\d{3})+")) {
                s = s.replace(".", "");
            }
        } else if (comma >= 0) {
            // The comma rule is the same: "6,559" gives 6559, while "6,55" becomes 6.55.
            if (s.matches("-?\\d{1,3}(,\\d{3})+")) {
                s = s.replace(",", "");
            } else {
                s = s.replace(',', '.');
            }
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            // Empty or unreadable text gives 0.
            return 0;
        }
    }

    //distance in km with one decimal, e.g. 5.4
    public static String formatDistance(float distance) {
        return formatDistance((double) distance);
    }

    //distance in km with one decimal, e.g. 5.4
    public static String formatDistance(double distance) {
        // One decimal with US symbols: 1234.56 gives "1,234.6".
        DecimalFormat format = new DecimalFormat("#,##0.0", DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(distance);
    }

    //a duration in minutes, e.g. 25 gives "25 min" and 62 gives "1 h : 2 mins"
    public static String formatTime(int minutes) {
        // Zero and negative values take this branch. 60 gives "1 h : 0 mins".
        if (minutes < 60) {
            return minutes + " min";
        }
        return (minutes / 60) + " h : " + (minutes % 60) + " mins";
    }

    //a delivery time slot, e.g. (9, 5) gives "09:05"
    public static String formatString(int hour, int minute) {
        // Locale.US keeps the digits ASCII whatever the device language.
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    //a row of stars as long as the given length, e.g. 4 gives "****"
    public static String starDynamic(int length) {
        StringBuilder stars = new StringBuilder();
        // Zero or a negative length gives "".
        for (int i = 0; i < length; i++) {
            stars.append('*');
        }
        return stars.toString();
    }

    //----------------------------------------------------------------------------------------------
    // screen, keyboard and popups
    //----------------------------------------------------------------------------------------------

    public static int dpToPx(Context context, int dp) {
        // 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    //screen width in pixels
    public static int getWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //shows the keyboard for the view that has the focus
    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (imm != null && focus != null) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static AlertDialog.Builder popupBuilder(String title, String message, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The message is always set; a title only when it has text.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        return builder;
    }

    //a message with an OK button; a null or empty title shows none.
    //Nothing is shown for an activity that is finishing (a late network answer).
    public static void popupMessage(String title, String message, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        popupBuilder(title, message, activity)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    //a message with an OK button that finishes the activity
    public static void popupMessageAndFinish(String title, String message, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        popupBuilder(title, message, activity)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> activity.finish())
                .show();
    }

    //the cash-out success message: OK finishes the activity with RESULT_OK, so the screen that
    //opened it knows the cash-out went through
    public static void popupMessageAndFinishECo(String title, String message, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        popupBuilder(title, message, activity)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The result must be set before finish for the opener to receive it.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                })
                .show();
    }

    //asks the user to turn notifications on, and opens the app's notification settings
    public static void buildAlertMessageNoNotification(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.notifications_off)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    Intent intent;
                    // The app notification settings screen exists from Android O. Older versions
                    // open the app details page.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                    } else {
                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    }
                    activity.startActivity(intent);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    //----------------------------------------------------------------------------------------------
    // logging
    //----------------------------------------------------------------------------------------------

    public static void logDebug(String tag, String message) {
        // String.valueOf logs a null message as "null".
        Log.d(tag, String.valueOf(message));
    }

    //analytics is an outside service: the event is only logged
    public static void firebaseAnalytics(Context context, String key, String value) {
        logDebug("firebaseAnalytics", key + " : " + value);
    }

    //----------------------------------------------------------------------------------------------
    // device, country and language
    //----------------------------------------------------------------------------------------------

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network counts as not connected.
        return info != null && info.isConnected();
    }

    //the SIM card's country code in upper case like Geocoder's (e.g. "KH"), "" without a SIM
    public static String getCountryCodeFromSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getSimCountryIso() == null) {
            return "";
        }
        // Locale.US upper-cases the same way in every device language.
        return tm.getSimCountryIso().toUpperCase(Locale.US);
    }

    //the country's name in the app's language, e.g. "KH" gives "Cambodia"
    public static String getCountryNameFromCode(String code, Context context) {
        if (code == null || code.isEmpty()) {
            return "";
        }
        Locale appLocale = context.getResources().getConfiguration().locale;
        // The display name is in the app's language, falling back to the device default.
        return new Locale("", code).getDisplayCountry(appLocale == null ? Locale.getDefault() : appLocale);
    }

    //sets the language of the context's resources, e.g. "fr"
    public static void changeLanguage(Context context, String language) {
        // Only this context's resources change. Views already shown keep their text until they are
        // reloaded.
        Locale locale = new Locale(language);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    //----------------------------------------------------------------------------------------------
    // payment config
    //----------------------------------------------------------------------------------------------

    //true when the country offers no cash payment, that is the config lists no active cash
    //service (isCash 1 and status 1); callers add the pay-by-cash choice only when it is false
    public static boolean checkIsHaveCash() {
        Config config = Constant.getConfig();
        // With no config, the country counts as having no cash payment.
        if (config == null || config.getPaymentServiceList() == null) {
            return true;
        }
        for (PaymentService paymentService : config.getPaymentServiceList()) {
            // The first active cash service is enough.
            if (paymentService.getIsCash() == 1 && paymentService.getStatus() == 1) {
                return false;
            }
        }
        return true;
    }

    //the number of payment services shown in the payment lists: active (status 1) and not cash
    public static int checkVisiblePaymentService() {
        Config config = Constant.getConfig();
        if (config == null || config.getPaymentServiceList() == null) {
            // Nothing is counted before the config has loaded.
            return 0;
        }
        int count = 0;
        for (PaymentService paymentService : config.getPaymentServiceList()) {
            if (paymentService.getIsCash() == 0 && paymentService.getStatus() == 1) {
                count++;
            }
        }
        return count;
    }

    //true when the server closes every shop: the country config's shop status is "closed"
    public static boolean checkShopCloseServer() {
        Config config = Constant.getConfig();
        // The check ignores case, so "CLOSED" also matches. A null status or no config means open.
        return config != null && "closed".equalsIgnoreCase(config.getShopStatus());
    }

    //----------------------------------------------------------------------------------------------
    // images
    //----------------------------------------------------------------------------------------------

    //a bitmap as Base64 JPEG text, null for no bitmap
    public static String convert(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG drops any transparency. NO_WRAP keeps the Base64 text on one line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    //a file's bytes as Base64 text, null when it can't be read
    public static String getBase64FromPath(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // The whole file is read into memory. A missing file fails on open and gives null.
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            // A single read may return fewer bytes than asked, so the loop runs until the array is
            // full or the stream ends.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            logDebug(TAG, "getBase64FromPath " + path + ": " + e.getMessage());
            return null;
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    //downloads an image; blocking, so not on the main thread. null when it can't be had
    public static Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                // decodeStream gives null for data that isn't an image.
                return BitmapFactory.decodeStream(input);
            }
        } catch (IOException e) {
            logDebug(TAG, "getBitmapFromURL " + src + ": " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                // The connection is released on success and failure alike.
                connection.disconnect();
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // encryption
    //----------------------------------------------------------------------------------------------

    //RSA (PKCS#1) encryption with the app's public key, as Base64 text; null for null text or
    //when the encryption fails
    public static String encodeByPublicKey(String text) {
        if (text == null) {
            return null;
        }
        try {
            // The key is decoded again on every call.
            byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            // With PKCS#1 padding, the text must fit in one block of the key's size minus 11
            // bytes. Otherwise doFinal throws and null is returned.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP gives a single line of Base64 with no newlines.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            logDebug(TAG, "encodeByPublicKey: " + e.getMessage());
            return null;
        }
    }
}
