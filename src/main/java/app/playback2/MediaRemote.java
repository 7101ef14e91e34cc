package app.playback2;

import android.net.Uri;

import v1.ItemResult;
import v1.ListPage;
import v1.ScanState;

public interface MediaRemote
{
    m4.a_2<ItemResult> search(final String hint, final boolean fuzzy);

    m4.a_2<ItemResult> searchSimple(final String hint);

    m4.a_2<Void> clearQueue();

    m4.a_2<ListPage> playUri(final String pl, final String it);

    Uri getDownloadUri(final String path);

    m4.a_2<ScanState> getStatus();

    m4.a_2<ScanState> setVolumeFraction(final double val);

    void refreshSessionId();

    m4.a_2<ScanState> volumeUp();

    m4.a_2<ListPage> playItem(final String pl, final String it, final int offset);

    m4.a_2<ScanState> pause();

    m4.a_2<ScanState> shuffle();

    m4.a_2<ScanState> unmute();

    m4.a_2<ListPage> play();

    m4.a_2<ListPage> stopAndSeek(final int index);

    m4.a_2<ScanState> setRate(final float val);

    m4.a_2<ListPage> playAlbum(final String album, final String track);

    m4.a_2<ListPage> playIndex(final int index);

    void cancelAll();

    m4.a_2<ScanState> setVolume(final int val);

    m4.a_2<ListPage> playRange(final int from, final int to);

    m4.a_2<ListPage> playPlaylist(final String pl, final String it);

    m4.a_2<ScanState> playRandom();

    m4.a_2<ScanState> repeat();

    m4.a_2<ScanState> next();

    m4.a_2<ScanState> toggleMute();

    m4.a_2<ListPage> currentSong();

    m4.a_2<ScanState> previous();

    m4.a_2<ScanState> volumeDown();

    m4.a_2<ScanState> stop();

    m4.a_2<Integer> getVolume();

    Uri getDownloadUrl(final String path);

    m4.a_2<ScanState> getNowPlaying();
}
