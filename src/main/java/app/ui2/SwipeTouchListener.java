/*
 * Starts a swipe from a row's handle view. Since ItemAdapterCallback turns off swipes begun on the
 * row itself, this listener is how a playlist row gets swiped.
 */
package app.ui2;

import android.view.MotionEvent;
import android.view.View;

public final class SwipeTouchListener implements View.OnTouchListener {
    public final PlaylistFragment.PlaylistAdapter.PlaylistViewHolder holder;

    public SwipeTouchListener(PlaylistFragment.PlaylistAdapter.PlaylistViewHolder playlistViewHolder) {
        this.holder = playlistViewHolder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Any touch on this view hands the holder to the fragment's touch helper.
        holder.adapter.fragment.itemTouchHelper.startSwipe(holder);
        // The touch is consumed, so the view's own click handling never sees it.
        return true;
    }
}
