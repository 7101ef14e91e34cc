package app.playback2;

import android.net.Uri;

import app.model.ItemResult;
import app.model.ListPage;
import app.model.ScanState;

import java9.util.concurrent.CompletableFuture;

public interface MediaRemote
{
    CompletableFuture<ItemResult> search(final String hint, final boolean fuzzy);

    CompletableFuture<ItemResult> searchSimple(final String hint);

    CompletableFuture<Void> clearQueue();

    CompletableFuture<ListPage> playUri(final String pl, final String it);

    Uri getDownloadUri(final String path);

    CompletableFuture<ScanState> getStatus();

    CompletableFuture<ScanState> setVolumeFraction(final double val);

    void refreshSessionId();

    CompletableFuture<ScanState> volumeUp();

    CompletableFuture<ListPage> playItem(final String pl, final String it, final int offset);

    CompletableFuture<ScanState> pause();

    CompletableFuture<ScanState> shuffle();

    CompletableFuture<ScanState> unmute();

    CompletableFuture<ListPage> play();

    CompletableFuture<ListPage> stopAndSeek(final int index);

    CompletableFuture<ScanState> setRate(final float val);

    CompletableFuture<ListPage> playAlbum(final String album, final String track);

    CompletableFuture<ListPage> playIndex(final int index);

    void cancelAll();

    CompletableFuture<ScanState> setVolume(final int val);

    CompletableFuture<ListPage> playRange(final int from, final int to);

    CompletableFuture<ListPage> playPlaylist(final String pl, final String it);

    CompletableFuture<ScanState> playRandom();

    CompletableFuture<ScanState> repeat();

    CompletableFuture<ScanState> next();

    CompletableFuture<ScanState> toggleMute();

    CompletableFuture<ListPage> currentSong();

    CompletableFuture<ScanState> previous();

    CompletableFuture<ScanState> volumeDown();

    CompletableFuture<ScanState> stop();

    CompletableFuture<Integer> getVolume();

    Uri getDownloadUrl(final String path);

    CompletableFuture<ScanState> getNowPlaying();

    // The names the console, the library and the stream menu use for the calls above

    default CompletableFuture<ScanState> fastForward() {
        return getNowPlaying();
    }

    default CompletableFuture<ScanState> rewind() {
        return shuffle();
    }

    default CompletableFuture<ScanState> toggleRepeat() {
        return repeat();
    }

    default CompletableFuture<ScanState> toggleShuffle() {
        return playRandom();
    }

    default CompletableFuture<ListPage> playNow(final String path, final String title) {
        return playPlaylist(path, title);
    }

    default CompletableFuture<ListPage> enqueueNext(final String path, final String title) {
        return playAlbum(path, title);
    }

    default CompletableFuture<ListPage> enqueueLast(final String path, final String title) {
        return playUri(path, title);
    }

    default Uri getStreamUri(final String path) {
        return getDownloadUrl(path);
    }
}
