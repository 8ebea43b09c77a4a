/*
 * Starts a ScheduleServer on any free port and points the interbus.server setting at it, then
 * launches MainActivity under Robolectric. It pumps the main looper until the update label has
 * text and the company spinner has an adapter, or ten seconds pass. It then prints the server
 * address, the label and every spinner row. Nothing is asserted, so a timeout still prints
 * whatever the screen shows.
 */
package belsator.interbus;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import belsator.interbus.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import schedules.ScheduleServer;

/**
 * Starts the app against the schedules stand-in and prints what the main screen shows
 * (run: mvn -q test -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port; baseUrl() reports the one chosen.
        ScheduleServer server = ScheduleServer.start(0);
        // Before ConnectionManager loads: it reads the setting once.
        System.setProperty("interbus.server", server.baseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView info = (TextView) activity.findViewById(R.id.lblInfoUpdate);
        Spinner companies = (Spinner) activity.findViewById(R.id.spinnerCompany);
        long end = System.currentTimeMillis() + 10000;
        do {
            // idle() delivers the answers posted to the main thread, and the sleep gives the web
            // service threads time to produce them.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        } while ((info.getText().length() == 0 || companies.getAdapter() == null) && System.currentTimeMillis() < end);
        System.out.println("Servidor: " + server.baseUrl());
        System.out.println("lblInfoUpdate: " + info.getText());
        SpinnerAdapter rows = companies.getAdapter();
        // Rows are read through the adapter rather than the spinner, so the nothing-selected row
        // at position 0 is printed too.
        for (int i = 0; rows != null && i < rows.getCount(); i++)
            System.out.println("spinnerCompany[" + i + "]: " + text(rows.getView(i, null, companies)));
        server.stop();
    }

    /**
     * Joins the texts of all TextViews under v depth-first, so a row built from several labels
     * prints them run together; a view with no TextView gives "".
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            s += text(((ViewGroup) v).getChildAt(i));
        return s;
    }
}
