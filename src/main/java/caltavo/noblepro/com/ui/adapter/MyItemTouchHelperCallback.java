package caltavo.noblepro.com.ui.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Long-press drag in any direction reorders the cards through the listener's onItemSwap; there is
 * no swipe. The listener is swapped when the home list changes layout mode.
 */
public class MyItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private OnItemPositionListener mItemPositionListener;

    public MyItemTouchHelperCallback(OnItemPositionListener listener, Context context) {
        mItemPositionListener = listener;
    }

    public void setmItemPositionListener(OnItemPositionListener listener) {
        mItemPositionListener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        mItemPositionListener.onItemSwap(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
