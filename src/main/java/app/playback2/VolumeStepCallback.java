/*
 * Combines two callbacks behind one class. apply, over a MediaRemoteImpl, calls api.move or
 * api.select with the stored step; accept, over a VolumeController, shifts a 0..15 volume level by
 * the step and sends it to the remote. target holds whichever object the constructor received and
 * both methods cast it back, so each instance must be used through the method matching its
 * constructor.
 */
package app.playback2;

import java9.util.function.Consumer;
import java9.util.function.Function;
import app.model.ScanState;
import app.player.VolumeCallback;
import app.player.VolumeController;

public final class VolumeStepCallback implements Function, Consumer {
  public final int kind;
  public final Object target;
  public final int step;

  public VolumeStepCallback(MediaRemoteImpl remote, int step, int kind) {
    this.kind = kind;
    switch (this.kind) {
      default:
        target = remote;
        this.step = step;
    }

  }

  @Override
  public Object apply(Object value) {
    switch (kind) {
      case 0:{
        MediaRemoteImpl remote = (MediaRemoteImpl) target;
        int amount=step;

        Void v= (Void) value;
        // Kind 0 calls move with owner's playlistSize and the step; every other kind calls
        // select with the step.
        return remote.api.move(remote.playlistSize, amount);
      }
      default:{
        MediaRemoteImpl remote = (MediaRemoteImpl) target;
        int amount=step;

        Void v= (Void) value;
        return remote.api.select(amount);
      }
    }
  }

  public VolumeStepCallback(VolumeController controller, int step) {
    super();
    kind = 2;
    target = controller;
    this.step = step;
  }

  @Override
  public void accept(Object value) {
    switch (kind) {
      default: {
        VolumeController controller = (VolumeController) target;
        int amount = step;

        ScanState state = (ScanState) value;

        // Levels run from 0 to 15; one level is 17 units of the 0..255 volume.
        controller.stepSize =
            (controller.stepSize < 0 || Math.abs(state.volume / 17 - controller.stepSize) > 2) ? state.volume / 17 : controller.stepSize;

        // Example: volume 136 gives level 8, adopted when the stored level is negative or more
        // than 2 away; step +1 makes 9, which is sent as 153.
        controller.stepSize = controller.stepSize + amount;
        if (controller.stepSize < 0) {
          controller.stepSize = 0;
        }
        if (controller.stepSize > 15) {
          controller.stepSize = 15;
        }

        controller.setCurrentVolume(controller.stepSize);

        // A failed volume request is routed to a VolumeCallback of kind 3 through exceptionally.
        controller.remote.setVolume(Math.min(controller.stepSize * 17, 255))
            .exceptionally(new VolumeCallback(controller, 3));
      }
    }

  }
}
