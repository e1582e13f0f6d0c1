/*
 * A plain View with no drawing or state of its own; only the three- and four-argument constructors
 * are provided.
 */
package caltavo.noblepro.com.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TabDot extends View{

    public TabDot(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TabDot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
