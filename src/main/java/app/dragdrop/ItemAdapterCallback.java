/*
 * Turns ItemTouchHelper gestures into TouchAdapter calls. Every step of a drag reports a move, a
 * finished swipe reports a dismissal, and a released drag reports where it started and ended.
 * dragFrom carries the start position from onSelectedChanged to clearView, and TouchViewHolder
 * rows are told when they are picked up and let go.
 */
package app.dragdrop;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.touch.TouchAdapter;
import app.touch.TouchViewHolder;

/**
 * Drags rows up and down and swipes them sideways for a TouchAdapter. Both are started by the
 * rows' own handles, not by a long press or a swipe on the row.
 */
public class ItemAdapterCallback extends ItemTouchHelper.Callback {
    public final TouchAdapter adapter;
    /** Where the row being dragged was picked up, -1 while none is. */
    public int dragFrom = -1;

    public ItemAdapterCallback(TouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Any row may move up or down and be swiped to either side; onSwiped ignores the
        // direction.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        adapter.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
        // Returning true tells ItemTouchHelper the row did move, so it keeps tracking the row at
        // its new place.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // Set only when a drag starts, not a swipe, so clearView reports a drop only after a
            // drag.
            dragFrom = viewHolder.getAdapterPosition();
        }
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof TouchViewHolder) {
            ((TouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof TouchViewHolder) {
            ((TouchViewHolder) viewHolder).onItemClear();
        }
        // dragFrom is reset before onItemDrop runs, so a second clearView cannot report the same
        // drop again. Example: a row picked up at 2 and let go at 5 gives onItemDrop(2, 5).
        if (dragFrom != -1) {
            int from = dragFrom;
            dragFrom = -1;
            adapter.onItemDrop(from, viewHolder.getAdapterPosition());
        }
    }
}
