// Stand-in for the multistatetogglebutton library's ToggleButton: a row holding the selected
// value and the listener told when a choice is clicked.
package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class ToggleButton extends LinearLayout {

    protected int value;
    private OnValueChangedListener mListener;

    public interface OnValueChangedListener {
        void onValueChanged(int position);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mListener = listener;
    }

    public int getValue() {
        return value;
    }

    protected void notifyValueChanged() {
        if (mListener != null) {
            mListener.onValueChanged(value);
        }
    }
}
