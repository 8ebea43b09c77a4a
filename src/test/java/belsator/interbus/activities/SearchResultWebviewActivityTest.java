package belsator.interbus.activities;

import static android.os.Looper.getMainLooper;
import static belsator.interbus.activities.SearchResultActivityTest.reloadAfterFailure;
import static belsator.interbus.activities.SearchResultActivityTest.searchIntent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Toolbar;

import belsator.interbus.R;
import belsator.interbus.Schedules;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchResultWebviewActivityTest {
    private static final String LINE11 = "Terminal Central - Laguna Verde";

    @Before
    public void setUp() throws Exception {
        Schedules.start();
    }
    private static ActivityController<SearchResultWebviewActivity> open(int day, int returning) {
        return Robolectric.buildActivity(SearchResultWebviewActivity.class, searchIntent(
                SearchResultWebviewActivity.class, 11, LINE11, "Buses del Sur", day, returning)).setup();
    }

    private static String title(SearchResultWebviewActivity a) {
        return ((Toolbar) a.findViewById(R.id.search_result_view_app_bar)).getTitle().toString();
    }

    /**
     * Returns null until the WebView has loaded a URL, which is why the tests await a non-null
     * value before comparing.
     */
    private static String loaded(SearchResultWebviewActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview_search_result_image)).getLastLoadedUrl();
    }

    @Test
    public void showsDayAndLineTitleAndFirstFrequencyImage() throws Exception {
        ActivityController<SearchResultWebviewActivity> c = open(1, 0);
        SearchResultWebviewActivity a = c.get();
        assertEquals("S\u00e1bados " + LINE11, title(a));
        Schedules.await(() -> loaded(a) != null);
        // The expected URL is the server base from the interbus.server system property plus
        // schedule/11.png, where 11 is the line id passed by open.
        String image = System.getProperty("interbus.server") + "schedule/11.png";
        assertEquals(image, loaded(a));

        // with the service down, after a rotation, the same day and image can only come from the saved state
        Schedules.stop();
        try {
            c.recreate();
            // Idling the main looper runs any work the recreated activity posted, so the
            // assertions see the settled screen.
            shadowOf(getMainLooper()).idle();
            assertEquals("S\u00e1bados " + LINE11, title(c.get()));
            assertEquals(image, loaded(c.get()));
        } finally {
            Schedules.start();
        }
    }

    @Test
    public void dayWithoutServiceShowsEmptyToast() throws Exception {
        // Day 2 is a day without service, so the activity shows the array_empty string as a toast
        // instead of an image.
        SearchResultWebviewActivity a = open(2, 0).get();
        Schedules.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.array_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failureShowsReloadDialogThatLoadsAgain() throws Exception {
        // reloadAfterFailure from SearchResultActivityTest wraps the launch (day 0, returning 1);
        // once it returns, the image must still load, and only the URL's suffix is checked.
        SearchResultWebviewActivity a = reloadAfterFailure(() -> open(0, 1).get());
        Schedules.await(() -> loaded(a) != null);
        assertTrue(loaded(a).endsWith("schedule/11.png"));
    }
}
