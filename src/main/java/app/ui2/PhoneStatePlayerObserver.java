/*
 * Stores each player it observes on the service's field, replacing the previous one, so the field
 * always holds the player observed last.
 */
package app.ui2;

import androidx.lifecycle.Observer;

import com.lannolio.ampwifi.ServicePhoneState;

import app.playback.PlaybackState;

/**
 * Hands the bound player to ServicePhoneState, which pauses it when the phone rings; null while
 * the player service is not connected.
 */
public final class PhoneStatePlayerObserver implements Observer<PlaybackState> {
    public final ServicePhoneState service;

    public PhoneStatePlayerObserver(ServicePhoneState service) {
        this.service = service;
    }

    @Override
    public void onChanged(PlaybackState player) {
        service.playbackController = player;
    }
}
