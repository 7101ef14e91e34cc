/*
 * Answers the dialog about one playlist row, whose position is fixed when the listener is built.
 * If the list changes while the dialog is open, the stored position still names the old place.
 */
package app.ui2;

import android.content.DialogInterface;

import app.model.PlaylistEntry;

public class RemoveItemListener implements DialogInterface.OnClickListener {
    public final PlaylistFragment fragment;
    public final int position;

    public RemoveItemListener(PlaylistFragment playlistFragment, int position, PlaylistEntry playlistEntry) {
        this.fragment = playlistFragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // -1 is the positive button and -2 the negative. Any other button does nothing.
        if (which != DialogInterface.BUTTON_NEGATIVE) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                int position = this.position;
                PlaylistFragment playlistFragment = this.fragment;
                // Confirming removes the entry at the stored position.
                playlistFragment.removeItemFromList(position);
            }
        } else {
            // notifyItemRangeChanged(position, 1) makes the adapter rebind just that row, so it is
            // drawn again from its data.
            int position = this.position;
            // Cancelling keeps the entry and only reports that one row at position to the adapter.
            this.fragment.recyclerView.getAdapter().notifyItemRangeChanged(position, 1);
        }
    }
}
