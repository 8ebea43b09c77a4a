package belsator.interbus.activities;

import static belsator.interbus.activities.SearchResultActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;

import belsator.interbus.R;
import belsator.interbus.Schedules;
import belsator.interbus.adapters.AdapterFrequencyDetail;
import belsator.interbus.models.BusLineFrequency;
import belsator.interbus.models.BusSearchParams;
import belsator.interbus.models.FrequencyDetail;
import belsator.interbus.utils.ConnectedCircleListView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TravelLineActivityTest {

    @Before
    public void setUp() throws Exception {
        Schedules.start();
    }
    /** Taps a row of the result list and returns the intent it starts. */
    private static Intent tapRow(int row) throws Exception {
        SearchResultActivity a = open(10, LINE10, SUR, 0, 0).get();
        // The result list is ready once it has six children; the tap is only meaningful after
        // that.
        Schedules.await(() -> list(a).getChildCount() == 6);
        list(a).getChildAt(row).performClick();
        // Robolectric records the started intent instead of launching it, so the assertion
        // confirms the tap targets TravelLineActivity before the intent is reused.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(TravelLineActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    private static TravelLineActivity launch(Intent i) {
        return Robolectric.buildActivity(TravelLineActivity.class, i).setup().get();
    }

    private static ListView stops(TravelLineActivity t) {
        return t.findViewById(R.id.gridFrequenciesLineDetail);
    }

    private static boolean loaded(TravelLineActivity t) {
        // The adapter is absent until the stops arrive; a count of 6 means five stops plus
        // position 0, which holds no stop.
        return stops(t).getAdapter() != null && stops(t).getAdapter().getCount() == 6;
    }

    /** What a row's circle draws: o circle, ^ line up, v line down. */
    private static String drawn(View circle) {
        StringBuilder s = new StringBuilder();
        circle.draw(new Canvas() {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint p) {
                s.append(y1 == 0 ? "^" : "v");
            }

            @Override
            public void drawCircle(float x, float y, float r, Paint p) {
                s.append("o");
            }
        });
        return s.toString();
    }

    @Test
    public void tappedFrequencyShowsItsStopsSizedByGapAndUpGoesBack() throws Exception {
        // Only create runs here; the remaining lifecycle steps follow once the stops have been
        // awaited.
        ActivityController<TravelLineActivity> c = Robolectric.buildActivity(TravelLineActivity.class, tapRow(2)).create();
        TravelLineActivity t = c.get();
        Schedules.await(() -> loaded(t)); // the stops arrive before the window's first layout
        c.start().postCreate(null).resume().visible();
        assertTrue(t.findViewById(R.id.title).getScaleX() > 1); // the first layout gave the header its scale
        assertEquals(LINE10 + " " + SUR, text(t, R.id.title));
        assertEquals("Recorrido:", text(t, R.id.sub_title));

        // frequency 1002 leaves at 08:15; the gaps to the next stop are 18, 27, 7, 43 minutes
        String[] places = {"Terminal Central", "Cruce Los Aromos", "San Ram\u00f3n", "Villa Alegre", "Puerto Nuevo"};
        String[] hours = {"08:15", "08:33", "09:00", "09:07", "09:50"};
        // The first stop draws no line up and the last draws no line down; middle stops draw both
        // lines before the circle.
        String[] circles = {"ov", "^vo", "^vo", "^vo", "^o"};
        int[] h = new int[5];
        // Stop i sits at adapter position i + 1 because position 0 is not a stop.
        for (int i = 0; i < 5; i++) {
            View row = stops(t).getAdapter().getView(i + 1, null, stops(t));
            assertEquals(places[i], text(row, R.id.txtPlace));
            assertEquals(hours[i], text(row, R.id.txtHour));
            assertEquals("stop " + i, circles[i], drawn(row.findViewById(R.id.circleView)));
            h[i] = row.getLayoutParams().height;
        }
        float dp = t.getResources().getDisplayMetrics().density;
        // Heights follow the gaps: stop 2 (7 min) < stop 0 (18) < stop 1 (27) < stop 3 (43), and
        // stop 3's 43-minute gap is the largest, so it gets the full 160 dp; the last stop has no
        // next gap and gets 56 dp.
        assertTrue(h[2] < h[0] && h[0] < h[1] && h[1] < h[3]);
        assertEquals(Math.round(160 * dp), h[3]);
        assertEquals(Math.round(56 * dp), h[4]);

        shadowOf(t).clickMenuItem(android.R.id.home);
        assertTrue(t.isFinishing());
    }

    /**
     * Registers a fresh adapter holding one stop per given hour and returns the laid-out height of
     * position 1, the first stop.
     */
    private static int height(ListView list, String... hours) {
        ArrayList<FrequencyDetail> stops = new ArrayList<>();
        // Every stop shares the same place and ids, so only the hours can affect the height.
        for (String hour : hours) stops.add(new FrequencyDetail(1, "Terminal Central", 0, hour, 1));
        ((ConnectedCircleListView) list).registerAdapter(new AdapterFrequencyDetail(list.getContext(), stops, 0));
        return list.getAdapter().getView(1, null, list).getLayoutParams().height;
    }

    @Test
    public void rowsAreSizedByTheirOwnListEvenWithoutGaps() throws Exception {
        TravelLineActivity t = launch(tapRow(2));
        Schedules.await(() -> loaded(t)); // its largest gap is 43 minutes
        float dp = t.getResources().getDisplayMetrics().density;
        // With 08:00 and 08:10 the only gap is 10 minutes, yet it is this list's largest and gets
        // 160 dp, so sizing is relative to the list's own gaps; a single stop has no gap and gets
        // 56 dp.
        assertEquals(Math.round(160 * dp), height(stops(t), "08:00", "08:10"));
        assertEquals(Math.round(56 * dp), height(stops(t), "08:00"));
    }

    @Test
    public void rotationWhileLoadingLeavesNothingOfTheOldScreen() throws Exception {
        Intent i = tapRow(2);
        // rotatedWhileLoading from SearchResultActivityTest receives a supplier so it can build
        // the activity itself.
        rotatedWhileLoading(() -> Robolectric.buildActivity(TravelLineActivity.class, i).setup());
    }

    @Test
    public void unknownFrequencyShowsEmptyToast() throws Exception {
        Intent i = searchIntent(TravelLineActivity.class, 10, LINE10, SUR, 0, 0);
        BusSearchParams p = (BusSearchParams) i.getSerializableExtra("busSearchParms");
        // Replaces the tapped frequency with id 9999, which the service does not know, so the
        // activity should end with the array_empty toast.
        p.setBusLineFrequency(new BusLineFrequency(9999, 0, "00:00", "", 1, false, 10, "D", "null", "null"));
        TravelLineActivity t = launch(i.putExtra("busSearchParms", p));
        Schedules.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(t.getString(R.string.array_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failureShowsReloadDialogThatLoadsAgain() throws Exception {
        // Row 5 selects a frequency whose first stop leaves at 21:10, which the reloaded list must
        // show at position 1.
        Intent i = tapRow(5);
        TravelLineActivity t = reloadAfterFailure(() -> launch(i));
        Schedules.await(() -> loaded(t));
        assertEquals("21:10", text(stops(t).getAdapter().getView(1, null, stops(t)), R.id.txtHour));
    }
}
