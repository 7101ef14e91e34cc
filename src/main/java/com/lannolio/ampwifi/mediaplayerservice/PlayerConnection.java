package com.lannolio.ampwifi.mediaplayerservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.lifecycle.MutableLiveData;

import app.playback.PlaybackState;

/**
 * Passes the bound service's PlaybackState to observers. It holds null after an unexpected
 * disconnect until the service connects again.
 */
public class PlayerConnection implements ServiceConnection {

    public MutableLiveData<PlaybackState> binder;

    public PlayerConnection() {
        binder = new MutableLiveData<PlaybackState>();
    }

    /**
     * The cast holds only for a ServiceMediaPlayer bound in this process, where the IBinder passed
     * in is the PlayerBinder object itself.
     */
    @Override
    public void onServiceConnected(ComponentName className,
                                   IBinder service) {

        // Called when the connection with the service is established
        this.binder.setValue((ServiceMediaPlayer.PlayerBinder)service);
    }

    // The playlist tab asks this before it requests the playlist.
    public boolean isConnected() {
        return binder.getValue() != null;
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Called when the connection with the service disconnects unexpectedly
        binder.setValue(null);
    }

}
