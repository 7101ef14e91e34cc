package com.lannolio.ampwifi.mediaplayerservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.lifecycle.p_2;

import app.playback.PlaybackState;

/**
 * Passes the bound service's PlaybackState to observers. It holds null after an unexpected
 * disconnect until the service connects again.
 */
public class PlayerConnection implements ServiceConnection {

    public p_2<PlaybackState> binder;

    public PlayerConnection() {
        binder = new p_2<PlaybackState>();
    }

    /**
     * The cast holds only for a ServiceMediaPlayer bound in this process, where the IBinder passed
     * in is the PlayerBinder object itself.
     */
    @Override
    public void onServiceConnected(ComponentName className,
                                   IBinder service) {

        // Called when the connection with the service is established
        this.binder.k((ServiceMediaPlayer.PlayerBinder)service);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Called when the connection with the service disconnects unexpectedly
        binder.k(null);
    }

}
