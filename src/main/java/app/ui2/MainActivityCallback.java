/*
 * One observer class serves three streams, picked by kind. On each new player, the kind-0 instance
 * subscribes two more instances to that player's pending count and errors, tied to the activity's
 * lifecycle.
 */
package app.ui2;

import androidx.lifecycle.Observer;

import app.playback.PlaybackState;
import com.lannolio.ampwifi.ActivityMain;
import com.lannolio.ampwifi.App;

/**
 * What the main screen observes. Kind 0 gets the bound player, kind 1 its count of pending
 * requests and kind 2 its errors.
 */
public final class MainActivityCallback implements Observer<Object> {
    public final ActivityMain activity;
    public final int kind;

    public MainActivityCallback(ActivityMain activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 0: {
                // null while the service is disconnected
                PlaybackState player = (PlaybackState) value;
                activity.player = player;
                if (player != null) {
                    // Each non-null player gets its own pair of observers; since they are bound to
                    // the activity, LiveData drops them once it is destroyed.
                    player.pendingCount().observe(activity, new MainActivityCallback(activity, 1));
                    player.errors().observe(activity, new MainActivityCallback(activity, 2));
                }
                return;
            }
            case 1:
                // The count drives the delayed "Loading..." dialog.
                ActivityMain.updateDelayedProgress(activity, (Integer) value);
                return;
            // Kind 2 and any other kind cast the value to Throwable and pass its cause on; a
            // throwable without a cause passes null.
            default:
                // A failed poll goes to the Nexus like a failed command: the cause is what the
                // remote threw.
                App.launchNexusWithException((Exception) ((Throwable) value).getCause());
        }
    }
}
