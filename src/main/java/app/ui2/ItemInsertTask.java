/*
 * Runnable that, when run, asks the playlist fragment's player to insert the stored entry's path
 * and title at the stored position.
 */
package app.ui2;

import app.model.PlaylistEntry;

public final class ItemInsertTask implements Runnable {
    public final PlaylistFragment fragment;
    public final PlaylistEntry entry;
    /**
     * Index passed unchanged to insertItem.
     */
    public final int position;

    public ItemInsertTask(PlaylistFragment playlistFragment, PlaylistEntry playlistEntry, int position) {
        this.fragment = playlistFragment;
        this.entry = playlistEntry;
        this.position = position;
    }

    @Override
    public final void run() {
        // Failures of the insert go to the fragment's handleError through PlaylistCallback.
        fragment.player.insertItem(entry.path, entry.title, position).exceptionally(new PlaylistCallback(fragment, 9));
    }
}
