/*
 * Drives a playback console screen that shows track details and sends transport commands to the
 * current player. onCreateView finds the widgets and makes this fragment the click and long-click
 * listener for the buttons. Each press gives haptic feedback and passes the player's command
 * result to ConsoleSubscriber with its own integer code. When the player changes, a
 * ConsoleObserver watches its current track. ProgressSeekListener shares the isSeeking flag and
 * the track position view with the fragment while the seek bar is dragged or stepped with the
 * d-pad.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lannolio.ampwifi.App;
import com.lannolio.ampwifi.R;
import com.lannolio.ampwifi.backgroundmediaplayer.ServiceBackgroundMediapPlayer;

import app.playback.PlaybackState;
import app.model.ScanState;
import app.volume.VolumeSheetFragment;
import logging.ErrorLogger;
import validation.HostValidator;

public class ConsoleFragment extends PlayerFragment
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Zero doubles as the starting playback state and as the unset track duration in
     * ProgressSeekListener.
     */
    public static final int NO_STATE = 0;

    public SeekBar seekBar = null;

    /**
     * Filled in onCreate, so it is null until then.
     */
    public String emptyText;
    public ImageButton
            playButton = null,
            pauseButton = null,
            rewindButton = null,
            fastForwardButton = null,
            previousButton = null,
            nextButton = null,
            repeatButton = null,
            shuffleButton = null,
            muteButton = null;

    public TextView
            artistView = null,
            titleView = null,
            albumView = null,
            kbpsView = null,
            trackPositionView = null,
            trackLengthView = null;

    /**
     * Reset to zero each time the view is created.
     */
    public int pendingPosition = 0;
    public int playbackState = NO_STATE;
    /**
     * True only between startSeek and stopSeek, and only if a current track existed when the seek
     * began.
     */
    public boolean isSeeking = false;
    public int volumeIcon = 0;

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle savedInstanceState) {

        // Only rewind and fast-forward are null-checked below, so the layout may leave them out;
        // every other view must exist or the listener setup throws.
        View v = layoutInflater.inflate(R.layout.fragment_console, viewGroup,false);

        // Get references to widgets
        artistView = (TextView) v.findViewById(R.id.textview_artist);
        titleView = (TextView) v.findViewById(R.id.textview_title);
        albumView = (TextView) v.findViewById(R.id.textview_album);

        kbpsView = (TextView) v.findViewById(R.id.textview_kbps);

        trackPositionView = (TextView) v.findViewById(R.id.textview_track_position);
        trackLengthView = (TextView) v.findViewById(R.id.textview_track_length);

        playButton = (ImageButton) v.findViewById(R.id.button_play);
        pauseButton = (ImageButton) v.findViewById(R.id.button_pause);
        rewindButton = (ImageButton) v.findViewById(R.id.button_rewind);
        fastForwardButton = (ImageButton) v.findViewById(R.id.button_fastforward);
        previousButton = (ImageButton) v.findViewById(R.id.button_previous);
        nextButton = (ImageButton) v.findViewById(R.id.button_next);
        repeatButton = (ImageButton) v.findViewById(R.id.button_repeat);
        shuffleButton = (ImageButton) v.findViewById(R.id.button_shuffle);
        muteButton = (ImageButton) v.findViewById(R.id.button_mute);

        seekBar = (SeekBar) v.findViewById(R.id.seekbar_song_position);

        // Set click listeners
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        if (rewindButton != null) rewindButton.setOnClickListener(this);
        if (fastForwardButton != null) fastForwardButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);

        // The listener reads trackPositionView in its field initialiser, so it has to be built
        // after that view is looked up.
        ProgressSeekListener seekListener = new ProgressSeekListener();
        seekBar.setOnSeekBarChangeListener(seekListener);
        seekBar.setOnKeyListener(seekListener);
        seekBar.setKeyProgressIncrement(seekBar.getMax() / 20);  // Pressing "left" or "right" will
                                                                 // move the position by one
                                                                 // twentieth of the bar

        // Get extra long click features
        pauseButton.setOnLongClickListener(this);
        muteButton.setOnLongClickListener(this);

        // Setup the initial state
        artistView.setText(R.string.emptyset);
        titleView.setText(R.string.emptyset);
        albumView.setText(R.string.emptyset);
        pendingPosition = 0;

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A TextView only scrolls as a marquee while selected, so the selected flag is set again
        // each time the fragment resumes.
        artistView.setSelected(true);
        titleView.setSelected(true);
        albumView.setSelected(true);
    }

    @Override
    public void onPlayerReady(PlaybackState prepared) {
        // A status request is sent only when the refresh interval is disabled.
        if (settings.isRefreshIntervalDisabled())
            requestStatus();
    }

    @Override
    public void onPlayerChanged(PlaybackState player, boolean serviceWasRestarted) {
        // Each player change registers a new observer, with this fragment as owner, on that
        // player's current track.
        player.currentTrack().observe(this,
                new ConsoleObserver(this, NO_STATE));

        if (settings.isRefreshIntervalDisabled())
            requestStatus();
    }

    public final String textOrDefault(String text) {
        // Any text that HostValidator counts as empty shows the placeholder string instead.
        return HostValidator.isEmpty(text) ? emptyText : text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  // Always call the superclass first
        // The placeholder is read once, because textOrDefault may run often.
        emptyText = getString(R.string.emptyset);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returns true only for refresh, so that other handlers still receive any other item.
        switch (menuItem.getItemId()) {
            case R.id.menu_refresh:
                requestStatus();
                break;

            default:
                return false;
        }

        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu must contain this item, because findItem returns null for a missing one.
        menu.findItem(R.id.menu_medialibrary_parentdir).setVisible(false);
    }

    public final void requestStatus() {
        ConsoleSubscriber.subscribe(this, 3, player.getStatus());
    }

    /**
     * Compares the new state with the stored field before overwriting it at the end, so the pause
     * image changes only on a transition. Example: going from 2 to 4 shows the stop icon, and
     * going from 4 to 1 puts the pause icon back. If anything throws, the error is logged and the
     * stored state keeps its old value.
     */
    public final void updatePausePlayButtons(int playbackState) {
        try {
            // In this mode only the colours are reset, but the stored state is still updated
            // below.
            if (settings.isRefreshIntervalDisabled()) {
                // Neither button is highlighted in this mode.
                playButton.setColorFilter(getResources().getColor(R.color.button_standard),
                        PorterDuff.Mode.SRC_ATOP);
                pauseButton.setColorFilter(getResources().getColor(R.color.button_standard),
                        PorterDuff.Mode.SRC_ATOP);
            } else {
                // State 1 tints play with the accent colour. If the previous state was 4, the stop
                // image is swapped back to pause.
                if (playbackState == 1) {
                    if (this.playbackState == 4)
                        pauseButton.setImageResource(R.drawable.ic_media_pause);

                    playButton.setColorFilter(getResources().getColor(R.color.accent),
                            PorterDuff.Mode.SRC_ATOP);
                    pauseButton.setColorFilter(getResources().getColor(R.color.button_standard),
                            PorterDuff.Mode.SRC_ATOP);
                } else if (playbackState == 2
                        || playbackState == 4) {
                    // A repeated 2 or 4 leaves the image alone and only reapplies the tints.
                    if (playbackState != this.playbackState) {
                        if (playbackState == 2) {
                            pauseButton.setImageResource(R.drawable.ic_media_pause);
                        } else {
                            pauseButton.setImageResource(R.drawable.ic_media_stop);
                        }
                    }
                    playButton.setColorFilter(getResources().getColor(R.color.button_standard),
                            PorterDuff.Mode.SRC_ATOP);
                    pauseButton.setColorFilter(getResources().getColor(R.color.accent),
                            PorterDuff.Mode.SRC_ATOP);
                } else {
                    // Any other state shows the pause icon
                    pauseButton.setImageResource(R.drawable.ic_media_pause);
                }
            }

            // Every branch reaches this line, so the next call compares against this state.
            this.playbackState = playbackState;
        } catch (Exception e) {
            ErrorLogger.log(e, "FragmentConsole", "updatePausePlayButtons");
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_fastforward: {
                fastForwardButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                ConsoleSubscriber.subscribe(this, 5, player.fastForward());
                break;
            }

            case R.id.button_mute: {
                muteButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // The command code passed here (6) is unique per button, like the other codes in
                // this switch.
                ConsoleSubscriber.subscribe(this, 6, player.toggleMute());

                // Sent through the local broadcast manager, so only receivers inside this app
                // process get it.
                Intent intent = new Intent("com.lannolio.ampwifi.intent.action.showMusicVolumeToast");
                LocalBroadcastManager.getInstance(App.instance).sendBroadcast(intent);
                break;
            }

            case R.id.button_next: {
                nextButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                ConsoleSubscriber.subscribe(this, 2, player.next());
                break;
            }

            case R.id.button_pause: {
                pauseButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                ConsoleSubscriber.subscribe(this, 8, player.pause());
                break;
            }

            case R.id.button_play: {
                playButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Context context = getActivity();
                // The background service is told about play before the play command is issued to
                // the player.
                Intent intent = new Intent(context, ServiceBackgroundMediapPlayer.class);
                intent.setAction("com.lannolio.ampwifi.ACTION_NOTIFY_PLAY");
                context.startService(intent);
                ConsoleSubscriber.subscribe(this, 9, player.play());
                break;
            }

            case R.id.button_previous: {
                previousButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                ConsoleSubscriber.subscribe(this, 1, player.previous());
                break;
            }

            case R.id.button_repeat: {
                repeatButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                ConsoleSubscriber.subscribe(this, 7, player.toggleRepeat());
                break;
            }

            case R.id.button_rewind: {
                rewindButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                ConsoleSubscriber.subscribe(this, 10, player.rewind());
                break;
            }

            case R.id.button_shuffle: {
                shuffleButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                ConsoleSubscriber.subscribe(this, 11, player.toggleShuffle());
                break;
            }

            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so onClick does not also fire. Other views
        // return false.
        boolean longClickHandled = false;

        switch (v.getId()) {
            case R.id.button_pause: {
                pauseButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Context context = getActivity();
                Intent intent = new Intent(context, ServiceBackgroundMediapPlayer.class);
                // Mirrors the play path: the service is notified first, then the player gets the
                // stop command.
                intent.setAction("com.lannolio.ampwifi.ACTION_NOTIFY_STOP");
                context.startService(intent);
                ConsoleSubscriber.subscribe(this, 4, player.stop());
                longClickHandled = true;
                break;
            }

            case R.id.button_mute: {
                // Show the volume sheet as a dialog
                androidx.fragment.app.DialogFragment dialog = new VolumeSheetFragment();
                // The dialog is tagged with its class name in the activity's fragment manager.
                androidx.fragment.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                String tag = VolumeSheetFragment.class.getSimpleName();
                dialog.show(fragmentManager, tag);
                longClickHandled = true;
                break;
            }
        }

        return longClickHandled;
    }

    /**
     * Listener for seek bar touch and key events.
     */
    public class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener, View.OnKeyListener {
        /**
         * NO_STATE (0) also serves as the unset value for the duration. The colour starts as the
         * view's own, so a seek that began with no current track restores a visible colour.
         */
        public int originalTextColor = trackPositionView.getCurrentTextColor();
        /**
         * Read once, when the fragment's resources are available during view creation.
         */
        public final int accentColor;
        public int trackDuration = NO_STATE;

        public ProgressSeekListener() {
            accentColor = getResources().getColor(R.color.accent);
        }

        public final void startSeek() {
            try {
                // Without a current track, nothing here changes, and isSeeking stays false.
                if (player.currentTrack().getValue() != null) {
                    isSeeking = true;
                    // The duration is cached so onProgressChanged can estimate positions without
                    // reading the track again.
                    trackDuration = ((ScanState) player.currentTrack().getValue()).duration;
                    // The current colour is saved before tinting, so stopSeek can restore it.
                    originalTextColor = trackPositionView.getCurrentTextColor();
                    trackPositionView.setTextColor(accentColor);
                    trackPositionView.setTypeface(null, Typeface.BOLD);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        public final void stopSeek(SeekBar seekBar) {
            // Cleared first, so the flag is reset even if the seek call below fails.
            isSeeking = false;

            try {
                // Seek to a percentage of the song.
                float percentage = (float) seekBar.getProgress() / seekBar.getMax();
                player.seek(percentage);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            try {
                trackPositionView.setTypeface(null, Typeface.NORMAL);
                // If no seek had started, this restores the colour captured when the listener was
                // created.
                trackPositionView.setTextColor(originalTextColor);
            } catch (NullPointerException wtf) {
                wtf.printStackTrace();
            }

            // Resetting the duration makes any later user progress change show 0:00 until the next
            // seek starts.
            trackDuration = NO_STATE;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Held keys repeat ACTION_DOWN, and the repeat-count check starts the seek only on the
            // first one. The matching ACTION_UP ends it.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Only set the typeface and color once per key press.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent
                        .KEYCODE_DPAD_RIGHT) {
                    if (event.getRepeatCount() == 0) {
                        startSeek();
                    }
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                        keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    stopSeek((SeekBar) v);
                }
            }

            // If we don't handle this event, the system will.
            return false;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
            if (fromUser) {  // Only follow user induced changes
                // Approximate track position and update view accordingly
                int estimatedTrackPosition = Math.round(((float) seekBar.getProgress()
                        / seekBar.getMax()) * trackDuration);
                trackPositionView.setText(formatTime(estimatedTrackPosition));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Touch and d-pad seeks share startSeek and stopSeek, so both style the position text
            // the same way.
            startSeek();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            stopSeek(seekBar);
        }
    }

    /**
     * Takes a time (in milliseconds) and formats it for convenient viewing in the UI.
     */
    public static String formatTime(int millis) {
        // Integer division drops the leftover milliseconds. Example: 125000 gives 125 seconds,
        // which is 2 minutes and 5 seconds, formatted as "2:05".
        int seconds = millis / 1000;
        int minutes = seconds / 60;

        seconds = seconds % 60;

        // Minutes are not wrapped into hours, and only the seconds get a leading zero, so 3725000
        // gives "62:05".
        return "" + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }
}
