/*
 * Robolectric tests drive the account screens through their real views: each test builds an
 * activity, types into fields by view id, clicks buttons, and then checks the activity's result,
 * the shown dialog, the saved preferences and the backend's JSON data. When one screen opens
 * another, next returns the started screen. answer then waits for that child to finish and hands
 * its result code and intent back to the caller, as the platform would. smsTo reads the texted
 * codes back from the backend's "sms" array, so the confirmation screen gets the real code. The
 * tests expect numbers with +855, Cambodia's calling code, which matches the KH country set before
 * every test.
 */
package com.talvirix.mealtemple.signin;

import static com.talvirix.mealtemple.StartTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talvirix.mealtemple.BackendTest;
import com.talvirix.mealtemple.CountryGeocoder;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.base.BaseCameraActivity;
import com.talvirix.mealtemple.ui.base.ChangLanguageActivity;
import com.talvirix.mealtemple.ui.home.MapsActivity;
import com.talvirix.mealtemple.ui.payment.PasswordConfirmActivity;
import com.talvirix.mealtemple.ui.profile.ConfirmSmsActivity;
import com.talvirix.mealtemple.ui.profile.EditProfileActivity;
import com.talvirix.mealtemple.ui.profile.ForgotPasswordActivity;
import com.talvirix.mealtemple.ui.profile.LoginActivity;
import com.talvirix.mealtemple.ui.profile.NewPasswordActivity;
import com.talvirix.mealtemple.ui.profile.SetChangePinActivity;
import com.talvirix.mealtemple.ui.profile.SignUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Sign in, sign up, password and PIN screens, profile edit, and the shared pickers. */
@Config(shadows = CountryGeocoder.class)
public class SignInTest extends BackendTest {

    /**
     * The Robolectric application, used as the context for every intent and for reading
     * preferences through Util.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void country() {
        // The field is static, so without this line it would keep whatever country an earlier test
        // left in it.
        BaseActivity.countryCode = "KH";
    }

    /**
     * setup() runs the activity through create, start, resume and visible, so the returned screen
     * has its layout inflated and its buttons can be clicked at once.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private Intent intent(Class<?> screen) {
        return new Intent(app, screen);
    }

    /**
     * A wrong id gives null and a NullPointerException, and a view that is not an EditText gives a
     * ClassCastException, so a mistyped id fails the test at this step.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for the screen to close and hands its result to the screen that opened it. */
    private static void answer(Activity caller, Activity screen) {
        // The result code and result intent are only final once the screen has called finish, so
        // they are read after this wait.
        waitFor(screen::isFinishing);
        // The child's own intent serves as the request, so the caller's onActivityResult runs with
        // the child's code and data.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The condition already holds, so this only passes once through waitFor before the next
        // step, to let the caller settle after handling the result.
        waitFor(() -> true);
    }

