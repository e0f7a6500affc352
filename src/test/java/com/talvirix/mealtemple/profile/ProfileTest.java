/*
 * Robolectric tests that drive MainActivity's profile tab and the screens it launches against the
 * test backend from BackendTest, then check the requests it recorded, the data it stored and the
 * saved preferences. A test opens a screen, clicks views with tap, and catches each launched
 * intent with started(). It builds the next screen from that intent with open(), and returns a
 * screen's result to its launcher with answer(). Static state on BaseActivity, MockupData and
 * Constant is shared across tests, so kh resets part of it before each one and some tests set the
 * rest themselves. Each started() call consumes one queued launch, so calls must follow the order
 * in which screens were started.
 */
package com.talvirix.mealtemple.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.facebook.internal.FacebookInitProvider;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.talvirix.mealtemple.BackendTest;
import com.talvirix.mealtemple.MainActivity;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.Shop;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.api.model.Wallets;
import com.talvirix.mealtemple.api.model.response.Config;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.base.BaseCameraActivity;
import com.talvirix.mealtemple.ui.base.ChangLanguageActivity;
import com.talvirix.mealtemple.ui.home.MapsActivity;
import com.talvirix.mealtemple.ui.home.ShopDetailActivity;
import com.talvirix.mealtemple.ui.payment.DepositAndWithdrawActivity;
import com.talvirix.mealtemple.ui.payment.PaymentMethodActivity;
import com.talvirix.mealtemple.ui.payment.PaymentTransactionActivity;
import com.talvirix.mealtemple.ui.profile.ConfirmSmsActivity;
import com.talvirix.mealtemple.ui.profile.ContactUsActivity;
import com.talvirix.mealtemple.ui.profile.DeleteAccountActivity;
import com.talvirix.mealtemple.ui.profile.FavoriteActivity;
import com.talvirix.mealtemple.ui.profile.LoginActivity;
import com.talvirix.mealtemple.ui.profile.SettingActivity;
import com.talvirix.mealtemple.ui.profile.SignUpToDriver2Activity;
import com.talvirix.mealtemple.ui.profile.SignUpToDriverActivity;
import com.talvirix.mealtemple.ui.profile.SignUpToSellerActivity;
import com.talvirix.mealtemple.ui.profile.TermOfUsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

/** The profile tab of MainActivity and the screens it opens. */
public class ProfileTest extends BackendTest {

    /**
     * Application that the tests save preferences into and write photo files under; the static
     * helpers fetch the same instance from RuntimeEnvironment.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test. The country codes and MockupData's favourites and sign-up account are
     * static, so without this reset one test's shops or account would carry into the next.
     */
    @Before
    public void kh() {
        BaseActivity.countryCode = "KH";
        BaseActivity.currentCountryCode = "KH";
        MockupData.getFavouriteshops().clear();
        MockupData.setAccountSignUp(null);
        // Registers Picasso's content provider, which Picasso uses to get its context, before any
        // screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** MainActivity opened on the profile tab, as the app's screens open it. */
    private static MainActivity profileTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The tabId extra selects the profile tab by its menu id; the sign-out tests check that
        // restarts carry the same extra.
        intent.putExtra("tabId", R.id.navigation_notifications);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // nameTv exists only once the profile tab's views are in place, so the caller gets a tab
        // it can read and click.
        waitFor(() -> main.findViewById(R.id.nameTv) != null);
        return main;
    }

    /** The signed-in profile tab, once the profile is shown. */
    private MainActivity signedInTab() {
        signIn(app);
        MainActivity main = profileTab();
        // The account id appears only after the profile has loaded, so waiting on it keeps later
        // reads from seeing the tab before then.
        waitFor(() -> text(main, R.id.acc_id).contains("A-0001"));
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The condition is already true, so this call is made for whatever waitFor runs before its
        // check, giving work posted by the click a chance to happen before the next line.
        waitFor(() -> true);
    }

