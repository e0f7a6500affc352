package com.talvirix.mealtemple.classifieds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.talvirix.mealtemple.BackendTest;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.CountryGeocoder;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.Category;
import com.talvirix.mealtemple.api.model.ProductsAds;
import com.talvirix.mealtemple.api.model.response.Config;
import com.talvirix.mealtemple.api.model.response.ZoneCountry;
import com.talvirix.mealtemple.api.request.BuySellWs;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.buy_sell.CreateNewPostActivity;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The classifieds tests' device: in Cambodia, the country's config loaded; view helpers. */
@org.robolectric.annotation.Config(shadows = CountryGeocoder.class)
public abstract class ClassifiedsTestBase extends BackendTest {

    /**
     * A plain activity built once per test instance, used only as the Context for web-service
     * calls and intents.
     */
    protected final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void inCambodia() {
        // Picasso takes its Context from this provider, so screens that load images through
        // Picasso need it registered before they start.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The country, coordinates and MockupData values are static and would carry over between
        // tests, so each test sets them again.
        BaseActivity.countryCode = "KH";
        BaseActivity.latitude = 11.56;
        BaseActivity.longitude = 104.92;
        // The config comes from the backend seed's "config" object under "kh", the same country as
        // the code above.
        Constant.setConfig(new Gson().fromJson(backend.data.getAsJsonObject("config").get("kh"), Config.class));
        MockupData.SWITCH_VIEW = 2;
        MockupData.USER_NAME = "Dara Sok";
        MockupData.LOGIN_PHONE = "+85512345678";
        MockupData.DELIVERY_ADDRESS = "Phnom Penh, Cambodia";
        // Filters picked in an earlier test would otherwise still narrow the lists.
        MockupData.FILTER_PRODUCT_ADS.clear();
    }

    /** The categories and zones, read as HomeFragment reads them before it opens BuySellActivity. */
    protected Object[] categoriesAndZones() {
        // Slot 0 holds the categories, or the failure message. Slot 1 holds the zones and stays
        // null on failure.
        Object[] answer = new Object[2];
        new BuySellWs().getBuySellCategoryTag(host, "en", new BuySellWs.BuySellCategoryTagCallBack() {
            public void onLoadingSuccessFully(ArrayList<Category> categories, ArrayList<ZoneCountry> zones) {
                // Zones are stored before categories because the wait below watches only slot 0.
                // Slot 1 is therefore set by the time the wait ends.
                answer[1] = zones;
                answer[0] = categories;
            }

            public void onLoadingFail(String message) {
                answer[0] = message;
            }
        });
        waitFor(() -> answer[0] != null);
        return answer;
    }

    /** An ad as the lists hand it to the detail screen, found by its name. */
    protected ProductsAds ad(String name) {
        Object[] found = new Object[1];
        new BuySellWs().getSearchProductsAds(host, name, 1, 10, new BuySellWs.BuySellCategoryTagCallBackProduct() {
            public void onLoadingSuccessFully(ArrayList<ProductsAds> ads, int total) {
                // Only the first search hit is used. A failure stores its message, and the cast
                // below then fails with ClassCastException.
                found[0] = ads.get(0);
            }

            public void onLoadingFail(String message) {
                found[0] = message;
            }
        });
        waitFor(() -> found[0] != null);
        return (ProductsAds) found[0];
    }

    protected Intent intent(Class<? extends Activity> screen) {
        return new Intent(host, screen);
    }

    /** Lays the screen out (480 x 800), so that lists bind their rows. */
    protected static void layout(View root) {
        // EXACTLY specs force a 480 x 800 size whatever the root's layout params ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The texts shown under a view (visible views only), after a layout pass. */
    protected static List<String> texts(View root) {
        layout(root);
        return shownTexts(root);
    }

    /** The visible view showing this text, to tap it. */
    protected static View withText(View root, String text) {
        layout(root);
        View found = find(root, text);
        // The message lists every visible text, to show what was on screen instead.
        if (found == null) throw new AssertionError("no view shows " + text + " in " + texts(root));
        return found;
    }

    private static View find(View view, String text) {
        // A hidden or gone view hides its whole subtree, so no child of it can match. Children are
        // searched depth-first, and the first match in child order wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = find(((ViewGroup) view).getChildAt(i), text);
                if (child != null) return child;
            }
        return null;
    }

    /** Taps the row showing this text: the text or, when it takes no taps, the row holding it. */
    protected static void tap(View root, String text) {
        View view = withText(root, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        waitFor(() -> true);
    }

    /** The sheet or dialog fragment the screen shows under this tag, once it is up. */
    protected static View sheet(FragmentActivity screen, String tag) {
        // The fragment is findable by its tag before its dialog exists. Waiting on the tag alone
        // could reach getDialog() while it is still null.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /** The next screen the activity starts (of any class). */
    protected static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue. The loop keeps polling
        // until some screen is started and returns that one.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** What the camera screen hands back: the path of a shot. */
    protected static void addPhoto(CreateNewPostActivity create) throws Exception {
        // Tapping the photo frame starts the camera screen, whose result is faked below.
        create.findViewById(R.id.frame_image).performClick();
        Intent camera = started(create);
        File shot = File.createTempFile("shot", ".png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // An 8 x 8 PNG, so the file exists and decodes as a real image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The form reads the shot as a file URI string under "image_path".
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("image_path", Uri.fromFile(shot).toString()));
        waitFor(() -> create.findViewById(R.id.list_photo).getVisibility() == View.VISIBLE);
    }
}
