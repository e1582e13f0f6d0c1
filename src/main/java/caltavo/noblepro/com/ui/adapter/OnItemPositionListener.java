/*
 * Callback that reports an item swap by both positions, or a move by its destination.
 */
package caltavo.noblepro.com.ui.adapter;

public interface OnItemPositionListener {
    void onItemSwap(int fromPosition, int toPosition);

    void onItemMoved(int toPosition);
}
