/*
 * Measures the frame with its width constraint also standing in for the height constraint, so an
 * exact width of 600 px fixes the height at 600 px as well and the frame comes out square.
 */
package com.quadevik.finddifferenceroom2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WidgetSquareFL extends FrameLayout {
    public WidgetSquareFL(Context context) {
        super(context);
    }

    public WidgetSquareFL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetSquareFL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
