/*
 * Checks the news screen with Robolectric against the test backend inherited from BackendTest. It
 * opens the screen the way the home screen does, with a category carried in the intent. The tests
 * then check four things: the headlines fetched for the country set before each test are listed,
 * the category name is shown as the title, a tapped headline opens in WebViewDialogActivity, and a
 * failed refresh empties the list and stops both loading indicators.
 */
package com.talvirix.mealtemple.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.talvirix.mealtemple.BackendTest;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.Category;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.base.WebViewDialogActivity;
import com.talvirix.mealtemple.ui.news.NewsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The news headlines of the user's country. */
public class NewsTest extends BackendTest {

    @Before
    public void inCambodia() {
        // countryCode is a static field of BaseActivity, so each test sets it again; the first
        // test expects the top-headlines request to send this value as country_code.
        BaseActivity.countryCode = "KH";
    }

    /** NewsActivity as HomeFragment opens it, with the tapped category. */
    private static NewsActivity openNews() {
        // The category is built with Gson from JSON that holds only a name; that name is what the
        // screen's title view must show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class)
                .putExtra("category", new Gson().fromJson("{\"name\":\"Local news\"}", Category.class));
        // setup() takes the activity through create, start, resume and visible, so the screen is
        // live and can begin loading its headlines.
        return Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
    }

    @Test
    public void headlinesOfTheCountryOpenInTheWebView() {
        NewsActivity news = openNews();
        RecyclerView list = news.findViewById(R.id.recycleNews);
        // The headlines arrive asynchronously. The test waits until the adapter holds the two
        // items the backend is expected to return for KH.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // A RecyclerView creates no row views until it is measured and laid out. The 480x800
        // layout makes room for the first row, so getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View first = list.getChildAt(0);
        assertEquals("Local news", ((TextView) news.findViewById(R.id.title)).getText().toString());
        assertEquals("Night market reopens along the riverside", ((TextView) first.findViewById(R.id.txtTitleNews)).getText().toString());
        assertEquals("Phnom Penh Post", ((TextView) first.findViewById(R.id.txtSource)).getText().toString());
        // The first recorded GET of top-headlines must carry the code set in inCambodia as its
        // country_code query value.
        assertEquals("KH", backend.requests("GET", "api/v1/top-headlines").get(0).q("country_code"));

        // Robolectric records the started intent instead of launching it. getNextStartedActivity
        // reads back the target screen, the headline's link and the fixed toolbar title.
        first.performClick();
        Intent web = shadowOf(news).getNextStartedActivity();
        assertEquals(WebViewDialogActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://news.example/kh/night-market", web.getStringExtra("linkUrl"));
        assertEquals("News detail", web.getStringExtra("toolBarTitle"));
    }

    @Test
    public void aFailedRefreshIsShownAndStopsTheSpinners() throws Exception {
        NewsActivity news = openNews();
        RecyclerView list = news.findViewById(R.id.recycleNews);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Only the next top-headlines request is set to fail with 500. The first load has already
        // been awaited, so the failure lands on the refresh below.
        backend.failNext("GET api/v1/top-headlines", 500);
        SwipeRefreshLayout swipe = news.findViewById(R.id.refreshScreenNews);
        // The refresh is triggered as a swipe would do it: the spinner is turned on, and the
        // listener the activity registered is fetched by reflection from the private mListener
        // field and called.
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The error dialog appearing marks the end of the failed request. Only after it appears
        // are the spinner, the progress_loading view and the emptied list checked.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(swipe.isRefreshing());
        assertEquals(View.GONE, news.findViewById(R.id.progress_loading).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
