/*
 * Robolectric tests of MainActivity against the shared Schedules server. They cover start-up (ad,
 * analytics hits, company list, update text, about menu) and reload dialogs after a down or
 * malformed service. They also cover search validation and the two result screens, and push
 * registration being kept only on success. Tests that take the service down restore it in a
 * finally block, so the next test finds it running at the same address.
 */
package belsator.interbus.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivelor.cloud.storage.KiiPushInstallation;
import com.brivelor.cloud.storage.KiiUser;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import belsator.interbus.R;
import belsator.interbus.Schedules;
import belsator.interbus.models.BusSearchParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Company names in row order; the company spinner shows them after the nothing-selected row.
     */
    private static final List<String> COMPANIES = List.of("Buses del Sur", "Transportes Cordillera");

    /** Screen, ad, analytics, companies, update text, about. */
    @Test
    public void startLoadsScreenAndOpensAbout() throws Exception {
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getHits();
        // Hits are counted before the activity starts, so only the ones its start sends are
        // compared.
        int before = hits.size();
        MainActivity a = start();
        assertNotNull(((AdView) a.findViewById(R.id.adView)).getLastRequest());
        List<String> labels = new ArrayList<>();
        // "&el" is the event label of each hit.
        for (Map<String, String> hit : hits.subList(before, hits.size())) labels.add(hit.get("&el"));
        assertEquals(List.of("submit", "help popup"), labels);

        Spinner companies = a.findViewById(R.id.spinnerCompany);
        TextView info = a.findViewById(R.id.lblInfoUpdate);
        Schedules.await(() -> companies.getAdapter() != null && info.length() > 0);
        assertEquals(rowsWithNothing(a, COMPANIES), rows(companies));
        assertEquals("Horarios actualizados al 01/12/2026", info.getText().toString());
        // The latest alert dialog here is the loading progress dialog, so this shows the load
        // finished and closed it.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the progress dialog is gone

        shadowOf(a).clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Service down at start: reload dialog and update-info toast; reload once it is back. */
    @Test
    public void serviceDownAtStartOffersReload() throws Exception {
        Schedules.start();
        // Started first so the port and the interbus.server setting are fixed, then taken down so
        // the activity's first load fails.
        Schedules.stop();
        try {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            AlertDialog d = errorDialog(a);
            Schedules.await(() -> a.getString(R.string.error_server_update_info)
                    .equals(ShadowToast.getTextOfLatestToast()));
            Schedules.start();
            // The positive button reloads; the service was restarted just before, so the reload
            // succeeds.
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Spinner companies = a.findViewById(R.id.spinnerCompany);
            Schedules.await(() -> companies.getAdapter() != null);
            assertEquals(rowsWithNothing(a, COMPANIES), rows(companies));
        } finally {
            Schedules.start();
        }
    }

    /** Validation, lines of the chosen company, day and direction, the two result screens. */
    @Test
    public void searchGoesToTheLinesResultScreen() throws Exception {
        MainActivity a = start();
        Spinner companies = a.findViewById(R.id.spinnerCompany);
        Spinner lines = a.findViewById(R.id.spinnerBusLine);
        ViewGroup days = a.findViewById(R.id.mstb_WorkDays);
        Schedules.await(() -> companies.getAdapter() != null);
        searchRefused(a);

        // Position 0 is the nothing-selected row, so 1 is the first company, id 1.
        companies.setSelection(1);
        Schedules.await(() -> lines.getAdapter() != null);
        // The lines spinner has no nothing-selected row: its positions map straight to the lines.
        assertEquals(List.of("Terminal Central - Puerto Nuevo", "Terminal Central - Laguna Verde"), rows(lines));
        days.getChildAt(1).performClick();
        a.findViewById(R.id.rdoVuelta).performClick();
        a.findViewById(R.id.btnSearch).performClick();
        // Line id 10, day 1 from the second day toggle, returning 1 from rdoVuelta.
        check(a, SearchResultActivity.class, 10, 1, 1);

        // Position 1 of the lines spinner is the company's second line, id 11, which opens the
        // webview screen below.
        lines.setSelection(1);
        shadowOf(getMainLooper()).idle();
        days.getChildAt(2).performClick();
        a.findViewById(R.id.rdoIda).performClick();
        a.findViewById(R.id.btnSearch).performClick();
        // Third day toggle gives day 2, and rdoIda gives returning 0.
        check(a, SearchResultWebviewActivity.class, 11, 2, 0);

        companies.setSelection(0); // back to "nothing selected", its lines still shown
        shadowOf(getMainLooper()).idle();
        searchRefused(a);
    }

    /** An answer that is not a companies list offers the reload too. */
    @Test
    public void malformedCompaniesAnswerOffersReload() throws Exception {
        // "{}" is an object, not the list the companies call expects, so parsing fails and the
        // reload dialog is shown.
        Schedules.replace("{}", 0);
        try {
            errorDialog(Robolectric.buildActivity(MainActivity.class).setup().get());
        } finally {
            Schedules.start();
        }
    }

    /** A failed lines load offers a reload that asks again for the same company. */
    @Test
    public void failedLinesLoadOffersReload() throws Exception {
        MainActivity a = start();
        Spinner companies = a.findViewById(R.id.spinnerCompany);
        Spinner lines = a.findViewById(R.id.spinnerBusLine);
        Schedules.await(() -> companies.getAdapter() != null);
        Schedules.stop();
        try {
            // Position 2 is the second company; with the service down its lines load fails.
            companies.setSelection(2);
            AlertDialog d = errorDialog(a);
            Schedules.start();
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Schedules.await(() -> lines.getAdapter() != null);
            // The reload asked again for the same company: these are its lines, not the first
            // company's.
            assertEquals(List.of("Valle Hermoso - Santa Rita", "Valle Hermoso - El Molino"), rows(lines));
        } finally {
            Schedules.start();
        }
    }

    /** Id made, log-in, installation, id kept; not repeated once kept; a failed log-in keeps nothing. */
    @Test
    public void pushRegistrationIsKeptOnlyWhenItSucceeds() throws Exception {
        Schedules.start();
        Context ctx = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Registration runs in the background; an id is stored only once the whole chain has
        // finished.
        Schedules.await(() -> !GCMPreference.getRegistrationId(ctx).isEmpty());
        // The stored id equals the one the installation recorded for user1, so the id came from
        // that installation.
        assertEquals(KiiPushInstallation.getInstalledId("user1"), GCMPreference.getRegistrationId(ctx));

        GCMPreference.setRegistrationId(ctx, "kept");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the app's queued background tasks to finish, so a second registration, had it
        // run, would already have overwritten "kept".
        backgroundTasksDone();
        assertEquals("kept", GCMPreference.getRegistrationId(ctx));

        // user1 now exists with another password, so the app's log-in is refused
        GCMPreference.setRegistrationId(ctx, "");
        // An array, because the lambda can only change an element of an effectively final local.
        boolean[] registered = {false};
        KiiUser.builderWithName("user1").build().register((t, u, e) -> registered[0] = true, "other");
        Schedules.await(() -> registered[0]);
        Robolectric.buildActivity(MainActivity.class).setup();
        backgroundTasksDone();
        // The refused log-in left the stored id empty.
        assertEquals("", GCMPreference.getRegistrationId(ctx));
    }

    /**
     * Ensures the service is up before the activity's first load.
     */
    private static MainActivity start() throws Exception {
        Schedules.start();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits for the failure dialog (not the progress dialog) and checks it. */
    private static AlertDialog errorDialog(MainActivity a) throws Exception {
        Schedules.await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The progress dialog is an AlertDialog too, so it is excluded to wait for the failure
            // dialog itself.
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.error_connection), shadowOf(d).getMessage());
        // Not cancelable: the user can only leave through its buttons.
        assertFalse(shadowOf(d).isCancelable());
        return d;
    }

    /** Search is refused with the validation dialog, which the user then closes. */
    private static void searchRefused(MainActivity a) {
        a.findViewById(R.id.btnSearch).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.error_validate_data), shadowOf(d).getMessage());
        // No screen was started, so the search stopped at validation.
        assertNull(shadowOf(a).getNextStartedActivity());
        // Dismissed so the next getLatestAlertDialog check does not see it still showing.
        d.dismiss();
    }

    /**
     * Expected rows of a spinner wrapped by CustomSpinnerAdapter: the nothing-selected text, then
     * the given rows.
     */
    private static List<String> rowsWithNothing(Context c, List<String> rows) {
        List<String> all = new ArrayList<>();
        all.add(c.getString(R.string.nothing_selected));
        all.addAll(rows);
        return all;
    }

    private static List<String> rows(Spinner s) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < s.getAdapter().getCount(); i++)
            texts.add(((TextView) s.getAdapter().getView(i, null, s)).getText().toString());
        return texts;
    }

    private static void check(MainActivity a, Class<?> screen, int line, int day, int returning) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        // The intent carries the search as a serializable BusSearchParams under "busSearchParms".
        BusSearchParams p = (BusSearchParams) i.getSerializableExtra("busSearchParms");
        // The company id is 1 in both searches: the first company.
        assertEquals(1, p.getCompany().id);
        assertEquals(line, p.getCompanyLine().id);
        assertEquals(day, p.getTypeOfDay());
        assertEquals(returning, p.getIsReturning());
    }

    /** AsyncTask.execute runs tasks one after another, so a task queued now runs after the app's. */
    private static void backgroundTasksDone() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so countDown runs only after every
        // task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Twenty seconds bounds the wait; a stuck task fails the test instead of hanging it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }
}
