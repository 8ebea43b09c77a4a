/*
 * Draws one node of a vertical timeline: a circle outline centered in the view, with light
 * connector lines toward the top and bottom edges. Flags set by the list adapter choose the shape:
 * the first node is a dark circle with a line down, the last a dark circle with a line up, and any
 * other a light circle with lines both ways.
 */
package belsator.interbus.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import belsator.interbus.R;

public class ConnectedCircleView extends View {

    /**
     * Stroke width and radius are in pixels; the connector lines start at the circle's edge, one
     * radius above or below the center.
     */
    private float strokeWidth = 3;

    private float xPos = 30;
    private float yPos = xPos;
    private float radius = 12;

    /**
     * These start at 30 until onSizeChanged stores the real size, on which every drawing
     * coordinate is based.
     */
    private float currentHeight = yPos;
    private float currentWidth = xPos;

    /**
     * When both flags are true, onDraw takes the first-view branch.
     */
    private boolean isFirstView = false;
    private boolean isLastView = false;

    private String defaultLightColor = "#BBDEFB";
    private String defaultDarkColor = "#1565C0";

    private int lightColor;
    private int darkColor;

    public ConnectedCircleView(Context context) {
        super(context);
    }

    /**
     * Colors come from the lightColor and darkColor attributes, falling back to the two hex
     * defaults above.
     */
    public ConnectedCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ConnectedCircleView,
                0, 0
        );



        try {
            // get the colors specified using the names in attrs.xml
            lightColor = a.getColor(R.styleable.ConnectedCircleView_lightColor, Color.parseColor(defaultLightColor));
            darkColor = a.getColor(R.styleable.ConnectedCircleView_darkColor, Color.parseColor(defaultDarkColor));
        } finally {
            a.recycle();
        }
    }

    public void setFirstView(boolean value) {
        this.isFirstView = value;
    }

    public void setLastView(boolean value) {

        this.isLastView = value;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        this.currentHeight = h;
        this.currentWidth = w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paint uses STROKE style, so every circle is an outline, not a filled disc.
        Paint paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        // Middle and last nodes share the light line from the top edge down to the circle.
        if (!isFirstView) {

            paint.setColor(lightColor);

            //region Draw line from top to circle
            canvas.drawLine(
                    currentWidth / 2,
                    currentHeight / 2 - radius,
                    currentWidth / 2,
                    0,
                    paint
            );
            //endregion

            if (!isLastView) {
                //region draw line to bottom
                canvas.drawLine(
                        currentWidth / 2,
                        currentHeight / 2 + radius,
                        currentWidth / 2,
                        currentHeight,
                        paint
                );
                //endregion

                //region Draw light border circle
                canvas.drawCircle(
                        currentWidth / 2,
                        currentHeight / 2,
                        radius,
                        paint
                );
                //endregion
            }
            else {
                //region Draw circle
                paint.setColor(darkColor);

                // For the last node no line continues below, and the circle switches to the dark
                // color.
                canvas.drawCircle(
                        currentWidth / 2,
                        currentHeight / 2,
                        radius,
                        paint
                );
                //endregion
            }
        }
        else {
            //region Draw dark circle
            paint.setColor(darkColor);

            canvas.drawCircle(
                    currentWidth / 2,
                    currentHeight / 2,
                    radius,
                    paint
            );
            //endregion

            //region draw line to bottom
            paint.setColor(lightColor);

            // This line runs from the circle's bottom edge to the view's bottom, meeting the next
            // row's line from its top.
            canvas.drawLine(
                    currentWidth / 2,
                    currentHeight / 2 + radius,
                    currentWidth / 2,
                    currentHeight,
                    paint
            );
            //endregion
        }
    }
}
