package com.lannolio.ampwifi;

import static com.lannolio.ampwifi.ActivityMainTest.await;
import static com.lannolio.ampwifi.LibrarySearchTest.contextItem;
import static com.lannolio.ampwifi.LibrarySearchTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Pair;
import android.view.Window;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

import app.settings.Settings2;
import app.ui2.LibraryFragment;
import app.ui2.SearchFragment;
import standin.PlayerPluginStandIn;

/**
 * Download to device and stream to device from the tabs of ActivityMain (set up as in
 * ActivityMainTest) against the player stand-in, which asks for Basic auth here.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadStreamTest {
    static final byte[] BYTES = {'I', 'D', '3', 4, 0};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    final ActivityMainTest screen = new ActivityMainTest();

    @Before
    public void openMain() throws Exception {
        final File music = folder.newFolder("Music");
        final File file = new File(music, "Rock/Alpha One.mp3");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), BYTES);
        screen.standIn = PlayerPluginStandIn.onLoopback(music, "user", "secret");
        screen.user = "user";
        screen.password = "secret";
        screen.openMain();
    }

    @After
    public void stopAll() {
        screen.stopAll();
    }

    ActivityMain main() {
        return screen.main.get();
    }

    /* Picks a context-menu item on the library's row of Alpha One.mp3. */
    void pickInLibrary(int id) throws Exception {
        main().selectTab(2);
        final LibraryFragment library = (LibraryFragment) main().getCurrentTabFragment();
        await("root listed", () -> rows(library.listView).size() == 1);
        library.showInMainTab("Music\\Rock");
        await("Rock listed", () -> rows(library.listView).size() == 2);
        main().onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(id, 1));
    }

    static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) App.instance.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void downloadEnqueuesTheFileForTheDestinationWithTheProfilesCredentials() throws Exception {
        shadowOf(App.instance).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Settings2 settings = Settings2.instance;
        settings.preferences.edit().putString(settings.keyDownloadDestination, settings.keyDownloadDestinationCustom).commit();
        final File destination = folder.newFolder("Downloads");
        settings.setDownloadDestinationCustom(destination.getPath());

        pickInLibrary(R.id.menu_medialibrary_downloadtodevice);
        assertEquals(1, downloads().getRequestCount());
        final ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        final String url = request.getUri().toString();
        assertEquals("http://127.0.0.1:" + screen.standIn.port() + "/download?path=Music%5CRock%5CAlpha+One.mp3", url);
        assertEquals("Alpha One.mp3", request.getTitle());
        assertEquals(new File(destination, "Alpha One.mp3").getPath(), request.getDestination().getPath());
        final Pair<String, String> header = request.getRequestHeaders().get(0);
        assertEquals("Authorization", header.first);

        final HttpURLConnection fetch = (HttpURLConnection) new URL(url).openConnection();
        fetch.setRequestProperty(header.first, header.second);
        assertArrayEquals(BYTES, fetch.getInputStream().readAllBytes());
    }

    @Test
    public void streamFromTheSearchTabOpensAnAudioPlayerOnTheStreamUrl() throws Exception {
        screen.main.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "alpha"));
        final SearchFragment results = (SearchFragment) main().getCurrentTabFragment();
        await("match shown", () -> rows(results.listView).size() == 1);
        main().onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(R.id.menu_medialibrary_streamtodevice, 0));
        final Intent view = shadowOf(main()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/*", view.getType());
        assertEquals("http://user:secret@127.0.0.1:" + screen.standIn.port() + "/download?path=Music%5CRock%5CAlpha+One.mp3",
                view.getDataString());
    }

    @Test
    public void withoutTheStoragePermissionTheDownloadWaitsForTheResult() throws Exception {
        pickInLibrary(R.id.menu_medialibrary_downloadtodevice);
        final ShadowActivity.PermissionsRequest asked = shadowOf(main()).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertEquals(0, downloads().getRequestCount());

        shadowOf(App.instance).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main().onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, downloads().getRequestCount());
        assertEquals("Alpha One.mp3", shadowOf(downloads().getRequest(0)).getTitle());
        assertNull(App.instance.pendingDownloadUri);
    }

    @Test
    public void aFailedDownloadIsLoggedAndAClickedNotificationOpensTheDownloads() throws Exception {
        shadowOf(App.instance).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pickInLibrary(R.id.menu_medialibrary_downloadtodevice);
        shadowOf(downloads().getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        App.instance.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(App.instance.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        App.instance.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
                .setPackage(App.instance.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("DownloadComplete").stream()
                .anyMatch(log -> log.msg.equals("Download Alpha One.mp3 has status of 16 reason: 0.")));
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(App.instance).getNextStartedActivity().getAction());
    }
}
