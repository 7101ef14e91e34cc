/*
 * Reads the activity's player at click time, not when the dialog is built, so the player bound at
 * that moment is the one cleared.
 */
package app.ui2;

import android.content.DialogInterface;

import app.playback2.MediaRemote;
import com.lannolio.ampwifi.ActivityMain;

/**
 * Both buttons of the "clear playlist" dialog: OK clears the player's playlist, Cancel only
 * closes the dialog.
 */
public final class ClearPlaylistClickListener implements DialogInterface.OnClickListener {
    public final ActivityMain activity;

    public ClearPlaylistClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MediaRemote remote = activity.player;
        // With no player bound, OK does nothing, just like Cancel.
        if (which == DialogInterface.BUTTON_POSITIVE && remote != null) {
            remote.clearQueue();
        }
    }
}