    /** The message of the dialog shown last, once one is shown. */
    private static String popup() {
        // Requiring isShowing matters: the previous dialog was dismissed by this method, so a
        // second call waits for a new dialog instead of rereading the old one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the platform's android.R.id.message view, where AlertDialog puts its message text.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    /** The code the SMS stand-in "texted" last to that number. */
    private static String smsTo(String to) {
        // The loop runs from the newest entry backwards, so when one number was texted twice the
        // second code wins, e.g. codes A then B to "+85512345678" return B.
        JsonArray sms = backend.data.getAsJsonArray("sms");
        for (int i = sms.size() - 1; i >= 0; i--)
            if (sms.get(i).getAsJsonObject().get("to").getAsString().equals(to))
                return sms.get(i).getAsJsonObject().get("code").getAsString();
        // No entry for that number fails the test here rather than typing a null code.
        throw new AssertionError("no SMS to " + to);
    }

    /** Enters the texted code on the confirmation screen the caller opened, and answers the caller. */
    private static ConfirmSmsActivity confirmSms(Activity caller, String to) {
        // The caller must already have sent the request that texts the code, or no confirmation
        // screen has been started.
        ConfirmSmsActivity confirm = next(caller, ConfirmSmsActivity.class);
        // The code has to be typed before the click; an empty field would be sent as the code.
        type(confirm, R.id.txtCode, smsTo(to));
        confirm.findViewById(R.id.btnConfirm).performClick();
        // Feeding the result back lets the caller go on to its next step, such as signing in or
        // opening the new-password screen.
        answer(caller, confirm);
        // Returned so a test can check the extras the caller gave this screen, as the profile test
        // does with "action".
        return confirm;
    }

    /**
     * No wait follows the click, because each caller waits on something different: a popup on
     * failure, finishing on success.
     */
    private static void signInWith(LoginActivity login, String phone, String password) {
        type(login, R.id.txtPhoneNumber, phone);
        type(login, R.id.txtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void signInWithPhoneAndPassword() {
        // Français chosen in the settings: the app loads the server's French table
        ChangLanguageActivity language = open(ChangLanguageActivity.class, intent(ChangLanguageActivity.class));
        // Measuring and laying out the list makes it create its row views; without this,
        // getChildAt(1) would be null.
        RecyclerView languages = language.findViewById(R.id.listLanguage);
        languages.measure(0, 0);
        languages.layout(0, 0, 480, 800);
        languages.getChildAt(1).performClick();
        // Choosing a language closes the settings screen, and the login screen below is opened
        // only after that.
        waitFor(language::isFinishing);
        // The "action" extra is expected back unchanged in the result intent, as the check on
        // "checkout" below shows.
        LoginActivity login = open(LoginActivity.class, intent(LoginActivity.class).putExtra("action", "checkout"));
        signInWith(login, "12345678", "wrong");
        // The French text shows that the chosen language table is in use, and the screen stays
        // open after a refused password.
        assertEquals("Le mot de passe est incorrect.", popup());
        assertFalse(login.isFinishing());

        signInWith(login, "12345678", "secret1");
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("checkout", shadowOf(login).getResultIntent().getStringExtra("action"));
        // The returned phone joins the +855 prefix and the typed number with a space.
        assertEquals("+855 12345678", shadowOf(login).getResultIntent().getStringExtra("userPhone"));
        assertTrue(LoginActivity.isDidLogin);
        assertEquals("1", Util.getString("user_id", app));
        // The request body is saved under "loginBody" with the phone as typed, without the prefix.
        assertEquals("12345678", Util.getStringBody(app, "loginBody").get("phone"));
        assertEquals("Dara Sok", MockupData.USER_NAME);
        assertEquals("+855 12345678", MockupData.LOGIN_PHONE);
        assertEquals("G-0001", Util.getString("global_id", app));
        assertFalse(Util.getString("token", app).isEmpty());
    }

    @Test
    public void signInWithNoServerShowsTheProblem() {
        LoginActivity login = open(LoginActivity.class, intent(LoginActivity.class).putExtra("action", "login"));
        // The base URL changes after the screen is open and before the click, so it is the sign-in
        // call that meets the closed port.
        Constant.setBaseUrl("http://127.0.0.1:9/");   // nothing answers there
        signInWith(login, "12345678", "secret1");
        assertEquals(app.getString(R.string.unexpected_problem), popup());
        // After the failure the progress bar has to be hidden again, not left spinning.
        assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
        assertFalse(login.isFinishing());
    }

    @Test
    public void signUpWithSmsConfirmationThenSignedIn() {
        SignUpActivity signUp = open(SignUpActivity.class, intent(SignUpActivity.class));
        type(signUp, R.id.first_name, "Sophea");
        type(signUp, R.id.last_name, "Chan");
        type(signUp, R.id.phone_number, "87654321");
        type(signUp, R.id.email_address, "sophea@example.com");
        type(signUp, R.id.txtPassword, "pass99");
        type(signUp, R.id.txtConfirmPassword, "pass99");
        // The click sends the sign-up and starts the SMS confirmation screen that confirmSms
        // expects.
        signUp.findViewById(R.id.btnSignUp).performClick();

        // The texted number has no space, unlike the "+855 87654321" stored on the user below.
        confirmSms(signUp, "+85587654321");
        waitFor(signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        assertTrue(SignUpActivity.isDidLogin);
        // The backend starts with two users, so the new account gets id 2 + 1 = 3, both in the
        // backend and in the saved "user_id".
        int seedUsers = 2;
        JsonObject user = backend.userById(seedUsers + 1);
        assertEquals("+855 87654321", user.get("phone_number").getAsString());
        // The stored country code is lower case even though BaseActivity.countryCode was set to
        // "KH".
        assertEquals("kh", user.get("country_code").getAsString());
        assertEquals("pass99", user.get("password").getAsString());
        assertEquals(String.valueOf(seedUsers + 1), Util.getString("user_id", app));
        assertEquals("Sophea Chan", MockupData.USER_NAME);
    }

    @Test
    public void forgotPasswordThenSignInWithTheNewOne() {
        LoginActivity login = open(LoginActivity.class, intent(LoginActivity.class).putExtra("action", "login"));
        // The forgot link opens its own screen, which is started from login and read back with
        // next.
        login.findViewById(R.id.btnForgotPassword).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.txtPhoneNumber, "12345678");
        forgot.findViewById(R.id.btnRest).performClick();

        // Once confirmed, the forgot screen goes on to the new-password screen.
        confirmSms(forgot, "+85512345678");
        NewPasswordActivity newPassword = next(forgot, NewPasswordActivity.class);
        type(newPassword, R.id.txtPassword, "fresh42");
        type(newPassword, R.id.txtConfirmPassword, "fresh42");
        newPassword.findViewById(R.id.btnConfirm).performClick();
        // Saving the new password goes back to the login screen, and user 1 (the seed user with
        // phone 12345678) holds it at once.
        next(newPassword, LoginActivity.class);
        assertEquals("fresh42", backend.userById(1).get("password").getAsString());

        // The original login screen is still open and is used again with the new password.
        signInWith(login, "12345678", "fresh42");
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void setChangeAndResetThePin() {
        // With confirm_pin false before sign-in, the screen is expected to open in set mode with
        // the "Set PIN" title.
        backend.userById(1).addProperty("confirm_pin", false);
        signIn(app);
        SetChangePinActivity set = open(SetChangePinActivity.class, intent(SetChangePinActivity.class).putExtra("user", MockupData.getUser()));
        assertEquals("Set PIN", ((TextView) set.findViewById(R.id.title)).getText().toString());
        type(set, R.id.pinEt1, "1111");
        type(set, R.id.pinEt2, "1111");
        set.findViewById(R.id.btnConfirm).performClick();
        waitFor(set::isFinishing);
        assertTrue(shadowOf(set).getResultIntent().getBooleanExtra("status", false));
        assertEquals("1111", backend.userById(1).get("pin").getAsString());

        // Signed in again, so the user extra below is taken after the first PIN was saved and the
        // screen opens in change mode.
        signIn(app);
        SetChangePinActivity change = open(SetChangePinActivity.class, intent(SetChangePinActivity.class).putExtra("user", MockupData.getUser()));
        // Change mode also asks for the old PIN, which must match the 1111 just stored.
        type(change, R.id.oldPinEt, "1111");
        type(change, R.id.pinEt1, "2222");
        type(change, R.id.pinEt2, "2222");
        change.findViewById(R.id.btnConfirm).performClick();
        waitFor(change::isFinishing);
        assertEquals("2222", backend.userById(1).get("pin").getAsString());

        // forgotten: a new PIN, confirmed by the code texted to the user's phone
        SetChangePinActivity parent = open(SetChangePinActivity.class, intent(SetChangePinActivity.class).putExtra("user", MockupData.getUser()));
        // The forgot-PIN link opens a second SetChangePinActivity on top of this one.
        parent.findViewById(R.id.btnForgotPin).performClick();
        SetChangePinActivity reset = next(parent, SetChangePinActivity.class);
        type(reset, R.id.pinEt1, "3333");
        type(reset, R.id.pinEt2, "3333");
        reset.findViewById(R.id.btnConfirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // confirmSms answers the reset screen. The reset screen then finishes, and the next line
        // hands its result to the parent, which closes with RESULT_OK.
        confirmSms(reset, "+85512345678");
        answer(parent, reset);
        waitFor(parent::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(parent).getResultCode());
        assertEquals("3333", backend.userById(1).get("pin").getAsString());
    }

    @Test
    public void editProfileWithAChangedPhoneConfirmedBySms() {
        signIn(app);
        EditProfileActivity edit = open(EditProfileActivity.class, intent(EditProfileActivity.class).putExtra("user", MockupData.getUser()));
        // The phone field shows the number without the country prefix.
        assertEquals("12345678", ((EditText) edit.findViewById(R.id.phone_number)).getText().toString());
        type(edit, R.id.last_name, "");
        edit.findViewById(R.id.save_profile).performClick();
        // Saving first asks for confirmation; btnYes is the confirm button in that dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertEquals("Please fill in all required fields.", popup());
        // Validation refuses before any request, so no profile PUT reaches the backend.
        assertTrue(backend.requests("PUT", "api/v1/update-profile").isEmpty());

        type(edit, R.id.first_name, "Dara");
        type(edit, R.id.last_name, "Kim");
        // A changed phone number is what routes the save through SMS confirmation to the new
        // number.
        type(edit, R.id.phone_number, "99887766");
        type(edit, R.id.nui_number, "NUI-7");
        ((Spinner) edit.findViewById(R.id.gender)).setSelection(1);
        edit.findViewById(R.id.save_profile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        ConfirmSmsActivity confirm = confirmSms(edit, "+85599887766");
        // The profile screen starts confirmation with action "update", unlike sign-up and password
        // reset.
        assertEquals("update", confirm.getIntent().getStringExtra("action"));
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JsonObject user = backend.userById(1);
        assertEquals("Kim", user.get("last_name").getAsString());
        // Spinner position 1 is stored as "FEMALE".
        assertEquals("FEMALE", user.get("gender").getAsString());
        assertEquals("NUI-7", user.get("nui_number").getAsString());
        assertEquals("+855 99887766", user.get("phone_number").getAsString());
        assertEquals("Dara Kim", MockupData.USER_NAME);
    }

    @Test
    public void pickALocationAndGetItsAddressBack() {
        // The start position is passed as extras, and the address comes from the CountryGeocoder
        // shadow set in @Config.
        MapsActivity maps = open(MapsActivity.class, intent(MapsActivity.class)
                .putExtra("gotoMap", "gotoMap").putExtra("userLat", 11.56).putExtra("userLng", 104.92));
        assertEquals("Phnom Penh, Cambodia", ((TextView) maps.findViewById(R.id.txtAddress)).getText().toString());
        // Called directly with latitude 3.87 and longitude 11.52, in place of a real map gesture.
        maps.onMapCentreChanged(3.87, 11.52);   // the user drags the map
        maps.findViewById(R.id.btnConfirm).performClick();
        Intent result = shadowOf(maps).getResultIntent();
        assertEquals("Yaounde, Cameroon", result.getStringExtra("delivery_address"));
        // Doubles are compared with a tolerance of 1e-9, so rounding in the extras does not fail
        // the test.
        assertEquals(3.87, result.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(11.52, result.getDoubleExtra("lng", 0), 1e-9);
    }

    @Test
    public void takeOrPickAPhotoAndGetItsUriBack() throws Exception {
        BaseCameraActivity camera = open(BaseCameraActivity.class, intent(BaseCameraActivity.class));
        camera.findViewById(R.id.btnCamera).performClick();
        // The camera button starts an image-capture intent, which the test reads instead of
        // running a camera app.
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No data intent is returned, because a capture with EXTRA_OUTPUT writes to that Uri; the
        // result must be that same Uri.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);   // the camera app took the shot
        waitFor(camera::isFinishing);
        assertEquals(photo.toString(), shadowOf(camera).getResultIntent().getStringExtra("image_path"));

        // A real 4 by 3 PNG is written so that the gallery decoding checked at the end has an
        // image to read.
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BaseCameraActivity gallery = open(BaseCameraActivity.class, intent(BaseCameraActivity.class));
        gallery.findViewById(R.id.btnGallery).performClick();
        Intent pick = shadowOf(gallery).getNextStartedActivity();
        // A gallery result carries the picked file in the intent data.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(gallery::isFinishing);
        String selected = shadowOf(gallery).getResultIntent().getStringExtra("select_image");
        assertEquals(Uri.fromFile(picked).toString(), selected);
        // Decoding the returned Uri gives back the width of 4 that was written.
        assertEquals(4, BaseCameraActivity.getImageGallery(Uri.parse(selected), app).getWidth());
    }

    @Test
    public void confirmWithAFourDigitPin() {
        PasswordConfirmActivity pin = open(PasswordConfirmActivity.class, intent(PasswordConfirmActivity.class).putExtra("orderType", "payWallet"));
        // The "payWallet" order type chooses the wallet wording of the prompt.
        assertEquals("Enter your PIN to pay from your wallet.", ((TextView) pin.findViewById(R.id.txtOrderType)).getText().toString());
        // Two digits are refused with a popup, and the screen keeps waiting for input.
        type(pin, R.id.pinEt, "12");
        pin.findViewById(R.id.btnConfirm).performClick();
        assertEquals("The PIN must have 4 digits.", popup());
        type(pin, R.id.pinEt, "1234");
        pin.findViewById(R.id.btnConfirm).performClick();
        // The result is checked straight after the click, with no wait.
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertEquals("1234", shadowOf(pin).getResultIntent().getStringExtra("pin"));
    }

    @Test
    public void refusedSignUpAndWrongCodesSignNobodyIn() {
        // a phone that already has an account
        SignUpActivity signUp = open(SignUpActivity.class, intent(SignUpActivity.class));
        type(signUp, R.id.first_name, "Dup");
        type(signUp, R.id.phone_number, "12345678");
        type(signUp, R.id.txtPassword, "x1");
        type(signUp, R.id.txtConfirmPassword, "x1");
        signUp.findViewById(R.id.btnSignUp).performClick();
        assertEquals("This phone number is already registered.", popup());
        // The refused phone got no code, so the sms array is still empty.
        assertEquals(0, backend.data.getAsJsonArray("sms").size());

        // a wrong code keeps the confirmation screen open and signs nobody in
        type(signUp, R.id.phone_number, "11223344");
        signUp.findViewById(R.id.btnSignUp).performClick();
        ConfirmSmsActivity confirm = next(signUp, ConfirmSmsActivity.class);
        String code = smsTo("+85511223344");
        // Picks a code that surely differs from the texted one: "1111" if the real code is "0000",
        // otherwise "0000".
        type(confirm, R.id.txtCode, code.equals("0000") ? "1111" : "0000");
        confirm.findViewById(R.id.btnConfirm).performClick();
        assertEquals("The verification code is incorrect.", popup());
        assertFalse(confirm.isFinishing());
        assertTrue(Util.getString("token", RuntimeEnvironment.getApplication()).isEmpty());
        // Still only the two seed users, so the unconfirmed sign-up stored no account.
        assertEquals(2, backend.data.getAsJsonArray("users").size());
    }

    @Test
    public void resetPinRefusesUnequalPinsWithoutTexting() {
        signIn(app);
        // The "forgotUser" extra is expected to open the screen straight into reset mode.
        SetChangePinActivity reset = open(SetChangePinActivity.class, intent(SetChangePinActivity.class).putExtra("forgotUser", MockupData.getUser()));
        type(reset, R.id.pinEt1, "1234");
        type(reset, R.id.pinEt2, "4321");
        reset.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> true);
        assertEquals("The PIN codes do not match.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Unequal PINs stop the reset before any request to forget-password is sent.
        assertTrue(backend.requests("POST", "api/v2/forget-password").isEmpty());
    }
}
