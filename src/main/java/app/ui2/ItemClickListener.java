/*
 * Decides a row click first by the entry's kind, then by the concrete fragment type, which picks
 * whose enqueueLast runs.
 */
package app.ui2;

import android.view.View;
import android.widget.AdapterView;

import app.model.MediaEntry;

/**
 * Row clicks of the library and search lists: a folder opens in the library tab, any other row
 * is added to the end of the playlist.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final PlayerFragment fragment;

    public ItemClickListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaEntry entry = (MediaEntry) parent.getItemAtPosition(position);
        // Only kind 1 opens a folder; kind 0 (the folder's own row in the library) and kind 2 are
        // both enqueued.
        if (entry.kind == 1) {
            fragment.showInMainTab(entry.path);
        } else if (fragment instanceof LibraryFragment) {
            ((LibraryFragment) fragment).enqueueLast(entry);
        } else {
            ((SearchFragment) fragment).enqueueLast(entry);
        }
    }
}
