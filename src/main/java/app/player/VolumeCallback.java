package app.player;

import android.util.Log;

import app.callbacks.FailureCallback;
import app.callbacks.SuccessCallback;
import app.model.ScanState;

/**
 * Result callbacks used by {@link VolumeController}, selected by
 * {@code kind}: 0 handles the status request, 1 ignores the value and
 * 2 handles the reply to an absolute volume change. Errors clear the
 * pending request.
 */
public final class VolumeCallback implements SuccessCallback, FailureCallback {

    public final int kind;
    public final VolumeController controller;

    public VolumeCallback(VolumeController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public void onSuccess(Object value) {
        switch (kind) {
            case 0: {
                // The status request has completed; take over the remote
                // volume as the current level.
                ScanState state = (ScanState) value;
                // Cleared before the null check, so a null status still ends the pending request.
                controller.pendingRequest = null;
                if (state != null) {
                    // Integer division turns remote units into a level: 170 / 17 = 10, and 186 /
                    // 17 is also 10. The level is stored in stepSize as well.
                    controller.setCurrentVolume(controller.stepSize = state.volume / 17);
                }
                return;
            }
            case 2: {
                ScanState state = (ScanState) value;
                // Logs the raw remote volume together with the level derived from it.
                controller.setCurrentVolume(state.volume / 17);
                Log.i("AMPWIFI", String.format("RemoteSetVolume %d : %d",
                                state.volume, state.volume / 17 ));
                return;
            }
            // Kind 1, and any other kind, ignores the success value.
            default:
                return;
        }
    }

    @Override
    public Object onFailure(Object error) {
        controller.pendingRequest = null;
        // Always returns null, whatever the error is.
        return null;
    }
}
