/*
 * Acts as the binder's polling switch and as a callback for status and playlist requests, with
 * kind choosing the behaviour. As an observer it starts or stops a single-thread scheduler that
 * runs PollingTask. As a callback it publishes scan states, posts playlist pages or errors, or
 * passes a finished request to finishRequest.
 */
package app.playback;

import android.util.Log;

import androidx.lifecycle.Observer;

import com.lannolio.ampwifi.mediaplayerservice.ServiceMediaPlayer.PlayerBinder;

import async.ErrorCallback;
import async.SuccessCallback;

import app.model.ItemResult;
import app.model.ListPage;
import app.model.ScanState;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * kind picks the behaviour: in onChanged, 0 drives console status polling and any other value playlist
 * polling.
 */
public final class StatusHandler implements Observer, ErrorCallback, SuccessCallback {
    private static final String TAG = "ServiceMediaPlayer";

    public final PlayerBinder player;
    public final int kind;

    public StatusHandler(PlayerBinder binder, int kind) {
        this.kind = kind;
        this.player = binder;
    }

    @Override
    public void onChanged(Object newValue) {
        switch (kind) {
            case 0:
                // newValue must be a non-null Boolean: true starts polling and false stops it.
                if ((Boolean) newValue) {
                    // An interval of zero or less leaves polling off. With a positive interval,
                    // the first tick runs at once and then one runs every interval; for example,
                    // 5000 ms gives ticks at 0, 5 and 10 seconds.
                    if (player.service.settings.pollIntervalMillis() > 0) {
                        Log.d(TAG, "Starting consolestatus.xml polling");
                        player.statusPollExecutor = Executors.newSingleThreadScheduledExecutor();
                        player.statusPollExecutor.scheduleAtFixedRate(new PollingTask(player, 1), 0, player.service.settings.pollIntervalMillis(), TimeUnit.MILLISECONDS);
                    } else
                        Log.d(TAG, "Console Status polling suspended due to manual setting");
                } else if (player.statusPollExecutor != null) {
                    Log.d(TAG, "Stopping consolestatus.xml polling");
                    try {
                        // shutdownNow cancels the schedule and interrupts a running tick, then
                        // awaitTermination waits at most 10 seconds for it to end.
                        player.statusPollExecutor.shutdownNow();
                        player.statusPollExecutor.awaitTermination(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // The executor is cleared even after an interruption, so a later false is
                        // ignored and a later true builds a fresh executor.
                        player.statusPollExecutor = null;
                    }
                }
                return;
            default:
                if ((Boolean) newValue) {
                    if (player.service.settings.pollIntervalMillis() > 0) {
                        Log.d(TAG, "Starting playlist.xml polling");
                        player.playlistPollExecutor = Executors.newSingleThreadScheduledExecutor();
                        // Uses the same scheme as status polling, but each tick is a kind 0
                        // PollingTask that requests the playlist.
                        player.playlistPollExecutor.scheduleAtFixedRate(new PollingTask(player, 0), 0, player.service.settings.pollIntervalMillis(), TimeUnit.MILLISECONDS);
                    } else
                        Log.d(TAG, "Playlist polling suspended due to manual setting");
                } else if (player.playlistPollExecutor != null) {
                    Log.d(TAG, "Stopping playlist.xml polling");
                    try {
                        player.playlistPollExecutor.shutdownNow();
                        player.playlistPollExecutor.awaitTermination(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        player.playlistPollExecutor = null;
                    }
                }
                return;
        }
    }

    @Override
    public Object onSuccess(Object result) {
        return switch (kind) {
            // These kinds receive a ListPage, which is posted to playlist.
            case 7, 20 -> {
                player.playlist.postValue((ListPage) result);
                yield result;
            }
            // PollingTask passes kinds 15 and 18 to exceptionally, so result is the Throwable.
            // Returning null lets the chain go on to the task that clears the in-flight flag.
            case 15, 18 -> {
                Throwable throwable = (Throwable) result;
                throwable.printStackTrace();
                player.errors.postValue(throwable);
                yield null;
            }
            default -> {
                ScanState state = (ScanState) result;
                player.publishStatus(state);
                yield state;
            }
        };
    }

    @Override
    public Object onError(Object errorSource, Object error) {
        // Used through handle, which passes the request's value and its failure. For example,
        // PollingTask's kind 14 casts the value to ScanState and kind 17 falls to ListPage, then
        // finishRequest receives both.
        Object source = switch (kind) {
            case 2, 4, 21, 8, 10, 23, 12, 14, 25, 27 -> (ScanState) errorSource;
            case 16 -> (ItemResult) errorSource;
            default -> (ListPage) errorSource;
        };
        player.finishRequest(source, (Throwable) error);
        return source;
    }
}
