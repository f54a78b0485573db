/*
 * A FrameLayout subclass that adds no behavior, offering the three standard View constructors so
 * it can be created in code or from XML.
 */
package com.zenlaria.android.framelibrary.view.navigationbar.middleview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MiddleView extends FrameLayout {

    public MiddleView(Context context) {
        super(context);
    }

    public MiddleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiddleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
