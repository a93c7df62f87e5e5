/*
 * LinearLayout that records, in static fields shared by every instance, the largest height any
 * instance has been given and how many size changes have happened across all of them.
 */
package ru.ralvovel.internetigra;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {
    public static int COUNT_CONTAINER = 0;
    public static int HEIGHT_CONTAINER = 0;

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (HEIGHT_CONTAINER < height) HEIGHT_CONTAINER = height;
        COUNT_CONTAINER++;
    }

    public CustomLinearLayout(Context context, AttributeSet set) {
        super(context, set);
    }

    public CustomLinearLayout(Context context) {
        super(context);
    }
}
