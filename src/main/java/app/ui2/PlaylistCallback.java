/*
 * One object fills four roles for its fragment: it observes playlist pages, answers
 * pull-to-refresh, turns stage failures into handleError calls and hears row-count changes. A full
 * page replaces the adapter and the ItemTouchHelper together, since the touch callback keeps the
 * adapter it reports to. A partial page only moves the selected row.
 */
package app.ui2;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import app.callbacks.FailureCallback;
import app.data.DataFeed;
import app.dragdrop.ItemAdapterCallback;
import app.model.ListPage;

/**
 * Handles playlist results, pull-to-refresh and failures for a PlaylistFragment. The kind value
 * does not change behavior.
 */
public final class PlaylistCallback implements SwipeRefreshLayout.OnRefreshListener, Observer, FailureCallback, DataFeed.Listener {

    public final int kind;
    public final PlaylistFragment owner;

    public PlaylistCallback(PlaylistFragment playlistFragment, int kind) {
        this.kind = kind;
        switch (kind) {
            default:
                this.owner = playlistFragment;
                return;
        }
    }

    // Shows a new playlist page, or refreshes a single row; the refresh indicator is always stopped.
    @Override
    public void onChanged(Object value) {
        PlaylistFragment playlistFragment = this.owner;
        ListPage page = (ListPage) value;
        try {
            // Results arriving during a drag are dropped so the list does not change under the
            // user's finger.
            if (page != null && !playlistFragment.dragInProgress) {
                // A partial result updates only the row at page.position, and only when
                // adapter.getItemCount() is positive.
                if (!page.fullRefresh) {
                    PlaylistFragment.PlaylistAdapter adapter = (PlaylistFragment.PlaylistAdapter) playlistFragment.recyclerView.getAdapter();
                    if (adapter != null && adapter.getItemCount() > 0) {
                        adapter.setSelectedPosition(page.position);
                    }
                } else {
                    List items = page.items;
                    int position = page.position;
                    // The inner adapter is created on this fragment instance, so it can reach the
                    // fragment's fields.
                    PlaylistFragment.PlaylistAdapter newAdapter = playlistFragment.new PlaylistAdapter(items, position);
                    ItemTouchHelper oldHelper = playlistFragment.itemTouchHelper;
                    // The old touch helper is detached before the new one is attached, so only one
                    // helper drives drag and swipe.
                    if (oldHelper != null) {
                        oldHelper.attachToRecyclerView(null);
                    }
                    RecyclerView recyclerView = playlistFragment.recyclerView;
                    // Passing false keeps the current row views, so the new adapter rebinds them
                    // instead of having them all recycled first.
                    recyclerView.swapAdapter(newAdapter, false);
                    // A fresh callback is needed because ItemAdapterCallback holds its adapter in
                    // a final field.
                    ItemAdapterCallback callback = new ItemAdapterCallback(newAdapter);
                    (playlistFragment.itemTouchHelper = new ItemTouchHelper(callback)).attachToRecyclerView(playlistFragment.recyclerView);
                    // Without a saved place the list scrolls to the page's position.
                    if (playlistFragment.scrollPosition == null) {
                        // Example: a page with position 7 and no saved place scrolls row 7 into
                        // view.
                        playlistFragment.recyclerView.getLayoutManager().scrollToPosition(position);
                    } else {
                        // Example: 40 items at 0.5 give row 20, and 1.0 gives 40, capped to 39.
                        int size = items.size();
                        // scrollPosition is read as a fraction of the list length.
                        double scaled = size * playlistFragment.scrollPosition;
                        // Math.round rounds half up, so 40 items at 0.49 give 19.6 and then row
                        // 20.
                        int min = Math.min((int) Math.round(scaled), size - 1);
                        playlistFragment.recyclerView.getLayoutManager().scrollToPosition(min);
                        // The saved place is used once and then cleared.
                        playlistFragment.scrollPosition = null;
                    }
                }
            }
        } finally {
            // The refresh indicator stops even for a null page, during a drag, or when an
            // exception is thrown.
            playlistFragment.swipeRefreshLayout.setRefreshing(false);
        }
    }

    // The list's row views were counted again: the no-results view shows while there are none.
    @Override
    public void onChildCountChanged(int count) {
        // A count of 0 shows noResultsView; any positive count hides it with GONE, so it takes no
        // space.
        this.owner.noResultsView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRefresh() {
        PlaylistFragment playlistFragment = this.owner;
        // Only forwards the gesture; onChanged is where this class turns the refresh indicator
        // off.
        playlistFragment.refreshPlaylist();
    }

    @Override
    public Object onFailure(Object error) {
        switch (this.kind) {
            default:
                // Every failure is passed to the fragment's handleError.
                this.owner.handleError((Throwable) error);
                // Returning null makes null the recovered value of the stage this callback was
                // given to.
                return null;
        }
    }
}
