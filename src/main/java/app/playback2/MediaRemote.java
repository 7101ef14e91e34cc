/*
 * Declares the asynchronous remote-control surface of a media player. Search, queue editing,
 * transport and volume commands each return a CompletableFuture: queue changes resolve to a
 * ListPage, and transport and volume commands to a ScanState. Only the two URI builders,
 * refreshSessionId and cancelAll return directly without a future.
 */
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

    CompletableFuture<ListPage> enqueueLast(final String path, final String title);

    /**
     * Builds a URI locally without any request; getStreamUri is the variant whose URL also carries
     * the credentials.
     */
    Uri getDownloadUri(final String path);

    CompletableFuture<ScanState> getStatus();

    CompletableFuture<ScanState> setVolumeFraction(final double val);

    /**
     * Returns nothing, because it only replaces the id that later playlist fetches send.
     */
    void refreshSessionId();

    CompletableFuture<ScanState> volumeUp();

    CompletableFuture<ListPage> insertItem(final String path, final String title, final int position);

    CompletableFuture<ScanState> pause();

    CompletableFuture<ScanState> rewind();

    CompletableFuture<ScanState> resume();

    CompletableFuture<ListPage> play();

    CompletableFuture<ListPage> playAt(final int index);

    CompletableFuture<ScanState> seek(final float position);

    CompletableFuture<ListPage> enqueueNext(final String path, final String title);

    CompletableFuture<ListPage> removeItem(final int index);

    /**
     * Synchronous, and in the implementation it also stops the HTTP client's executor rather than
     * only the pending calls.
     */
    void cancelAll();

    CompletableFuture<ScanState> setVolume(final int val);

    CompletableFuture<ListPage> moveItem(final int from, final int to);

    CompletableFuture<ListPage> playNow(final String path, final String title);

    CompletableFuture<ScanState> toggleShuffle();

    CompletableFuture<ScanState> toggleRepeat();

    CompletableFuture<ScanState> next();

    CompletableFuture<ScanState> toggleMute();

    CompletableFuture<ListPage> getPlaylist();

    CompletableFuture<ScanState> previous();

    CompletableFuture<ScanState> volumeDown();

    CompletableFuture<ScanState> stop();

    CompletableFuture<Integer> getPlayState();

    Uri getStreamUri(final String path);

    CompletableFuture<ScanState> fastForward();

}
