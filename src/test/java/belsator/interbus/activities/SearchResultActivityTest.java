/*
 * Robolectric tests of SearchResultActivity against the shared Schedules server, opened with the
 * intent MainActivity builds. The list is read as a header child followed by one row per
 * frequency. The tests check titles, labels, row colours, the flexible header following the
 * scroll, and the round-trip toggle. They also check reload dialogs after a down, late or
 * malformed service, rotation with and without a load in flight, and the advanced-search dialog's
 * filters. Several helpers are package-visible and static so other tests can reuse them.
 */
package belsator.interbus.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.*;
import android.widget.TextView;

import belsator.interbus.R;
import belsator.interbus.Schedules;
import belsator.interbus.models.*;

import com.appyvet.rangebar.RangeBar;
import com.gc.materialdesign.views.CheckBox;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {
    /**
     * LINE10 is the name of line id 10, and SUR is the name of company 1.
     */
    static final String LINE10 = "Terminal Central - Puerto Nuevo", SUR = "Buses del Sur";

    @Before
    public void setUp() throws Exception {
        // Restores the service that an earlier test may have stopped or replaced.
        Schedules.start();
    }

    /** The intent MainActivity.Search builds. */
    static Intent searchIntent(Class<?> screen, int lineId, String line, String company, int day, int returning) {
        BusSearchParams p = new BusSearchParams();
        p.setCompany(new Company(1, company));
        // hasScheduleImage false: the row list screen, not the image screen.
        p.setCompanyLine(new CompanyLine(lineId, line, 1, false));
        p.setTypeOfDay(day);
        p.setIsReturning(returning);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("busSearchParms", p);
    }

    static ActivityController<SearchResultActivity> open(int lineId, String line, String company, int day, int ret) {
        // setup() takes the activity through create, start and resume, so its first load is
        // already requested.
        return Robolectric.buildActivity(SearchResultActivity.class, searchIntent(SearchResultActivity.class, lineId, line, company, day, ret)).setup();
    }

    static ViewGroup list(Activity a) {
        // Child 0 of this list is a header; frequency rows start at child 1.
        return a.findViewById(R.id.recycler_view);
    }

    static String text(Object in, int id) {
        // Accepts either an activity, searched through its whole window, or a single row view.
        View v = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String hours(Activity a) {
        String s = "";
        // Joins the hour of each row after the header with single spaces, e.g. "06:30 08:15"; only
        // the header gives "".
        for (int i = 1; i < list(a).getChildCount(); i++) s += (i > 1 ? " " : "") + text(list(a).getChildAt(i), R.id.txtHour);
        return s;
    }

    static AlertDialog reloadDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null unless a non-progress alert dialog is showing, so it can be polled until
        // the reload dialog appears.
        return d != null && !(d instanceof ProgressDialog) && d.isShowing() ? d : null;
    }

    /** Opens a screen with the service down: it shows the reload dialog, whose button is pressed once the service is back. */
    static <A extends Activity> A reloadAfterFailure(java.util.function.Supplier<A> open) throws Exception {
        Schedules.stop();
        A a;
        AlertDialog d;
        try {
            a = open.get();
            Schedules.await(() -> reloadDialog() != null);
            d = reloadDialog();
            assertEquals(a.getString(R.string.error_connection), shadowOf(d).getMessage().toString());
        } finally {
            // The service is back before the button is pressed, so the reload that follows
            // succeeds.
            Schedules.start();
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return a;
    }

    static Activity owner(Dialog d) {
        Context c = d.getContext();
        while (!(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return (Activity) c;
    }

    /** Rotates a screen whose load is answered late and malformed: the old screen's progress dialog
     * goes with it and its late answer shows nothing; the new screen loads and offers the reload. */
    static <A extends Activity> A rotatedWhileLoading(java.util.function.Supplier<ActivityController<A>> open) throws Exception {
        // A one-second delay keeps the first load in flight while the activity is recreated.
        Schedules.replace("{}", 1000);
        try {
            ActivityController<A> c = open.get();
            Schedules.await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog loading = ShadowDialog.getLatestDialog();
            A old = c.get();
            c.recreate();
            // Recreation closed the old screen's progress dialog.
            assertFalse(loading.isShowing());
            // Only a reload dialog owned by the new activity counts: that one comes from the new
            // screen's own load.
            Schedules.await(() -> reloadDialog() != null && owner(reloadDialog()) == c.get());
            // The late answer to the old screen has shown no dialog on it.
            for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing() && owner(d) == old);
            return c.get();
        } finally {
            Schedules.start();
        }
    }

    private static void assertBackground(int colour, View row) {
        GradientDrawable bg = (GradientDrawable) row.findViewById(R.id.card_layout_relative).getBackground();
        // Compares the row card's fill colour with the colour resource, e.g. frequency_direct for
        // a DIRECTO row.
        assertEquals(row.getResources().getColor(colour, null), bg.getColor().getDefaultColor());
    }

    @Test
    public void listShowsFrequenciesByTypeFollowsScrollAndSurvivesRotation() throws Exception {
        // Day 0, returning 0: working days, outbound.
        ActivityController<SearchResultActivity> c = open(10, LINE10, SUR, 0, 0);
        SearchResultActivity a = c.get();
        // Six children: the header plus five frequencies.
        Schedules.await(() -> list(a).getChildCount() == 6);
        // The long line name is shortened to "Terminal Central - ...", while a short one such as
        // "Valle Sur" is kept whole.
        assertEquals("Terminal Central - ...", text(a, R.id.title));
        assertEquals("Dias H\u00e1biles", text(a, R.id.sub_title));
        View flexible = a.findViewById(R.id.flexible_space), header = list(a).getChildAt(0);
        assertNull(header.findViewById(R.id.txtHour));
        // The header is as tall as the flexible space plus the list's top padding, so the first
        // row starts below the flexible space.
        assertEquals(flexible.getLayoutParams().height + a.getResources().getDimensionPixelSize(R.dimen.padding_recycler_top),
                header.getLayoutParams().height);
        assertEquals("06:30 08:15 12:00 17:45 21:10", hours(a));
        String[] labels = {"DIRECTO", "SEMI DIRECTO", "Pasa por Hospital", "Solo en per\u00edodo escolar", ""};
        int[] colours = {R.color.frequency_direct, R.color.frequency_semidirect, R.color.frequency_annotation,
                R.color.frequency_normal, R.color.frequency_normal};
        for (int i = 0; i < 5; i++) {
            View row = list(a).getChildAt(i + 1);
            assertEquals("Terminal Central", text(row, R.id.txtPlace));
            assertEquals(labels[i], text(row, R.id.txtTypeFrequency));
            assertBackground(colours[i], row);
        }

        ((ObservableRecyclerView) list(a)).scrollBy(0, 40);
        assertEquals(40, ((ObservableRecyclerView) list(a)).getCurrentScrollY());
        // The flexible space moves up by exactly the scroll: 40 px down gives -40.
        assertEquals(-40f, flexible.getTranslationY(), 0.01);

        // with the service down, the rows can only come from the saved state
        Schedules.stop();
        try {
            c.recreate();
            shadowOf(getMainLooper()).idle();
            assertEquals("06:30 08:15 12:00 17:45 21:10", hours(c.get()));
            Dialog latest = ShadowDialog.getLatestDialog();
            // No new load started, so no progress dialog is showing.
            assertTrue("no new load", latest == null || !latest.isShowing());
        } finally {
            Schedules.start();
        }
    }

    @Test
    public void roundTripToggleReloadsOtherDirection() throws Exception {
        ActivityController<SearchResultActivity> c = open(10, LINE10, SUR, 0, 0);
        SearchResultActivity a = c.get();
        Schedules.await(() -> list(a).getChildCount() == 6);
        ((ViewGroup) a.findViewById(R.id.mstb_RoundTrip)).getChildAt(1).performClick();
        // Four children: the header plus three return frequencies.
        Schedules.await(() -> list(a).getChildCount() == 4);
        assertEquals("07:00 13:30 19:20", hours(a));
        assertEquals("Puerto Nuevo", text(list(a).getChildAt(1), R.id.txtPlace));
        // type A with a "null" annotation: empty label on the annotation background
        assertEquals("", text(list(a).getChildAt(3), R.id.txtTypeFrequency));
        assertBackground(R.color.frequency_annotation, list(a).getChildAt(3));
        // after a rotation the toggle still shows the direction of the restored list
        c.recreate();
        shadowOf(getMainLooper()).idle();
        assertEquals("07:00 13:30 19:20", hours(c.get()));
        // Value 1 is the return direction, matching the restored list.
        assertEquals(1, ((MultiStateToggleButton) c.get().findViewById(R.id.mstb_RoundTrip)).getValue());
    }

    @Test
    public void emptyListShowsToast() throws Exception {
        // a short title is kept whole; line 20 has no service on Sundays
        SearchResultActivity a = open(20, "Valle", "Sur", 2, 0).get();
        Schedules.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.array_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("Valle Sur", text(a, R.id.title));
        assertEquals("Domingos", text(a, R.id.sub_title));
        // The header is still there with no rows.
        assertEquals(1, list(a).getChildCount()); // the header alone
    }

    @Test
    public void failureShowsReloadDialogThatLoadsAgain() throws Exception {
        // Day 1, returning 1; the first load fails, and the reload button is pressed once the
        // service is back.
        SearchResultActivity a = reloadAfterFailure(() -> open(10, LINE10, SUR, 1, 1).get());
        // Three children: the header plus two frequencies.
        Schedules.await(() -> list(a).getChildCount() == 3);
        assertEquals("10:00 18:00", hours(a));
    }

    @Test
    public void rotationWhileLoadingLoadsAgain() throws Exception {
        SearchResultActivity a = rotatedWhileLoading(() -> open(10, LINE10, SUR, 0, 0));
        // The new screen's reload runs against the restored service.
        reloadDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Schedules.await(() -> list(a).getChildCount() == 6);
    }

    /** An answer that is not a frequency list offers the reload, for the list and the advanced search. */
    @Test
    public void malformedAnswerOffersReload() throws Exception {
        Schedules.replace("{}", 0);
        try {
            SearchResultActivity a = open(10, LINE10, SUR, 0, 0).get();
            Schedules.await(() -> reloadDialog() != null);
            reloadDialog().dismiss();
            // Pressing the dialog's search button sends a new request, which also meets the
            // malformed answer.
            openDialog(a).findViewById(R.id.btnAdvancedSearch).performClick();
            Schedules.await(() -> reloadDialog() != null);
        } finally {
            Schedules.start();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes, as the dialog lays out on a device
    public void advancedSearchFiltersByDayHoursAndDirect() throws Exception {
        // Day 2 lists two frequencies, so three children with the header.
        ActivityController<SearchResultActivity> c = open(10, LINE10, SUR, 2, 0);
        SearchResultActivity a = c.get();
        Schedules.await(() -> list(a).getChildCount() == 3);

        View dialog = openDialog(a);
        MultiStateToggleButton days = dialog.findViewById(R.id.mstb_WorkDays);
        // The dialog opens on the screen's current day.
        assertEquals(2, days.getValue());
        days.getChildAt(0).performClick();
        RangeBar bar = dialog.findViewById(R.id.rangebar);
        drag(bar, 0, 8);
        // Pins dragged to hours 8 and 17, the range shown as "08" and "17".
        drag(bar, 23, 17);
        assertEquals("08", text(dialog, R.id.txtFromHour));
        assertEquals("17", text(dialog, R.id.txtToHour));
        dialog.findViewById(R.id.btnAdvancedSearch).performClick();
        // Day 0 hours within 08–17: 06:30 and 21:10 drop out, while 17:45 stays, so the upper
        // bound compares the hour only.
        Schedules.await(() -> hours(a).equals("08:15 12:00 17:45"));
        // The subtitle follows the day chosen in the dialog.
        assertEquals("Dias H\u00e1biles", text(a, R.id.sub_title));

        View again = openDialog(a);
        // The reopened dialog starts on the day last searched.
        assertEquals(0, ((MultiStateToggleButton) again.findViewById(R.id.mstb_WorkDays)).getValue());
        // Tapping the label toggles the checkbox too.
        again.findViewById(R.id.txtDirect).performClick();
        assertTrue(((CheckBox) again.findViewById(R.id.chkDirect)).isCheck());
        again.findViewById(R.id.btnAdvancedSearch).performClick();
        // Only 06:30 is direct; since it lies outside 08–17, this search did not keep the earlier
        // hour range.
        Schedules.await(() -> hours(a).equals("06:30"));
        assertEquals("DIRECTO", text(list(a).getChildAt(1), R.id.txtTypeFrequency));

        // The filtered list and its day survive recreation.
        c.recreate();
        shadowOf(getMainLooper()).idle();
        assertEquals("06:30", hours(c.get()));
        assertEquals("Dias H\u00e1biles", text(c.get(), R.id.sub_title));
    }

    private static View openDialog(SearchResultActivity a) {
        a.findViewById(R.id.btnEdit).performClick();
        shadowOf(getMainLooper()).idle();
        // The edit button shows the dialog fragment under the tag "My dialog".
        DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag("My dialog");
        assertTrue(f.getDialog().isShowing());
        View shown = f.getDialog().getWindow().getDecorView();
        for (int id : new int[] {R.id.mstb_WorkDays, R.id.txtDirect, R.id.rangebar}) // the controls the test touches can be seen
            assertTrue(shown.findViewById(id).getWidth() > 0 && shown.findViewById(id).getHeight() > 0);
        // The fragment's own view, where the dialog's controls and search button are found.
        return f.getView();
    }

    /** Drags a RangeBar pin from one hour tick to another. */
    private static void drag(RangeBar bar, int from, int to) {
        // y is the vertical centre of the bar.
        float d = bar.getResources().getDisplayMetrics().density, y = bar.getHeight() / 2f;
        // Ticks 0 to 23 are spread over the width inset by the padding and 16 dp on each side, so
        // there are 23 gaps. E.g. a width of 1000, no padding and density 2 give start 32, tick
        // (1000 - 32 - 32) / 23 ≈ 40.7, and hour 8 at about 357.6.
        float start = bar.getPaddingLeft() + 16 * d, tick = (bar.getWidth() - bar.getPaddingRight() - 16 * d - start) / 23;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++)
            bar.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], start + (i == 0 ? from : to) * tick, y, 0));
    }
}
