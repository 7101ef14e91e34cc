/*
 * Shows the player's volume in a bottom sheet and changes it. onCreate binds the player service
 * and observes its binder; a delivered player goes to setPlayer, which loads the current track's
 * volume into the seek bar and then follows track changes. Seek-bar drags and D-pad left/right
 * presses set userDragging to hold off those updates, then on release send progress/max as a
 * volume fraction.
 */
package app.volume;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.stream.IntStream;

import app.playback.PlaybackState;
import app.playback.PlayerUtils;
import app.playback2.MediaRemote;
import app.model.ScanState;
import com.lannolio.ampwifi.R;
import com.lannolio.ampwifi.mediaplayerservice.PlayerConnection;

public class VolumeSheetFragment extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {

    public static final int DEFAULT_INDEX = 0;

    public final PlayerConnection serviceConnection = new PlayerConnection();
    public PlaybackState player;
    /**
     * While true, updateVolume leaves the seek bar and the mute icon alone, so incoming updates
     * don't fight the user's thumb.
     */
    public boolean userDragging = false;
    public SeekBar volumeSeekBar = null;
    /**
     * Time in ms of the last volume step sent by VolumeKeyListener, used to throttle held keys.
     */
    public long lastKeyTime = 0;


    @Override
    public void onCreate(Bundle bundle) {
        PlayerUtils.bindPlayerService(requireContext(), serviceConnection);
        // The observer is tied to this fragment's lifecycle, so binder updates stop once it is
        // destroyed.
        serviceConnection.binder.observe(this, new VolumeObserver(this, DEFAULT_INDEX));
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_volume, container, false);
        // Focus lets the root view receive key events, so VolumeKeyListener sees the volume keys.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new VolumeKeyListener(this));

        final SeekBar seekBar = view.findViewById(R.id.seekbar_volume);
        volumeSeekBar = seekBar;
        VolumeSeekListener seekListener = new VolumeSeekListener();
        // Each D-pad press moves the bar by a twentieth of its range; with max 100 the step is 5,
        // and a max under 20 gives 0 by integer division.
        seekBar.setKeyProgressIncrement(seekBar.getMax() / 20);
        seekBar.setOnSeekBarChangeListener(seekListener);
        seekBar.setOnKeyListener(seekListener);

        // Mute button
        view.findViewById(R.id.button_mute).setOnClickListener(new MuteClickListener());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        com.google.android.material.bottomsheet.BottomSheetDialog dialog = (com.google.android.material.bottomsheet.BottomSheetDialog) getDialog();
        FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        // Opens fully expanded, and peek height 0 means a collapsed sheet shows nothing.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setPeekHeight(0);
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Override
    public void onDestroy() {
        serviceConnection.binder.removeObserver(new VolumeObserver(this, 1));
        requireContext().unbindService(serviceConnection);
        // With the player cleared, listeners that fire afterwards find no player and do nothing.
        setPlayer(null);
        super.onDestroy();
    }

    public final void setPlayer(PlaybackState player) {
        this.player = player;
        if (player != null) {
            // Applies the current track at once rather than waiting for the observer; a null value
            // is ignored by updateVolume.
            updateVolume((ScanState) player.currentTrack().getValue());
            this.player.currentTrack().observe(this, new VolumeObserver(this, 2));
        }
    }

    public class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener, View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int keyList[] = new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT };
                // Only the first down event of a press counts, so key repeats don't re-enter drag
                // mode; returning false lets the SeekBar still move its own progress.
                if (IntStream.of(keyList).anyMatch(x -> x == keyCode) && event.getRepeatCount() == 0) {
                    userDragging = true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                int keyList[] = new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT };
                // Releasing left or right commits the position the bar has reached.
                if (IntStream.of(keyList).anyMatch(x -> x == keyCode)) {
                    SeekBar seekBar = (SeekBar) v;
                    applyVolumeFromSeekBar(seekBar);
                }
            }
            return false;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            userDragging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            applyVolumeFromSeekBar(seekBar);
        }

        public final void applyVolumeFromSeekBar(SeekBar seekBar) {
            // Cleared before applying, so track updates resume even if sending the volume fails.
            userDragging = false;
            double volume;
            try {
                // Fraction of full scale, e.g. progress 30 of max 100 gives 0.3; the double casts
                // avoid integer division giving 0.
                volume = (double) seekBar.getProgress() / (double) seekBar.getMax();
                MediaRemote player = VolumeSheetFragment.this.player;
                if (player != null) {
                    player.setVolumeFraction(volume);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public class MuteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.button_mute) {
                MediaRemote player = VolumeSheetFragment.this.player;
                if (player != null) {
                    player.toggleMute();
                }
            }
        }
    }

    public final void updateVolume(ScanState track) {
        // The track's volume is used directly as seek-bar progress, with no scaling, and also
        // picks the mute button's icon.
        if (!userDragging && track != null) {
            volumeSeekBar.setProgress(track.volume);
            int volumeLevel = track.volume;
            ImageButton muteBtn = getView().findViewById(R.id.button_mute);
            if (muteBtn != null) {
                muteBtn.setImageResource(PlayerUtils.getVolumeIcon(volumeLevel));
            }
        }
    }
}
