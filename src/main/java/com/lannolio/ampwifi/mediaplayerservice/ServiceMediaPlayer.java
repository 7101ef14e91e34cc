/*
 * A bound Android service that keeps one MediaRemote, built from the active connection profile,
 * and hands clients a PlayerBinder. Each binder command first calls beginRequest and then forwards
 * the call to the current remote. On completion, finishRequest lowers the pending count, and many
 * commands also push the reply into the status or playlist live data. Local broadcasts about
 * profile changes rebuild the remote. Binding registers the receiver, and unbinding unregisters
 * it, detaches the polling observers and drops the binder. Two pieces of state are shared across
 * commands: pendingRequests, guarded by the binder's monitor, and lastActionTime, written by
 * setState and read by publishStatus.
 */
package com.lannolio.ampwifi.mediaplayerservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.model.ItemResult;
import app.model.ListPage;
import app.model.ScanState;

import app.playback.PlaybackState;
import app.playback.PollingLiveData;
import app.playback.StatusHandler;

import profiles.ConnectionProfile;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionException;

import app.playback2.MediaRemote;
import app.playback2.MediaRemoteImpl;

import app.settings.Settings2;

import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Commands reach the remote only through the binder, which always reads the outer player field at
 * call time, so a profile change affects every later command.
 */
public class ServiceMediaPlayer extends Service {

    /**
     * Time zero makes the delta in publishStatus equal to the current epoch milliseconds, far
     * above 1000, so no state override happens unless setState(1) ran shortly before.
     */
    public static final java.util.Date EPOCH = new Date(0L);

    /**
     * The receiver asks this object for the active profile again on every relevant change, so the
     * values used are the ones current at that moment.
     */
    public final Settings2 settings;
    /**
     * Created in the constructor and set to null by onUnbind; onBind makes a new one if it finds
     * it null.
     */
    public PlayerBinder binder;

    /**
     * applyProfile replaces the remote as a whole rather than changing it; a command already
     * running keeps the remote it started on.
     */
    public MediaRemote player;

    /**
     * A single instance is registered for both profile actions, and onReceive tells them apart by
     * the intent's action.
     */
    public final ProfileChangeReceiver receiver = new ProfileChangeReceiver();