    /** The screen the activity started last (for a result or not). */
    private static Intent started(Activity from, Class<?> screen) {
        // Polls for up to five seconds because a screen may be started from a callback after the
        // click; if nothing appears, the assertion below fails with the screen's name.
        long end = System.currentTimeMillis() + 5_000;
        while (shadowOf(from).peekNextStartedActivity() == null && System.currentTimeMillis() < end)
            waitFor(() -> true);
        // getNextStartedActivity removes the intent from the shadow's queue, so every call
        // consumes one launch.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist when the test reads them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The launched screen answers RESULT_OK with this data, as the real screen does. */
    private static void answer(Activity from, Intent request, Intent data) {
        // request must be the intent that started() returned, so the shadow can match the result
        // to the request code it was launched with.
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, data);
        waitFor(() -> true);
    }

    /** A photo file as the camera screen leaves it: its URI under "image_path" (or "select_image"). */
    private Intent photo(String key, String name) throws Exception {
        // The file goes in the cache directory under the given name, so later assertions can tell
        // photos apart by file name, such as photo1.jpg.
        File file = new File(app.getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4x4 bitmap saved as a JPEG at quality 90 gives a real, decodable image file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent().putExtra(key, Uri.fromFile(file).toString());
    }

    private static void select(Spinner spinner, int position) {
        // After setting the selection, the listener is called directly so the screen reacts at
        // once; it gets no view, and the position doubles as the row id.
        spinner.setSelection(position);
        if (spinner.getOnItemSelectedListener() != null)
            spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    private static AlertDialog latestAlert() {
        // Waits until the latest dialog is a showing AlertDialog, so a dialog from an earlier step
        // is not returned.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The saved login. */
    private void phoneLogin() {
        // Saved under loginBody as a phone login would leave it; in the driver test, step one then
        // shows this phone number.
        HashMap<String, String> login = new HashMap<>();
        login.put("phone", "12345678");
        login.put("password", "secret1");
        login.put("code", "KH");
        Util.saveStringBody(app, login, "loginBody");
    }

    // ---- the jobs ------------------------------------------------------------------------

    @Test
    public void signedOutTabSignsInThenShowsTheProfile() {
        MainActivity main = profileTab();
        // When signed out, the name field shows the login label and the sign-out button is gone.
        assertEquals(app.getString(R.string.login), text(main, R.id.nameTv));
        assertEquals(View.GONE, main.findViewById(R.id.btnSignOutUser).getVisibility());

        // The edit button opens LoginActivity asking for a login. signIn sets up the session
        // before the result comes back, as a finished login would.
        tap(main, R.id.user_proedit_btn);
        Intent login = started(main, LoginActivity.class);
        assertEquals("login", login.getStringExtra("action"));
        signIn(app);
        answer(main, login, new Intent().putExtra("action", "login"));

        // After a login result the tab starts MainActivity again. That new instance shows the
        // profile with the payment section visible and stores the user name in MockupData.
        MainActivity again = open(started(main, MainActivity.class), MainActivity.class);
        waitFor(() -> text(again, R.id.nameTv).equals("Dara  Sok"));
        assertEquals(app.getString(R.string.acc_id) + " : A-0001", text(again, R.id.acc_id));
        assertEquals(View.VISIBLE, again.findViewById(R.id.viewPaymentMethod).getVisibility());
        assertEquals("Dara Sok", MockupData.USER_NAME);
    }

    @Test
    public void newProfilePhotoIsUploaded() throws Exception {
        MainActivity main = signedInTab();
        tap(main, R.id.edit_photo);
        answer(main, started(main, BaseCameraActivity.class), photo("image_path", "me"));

        // The upload has finished once the backend user has an image URL.
        waitFor(() -> backend.userById(1).has("url_image"));
        // The first recorded PUT to change-profile carries the photo in its image field.
        String image = backend.requests("PUT", "api/v1/change-profile").get(0).b("image");
        assertFalse(image.isEmpty());
        String url = backend.userById(1).get("url_image").getAsString();
        // The URL minus the backend's base URL is the key the backend stored the image under, so
        // the stored value must equal the image that was sent.
        assertEquals(image, backend.data.getAsJsonObject("profile_images").get(url.substring(backend.url().length())).getAsString());
    }

    @Test
    public void signOutClearsTheSessionButKeepsLanguageAndPushToken() {
        // Language and push token are saved first so the test can check which values survive
        // sign-out; the backend user is given the same token.
        Util.saveString("language", "fr", app);
        Util.saveString("fToken", "device-42", app);
        backend.userById(1).addProperty("device_token", "device-42");
        MainActivity main = signedInTab();

        tap(main, R.id.btnSignOutUser);
        // Confirming the dialog signs out and restarts MainActivity.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent restart = started(main, MainActivity.class);

        assertEquals(R.id.navigation_notifications, restart.getIntExtra("tabId", 0));
        // Only the session token is emptied; language and push token keep their values.
        assertEquals("", Util.getString("token", app));
        assertEquals("fr", Util.getString("language", app));
        assertEquals("device-42", Util.getString("fToken", app));
        // The logout call sends the push token as a query parameter, and the backend then drops it
        // from the user.
        assertEquals("device-42", backend.requests("POST", "api/v2/logout").get(0).q("device_token"));
        assertFalse(backend.userById(1).has("device_token"));
    }

    @Test
    public void settingsChangeLanguageAndOpenContactTermsAndDeletion() {
        MainActivity main = signedInTab();
        tap(main, R.id.user_setting);
        Intent settingsIntent = started(main, SettingActivity.class);
        SettingActivity settings = open(settingsIntent, SettingActivity.class);
        // When signed in, the settings screen labels this entry with the change-payment-PIN text.
        assertEquals(app.getString(R.string.change_payment_pin), text(settings, R.id.user_payment_pin));

        tap(settings, R.id.user_language_btn);
        Intent chooser = started(settings, ChangLanguageActivity.class);
        ChangLanguageActivity languages = open(chooser, ChangLanguageActivity.class);
        RecyclerView list = languages.findViewById(R.id.listLanguage);
        // A RecyclerView creates its rows only after measure and layout, so the list is sized by
        // hand before a row is clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();   // Français
        // Picking a language finishes the chooser, and by then the service texts are already in
        // French.
        waitFor(languages::isFinishing);
        assertEquals("Pays non desservi", Constant.serviceLanguage.get("country_not_served"));
        // The chooser returns with no data; the settings screen handles that result by setting
        // MockupData's change-language flag.
        answer(settings, chooser, null);
        assertTrue(MockupData.isChangeLanguage);

        tap(settings, R.id.user_help_btn);
        ContactUsActivity contact = open(started(settings, ContactUsActivity.class), ContactUsActivity.class);
        tap(contact, R.id.btnSend);
        // The contact screen starts a chooser, and the mail intent is under EXTRA_INTENT; it goes
        // to the support address and its text contains the account id.
        Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + app.getString(R.string.support_email), mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("A-0001"));

        // Each later tap is made on settings, so started(settings, ...) takes the next launch from
        // settings in click order.
        tap(settings, R.id.policy);
        TermOfUsActivity terms = open(started(settings, TermOfUsActivity.class), TermOfUsActivity.class);
        assertEquals(app.getString(R.string.term_of_use), text(terms, R.id.title));

        tap(settings, R.id.txt_delete_account);
        DeleteAccountActivity delete = open(started(settings, DeleteAccountActivity.class), DeleteAccountActivity.class);
        tap(delete, R.id.btnSend);
        // The deletion screen builds its mail the same way, with the delete-account subject and
        // the account id in the text.
        mail = shadowOf(delete).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.delete_account), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("A-0001"));

        // Going back from settings restarts MainActivity on the profile tab and clears the
        // change-language flag set above.
        tap(settings, R.id.backButton);
        assertEquals(R.id.navigation_notifications, started(settings, MainActivity.class).getIntExtra("tabId", 0));
        assertFalse(MockupData.isChangeLanguage);
    }

