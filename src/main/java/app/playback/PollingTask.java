package app.playback;

import android.util.Log;

import com.lannolio.ampwifi.mediaplayerservice.ServiceMediaPlayer.PlayerBinder;

/**
 * kind 0 polls the playlist, 1 polls console status, 2 clears statusPollInFlight, and any other
 * value clears playlistPollInFlight.
 */
public final class PollingTask implements Runnable {
    private static final String TAG = "ServiceMediaPlayer";

    public final int kind;
    public final PlayerBinder player;

    @Override
    public final void run() {
        switch (kind) {
            // Covers kind 3, queued after a playlist request, so the next playlist tick can poll
            // again.
            default:
                player.playlistPollInFlight = false;
                return;
            case 2:
                player.statusPollInFlight = false;
                return;
            case 1:
                // Set while a status request is in flight; ticks arriving meanwhile are skipped
                // rather than stacked.
                if (!player.statusPollInFlight) {
                    Log.d(TAG, "Polling ConsoleStatus...");
                    player.beginRequest();
                    player.statusPollInFlight = true;
                    // Kinds 14 and 15 handle the result and the failure; the kind 2 follow-up
                    // then clears statusPollInFlight after either.
                    player.getStatus()
                            .handle(new StatusHandler(player, 14)::onError)
                            .exceptionally(new StatusHandler(player, 15))
                            .thenRun(new PollingTask(player, 2));
                } else {
                    Log.d(TAG, "Skipping ConsoleStatus.");
                }
                return;
            case 0:
                // playlistPollInFlight is the in-flight flag for playlist requests, cleared by
                // the kind 3 follow-up.
                if (!player.playlistPollInFlight) {
                    Log.d(TAG, "Polling Playlist...");
                    player.beginRequest();
                    player.playlistPollInFlight = true;
                    player.getPlaylist()
                            .handle(new StatusHandler(player, 17)::onError)
                            .exceptionally(new StatusHandler(player, 18))
                            .thenRun(new PollingTask(player, 3));
                } else {
                    Log.d(TAG, "Skipping Playlist.");
                }
                return;
        }
    }


    public PollingTask(PlayerBinder player, int kind) {
        this.kind = kind;
        this.player = player;
    }
}
