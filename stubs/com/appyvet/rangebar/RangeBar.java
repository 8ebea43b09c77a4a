// Stand-in for the appyvet RangeBar: two pins over the ticks 0..23 (hours), labelled by their
// index; a drag moves the nearest pin to the nearest tick and tells the listener.
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {

    /**
     * The tick range is fixed here and layout attributes are ignored, unlike the library, where
     * tick start, end and interval are settable, so here a pin's value always equals its index.
     */
    private static final int TICKS = 24;

    private int mLeftIndex = 0;
    private int mRightIndex = TICKS - 1;
    private boolean mDraggingLeft;
    private OnRangeBarChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * mDensity);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    public int getLeftIndex() {
        return mLeftIndex;
    }

    public int getRightIndex() {
        return mRightIndex;
    }

    private float startX() {
        return getPaddingLeft() + 16 * mDensity;
    }

    private float tickWidth() {
        return (getWidth() - getPaddingRight() - 16 * mDensity - startX()) / (TICKS - 1);
    }

    private float tickX(int index) {
        return startX() + index * tickWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (64 * mDensity), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int tick = Math.round((event.getX() - startX()) / tickWidth());
        tick = Math.max(0, Math.min(TICKS - 1, tick));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
            mDraggingLeft = Math.abs(tick - mLeftIndex) < Math.abs(tick - mRightIndex)
                    || (tick < mLeftIndex);
        } else if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return true;
        }
        int left = mDraggingLeft ? Math.min(tick, mRightIndex) : mLeftIndex;
        int right = mDraggingLeft ? mRightIndex : Math.max(tick, mLeftIndex);
        if (left != mLeftIndex || right != mRightIndex) {
            mLeftIndex = left;
            mRightIndex = right;
            invalidate();
            if (mListener != null) {
                mListener.onRangeChangeListener(this, left, right, String.valueOf(left), String.valueOf(right));
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() * 2 / 3f;
        mPaint.setColor(0xFFBDBDBD);
        mPaint.setStrokeWidth(2 * mDensity);
        canvas.drawLine(tickX(0), y, tickX(TICKS - 1), y, mPaint);
        for (int i = 0; i < TICKS; i++) {
            canvas.drawCircle(tickX(i), y, 2 * mDensity, mPaint);
        }
        mPaint.setColor(0xFF3F51B5);
        mPaint.setStrokeWidth(4 * mDensity);
        canvas.drawLine(tickX(mLeftIndex), y, tickX(mRightIndex), y, mPaint);
        for (int index : new int[]{mLeftIndex, mRightIndex}) {
            canvas.drawCircle(tickX(index), y, 8 * mDensity, mPaint);
            canvas.drawText(String.valueOf(index), tickX(index), y - 14 * mDensity, mPaint);
        }
    }
}