    @Test
    public void favouriteShopOpensItsPage() {
        Shop shop = new Gson().fromJson(backend.data.getAsJsonArray("shops").get(1), Shop.class);   // Noodle House, as the shop list gave it
        // Favourites live in MockupData, so the shop must be added before the tab opens; kh
        // empties the list before each test.
        MockupData.getFavouriteshops().add(shop);
        MainActivity main = profileTab();
        tap(main, R.id.user_favorite);
        FavoriteActivity favorites = open(started(main, FavoriteActivity.class), FavoriteActivity.class);

        RecyclerView list = favorites.findViewById(R.id.list_cat);
        // Sized by hand so the first row exists before it is clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        // The shop passed to the detail screen is the one parsed above; its id, 12, comes from the
        // backend data.
        assertEquals(12, ((Shop) started(favorites, ShopDetailActivity.class).getSerializableExtra("shop")).getShopId());
    }

    @Test
    public void becomeADriverInTwoSteps() throws Exception {
        Constant.setBaseUrl(null);   // the tab finds the server and reads the config itself
        Constant.setConfig(null);
        phoneLogin();
        MainActivity main = signedInTab();
        // Step one must not open until the tab has found the server and read the config.
        waitFor(() -> Constant.getConfig() != null);

        tap(main, R.id.user_become_driver_btn);
        Intent step1Intent = started(main, SignUpToDriverActivity.class);
        SignUpToDriverActivity step1 = open(step1Intent, SignUpToDriverActivity.class);
        // The phone number saved by phoneLogin appears in step one.
        assertEquals("12345678", text(step1, R.id.txt_phone_number_sign_up));
        select(step1.findViewById(R.id.service_spinner), 1);        // motorbike
        select(step1.findViewById(R.id.service_spinner_taxi), 2);   // tuk-tuk
        tap(step1, R.id.btn_sign_up);

        // Step two is opened twice from the same intent. The first instance picks a colour and
        // goes back, and the second instance's submission still sends Blue, which shows the choice
        // carries over.
        Intent step2Intent = started(step1, SignUpToDriver2Activity.class);
        SignUpToDriver2Activity left = open(step2Intent, SignUpToDriver2Activity.class);
        select(left.findViewById(R.id.service_color), 3);           // Blue, then back: the form is kept
        tap(left, R.id.iconBackRegister);
        SignUpToDriver2Activity step2 = open(step2Intent, SignUpToDriver2Activity.class);
        tap(step2, R.id.service_date);
        // The date field opens a dialog fragment tagged timePicker that holds a DatePicker.
        DialogFragment picker = (DialogFragment) step2.getSupportFragmentManager().findFragmentByTag("timePicker");
        ((DatePicker) picker.requireView().findViewById(R.id.datePicker)).updateDate(1990, 4, 17);
        // DatePicker months count from zero, so updateDate(1990, 4, 17) means May 17, and after OK
        // the field reads 1990-05-17.
        picker.requireView().findViewById(R.id.btnOk).performClick();
        assertEquals("1990-05-17", text(step2, R.id.service_date));
        ((EditText) step2.findViewById(R.id.txt_plate)).setText("2AB-1234");
        // The four photo slots in order: index 1 is the licence front and index 3 the vehicle,
        // which is why those files are photo1.jpg and photo3.jpg below.
        int[] slots = {R.id.driver_photo, R.id.driving_licence_front, R.id.driving_licence_back, R.id.vehicle_photo};
        for (int i = 0; i < slots.length; i++) {
            tap(step2, slots[i]);
            // The vehicle photo comes back under select_image, like a gallery pick; the others
            // come back under image_path, like camera shots.
            answer(step2, started(step2, BaseCameraActivity.class), photo(i == 3 ? "select_image" : "image_path", "photo" + i));
        }
        tap(step2, R.id.submitSigUp);

        // The submission is complete once a dialog fragment tagged fragment_alert appears.
        waitFor(() -> step2.getSupportFragmentManager().findFragmentByTag("fragment_alert") != null);
        // The backend's first stored application should hold both picked services as 1,4, the
        // date, colour and plate, and file paths for the photos.
        JsonObject sent = backend.data.getAsJsonArray("driver_applications").get(0).getAsJsonObject();
        assertEquals("1,4", sent.get("service_ids").getAsString());
        assertEquals("1990-05-17", sent.get("date_of_birth").getAsString());
        assertEquals("Blue", sent.get("color").getAsString());
        assertEquals("2AB-1234", sent.get("plate_number").getAsString());
        assertTrue(sent.get("licence_photo_front").getAsString().endsWith("photo1.jpg"));
        assertTrue(sent.get("vehicle_photo").getAsString().endsWith("photo3.jpg"));   // the gallery pick, as a file
        // The backend also gives user 1 the Driver role.
        assertEquals("Driver", backend.userById(1).getAsJsonArray("user_roles").get(0).getAsJsonObject().get("name").getAsString());

        DialogFragment popup = (DialogFragment) step2.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        assertEquals(app.getString(R.string.you_register_to_driver), ((TextView) popup.requireView().findViewById(R.id.txtTitleSuccess)).getText().toString());
        Robolectric.setupContentProvider(FacebookInitProvider.class);   // the SDK's start-up
        // Continue starts the store page for the driver app through the application context, so
        // the launch is read from the application's shadow.
        popup.requireView().findViewById(R.id.btnContinueToApp).performClick();
        assertEquals("market://details?id=com.kiwigo.myanapp.driver", shadowOf(app).getNextStartedActivity().getDataString());
        // The popup's back button finishes step two with RESULT_OK.
        popup.requireView().findViewById(R.id.backButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(step2).getResultCode());
        assertTrue(step2.isFinishing());
    }

