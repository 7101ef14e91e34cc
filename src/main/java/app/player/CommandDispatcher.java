package app.player;

import android.support.v4.media.session.MediaControllerCompat;

import util.Action;
import app.playback2.MediaRemote;

/**
 * Shared implementation of several single-call actions, selected by
 * {@code kind}: kinds 0 to 6 act on media transport controls, all other
 * kinds on a device remote.
 */
public final class CommandDispatcher implements Action {

    /**
     * Kinds 0 to 6 cast the receiver to MediaControllerCompat.TransportControls, so any other receiver type
     * throws ClassCastException for these constants.
     */
    public static final CommandDispatcher ON_PLAY       = new CommandDispatcher(0);
    public static final CommandDispatcher ON_PAUSE      = new CommandDispatcher(1);
    public static final CommandDispatcher ON_STOP       = new CommandDispatcher(2);
    public static final CommandDispatcher ON_SKIP_NEXT  = new CommandDispatcher(3);
    public static final CommandDispatcher ON_SKIP_PREVIOUS = new CommandDispatcher(4);
    public static final CommandDispatcher ON_FAST_FORWARD = new CommandDispatcher(5);
    public static final CommandDispatcher ON_REWIND     = new CommandDispatcher(6);

    public final int kind;

    public CommandDispatcher(int kind) { this.kind = kind; }

    @Override
    public void dispatch(Object receiver) {
        // Only kinds 7 and 8 are matched outside 0 to 6; every other value, including negatives
        // and 9 and above, reaches default and toggles mute.
        switch (kind) {
            case 0: ((MediaControllerCompat.TransportControls) receiver).play();  break;
            case 1: ((MediaControllerCompat.TransportControls) receiver).pause(); break;
            case 2: ((MediaControllerCompat.TransportControls) receiver).stop();  break;
            case 3: ((MediaControllerCompat.TransportControls) receiver).skipToNext(); break;
            case 4: ((MediaControllerCompat.TransportControls) receiver).skipToPrevious();   break;
            case 5: ((MediaControllerCompat.TransportControls) receiver).fastForward();  break;
            case 6: ((MediaControllerCompat.TransportControls) receiver).rewind(); break;
            case 7: {
                // The receiver must be a MediaRemote for kinds 7 and up.
                MediaRemote remote = (MediaRemote) receiver;
                remote.volumeUp();
                break;
            }
            case 8: {
                MediaRemote remote = (MediaRemote) receiver;
                remote.volumeDown();
                break;
            }
            default: {
                MediaRemote remote = (MediaRemote) receiver;
                remote.toggleMute();
                break;
            }
        }
    }
}
