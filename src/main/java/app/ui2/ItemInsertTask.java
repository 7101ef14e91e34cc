package app.ui2;

import app.model.PlaylistEntry;

/**
 * Sends a restored playlist entry to the player at its old index.
 */
public final class ItemInsertTask implements Runnable {
    public final PlaylistFragment fragment;
    public final PlaylistEntry entry;
    public final int position;

    public ItemInsertTask(PlaylistFragment playlistFragment, PlaylistEntry playlistEntry, int i) {
        this.fragment = playlistFragment;
        this.entry = playlistEntry;
        this.position = i;
    }

    @Override
    public final void run() {
        PlaylistFragment playlistFragment = this.fragment;
        PlaylistEntry playlistEntry = this.entry;
        int i = this.position;
        // Failures of the insert go to the fragment's handleError through ResultListener.
        playlistFragment.player.insertItem(playlistEntry.path, playlistEntry.title, i).exceptionally(new PlaylistCallback(playlistFragment, 9));
    }
}