    @Test
    public void becomeASeller() throws Exception {
        phoneLogin();
        MainActivity main = signedInTab();
        tap(main, R.id.user_become_Seller_btn);
        SignUpToSellerActivity seller = open(started(main, SignUpToSellerActivity.class), SignUpToSellerActivity.class);
        // The seller form fills in the email from the signed-in user.
        assertEquals("dara@example.com", text(seller, R.id.user_email));
        ((EditText) seller.findViewById(R.id.txt_acc_name)).setText("Dara's Kitchen");
        ((EditText) seller.findViewById(R.id.acc_email)).setText("shop@example.com");
        ((EditText) seller.findViewById(R.id.txt_phone_number_acc)).setText("98765432");

        // The address comes from MapsActivity's result as a text address plus lat and lng extras.
        tap(seller, R.id.txt_acc_address);
        answer(seller, started(seller, MapsActivity.class), new Intent().putExtra("delivery_address", "12 Street 240, Phnom Penh")
                .putExtra("lat", 11.55).putExtra("lng", 104.93));
        // The logo comes back as a camera shot and the cover as a gallery pick.
        tap(seller, R.id.shop_profile);
        answer(seller, started(seller, BaseCameraActivity.class), photo("image_path", "logo"));
        tap(seller, R.id.shop_cover_sign);
        answer(seller, started(seller, BaseCameraActivity.class), photo("select_image", "cover"));
        tap(seller, R.id.submitSigUp);

        waitFor(() -> seller.getSupportFragmentManager().findFragmentByTag("fragment_alert") != null);
        // The stored application should carry the typed name, the map's address and longitude, and
        // non-empty logo and cover; the backend then gives the user the Admin role.
        JsonObject sent = backend.data.getAsJsonArray("seller_applications").get(0).getAsJsonObject();
        assertEquals("Dara's Kitchen", sent.get("account_name").getAsString());
        assertEquals("12 Street 240, Phnom Penh", sent.get("address").getAsString());
        assertEquals(104.93, sent.get("longitude").getAsDouble(), 1e-9);
        assertFalse(sent.get("logo").getAsString().isEmpty());
        assertFalse(sent.get("cover").getAsString().isEmpty());
        assertEquals("Admin", backend.userById(1).getAsJsonArray("user_roles").get(0).getAsJsonObject().get("name").getAsString());
        DialogFragment popup = (DialogFragment) seller.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        assertEquals(app.getString(R.string.you_register_seller), ((TextView) popup.requireView().findViewById(R.id.txtTitleSuccess)).getText().toString());
    }

