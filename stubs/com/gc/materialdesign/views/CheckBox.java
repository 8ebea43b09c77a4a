// Stand-in for the materialdesign library's CheckBox: a square that a click toggles, drawn
// filled when checked and empty when not.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CheckBox extends View {

    private boolean mCheck;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF4CAF50);
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheck = !mCheck;
                invalidate();
            }
        });
    }

    public boolean isCheck() {
        return mCheck;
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
