/*
 * Declares each player call as a Retrofit GET whose query parameters are appended to the path,
 * e.g. list("Music", 0, 50) requests list.json?path=Music&offset=0&limit=50. Every method returns
 * a CompletableFuture, which ResultCallAdapterFactory supplies. The Xml or Json marker makes
 * AnnotatedConverterFactory pick the body parser. The command methods carry neither marker, since
 * their future holds no value.
 */
package network;

import com.lannolio.ampwifi.mediaplayer.models.ajaxamp.ConsoleStatusModel;
import com.lannolio.ampwifi.mediaplayer.models.ajaxamp.LibraryFolderModel;
import com.lannolio.ampwifi.mediaplayer.models.ajaxamp.PlaylistModel;

import java9.util.concurrent.CompletableFuture;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The media player web plug-in's endpoints, relative to http://host:port/. The stand-in in
 * stubs/server answers the same table. Commands answer an empty 200; the app then reads the
 * status or the playlist itself.
 */
public interface PlayerApi {
    /**
     * Read as XML into ConsoleStatusModel, unlike the JSON library listing.
     */
    @AnnotatedConverterFactory.Xml
    @GET("consolestatus.xml")
    CompletableFuture<ConsoleStatusModel> status();

    /* dirty="1" when the playlist changed since this session id last read it */
    @AnnotatedConverterFactory.Xml
    @GET("playlist.xml")
    CompletableFuture<PlaylistModel> playlist(@Query("session") String session);

    /* path: a library path ("" for the roots), search://words or searchf://words (folders) */
    @AnnotatedConverterFactory.Json
    @GET("list.json")
    CompletableFuture<LibraryFolderModel> list(@Query("path") String path, @Query("offset") int offset,
            @Query("limit") int limit);

    /**
     * Like every Void command, this completes with no value on a 2xx answer and exceptionally
     * otherwise.
     */
    @GET("play")
    CompletableFuture<Void> play();

    /* pauses, or resumes when paused */
    @GET("pause")
    CompletableFuture<Void> pause();

    @GET("stop")
    CompletableFuture<Void> stop();

    @GET("next")
    CompletableFuture<Void> next();

    @GET("prev")
    CompletableFuture<Void> previous();

    /* toggles repeat */
    @GET("repeat")
    CompletableFuture<Void> toggleRepeat();

    /* toggles shuffle */
    @GET("shuffle")
    CompletableFuture<Void> toggleShuffle();

    /* rewinds a few seconds */
    @GET("rew")
    CompletableFuture<Void> rewind();

    /* fast-forwards a few seconds */
    @GET("ff")
    CompletableFuture<Void> fastForward();

    /* level 0..255 */
    @GET("volume")
    CompletableFuture<Void> setVolume(@Query("level") int level);

    /* seeks to the fraction pos (0..1) of the playing track */
    @GET("seek")
    CompletableFuture<Void> seek(@Query("pos") float pos);

    /* makes item index the current one */
    @GET("playlist/select")
    CompletableFuture<Void> select(@Query("index") int index);

    /* enqueues a file, or every file below a folder, at the end */
    @GET("enqueue")
    CompletableFuture<Void> enqueueLast(@Query("path") String path, @Query("title") String title);

    /* enqueues after the playing item */
    @GET("enqueue-next")
    CompletableFuture<Void> enqueueNext(@Query("path") String path, @Query("title") String title);

    /* enqueues after the playing item and plays it */
    @GET("play-now")
    CompletableFuture<Void> playNow(@Query("path") String path, @Query("title") String title);

    /**
     * Moves one item between two playlist positions in a single request; the reordered list has to
     * be read separately.
     */
    @GET("playlist/move")
    CompletableFuture<Void> move(@Query("from") int from, @Query("to") int to);

    @GET("playlist/remove")
    CompletableFuture<Void> remove(@Query("index") int index);

    @GET("playlist/clear")
    CompletableFuture<Void> clear();
}
