package app.player;

import android.support.v4.media.session.MediaSessionCompat;

import com.lannolio.ampwifi.backgroundmediaplayer.ServiceBackgroundMediapPlayer;

/**
 * Forwards media session callbacks to the remote of the background
 * media player service.
 */
public class MediaSessionCallback extends MediaSessionCompat.a_2 {

    /**
     * player.remote is used without a null check in every callback.
     */
    public final ServiceBackgroundMediapPlayer player;

    public MediaSessionCallback(ServiceBackgroundMediapPlayer player) {
        this.player = player;
    }

    @Override
    public void b() {
        player.remote.getNowPlaying();
    }

    @Override
    public void d() {
        player.remote.shuffle();
    }

    @Override
    public void e() {
        // Play unmutes the remote, then activates the session, clears the stopped flag, refreshes
        // the notification and starts the control handler.
        player.remote.unmute();
        player.session.setActive(true);
        player.setStopped(false);
        player.updateNotification();
        player.getControlHandler().start();
    }

    @Override
    public void f() {
        player.remote.pause();
    }

    @Override
    public void g(int i) {
        // The int argument is ignored.
        player.remote.repeat();
    }

    @Override
    public void h(int i) {
        // The int argument is ignored.
        player.remote.playRandom();
    }

    @Override
    public void i() {
        player.remote.next();
    }

    @Override
    public void j() {
        player.remote.previous();
    }

    @Override
    public void k() {
        player.remote.stop();
        // The player is told about the stop only after the remote call returns.
        player.onStopped();
    }
}
