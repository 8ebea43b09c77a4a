// Stand-in for the materialdesign library's CheckBox: a square that a tap toggles in its own touch
// handling (a click listener or callOnClick does not), drawn filled when checked and empty when not.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CheckBox extends View {

    private boolean mCheck;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF4CAF50);
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public boolean isCheck() {
        return mCheck;
    }

    public void setChecked(boolean check) {
        mCheck = check;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getX() <= getWidth()
                && event.getY() >= 0 && event.getY() <= getHeight())
            setChecked(!mCheck);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mPaint.getStrokeWidth() / 2;
        float end = Math.min(getWidth(), getHeight()) - half;
        mPaint.setStyle(mCheck ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        canvas.drawRect(half, half, end, end, mPaint);
    }
}
