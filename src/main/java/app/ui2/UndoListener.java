/*
 * Puts a playlist entry the user just removed back into the adapter's list at its old position and
 * records the scroll place. After a DelayRunnable finishes, it hands the entry and position to an
 * ItemInsertTask, then logs an analytics event.
 */
package app.ui2;

import android.view.View;


import analytics.Analytics;
import app.model.PlaylistEntry;
import java9.util.concurrent.CompletableFuture;

public final class UndoListener implements View.OnClickListener {
    public final PlaylistFragment fragment;
    public final int position;
    public final PlaylistEntry entry;

    public UndoListener(PlaylistFragment playlistFragment, int position, PlaylistEntry playlistEntry) {
        this.fragment = playlistFragment;
        this.position = position;
        this.entry = playlistEntry;
    }

    @Override
    public final void onClick(View view) {
        PlaylistFragment playlistFragment = this.fragment;
        int position = this.position;
        PlaylistEntry playlistEntry = this.entry;
        PlaylistFragment.PlaylistAdapter playlistAdapter = (PlaylistFragment.PlaylistAdapter) playlistFragment.recyclerView.getAdapter();
        // The entry goes back at its old index, so items must still be the list it was removed
        // from; an index larger than its size throws.
        playlistAdapter.items.add(position, playlistEntry);
        playlistAdapter.notifyItemRangeInserted(position, 1);
        // The scroll place is saved before the player call so the next full refresh can restore
        // it.
        playlistFragment.scrollPosition = playlistFragment.getScrollPercentage();
        DelayRunnable delay = DelayRunnable.INSTANCE;
        // The pause runs on the shared executor; the player insert runs only after it finishes.
        CompletableFuture<Void> subject = CompletableFuture.runAsync(delay);
        // thenRun gets no value from the pause, and if runAsync completes exceptionally the insert
        // task is skipped.
        subject.thenRun(new ItemInsertTask(playlistFragment, playlistEntry, position));
        Analytics.logEvent("PLAYLIST_UNDO_ITEM_REMOVED");
    }
}
