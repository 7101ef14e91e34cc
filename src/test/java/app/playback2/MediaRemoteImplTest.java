/*
 * Exercises MediaRemoteImpl end to end against a PlayerPluginStandIn serving a temporary Music
 * folder over loopback HTTP. startStandIn gives each test fresh files and a fresh server; the test
 * calls the remote and waits on the returned future. The remote's command methods hand back the
 * status or playlist read after the command, so their results can be asserted directly. Library
 * paths use backslash separators.
 */
package app.playback2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.ItemResult;
import app.model.ListPage;
import app.model.MediaEntry;
import app.model.PlaylistEntry;
import app.model.ScanState;
import exceptions.HostNotFoundException;
import exceptions.ServerCommunicationException;
import exceptions.UnauthorizedException;
import java9.util.concurrent.CompletableFuture;
import standin.PlayerPluginStandIn;

@RunWith(RobolectricTestRunner.class)
public class MediaRemoteImplTest {
    static final String ALBUM = "Music\\Artist\\Album";
    static final String FIRST = ALBUM + "\\01 First Song.mp3";
    static final String SECOND = ALBUM + "\\02 Second Song.mp3";
    static final String STEPS = "Music\\Other\\First Steps.mp3";
    static final String THIRD = "Music\\Other\\Third Track.mp3";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    File music;
    PlayerPluginStandIn standIn;
    MediaRemoteImpl remote;

    @Before
    public void startStandIn() throws IOException {
        music = folder.newFolder("Music");
        // Only each file's size is set; readsStatus expects duration 100_000 for the
        // 1,600,000-byte first track.
        track("Artist/Album/01 First Song.mp3", 1_600_000);
        track("Artist/Album/02 Second Song.mp3", 800_000);
        track("Other/First Steps.mp3", 800_000);
        // Third Track gets five known bytes, which the download test reads back exactly.
        Files.write(new File(music, "Other/Third Track.mp3").toPath(), new byte[]{'I', 'D', '3', 4, 0});
        // Null user and password start the server without a login; the credentials test restarts
        // it with one.
        standIn = PlayerPluginStandIn.onLoopback(music, null, null);
        remote = remote(null, null);
    }

    @After
    public void stopStandIn() {
        remote.cancelAll();
        standIn.stop();
    }

    void track(String path, long bytes) throws IOException {
        final File file = new File(music, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
            data.setLength(bytes);
        }
    }

    /* as ServiceMediaPlayer.applyProfile builds it from the profile's host, port, user, password */
    MediaRemoteImpl remote(String user, String password) {
        // standIn.port() is read at each call, so a remote built after a restart targets the new
        // server.
        return new MediaRemoteImpl("127.0.0.1" + ":" + standIn.port(), user, password);
    }

    static <T> T get(CompletableFuture<T> future) throws Exception {
        // The ten-second bound turns a hung request into a TimeoutException instead of a stuck
        // test.
        return future.get(10, TimeUnit.SECONDS);
    }

    static List<String> paths(ListPage page) {
        final List<String> paths = new ArrayList<>();
        for (final PlaylistEntry entry : page.items) {
            paths.add(entry.path);
        }
        return paths;
    }

    static List<String> paths(ItemResult result) {
        final List<String> paths = new ArrayList<>();
        for (final MediaEntry entry : result.items) {
            // Folders (kind 1) get a trailing backslash, so one list can assert files and folders
            // apart, as in "Music\".
            paths.add(entry.path + (entry.kind == 1 ? "\\" : ""));
        }
        return paths;
    }

    @Test
    public void readsStatus() throws Exception {
        get(remote.playNow(FIRST, "01 First Song"));
        final ScanState status = get(remote.getStatus());
        // Artist and album equal the two folders above the file. Volume 255 is the top of
        // setVolume's range, since nothing has lowered it yet.
        assertEquals("01 First Song", status.title);
        assertEquals("Artist", status.artist);
        assertEquals("Album", status.album);
        assertEquals(FIRST, status.fileName);
        assertEquals(100_000, status.duration);
        assertEquals(255, status.volume);
        assertEquals(0, status.state);
    }

    @Test
    public void playAndPauseChangeTheStatus() throws Exception {
        get(remote.enqueueLast(FIRST, "01 First Song"));
        // The state read after only enqueueing (4) must differ from playing (1) and paused (2)
        // below.
        assertEquals(4, get(remote.getStatus()).state);
        get(remote.play());
        final double started = get(remote.getStatus()).progress;
        // The 20 ms wait gives the playing track time to move past its starting progress.
        Thread.sleep(20);
        final ScanState playing = get(remote.getStatus());
        assertEquals(1, playing.state);
        assertTrue(playing.progress > started);
        // pause's future yields the status read after pausing; a second read with zero tolerance
        // shows progress has stopped moving.
        final double paused = get(remote.pause()).progress;
        final ScanState still = get(remote.getStatus());
        assertEquals(2, still.state);
        assertEquals(paused, still.progress, 0);
    }

    @Test
    public void setVolumeIsReadBack() throws Exception {
        // setVolume's future already carries the new level, and a separate status read agrees.
        assertEquals(77, get(remote.setVolume(77)).volume);
        assertEquals(77, get(remote.getStatus()).volume);
    }

