/*
 * A status update is applied only when it is non-null and the popup's bar exists; otherwise
 * lastVolume keeps its earlier value and nothing is drawn.
 */
package app.ui2;

import androidx.lifecycle.Observer;

import app.model.ScanState;

/**
 * Keeps a VolumePopup's bar on the player's volume (0..255) and remembers that volume, which the
 * next popup shows first.
 */
public final class VolumePopupObserver implements Observer<ScanState> {
    public final VolumePopup popup;

    public VolumePopupObserver(VolumePopup popup) {
        this.popup = popup;
    }

    @Override
    public void onChanged(ScanState status) {
        if (status != null && popup.progressBar != null) {
            VolumePopup.lastVolume = status.volume;
            popup.progressBar.setProgress(status.volume);
        }
    }
}
