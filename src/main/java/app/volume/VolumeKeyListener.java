/*
 * Turns hardware volume key presses on the sheet into player volume steps. Both volume keys are
 * reported as consumed whatever their action. Only key-down and multiple events step the
 * fragment's player up or down, at most once per 100 ms, with the fragment's lastKeyTime as the
 * shared throttle state.
 */
package app.volume;

import android.view.KeyEvent;
import android.view.View;

import app.playback2.MediaRemote;

import java.util.Date;

public final class VolumeKeyListener implements View.OnKeyListener {
    public final VolumeSheetFragment fragment;

    public VolumeKeyListener(VolumeSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        VolumeSheetFragment fragment = this.fragment;
        boolean consumed = false;
        int key = event.getKeyCode();
        if (key == KeyEvent.KEYCODE_VOLUME_UP || key == KeyEvent.KEYCODE_VOLUME_DOWN) {
            consumed = true;
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_MULTIPLE) {
                Date date = new Date();
                long now = date.getTime();
                // Throttle volume steps while the key is held
                if (now - fragment.lastKeyTime > 100) {
                    MediaRemote player = fragment.player;
                    if (player != null) {
                        if (key == KeyEvent.KEYCODE_VOLUME_UP) {
                            player.volumeUp();
                        } else {
                            player.volumeDown();
                        }
                        // Stamped only after a step is sent, so with no player the next key event
                        // is not throttled.
                        fragment.lastKeyTime = now;
                    }
                }
            }
        }
        return consumed;
    }
}
