package app.player;

import androidx.media.VolumeProviderCompat;

import android.content.Context;
import android.util.Log;

import java9.util.concurrent.CompletableFuture;
import app.playback2.MediaRemote;
import app.playback2.VolumeStepCallback;

import com.lannolio.ampwifi.R;

/**
 * Absolute volume provider with 15 levels that mirrors the volume of a
 * remote receiver; one level corresponds to 17 units of remote volume.
 */
public class VolumeController extends VolumeProviderCompat {

    public MediaRemote controller = null;

    public VolumeController(Context context, MediaRemote controller) {
        super(2, 15, 0);
        context.getString(R.string.pref_key_connectionprofile);
        // With a non-null remote this already starts a status request during construction.
        setController(controller);
    }

    /**
     * Relative adjustment: requests the remote status and hands the
     * direction to a {@link VolumeStepCallback}. A zero direction is ignored.
     */
    @Override
    public void onAdjustVolume(int direction) {
        // Zero means no change, so no status round trip is made.
        if (direction == 0) {
            return;
        }

        // With no remote bound, the step is dropped.
        if(controller != null){
            controller.getStatus().thenAccept(new VolumeStepCallback(this, direction));
        }
    }

    /**
     * Issues absolute SetVolume.
     */
    @Override
    public void onSetVolumeTo(int volume_ui_ab) {

        // A level becomes remote units: level 3 gives 51 and level 15 gives 255. From here on,
        // stepSize holds remote units.
        stepSize = (17 * volume_ui_ab) ;

        Log.i("AMPWIFI", String.format("SetVolume %d : mStepSize = %d [%d]", volume_ui_ab, 17, stepSize));
        if(controller != null){
            // Kind 2 updates the level from the reply.
            controller.setVolume(stepSize).thenAccept(new VolumeCallback(this, 2));
        }
    }

    /**
     * -1 until a status reply or a volume change sets it.
     */
    public int stepSize = -1 ;
    public CompletableFuture<Void> pendingRequest = null;

    /**
     * Binds the remote (or detaches it when {@code null}), cancels a
     * pending status request and requests the current status.
     *
     * @param controller the remote to bind, or {@code null} to detach
     */
    public void setController(MediaRemote controller) {
        this.controller = controller;
        try {
            // The old request is dropped before a new one starts, so pendingRequest refers to at
            // most one request.
            if (pendingRequest != null) {
                pendingRequest.cancel(true);
                pendingRequest = null;
            }

            if (this.controller != null) {
                pendingRequest = this.controller.getStatus().thenAccept(new VolumeCallback(this, 0))
                        .exceptionally(new VolumeCallback(this, 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
