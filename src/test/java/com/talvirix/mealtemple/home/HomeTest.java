package com.talvirix.mealtemple.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talvirix.mealtemple.BackendTest;
import com.talvirix.mealtemple.CountryGeocoder;
import com.talvirix.mealtemple.MainActivity;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.StartTest;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.Category;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.home.ExchangeRewardsActivity;
import com.talvirix.mealtemple.ui.home.RewardsActivity;
import com.talvirix.mealtemple.ui.home.ShopListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The home tab, from the program's start. */
@Config(shadows = CountryGeocoder.class)
public class HomeTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static View laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        return view;
    }

    @Test
    public void homeShowsCategoriesAndShopsAndAFoodTapOpensTheShops() {
        Util.start(app, "stop");
        MainActivity main = StartTest.next(StartTest.startAt(app, 11.56, 104.92), MainActivity.class);
        RecyclerView categories = main.findViewById(R.id.list_cat);
        RecyclerView suggested = main.findViewById(R.id.list_suggest_shop);
        waitFor(() -> categories.getAdapter() != null && suggested.getAdapter() != null);
        assertEquals(6, categories.getAdapter().getItemCount());
        assertEquals(backend.data.getAsJsonArray("shops").size() > 0, suggested.getAdapter().getItemCount() > 0);

        laidOut(main.getWindow().getDecorView());
        categories.getChildAt(0).performClick();
        Intent shops = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopListActivity.class.getName(), shops.getComponent().getClassName());
        assertEquals("Food", ((Category) shops.getSerializableExtra("category")).getName());
    }

    @Test
    public void rewardsShowTheTierAndPointsAreExchangedWhileTheyLast() {
        signIn(app);
        backend.userById(1).addProperty("total_reward", 150);
        RewardsActivity rewards = Robolectric.buildActivity(RewardsActivity.class,
                new Intent(app, RewardsActivity.class).putExtra("user", MockupData.getUser())).setup().get();
        waitFor(() -> ((TextView) rewards.findViewById(R.id.points_text)).getText().length() > 0);
        assertEquals("150 POINTs", ((TextView) rewards.findViewById(R.id.points_text)).getText().toString());

        rewards.findViewById(R.id.exchange).performClick();
        ExchangeRewardsActivity exchange = StartTest.next(rewards, ExchangeRewardsActivity.class);
        RecyclerView options = exchange.findViewById(R.id.list_exChang);
        for (int round = 0; round < 2; round++) {
            waitFor(() -> options.getAdapter() != null && options.getAdapter().getItemCount() == 1);
            laidOut(options);
            options.getChildAt(0).findViewById(R.id.title_text).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> backend.requests("POST", "api/v1/redeem-customers").size() == 1);
        }
        waitFor(() -> backend.requests("POST", "api/v1/redeem-customers").size() == 2);
        assertEquals(50, backend.userById(1).get("total_reward").getAsInt());
    }
}
