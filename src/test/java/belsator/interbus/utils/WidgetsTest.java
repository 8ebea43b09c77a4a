/*
 * Robolectric tests of three widgets, run with native graphics so drawing produces real pixels:
 * CustomPicker's range and displayed values, AnimationHelper's slide animations, and
 * ConnectedCircleView's drawing. Every test uses the activity created for its own test instance as
 * the context and host for the views it builds.
 */
package belsator.interbus.utils;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import belsator.interbus.R;
import belsator.interbus.timepicker.CustomPicker;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** CustomPicker, AnimationHelper slides, ConnectedCircleView drawing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds a picker, with the pickerMode attribute only when mode is non-null, and expects the
     * values 0 to length - 1 shown as texts, starting at the current clock field divided by step;
     * at 10:37 in minutes mode that is 37 / 5 = 7, the "35" entry.
     */
    private void picker(String mode, int field, int step, String[] texts) {
        // The clock is read before and after construction, so a boundary crossed in between still
        // passes.
        int before = Calendar.getInstance().get(field) / step;
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
        if (mode != null) attrs.addAttribute(R.attr.pickerMode, mode);
        CustomPicker p = new CustomPicker(activity, attrs.build());
        int after = Calendar.getInstance().get(field) / step;
        assertEquals(0, p.getMinValue());
        assertEquals(texts.length - 1, p.getMaxValue());
        assertArrayEquals(texts, p.getDisplayedValues());
        assertTrue(p.getValue() == before || p.getValue() == after);
        // Picks the value half the list away, wrapping around, so it always differs from the
        // start; for hours, 7 becomes (7 + 12) % 24 = 19.
        int chosen = (p.getValue() + texts.length / 2) % texts.length;
        p.setValue(chosen);
        p.measure(0, 0); // a layout pass keeps the value chosen
        assertEquals(chosen, p.getValue());
    }

    @Test
    public void customPickerHoursOrFiveMinuteSteps() {
        String[] hours = new String[24];
        for (int i = 0; i < 24; i++) hours[i] = String.format("%02d", i);
        String[] minutes = {"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
        picker(null, Calendar.HOUR_OF_DAY, 1, hours);
        picker("minutes", Calendar.MINUTE, 5, minutes);
    }

    /** Vertical offsets at the start and the end of the view's slide, for a 100 px tall view. */
    private static float[] slide(View v) {
        Animation a = v.getAnimation();
        // Initializes the animation for a 50 px wide, 100 px tall view inside a parent of the same
        // size, then samples the translate-Y component at time 0 and at the full duration.
        a.initialize(50, 100, 50, 100);
        Transformation start = new Transformation(), end = new Transformation();
        a.getTransformation(0, start);
        a.getTransformation(a.getDuration(), end);
        float[] m = new float[9], n = new float[9];
        start.getMatrix().getValues(m);
        end.getMatrix().getValues(n);
        return new float[] {m[Matrix.MTRANS_Y], n[Matrix.MTRANS_Y]};
    }

    @Test
    public void animationHelperSlides() {
        View v = new View(activity);
        activity.setContentView(v);
        // slideDown moves the view from one height above (-100) to its place; slideUp moves it the
        // opposite way.
        float[] down = {-100, 0}, up = {0, -100};
        AnimationHelper.slideDown(activity, v);
        assertArrayEquals(down, slide(v), 0.01f);
        AnimationHelper.slideUp(activity, v);
        assertArrayEquals(up, slide(v), 0.01f);

        // Toggling a visible view slides it up and hides it, and toggling again shows it and
        // slides it down, as the paired assertions check.
        AnimationHelper.toggleSlideAnimation(activity, v);
        assertEquals(View.GONE, v.getVisibility());
        assertArrayEquals(up, slide(v), 0.01f);
        AnimationHelper.toggleSlideAnimation(activity, v);
        assertEquals(View.VISIBLE, v.getVisibility());
        assertArrayEquals(down, slide(v), 0.01f);
    }

    /** Colours of a 60x100 circle view at the top line, the circle's edge, the bottom line, the centre. */
    private int[] draw(boolean first, boolean last) {
        // Inflating the real row layout gives the circle view its XML attributes; the parent is
        // passed for layout params only and is not attached.
        View row = LayoutInflater.from(activity).inflate(R.layout.row_frequency_detail, new FrameLayout(activity), false);
        ConnectedCircleView v = row.findViewById(R.id.circleView);
        v.setFirstView(first);
        v.setLastView(last);
        v.layout(0, 0, 60, 100);
        Bitmap b = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // Sample points: (30,20) on the top line, (42,50) on the circle's edge 12 px right of
        // centre, (30,80) on the bottom line, and (30,50) at the centre.
        return new int[] {b.getPixel(30, 20), b.getPixel(42, 50), b.getPixel(30, 80), b.getPixel(30, 50)};
    }

    @Test
    public void connectedCircleViewDrawsFirstMiddleLast() {
        // A value of 0 is a fully transparent pixel; the centre stays unpainted in all three
        // cases, and a dark edge is expected only on the first and last rows.
        int light = Color.parseColor("#BBDEFB"), dark = Color.parseColor("#1565C0"), none = 0;
        assertArrayEquals(new int[] {none, dark, light, none}, draw(true, false));
        assertArrayEquals(new int[] {light, light, light, none}, draw(false, false));
        assertArrayEquals(new int[] {light, dark, none, none}, draw(false, true));
    }
}
