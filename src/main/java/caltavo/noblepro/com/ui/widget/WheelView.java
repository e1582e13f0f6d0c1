/*
 * Adds no drawing, measuring or state to View, so it behaves as a plain View, built from layout
 * attributes through any of its three constructors.
 */
package caltavo.noblepro.com.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WheelView extends View {
    public WheelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
