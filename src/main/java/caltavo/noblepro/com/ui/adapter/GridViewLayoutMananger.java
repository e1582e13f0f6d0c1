/*
 * Subclasses GridLayoutManager with three constructors that pass their arguments unchanged to the
 * matching superclass constructors, adding no behavior.
 */
package caltavo.noblepro.com.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class GridViewLayoutMananger extends GridLayoutManager {
    /**
     * This signature is the one RecyclerView calls when a layout manager is named in XML
     * attributes.
     */
    public GridViewLayoutMananger(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public GridViewLayoutMananger(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GridViewLayoutMananger(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

}
