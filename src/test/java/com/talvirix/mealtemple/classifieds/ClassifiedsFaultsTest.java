/*
 * Checks the classifieds screens' guards and error paths: a guest sent to sign in, price and title
 * checks on the new-ad form, the filter's price range, and how phone rows are collected. Forms are
 * filled through their views and submitted by clicks. The outcome is read from dialogs, toasts and
 * the backend's log of requests and stored ads. newAd builds the same form for each posting test,
 * so a test signs in first and adds a photo when the post has to reach the server.
 */
package com.talvirix.mealtemple.classifieds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.StartTest;
import com.talvirix.mealtemple.api.model.response.ZoneCountry;
import com.talvirix.mealtemple.ui.buy_sell.BuySellActivity;
import com.talvirix.mealtemple.ui.buy_sell.CreateNewPostActivity;
import com.talvirix.mealtemple.ui.buy_sell.FilterBuySellActivity;
import com.talvirix.mealtemple.ui.buy_sell.ListProductAdsActivity;
import com.talvirix.mealtemple.ui.home.OrderCompletedActivity;
import com.talvirix.mealtemple.ui.profile.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The rules and error paths the classifieds jobs rest on. */
public class ClassifiedsFaultsTest extends ClassifiedsTestBase {

    @Test
    public void aGuestWhoPostsIsSentToSignIn() {
        BuySellActivity buySell = Robolectric.buildActivity(BuySellActivity.class).setup().get();
        buySell.findViewById(R.id.creates).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button opens LoginActivity with action checkout, the same action the
        // e-shopping cart uses for a signed-out checkout.
        Intent login = started(buySell);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("checkout", login.getStringExtra("action"));
    }

    /** The new-ad form as SelectCategoryTagDialogActivity opens it for the Motorbikes tag. */
    private CreateNewPostActivity newAd(String title, String price) {
        Intent intent = intent(CreateNewPostActivity.class);
        // The extras copy what the tag picker passes: an empty tag-option list, the category and
        // tag names, tag id 12 and a single zone.
        intent.putExtra("tagHasTagOption", new ArrayList<>());
        intent.putExtra("nameCate", "Vehicles");
        intent.putExtra("nameTag", "Motorbikes");
        intent.putExtra("tagId", "12");
        ArrayList<ZoneCountry> zones = new ArrayList<>();
        zones.add(new ZoneCountry(1, 1, "Phnom Penh", "0", "USD", "KH"));
        intent.putExtra("zoneList", zones);
        CreateNewPostActivity create = Robolectric.buildActivity(CreateNewPostActivity.class, intent).setup().get();
        // The zone is chosen the way a user does it, through the bottom sheet that the field
        // opens.
        create.findViewById(R.id.txtZone).performClick();
        tap(sheet(create, "ListStringBottomDialogFragment"), "Phnom Penh");
        ((EditText) create.findViewById(R.id.title_post)).setText(title);
        ((EditText) create.findViewById(R.id.price_post)).setText(price);
        ((EditText) create.findViewById(R.id.phone_texs)).setText("12888999");
        // 12888999 fills the form's fixed phone field, and any added phone rows come in addition
        // to it.
        return create;
    }

    @Test
    public void aPriceOfADotIsRefusedOnTheDeviceAMissingTitleByTheServer() throws Exception {
        signIn(host);
        CreateNewPostActivity create = newAd("Scooter", ".");
        // A price of only a dot is stopped on the device with the please_enter_amount message.
        create.findViewById(R.id.btn_submit).performClick();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(create.getString(R.string.please_enter_amount), ((TextView) popup.findViewById(android.R.id.message)).getText().toString());

        CreateNewPostActivity untitled = newAd("", "300");
        // With a photo and a price but no title, the post does go out, and the server's refusal
        // comes back as a toast.
        addPhoto(untitled);
        untitled.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "The title and the price are required".equals(ShadowToast.getTextOfLatestToast()));
        // Only the untitled post reached the server, and the ads list still holds 8 entries, so
        // neither attempt stored an ad.
        assertEquals(1, backend.requests("POST", "api/v1/ads_products").size());
        assertEquals(8, backend.data.getAsJsonArray("ads").size());
    }

    @Test
    public void aFilterWithoutATagFiltersTheWholeCategoryAndAPriceRangeMustBeOrdered() {
        FilterBuySellActivity filter = Robolectric.buildActivity(FilterBuySellActivity.class).setup().get();
        ((EditText) filter.findViewById(R.id.minPrice)).setText("900");
        ((EditText) filter.findViewById(R.id.maxPrice)).setText("100");
        // A minimum of 900 above a maximum of 100 is refused with a toast before any screen opens.
        filter.findViewById(R.id.btnApplyFilter).performClick();
        assertEquals("The minimum price should not be more than the maximum price.", ShadowToast.getTextOfLatestToast());

        ((EditText) filter.findViewById(R.id.maxPrice)).setText("1500");
        filter.findViewById(R.id.btnApplyFilter).performClick();
        ListProductAdsActivity result = StartTest.next(filter, ListProductAdsActivity.class);
        assertTrue(texts(result.getWindow().getDecorView()).contains("Honda Dream 2020"));
        // With no tag chosen the request sends cate_id 0. The minimum goes out parsed as a number,
        // so 900 becomes 900.0.
        assertEquals("0", backend.requests("GET", "api/v1/ads-products").get(0).q("cate_id"));
        assertEquals("900.0", backend.requests("GET", "api/v1/ads-products").get(0).q("price_range_from"));
    }

    @Test
    public void aMinimumPriceOfOnlyADotIsLeftUnset() {
        FilterBuySellActivity filter = Robolectric.buildActivity(FilterBuySellActivity.class).setup().get();
        ((EditText) filter.findViewById(R.id.minPrice)).setText(".");
        filter.findViewById(R.id.btnApplyFilter).performClick();
        StartTest.next(filter, ListProductAdsActivity.class);
        // A lone dot can't be read as a price, so no price_range_from parameter is sent at all,
        // rather than a zero.
        assertFalse(backend.requests("GET", "api/v1/ads-products").get(0).query.containsKey("price_range_from"));
    }

    @Test
    public void aPhoneRowAddedAfterARemovedOneKeepsEveryOtherNumber() throws Exception {
        signIn(host);
        CreateNewPostActivity create = newAd("Scooter", "300");
        ViewGroup phones = create.findViewById(R.id.linear_phone);
        create.findViewById(R.id.add_phone).performClick();
        create.findViewById(R.id.add_phone).performClick();
        ((EditText) phones.getChildAt(0).findViewById(R.id.phone_text)).setText("12111111");
        ((EditText) phones.getChildAt(1).findViewById(R.id.phone_text)).setText("12222222");
        // Trace: the rows hold 12111111 and 12222222, and removing the first leaves 12222222 at
        // index 0. The new row lands at index 1 and gets 12333333. The body then lists the fixed
        // field first and the rows in order, each with +855, and 12111111 is gone.
        phones.getChildAt(0).findViewById(R.id.remove_phone).performClick();
        create.findViewById(R.id.add_phone).performClick();
        ((EditText) phones.getChildAt(1).findViewById(R.id.phone_text)).setText("12333333");
        addPhoto(create);
        create.findViewById(R.id.btn_submit).performClick();
        StartTest.next(create, OrderCompletedActivity.class);
        assertEquals("[\"+855 12888999\",\"+855 12222222\",\"+855 12333333\"]",
                backend.requests("POST", "api/v1/ads_products").get(0).body.get("phones").toString());
    }
}
