/*
 * Extends MediaRemote with observable state: a pending count, the playlist page, a scan state and
 * errors.
 */
package app.playback;

import androidx.lifecycle.LiveData;

import app.playback2.MediaRemote;
import app.model.ListPage;
import app.model.ScanState;

public interface PlaybackState extends MediaRemote {
    LiveData<Integer> pendingCount();

    LiveData<ListPage> playlistState();

    LiveData<ScanState> currentTrack();

    LiveData<Throwable> errors();
}