    @Test
    public void walletLinksOpenWithTheUser() {
        // The wallet is added to user 1 before sign-in, so the tab loads it with the profile.
        JsonObject wallet = new JsonObject();
        wallet.addProperty("id", 3);
        wallet.addProperty("balance", 12.5);
        wallet.addProperty("currency", "USD");
        wallet.addProperty("type", "MAIN_WALLET");
        backend.userById(1).getAsJsonArray("wallets_list").add(wallet);
        MainActivity main = signedInTab();

        tap(main, R.id.user_deposit_method);
        Intent deposit = started(main, DepositAndWithdrawActivity.class);
        // Deposit receives the wallet list and the user as serializable extras.
        List<?> wallets = (List<?>) deposit.getSerializableExtra("wallets");
        assertEquals(3, ((Wallets) wallets.get(0)).getWalletId());
        assertEquals("A-0001", ((User) deposit.getSerializableExtra("user")).getAccountId());
        // Answering deposit with no data makes the tab fetch the profile again, so a second
        // view-profile call marks the reload.
        answer(main, deposit, null);
        waitFor(() -> backend.requests("GET", "api/v1/view-profile").size() == 2);   // balances reloaded

        tap(main, R.id.user_payment_method);
        // The payment methods screen also receives the user, plus the user's wallet.
        Intent methods = started(main, PaymentMethodActivity.class);
        assertEquals("A-0001", ((User) methods.getSerializableExtra("user")).getAccountId());
        assertTrue(methods.hasExtra("user_wallet"));

        tap(main, R.id.user_payment_transaction);
        assertEquals("A-0001", ((User) started(main, PaymentTransactionActivity.class).getSerializableExtra("user")).getAccountId());

        // The default-payment dialog is added to the child fragment manager of the first fragment
        // in MainActivity's manager, and it carries the user in its arguments.
        tap(main, R.id.user_default_payment);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("DefaultPaymentDialogFragment");
        assertEquals("A-0001", ((User) dialog.requireArguments().getSerializable("user")).getAccountId());
    }

