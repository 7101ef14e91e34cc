/*
 * Drives the playlist tab of ActivityMain under Robolectric against a PlayerPluginStandIn server
 * on loopback. It borrows an ActivityMainTest instance for the server, the activity and the shared
 * await and track helpers. Setup creates three track files, then queues them and starts playback
 * through a separate MediaRemoteImpl client before it opens the activity, selects tab 1 and waits
 * for three rows. Tests act on the tab through row view holders, menu items, dialogs and synthetic
 * touch gestures. awaitPlaylist checks each outcome first on the server, read through that client,
 * and then in the tab's adapter.
 */
package com.lannolio.ampwifi;

import static com.lannolio.ampwifi.ActivityMainTest.await;
import static com.lannolio.ampwifi.ActivityMainTest.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model.PlaylistEntry;
import app.playback2.MediaRemoteImpl;
import app.settings.Settings2;
import app.ui2.LibraryFragment;
import app.ui2.PlaylistFragment;
import standin.PlayerPluginStandIn;

/**
 * The playlist tab of ActivityMain against the player stand-in, whose playlist holds three items:
 * two of one folder and one of another; the first is playing.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTabTest {
    /**
     * Titles in playlist order; tests name them by one-based number through titles(...).
     */
    static final List<String> TITLES = Arrays.asList("01 First Song", "02 Second Song", "03 Third Song");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds the server (standIn), the activity (main) and the playback service (service) that
     * these tests read and replace; its stopAll tears them down.
     */
    final ActivityMainTest screen = new ActivityMainTest();
    /**
     * A client of its own to the server, apart from the app's, used to set up and to check the
     * player's playlist.
     */
    MediaRemoteImpl remote;
    PlaylistFragment playlist;

    @Before
    public void openPlaylist() throws Exception {
        final File music = folder.newFolder("Music");
        // Two tracks share Artist/Album and one sits in Artist/Other, which is what the
        // folder-colour test compares.
        track(music, "Artist/Album/01 First Song.mp3");
        track(music, "Artist/Album/02 Second Song.mp3");
        track(music, "Artist/Other/03 Third Song.mp3");
        screen.standIn = PlayerPluginStandIn.onLoopback(music, null, null);
        remote = new MediaRemoteImpl("127.0.0.1:" + screen.standIn.port(), null, null);
        // The whole Artist folder is queued and playback started before the activity opens, so its
        // first read already finds three items with the first one playing.
        remote.enqueueLast("Music\\Artist", "Artist").get(20, TimeUnit.SECONDS);
        remote.play().get(20, TimeUnit.SECONDS);
        screen.openMain();
        // Tab 1 is the playlist; the fragment is fetched after the switch so that
        // getCurrentTabFragment returns it.
        main().selectTab(1);
        playlist = (PlaylistFragment) main().getCurrentTabFragment();
        await("three rows", () -> rows().equals(TITLES));
    }

    @After
    public void stopAll() throws Exception {
        remote.cancelAll();
        screen.stopAll();
    }

    /* The library tab beside this one lists its root once. */
    LibraryFragment libraryListed() throws InterruptedException {
        // Tab numbers go through toPagerIndex to get the pager position, here for tab 2.
        final LibraryFragment library = (LibraryFragment) main().pagerAdapter.getItem(main().toPagerIndex(2));
        // A set adapter is taken as the sign that the root listing has arrived.
        await("library listed", () -> library.listView.getAdapter() != null);
        return library;
    }

    ActivityMain main() {
        return screen.main.get();
    }

    /* The titles the tab shows. */
    List<String> rows() {
        final List<String> titles = new ArrayList<>();
        // Reads the adapter's items rather than the views, so rows not laid out still count.
        for (final PlaylistEntry entry : adapter().items) {
            titles.add(entry.title);
        }
        return titles;
    }

    PlaylistFragment.PlaylistAdapter adapter() {
        return (PlaylistFragment.PlaylistAdapter) playlist.recyclerView.getAdapter();
    }

    /**
     * Position is zero-based; findViewHolderForAdapterPosition gives null for a row that is not
     * laid out.
     */
    PlaylistFragment.PlaylistAdapter.PlaylistViewHolder row(int position) {
        return (PlaylistFragment.PlaylistAdapter.PlaylistViewHolder)
                playlist.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /* The titles in the stand-in's playlist, read under a new session so that all come. */
    List<String> player() throws Exception {
        remote.refreshSessionId();
        final List<String> titles = new ArrayList<>();
        for (final PlaylistEntry entry : remote.getPlaylist().get(20, TimeUnit.SECONDS).items) {
            titles.add(entry.title);
        }
        return titles;
    }

    @Test
    public void showsThePlayersThreeItemsWithThePlayingOneMarkedAndFolderGroups() {
        // Row 0 holds the playing item, shown bold; the number view counts from 1.
        assertEquals(Typeface.BOLD, row(0).titleView.getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, row(1).titleView.getTypeface().getStyle());
        assertEquals("1", row(0).numberView.getText().toString());
        // Rows 0 and 1 come from Artist/Album and must share the indicator colour; row 2, from
        // Artist/Other, must differ.
        final int album = ((ColorDrawable) row(0).folderIndicator.getBackground()).getColor();
        assertEquals(album, ((ColorDrawable) row(1).folderIndicator.getBackground()).getColor());
        assertNotEquals(album, ((ColorDrawable) row(2).folderIndicator.getBackground()).getColor());
    }

    @Test
    public void aTapOnRowTwoPlaysItemTwo() throws Exception {
        // Row 1 is the second item; the player's position is zero-based too, so it reads 1 once
        // the tap took effect.
        row(1).itemView.performClick();
        await("item 2 playing", () -> {
            try {
                remote.refreshSessionId();
                return remote.getPlaylist().get(20, TimeUnit.SECONDS).position == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        await("row 2 marked", () -> row(1).titleView.getTypeface().getStyle() == Typeface.BOLD);
    }

    /**
     * Maps one-based numbers to titles: titles(1, 3) gives First and Third Song, and titles()
     * gives an empty list.
     */
    static List<String> titles(int... numbers) {
        final List<String> titles = new ArrayList<>();
        for (final int number : numbers) {
            titles.add(TITLES.get(number - 1));
        }
        return titles;
    }

    /* Waits until the stand-in and then the tab hold these items, in this order. */
    void awaitPlaylist(List<String> expected) throws InterruptedException {
        // The server is checked first, so the tab check only starts once the player itself holds
        // the expected order.
        await("player has " + expected, () -> {
            try {
                return player().equals(expected);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        await("tab shows " + expected, () -> rows().equals(expected));
    }

    void menu(int position, int item) {
        // Calls the row's menu handler directly with a menu item of that id, then runs what it
        // posted to the main looper.
        row(position).onMenuItemClick(new RoboMenuItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void confirmRemoval(boolean confirm) {
        final Settings2 settings = Settings2.instance;
        // commit writes synchronously, so the very next removal sees the value.
        settings.preferences.edit().putBoolean(settings.keyPlaylistConfirmRemoval, confirm).commit();
    }

    /* One touch event on the list at x, y of the view's own handle; then 20 ms go by. */
    void touch(int action, View handle, float dx, float dy) {
        // The row's left and top are relative to its own parent, so the sums give the handle's
        // centre in that parent's coordinates, shifted by dx and dy.
        final View row = (View) handle.getParent();
        final long now = SystemClock.uptimeMillis();
        final MotionEvent event = MotionEvent.obtain(now, now, action,
                row.getLeft() + handle.getLeft() + handle.getWidth() / 2f + dx,
                row.getTop() + handle.getTop() + handle.getHeight() / 2f + dy, 0);
        playlist.recyclerView.dispatchTouchEvent(event);
        event.recycle();
        // Advancing the main looper's clock also moves SystemClock, so the next event carries a
        // later time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /* Presses the handle, moves by dx, dy in ten steps and lets go; the rows settle. */
    void gesture(View handle, float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, handle, 0, 0);
        // Each step moves a tenth further: for dy 100 the moves go to 10, 20 and so on up to 100,
        // and the up event lands at the full offset.
        for (int step = 1; step <= 10; step++) {
            touch(MotionEvent.ACTION_MOVE, handle, dx * step / 10, dy * step / 10);
        }
        touch(MotionEvent.ACTION_UP, handle, dx, dy);
        // A second of looper time lets posted animations and their callbacks run out before the
        // test reads the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void removeAndThenUndoLeavesTheListAsItWas() throws Exception {
        // With confirmation off, the remove item acts at once, without a dialog.
        confirmRemoval(false);
        menu(1, R.id.menu_playlist_remove);
        awaitPlaylist(titles(1, 3));
        // The undo button sits in the snackbar inside the fragment's coordinatorLayout and is
        // found by Material's action id.
        final View undo = playlist.coordinatorLayout.findViewById(com.google.android.material.R.id.snackbar_action);
        undo.performClick();
        // Undo must put the second song back between the other two, not at the end.
        awaitPlaylist(TITLES);
    }

    @Test
    public void removingWithTheConfirmSettingOnAsksFirst() throws Exception {
        confirmRemoval(true);
        // Swipes row 1's swiper to the right across the whole list width.
        gesture(row(1).itemView.findViewById(R.id.swiper), playlist.recyclerView.getWidth(), 0);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Until the dialog is confirmed, the server still holds all three items.
        assertEquals(TITLES, player());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitPlaylist(titles(1, 3));
    }

    @Test
    public void moveToTopAndMoveToBottomReorderThePlayersPlaylist() throws Exception {
        // Row 2 to the top gives 3, 1, 2; row 1 is then First Song, and moving it to the bottom
        // gives 3, 2, 1.
        menu(2, R.id.menu_playlist_movetotop);
        awaitPlaylist(titles(3, 1, 2));
        menu(1, R.id.menu_playlist_movetobottom);
        awaitPlaylist(titles(3, 2, 1));
    }

    @Test
    public void aDragMovesAnItem() throws Exception {
        final View grabber = row(0).grabber;
        // Drags the first row's grabber down by two and a half grabber heights; the first song is
        // expected to land last.
        gesture(grabber, 0, grabber.getHeight() * 2.5f);
        awaitPlaylist(titles(2, 3, 1));
    }

    @Test
    public void clearConfirmedEmptiesThePlaylist() throws Exception {
        // Clear goes through the activity's options menu and only acts after the dialog's positive
        // button.
        main().onOptionsItemSelected(new RoboMenuItem(R.id.menu_clearplaylist));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitPlaylist(titles());
        // An empty list switches the tab to its no-results view.
        await("no-results view shown", () -> playlist.noResultsView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void afterAFailedPollTheTabFollowsThePlayerAgain() throws Exception {
        // The port is kept so that the restarted server answers at the address that the app and
        // remote already use.
        final int port = screen.standIn.port();
        screen.standIn.stop();
        // A non-null errors value on the service's binder is taken as proof that a poll failed
        // while the server was down.
        await("a poll failed", () -> screen.service.get().binder.errors.getValue() != null);
        // the player is back, with only the album's two items
        screen.standIn = PlayerPluginStandIn.start(new InetSocketAddress(InetAddress.getLoopbackAddress(), port),
                new File(folder.getRoot(), "Music"), null, null, null);
        // Enqueued through the same remote, which still points at that port; the tab must then
        // follow the new two-item playlist on its own.
        remote.enqueueLast("Music\\Artist\\Album", "Album").get(20, TimeUnit.SECONDS);
        await("tab shows the album", () -> rows().equals(titles(1, 2)));
    }

    @Test
    public void viewInFolderOpensTheLibraryTabAtTheItemsFolder() throws Exception {
        // Called first so that the library has finished its root listing before it is asked to
        // open a folder.
        final LibraryFragment library = libraryListed();
        menu(2, R.id.menu_playlist_viewinfolder);
        // The tab switch is checked at once, while the folder path is awaited because it arrives
        // later.
        assertEquals(library, main().getCurrentTabFragment());
        await("library at the folder", () -> "Music\\Artist\\Other".equals(library.currentPath));
    }
}