    public ServiceMediaPlayer() {
        super();
        binder = new PlayerBinder();
        player = null;
        settings = Settings2.instance;
        // The constructor already needs an active profile, because applyProfile reads its host,
        // port and credentials directly.
        applyProfile(settings.getActiveProfile());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Registration happens on each bind; LocalBroadcastManager delivers only broadcasts sent
        // inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(
                "com.lannolio.ampwifi.intent.action.SETTINGS.SERVER_ACTIVE_PROFILE_CHANGED"
        ));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(
                "com.lannolio.ampwifi.intent.action.SETTINGS.SERVER_PROFILE_CHANGED"
        ));

        Log.i("ServiceMediaPlayer", "ServiceMediaPlayer Bound");
        // A binder made here has fresh live data, so its pending count, errors and last status all
        // start empty.
        if (binder == null) binder = new PlayerBinder();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // One unregisterReceiver call removes the receiver from every filter it was registered
        // with, which undoes both registrations made in onBind.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        Log.i("ServiceMediaPlayer", "ServiceMediaPlayer Unbound");
        try {
            // observeForever registrations are never removed automatically; the finally block
            // still clears binder even if detaching throws.
            binder.detachObservers();
        } catch (Exception e) {
            Log.e("ServiceMediaPlayer", e.getMessage());
        } finally {
            binder = null;
        }

        return true;
    }

    /**
     * The address joins host and port with a colon; for example, host "amp" and port 5051 give
     * "amp:5051". Because the method is final, a subclass cannot change what the constructor runs.
     */
    public final void applyProfile(ConnectionProfile active) {
        player = new MediaRemoteImpl(
                active.host + ":" + active.port,
                active.username,
                active.password
        );
    }


    /**
     * As an inner class, the receiver writes the outer service's player field directly.
     */
    public class ProfileChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Calling equals on the constant avoids a NullPointerException when the intent carries
            // no action.
            boolean serverChanged =
                    "com.lannolio.ampwifi.intent.action.SETTINGS.SERVER_ACTIVE_PROFILE_CHANGED".equals(intent.getAction());

            // an edit of a profile only matters when it is the active one
            serverChanged = serverChanged || (
                    "com.lannolio.ampwifi.intent.action.SETTINGS.SERVER_PROFILE_CHANGED".equals(intent.getAction())
                            && intent.getExtras().getBoolean("com.lannolio.ampwifi.intent.extra.PROFILE_IS_ACTIVE")
            );

            // Any other action, or an edit to a profile that is not active, leaves the current
            // remote in place.
            if (serverChanged) {
                if (player != null) {
                    // Outstanding requests on the old remote are cancelled before that remote is
                    // dropped.
                    player.cancelAll();
                }
                // player is null only between this line and the next, where applyProfile sets it
                // again.
                player = null;
                applyProfile(settings.getActiveProfile());
            }
        }
    }

    /**
     * Binder handed to bound clients. Forwards commands to the current remote, counts the
     * pending requests and publishes the latest status and playlist info.
     */
    public class PlayerBinder extends Binder implements PlaybackState {

        // init all the fields we're exposing as live data, etc
        public final MutableLiveData<Integer> pendingCount = new MutableLiveData<Integer>();
        /**
         * Exposed to clients through errors().
         */
        public final MutableLiveData<Throwable> errors = new MutableLiveData<Throwable>();
        /**
         * Exposed through currentTrack(); written by setState before a command and by
         * publishStatus after a reply.
         */
        public final PollingLiveData<ScanState> status = new PollingLiveData<ScanState>();
        /**
         * Exposed through playlistState(); each command that returns a ListPage, except play,
         * posts its reply here.
         */
        public final PollingLiveData<ListPage> playlist = new PollingLiveData<ListPage>();

        public ScheduledExecutorService statusPollExecutor = null;
        public ScheduledExecutorService playlistPollExecutor = null;

        /**
         * Set to the current time only by setState(1). Every other state resets it to EPOCH, which
         * closes the 1000 ms window in publishStatus.
         */
        public java.util.Date lastActionTime = EPOCH;
        /**
         * Changed only inside synchronized(this) in beginRequest and finishRequest, and each new
         * value is posted to pendingCount. For example, with two commands in flight it is 2, and
         * once one finishes it is 1.
         */
        public int pendingRequests = 0;
        public boolean statusPollInFlight = false;
        /**
         * Each observer starts or stops the polling of its live data as its polling state changes.
         */
        public final Observer<Boolean> statusPollingObserver
                = new StatusHandler(this, 0);
        public final Observer<Boolean> playlistPollingObserver
                = new StatusHandler(this, 1);
        /**
         * An explicit reference to the enclosing service, available to code that holds only the
         * binder.
         */
        public final ServiceMediaPlayer service = ServiceMediaPlayer.this;

        public boolean playlistPollInFlight = false;

        public PlayerBinder() {
            super();
            // observeForever must be called on the main thread, so a PlayerBinder has to be
            // constructed there; the service constructor and onBind both run on it.
            status.pollingState.observeForever(statusPollingObserver);
            playlist.pollingState.observeForever(playlistPollingObserver);
        }

        @Override
        public CompletableFuture<ScanState> stop() {
            // The count is raised before the remote is called, so it is already counted if the
            // reply arrives at once. Each path then lowers it exactly once, either in thenApply or
            // in exceptionally.
            beginRequest();
            // setState posts a copy of the current status with this state and resets
            // lastActionTime to EPOCH, so the reply that follows is published as reported.
            setState(4);
            // On success, finishRequest lowers the count before the status is published. On
            // failure, the count is still lowered and the error is rethrown.
            return player.stop()
                    .thenApply(
                            rs -> publishStatus(finishRequest(rs, null))
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ListPage> play() {
            beginRequest();
            // State 1 also stamps lastActionTime. The reply here is a ListPage, so nothing is
            // published to status, but any status reply within the next 1000 ms is still shown
            // with state 1.
            setState(1);
            return player.play()
                    .thenApply(
                            rs -> finishRequest(rs, null)
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ScanState> pause() {
            beginRequest();
            // Pause posts state 2 right away, before the remote answers.
            setState(2);
            return player.pause()
                    .thenApply(
                            rs -> publishStatus(finishRequest(rs, null))
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ItemResult> searchSimple(String term) {
            beginRequest();
            // Search results go only to the caller; neither status nor playlist changes.
            return player.searchSimple(term)
                    .thenApply(
                            rs -> finishRequest(rs, null)
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ScanState> next() {
            beginRequest();
            // No setState call here, so lastActionTime keeps its last value; if play ran under a
            // second ago, the published status still shows state 1.
            return player.next()
                    .thenApply(
                            rs -> publishStatus(finishRequest(rs, null))
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ScanState> previous() {
            beginRequest();
            return player.previous()
                    .thenApply(
                            rs -> publishStatus(finishRequest(rs, null))
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ScanState> rewind() {
            beginRequest();
            return player.rewind()
                    .thenApply(
                            rs -> publishStatus(finishRequest(rs, null))
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ScanState> toggleRepeat() {
            beginRequest();
            return player.toggleRepeat()
                    .thenApply(
                            rs -> publishStatus(finishRequest(rs, null))
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ListPage> getPlaylist() {
            beginRequest();
            return player.getPlaylist()
                    .thenApply(
                            rs -> {
                                // The playlist info is updated before the count is lowered, so
                                // observers of playlist see the new page first.
                                playlist.postValue(rs);
                                return finishRequest(rs, null);
                            }
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public LiveData<ListPage> playlistState() {
            return playlist;
        }

        @Override
        public CompletableFuture<ListPage> playAt(final int index) {
            beginRequest();
            // Same order as getPlaylist: the page is posted first and the count is lowered after.
            return player.playAt(index)
                    .thenApply(
                            rs -> {
                                playlist.postValue(rs);
                                return finishRequest(rs, null);
                            }
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ScanState> setVolumeFraction(double volume) {
            beginRequest();
            // Unlike setVolume, the reply is only returned to the caller and is not published to
            // status.
            return player.setVolumeFraction(volume)
                    .thenApply(
                            resultSubject -> finishRequest(resultSubject, null)
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ScanState> setVolume(int volume) {
            beginRequest();
            return player.setVolume(volume)
                    .thenApply(
                            rs -> publishStatus(finishRequest(rs, null))
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ScanState> volumeUp() {
            beginRequest();
            return player.volumeUp()
                    .thenApply(
                            rs -> publishStatus(finishRequest(rs, null))
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ScanState> volumeDown() {
            beginRequest();
            return player.volumeDown()
                    .thenApply(
                            rs -> publishStatus(finishRequest(rs, null))
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<Integer> getPlayState() {
            beginRequest();
            // The integer reply is only returned; status is not touched.
            return player.getPlayState()
                    .thenApply(
                            rs -> finishRequest(rs, null)
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ScanState> toggleMute() {
            beginRequest();
            return player.toggleMute()
                    .thenApply(
                            rs -> publishStatus(finishRequest(rs, null))
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ScanState> resume() {
            beginRequest();
            return player.resume()
                    .thenApply(
                            rs -> publishStatus(finishRequest(rs, null))
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ScanState> getStatus() {
            beginRequest();
            return player.getStatus()
                    .thenApply(
                            rs -> publishStatus(finishRequest(rs, null))
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public LiveData<ScanState> currentTrack() {
            return status;
        }

        @Override
        public CompletableFuture<ScanState> toggleShuffle() {
            beginRequest();
            return player.toggleShuffle()
                    .thenApply(
                            rs -> {
                                // Here the status is published before the count is lowered, the
                                // reverse of the other status commands, so status observers see
                                // the new status before pendingCount drops.
                                publishStatus(rs);
                                return finishRequest(rs, null);
                            }
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ScanState> fastForward() {
            beginRequest();
            return player.fastForward()
                    .thenApply(
                            rs -> publishStatus(finishRequest(rs, null))
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ListPage> moveItem(int from, int to) {
            beginRequest();
            // The reply page replaces the playlist live data, so the new order comes from the
            // remote and not from local arithmetic.
            return player.moveItem(from, to)
                    .thenApply(
                            rs -> {
                                playlist.postValue(rs);
                                return finishRequest(rs, null);
                            }
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );

        }

        @Override
        public CompletableFuture<ListPage> insertItem(String path, String title, int position) {
            beginRequest();
            return player.insertItem(path, title, position)
                    .thenApply(
                            rs -> {
                                playlist.postValue(rs);
                                return finishRequest(rs, null);
                            }
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ListPage> playNow(String path, String title) {
            beginRequest();
            return player.playNow(path, title)
                    .thenApply(
                            rs -> {
                                playlist.postValue(rs);
                                return finishRequest(rs, null);
                            }
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ListPage> enqueueNext(String path, String title) {
            beginRequest();
            return player.enqueueNext(path, title)
                    .thenApply(
                            rs -> {
                                playlist.postValue(rs);
                                return finishRequest(rs, null);
                            }
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ListPage> enqueueLast(String path, String title) {
            beginRequest();
            return player.enqueueLast(path, title)
                    .thenApply(
                            rs -> {
                                playlist.postValue(rs);
                                return finishRequest(rs, null);
                            }
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ListPage> removeItem(int index) {
            beginRequest();
            return player
                    .removeItem(index)
                    .thenApply(
                            rs -> {
                                playlist.postValue(rs);
                                return finishRequest(rs, null);
                            }
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ItemResult> search(String key, boolean filter) {
            beginRequest();
            return player.search(key, filter)
                    .thenApply(
                            rs -> finishRequest(rs, null)
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public CompletableFuture<ScanState> seek(float position) {
            beginRequest();
            // The seek reply is only returned to the caller and is not published to status.
            return player.seek(position)
                    .thenApply(
                            rs -> finishRequest(rs, null)
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public LiveData<Integer> pendingCount() {
            return pendingCount;
        }

        @Override
        public CompletableFuture<Void> clearQueue() {
            beginRequest();
            // Nothing is posted to playlist, so it keeps its last page until the next getPlaylist
            // call or edit command.
            return player.clearQueue()
                    .thenApply(
                            resultSubject -> finishRequest(resultSubject, null)
                    )
                    .exceptionally(
                            ex -> finishRequest(null, ex)
                    );
        }

        @Override
        public LiveData<Throwable> errors() {
            return errors;
        }

        @Override
        public void refreshSessionId() {
            // Like the other forwards below, this call goes straight to the current remote and
            // does not change the pending count.
            player.refreshSessionId();
        }

        @Override
        public Uri getStreamUri(String path) {
            return player.getStreamUri(path);
        }

        @Override
        public Uri getDownloadUri(String trackId) {
            return player.getDownloadUri(trackId);
        }

        @Override
        public void cancelAll() {
            // Cancels requests only on the remote current at call time; pendingRequests is not
            // changed here.
            player.cancelAll();
        }

        public void detachObservers() {
            // Removes exactly the two observers the constructor added.
            status.pollingState.removeObserver(statusPollingObserver);
            playlist.pollingState.removeObserver(playlistPollingObserver);
        }

        public final ScanState publishStatus(ScanState status) {
            java.util.Date now = new Date();

            // Example: setState(1) at t=0 and a reply at t=400 ms gives a delta of 400, so state 1
            // is published. A reply at t=1200 ms publishes what the remote reported.
            long delta = now.getTime() - lastActionTime.getTime();

            ScanState published;
            // The override works on a copy made through ScanState.Factory.copyOf, so the caller's
            // object keeps the state the remote reported.
            if (delta < 1000L) {
                // within a second of setState(1), publish state 1 instead of the reported one
                published = ScanState.Factory.copyOf(status).copy;
                published.state = 1;
            } else {
                published = status;
            }
            this.status.postValue(published);
            // The method returns the original reply, not the copy, so the command's future carries
            // the remote's own state.
            return status;
        }

        public final <T> T finishRequest(T result, Throwable error) {
            synchronized (this) {
                // The count is decremented before posting, so 2 in flight posts 1. postValue is
                // used because completions may run off the main thread; several posts before the
                // main thread runs can deliver only the last one.
                pendingCount.postValue(--pendingRequests);
            }
            // A RuntimeException is rethrown and any other error wrapped in a CompletionException,
            // so a failure never comes back as a result.
            if (error instanceof RuntimeException) {
                // An error arrives here only from an exceptionally handler, after the count above
                // has already been lowered.
                throw (RuntimeException) error;
            }
            if (error != null) {
                // Checked throwables are wrapped because the lambdas that call this method cannot
                // throw them.
                throw new CompletionException(error);
            }
            // With no error, the result is returned unchanged, including when it is null.
            return result;
        }

        public final void setState(int state) {
            try {
                // Every state other than 1 sets lastActionTime to EPOCH, which ends any override
                // window still open.
                lastActionTime = (state == 1) ? new Date() : EPOCH;
                // If this throws a NullPointerException, as the catch below expects when no status
                // exists yet, nothing is posted; lastActionTime has already been set by then.
                ScanState currentState = ScanState.Factory.copyOf(status.getValue()).copy;
                currentState.state = state;
                // postValue is used, so a second setState called before the main thread dispatches
                // this value copies the older status from getValue.
                status.postValue(currentState);
            } catch (NullPointerException ex) {
                // status may not be initialized yet
            }
        }

        public final int beginRequest() {
            synchronized (this) {
                // The increment is done before posting, and the return value is read inside the
                // lock, so it is the count including this call.
                pendingCount.postValue(++pendingRequests);
                return pendingRequests;
            }
        }


    }

}
