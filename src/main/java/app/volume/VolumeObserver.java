/*
 * Forwards LiveData changes to a VolumeSheetFragment, casting the raw value to the type its kind
 * expects; a value of another type throws ClassCastException.
 */
package app.volume;

import androidx.lifecycle.Observer;

import app.playback.PlaybackState;
import app.model.ScanState;

public final class VolumeObserver implements Observer {
    public final VolumeSheetFragment fragment;
    /**
     * Picks the branch in onChanged; the fragment uses 0 for the binder, 2 for the current track,
     * and 1 when removing an observer.
     */
    public final int kind;
    public VolumeObserver(VolumeSheetFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }


    @Override
    public final void onChanged(Object value) {
        // Kinds 0 and 1 receive the player, any other kind receives volume updates
        switch (kind) {
            case 0: {
                VolumeSheetFragment fragment = this.fragment;
                PlaybackState player = (PlaybackState) value;
                fragment.setPlayer(player);
                break;
            }
            case 1: {
                VolumeSheetFragment fragment = this.fragment;
                PlaybackState player = (PlaybackState) value;
                fragment.setPlayer(player);
                break;
            }
            default: {
                VolumeSheetFragment fragment = this.fragment;
                // A null value passes the cast, and updateVolume ignores a null track.
                ScanState track = (ScanState) value;
                fragment.updateVolume(track);
            }
        }
    }
}
