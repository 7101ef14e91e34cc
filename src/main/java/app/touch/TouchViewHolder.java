/*
 * ItemAdapterCallback calls onItemSelected when a drag or swipe picks the row up, and onItemClear
 * when it is let go.
 */
package app.touch;

/**
 * A row that shows when it is being dragged or swiped.
 */
public interface TouchViewHolder {
    void onItemSelected();

    void onItemClear();
}