    @Test
    public void enqueuesAFileThenAFolder() throws Exception {
        assertEquals(List.of(FIRST), paths(get(remote.enqueueLast(FIRST, "01 First Song"))));
        final ListPage page = get(remote.enqueueLast("Music\\Other", "Music\\Other"));
        // Enqueueing a folder asks for a full refresh; the later getPlaylist reports none, as the
        // list has not changed since the last read.
        assertTrue(page.fullRefresh);
        assertEquals(List.of(FIRST, STEPS, THIRD), paths(page));
        assertEquals(0, page.items.get(0).folderIndex);
        assertEquals(1, page.items.get(2).folderIndex);
        assertEquals(false, get(remote.getPlaylist()).fullRefresh);
    }

    @Test
    public void movesRemovesAndClearsItems() throws Exception {
        get(remote.enqueueLast(ALBUM, ALBUM));
        get(remote.enqueueLast("Music\\Other", "Music\\Other"));
        // Trace: the album adds FIRST and SECOND, and the folder adds STEPS and THIRD. Moving 0 to
        // 3 puts FIRST last, then removing index 1 drops STEPS.
        assertEquals(List.of(SECOND, STEPS, THIRD, FIRST), paths(get(remote.moveItem(0, 3))));
        assertEquals(List.of(SECOND, THIRD, FIRST), paths(get(remote.removeItem(1))));
        get(remote.clearQueue());
        assertEquals(List.of(), paths(get(remote.getPlaylist())));
    }

    @Test
    public void listsTheMediaFolderAndASubFolder() throws Exception {
        // An empty path lists the roots, here the single Music folder; "Music" lists its two
        // subfolders.
        assertEquals(List.of("Music\\"), paths(get(remote.searchSimple(""))));
        assertEquals(List.of("Music\\Artist\\", "Music\\Other\\"), paths(get(remote.searchSimple("Music"))));
        final ItemResult other = get(remote.searchSimple("Music\\Other"));
        assertEquals("Music\\Other", other.path);
        assertEquals(List.of(STEPS, THIRD), paths(other));
        // A row's title is the bare file name with its extension, as ClientCache copies it.
        assertEquals("First Steps.mp3", other.items.get(0).title);
    }

    @Test
    public void twoWordSearchFindsTheRightFiles() throws Exception {
        // Every word must match: "first* song*" leaves out First Steps, and "first steps" leaves
        // out First Song; a trailing space does no harm. With true the search returns folders,
        // hence the trailing backslash.
        assertEquals(List.of(FIRST), paths(get(remote.search("first* song* ", false))));
        assertEquals(List.of(STEPS), paths(get(remote.search("first steps", false))));
        assertEquals(List.of("Music\\Other\\"), paths(get(remote.search("oth*", true))));
    }

    @Test
    public void downloadUrlGivesTheFilesBytes() throws Exception {
        // The URI is opened with a plain URL stream outside the remote and must return the five
        // bytes written in setup.
        try (InputStream in = new URL(remote.getDownloadUri(THIRD).toString()).openStream()) {
            assertArrayEquals(new byte[]{'I', 'D', '3', 4, 0}, in.readAllBytes());
        }
    }

    @Test
    public void wrongPasswordAndClosedPortGiveTheirExceptions() throws Exception {
        standIn.stop();
        // The restarted server requires a login; remotes built afterwards pick up its new port.
        standIn = PlayerPluginStandIn.onLoopback(music, "user", "secret");
        assertEquals(255, get(remote("user", "secret").getStatus()).volume);
        assertCause(UnauthorizedException.class, remote("user", "wrong").getStatus());
        // Missing credentials fail the same way as a wrong password.
        assertCause(UnauthorizedException.class, remote(null, null).getStatus());
        standIn.stop();
        // With the server stopped, nothing listens on its last port, and the remote reports
        // HostNotFoundException.
        assertCause(HostNotFoundException.class, remote("user", "secret").getStatus());
    }

    @Test
    public void aFailedRequestLeavesTheRemoteWorking() throws Exception {
        // Listing a folder that does not exist fails, yet the next status read on the same remote
        // succeeds.
        assertCause(ServerCommunicationException.class, remote.searchSimple("Music\\Gone"));
        assertEquals(255, get(remote.getStatus()).volume);
    }

    @Test
    public void streamUrlKeepsTheHostWhenThePasswordHoldsReservedCharacters() {
        // The password's @, / and : must stay inside the user info; the host, the port and the
        // decoded user info all come back intact.
        final Uri url = remote("user", "p@ss/w:rd").getStreamUri(THIRD);
        assertEquals("127.0.0.1", url.getHost());
        assertEquals(standIn.port(), url.getPort());
        assertEquals("user:p@ss/w:rd", url.getUserInfo());
    }

    static void assertCause(Class<?> expected, CompletableFuture<?> future) throws Exception {
        try {
            get(future);
        } catch (ExecutionException e) {
            // Only the exact exception class passes, not a subclass; a timeout or another
            // exception propagates out of the test.
            assertEquals(expected, e.getCause().getClass());
            return;
        }
        throw new AssertionError("no " + expected.getSimpleName());
    }
}
