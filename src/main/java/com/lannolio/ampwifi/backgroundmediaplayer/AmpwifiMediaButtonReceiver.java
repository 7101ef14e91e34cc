/*
 * Turns hardware and remote-control media key presses into transport commands on the background
 * player service's media session. onReceive reads the key event from the broadcast, maps its key
 * code to a CommandDispatcher command and passes it to sendCommand. sendCommand reaches the
 * service through its static instance, builds a MediaControllerCompat from the session token when
 * none exists yet, and runs the command on that controller's transport controls. Nothing is sent
 * while the service is not running.
 */
package com.lannolio.ampwifi.backgroundmediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.KeyEvent;

import analytics.Analytics;
import app.player.CommandDispatcher;
import logging.ErrorLogger;
import util.Action;

/**
 * A receiver for media buttons, and remote controls using KeyEvents that
 * trigger MediaSession Commands.
 */
public class AmpwifiMediaButtonReceiver extends BroadcastReceiver {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Runs cmd on the running service's transport controls and does nothing while the static
     * instance is null. Any exception from building the controller or running the command is
     * printed and logged, so it never escapes the broadcast.
     */
    public final void sendCommand(Action<MediaControllerCompat.TransportControls> cmd) {
        ServiceBackgroundMediapPlayer player = ServiceBackgroundMediapPlayer.instance;
        if (player != null) {
            try {
                MediaSessionCompat.Token token = player.mediaSessionToken;
                if (token == null) {
                    // A missing token means no session is live, so the session reference is
                    // dropped and the play/pause check in onReceive then reads as not playing.
                    player.mediaSession = null;
                }
                // The controller is created lazily from the running session's token
                if (player.mediaController == null && token != null) {
                    player.mediaController = new MediaControllerCompat(player, token);
                }
                MediaControllerCompat.TransportControls controls = player.mediaController.getTransportControls();
                cmd.accept(controls);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.log(e.getMessage(), "AmpwifiMediaButtonReceiver", "withMediaTransportControls", -1);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("***MEDIA_ACTION", intent.getAction());
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the press half of each key event is handled, so one press and release sends one
        // command, not two.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    sendCommand(CommandDispatcher.ON_SKIP_NEXT);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    sendCommand(CommandDispatcher.ON_SKIP_PREVIOUS);
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    sendCommand(CommandDispatcher.ON_STOP);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    sendCommand(CommandDispatcher.ON_PAUSE);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    sendCommand(CommandDispatcher.ON_PLAY);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // A headset hook button toggles the same way as the play/pause key.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    // The session is active while playing and inactive once stopped: pause then
                    // (the player's pause also resumes a paused track), else play.
                    ServiceBackgroundMediapPlayer player = ServiceBackgroundMediapPlayer.instance;
                    boolean playing = player != null && player.mediaSession != null && player.mediaSession.isActive();
                    sendCommand(playing ? CommandDispatcher.ON_PAUSE : CommandDispatcher.ON_PLAY);
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    sendCommand(CommandDispatcher.ON_REWIND);
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    sendCommand(CommandDispatcher.ON_FAST_FORWARD);
                    break;
                default:
                    break;
            }
            // Logged after every press that reaches this point, including key codes that match no
            // case.
            Analytics.logEvent("BACKGROUND_PLAYBACK_MEDIA_BUTTON");
        }
    }
}
