// Stand-in for the materialdesign library's Button: a platform button showing the layout's text.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class Button extends android.widget.Button {

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
