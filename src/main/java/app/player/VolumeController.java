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

    public MediaRemote remote = null;

    public VolumeController(Context context, MediaRemote remote) {
        super(2, 15, 0);
        context.getString(R.string.pref_key_connectionprofile);
        // With a non-null remote this already starts a status request during construction.
        setRemote(remote);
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
        if(remote != null){
            remote.getStatus().thenAccept(new VolumeStepCallback(this, direction));
        }
    }

    /**
     * Issues absolute SetVolume.
     */
    @Override
    public void onSetVolumeTo(int level) {

        // A level becomes remote units: level 3 gives 51 and level 15 gives 255. From here on,
        // stepSize holds remote units.
        stepSize = (17 * level) ;

        Log.i("AMPWIFI", String.format("SetVolume %d : mStepSize = %d [%d]", level, 17, stepSize));
        if(remote != null){
            // Kind 2 updates the level from the reply.
            remote.setVolume(stepSize).thenAccept(new VolumeCallback(this, 2));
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
     * @param remote the remote to bind, or {@code null} to detach
     */
    public void setRemote(MediaRemote remote) {
        this.remote = remote;
        try {
            // The old request is dropped before a new one starts, so pendingRequest refers to at
            // most one request.
            if (pendingRequest != null) {
                pendingRequest.cancel(true);
                pendingRequest = null;
            }

            if (this.remote != null) {
                pendingRequest = this.remote.getStatus().thenAccept(new VolumeCallback(this, 0))
                        .exceptionally(new VolumeCallback(this, 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
