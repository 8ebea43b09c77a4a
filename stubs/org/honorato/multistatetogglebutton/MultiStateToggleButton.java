// Stand-in for the multistatetogglebutton library's MultiStateToggleButton: one plain button per
// item of a string array; the selected one is drawn dark, a click selects it and notifies.
package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class MultiStateToggleButton extends ToggleButton {

    public MultiStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setElements(int arrayResId, int selectedPosition) {
        removeAllViews();
        String[] texts = getResources().getStringArray(arrayResId);
        for (int i = 0; i < texts.length; i++) {
            final int position = i;
            Button button = new Button(getContext());
            button.setText(texts[i]);
            // no side padding, so that each day name fits whole in its third of a narrow dialog
            button.setPadding(0, button.getPaddingTop(), 0, button.getPaddingBottom());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    notifyValueChanged();
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(selectedPosition);
    }

    private void select(int position) {
        value = position;
        for (int i = 0; i < getChildCount(); i++) {
            Button button = (Button) getChildAt(i);
            button.setSelected(i == position);
            button.setBackgroundColor(i == position ? 0xFF3F51B5 : 0xFFE0E0E0);
            button.setTextColor(i == position ? Color.WHITE : Color.BLACK);
        }
    }
}
