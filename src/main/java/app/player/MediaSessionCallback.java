/*
 * Forwards each media session command to the player service's remote. Play also activates the
 * session, updates playback state and the notification and starts foreground; stop also runs the
 * service's stop-notification handling.
 */
package app.player;

import android.support.v4.media.session.MediaSessionCompat;

import com.lannolio.ampwifi.backgroundmediaplayer.ServiceBackgroundMediapPlayer;

/**
 * Forwards media session callbacks to the remote of the background
 * media player service.
 */
public class MediaSessionCallback extends MediaSessionCompat.Callback {

    public final ServiceBackgroundMediapPlayer player;

    public MediaSessionCallback(ServiceBackgroundMediapPlayer player) {
        this.player = player;
    }

    @Override
    public void onFastForward() {
        player.remote.fastForward();
    }

    @Override
    public void onRewind() {
        player.remote.rewind();
    }

    @Override
    public void onPlay() {
        player.remote.resume();
        player.mediaSession.setActive(true);
        player.setPlaybackState(false);
        player.updateNotification();
        player.getNotifier().startForeground();
    }

    @Override
    public void onPause() {
        player.remote.pause();
    }

    @Override
    public void onSetRepeatMode(int i) {
        // The requested mode argument is ignored; each call toggles repeat, so the result depends
        // on the remote's current state.
        player.remote.toggleRepeat();
    }

    @Override
    public void onSetShuffleMode(int i) {
        // Likewise the shuffle mode argument is ignored and the remote simply toggles shuffle.
        player.remote.toggleShuffle();
    }

    @Override
    public void onSkipToNext() {
        player.remote.next();
    }

    @Override
    public void onSkipToPrevious() {
        player.remote.previous();
    }

    @Override
    public void onStop() {
        player.remote.stop();
        player.handleStopNotification();
    }
}