    // ---- rules, branches and error paths -------------------------------------------------

    @Test
    public void failedLogoutStillSignsOutHereAndKeepsThePushToken() {
        Util.saveString("fToken", "device-42", app);
        MainActivity main = signedInTab();
        // The next logout call fails with 500. Signing out should still empty the token here, keep
        // the push token and restart on the profile tab.
        backend.failNext("POST api/v2/logout", 500);
        tap(main, R.id.btnSignOutUser);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> Util.getString("token", app).isEmpty());
        assertEquals("device-42", Util.getString("fToken", app));
        assertEquals(R.id.navigation_notifications, started(main, MainActivity.class).getIntExtra("tabId", 0));
    }

    @Test
    public void failedLogoutFromSettingsStillFinishesSignedOut() {
        MainActivity main = signedInTab();
        tap(main, R.id.user_setting);
        SettingActivity settings = open(started(main, SettingActivity.class), SettingActivity.class);
        // Even with the logout call failing, settings finishes with RESULT_OK once the token is
        // emptied.
        backend.failNext("POST api/v2/logout", 500);
        tap(settings, R.id.user_signout_btn);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> Util.getString("token", app).isEmpty());
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void driverPhotoMissingIsRefused() {
        phoneLogin();
        // There is no profile photo on file and no slot is filled below, so submitting step two
        // must be refused.
        MockupData.PHOTO_PROFILE = null;
        signIn(app);
        // Step two is opened directly, so the config the tab would load is set from the backend's
        // kh entry.
        Constant.setConfig(new Gson().fromJson(backend.data.getAsJsonObject("config").get("kh"),
                Config.class));
        // These extras match what step one passes on: names, phone, calling code and both service
        // ids.
        Intent intent = new Intent(app, SignUpToDriver2Activity.class).putExtra("firstname", "Dara").putExtra("lastname", "Sok")
                .putExtra("phone", "12345678").putExtra("phone_code", "855").putExtra("service_id", 1).putExtra("service_id_taxi", 0);
        SignUpToDriver2Activity step2 = open(intent, SignUpToDriver2Activity.class);
        ((EditText) step2.findViewById(R.id.txt_plate)).setText("2AB-1234");
        tap(step2, R.id.submitSigUp);

        // The refusal is an AlertDialog with the message below, and no application reaches the
        // backend.
        AlertDialog popup = latestAlert();
        assertEquals("Your photo is required", ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, backend.data.getAsJsonArray("driver_applications").size());
    }

    @Test
    public void driverOnAnotherPhoneConfirmsBySms() throws Exception {
        // The backend user has an empty phone and is_socail set to 1, and step one is then filled
        // with a new number and password.
        backend.userById(1).addProperty("phone_number", "");
        backend.userById(1).addProperty("is_socail", 1);
        MainActivity main = signedInTab();
        Constant.setConfig(new Gson().fromJson(backend.data.getAsJsonObject("config").get("kh"),
                Config.class));
        tap(main, R.id.user_become_driver_btn);
        SignUpToDriverActivity step1 = open(started(main, SignUpToDriverActivity.class), SignUpToDriverActivity.class);
        ((EditText) step1.findViewById(R.id.txt_phone_number_sign_up)).setText("77665544");
        ((EditText) step1.findViewById(R.id.txt_password_sign_up)).setText("new-secret");
        select(step1.findViewById(R.id.service_spinner), 1);
        tap(step1, R.id.btn_sign_up);
        Intent step2Intent = started(step1, SignUpToDriver2Activity.class);
        // The calling code 855 is passed through to step two.
        assertEquals("855", step2Intent.getStringExtra("phone_code"));
        SignUpToDriver2Activity step2 = open(step2Intent, SignUpToDriver2Activity.class);
        // Here all four photos come back under image_path, named p plus the slot id.
        for (int slot : new int[]{R.id.driver_photo, R.id.driving_licence_front, R.id.driving_licence_back, R.id.vehicle_photo}) {
            tap(step2, slot);
            answer(step2, started(step2, BaseCameraActivity.class), photo("image_path", "p" + slot));
        }
        ((EditText) step2.findViewById(R.id.txt_plate)).setText("2AB-1234");
        tap(step2, R.id.submitSigUp);

        // Submitting sends one SMS, and the confirmation screen gets 345 under confirm_sms_driver
        // and no as its action.
        waitFor(() -> backend.data.getAsJsonArray("sms").size() == 1);
        Intent sms = started(step2, ConfirmSmsActivity.class);
        assertEquals(345, sms.getIntExtra("confirm_sms_driver", 0));
        assertEquals("no", sms.getStringExtra("action"));
        // The SMS target is the calling code and the typed number after a plus: 855 and 77665544
        // give +85577665544.
        assertEquals("+85577665544", backend.data.getAsJsonArray("sms").get(0).getAsJsonObject().get("to").getAsString());
        // No role is given yet at this point, so the user's role list stays empty.
        JsonArray roles = backend.userById(1).getAsJsonArray("user_roles");
        assertEquals(0, roles.size());
    }
}
