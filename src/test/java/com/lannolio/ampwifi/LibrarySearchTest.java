package com.lannolio.ampwifi;

import static com.lannolio.ampwifi.ActivityMainTest.await;
import static com.lannolio.ampwifi.ActivityMainTest.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.settings.Settings2;
import app.ui2.LibraryFragment;
import app.ui2.SearchFragment;
import com.lannolio.ampwifi.views.NoResultsView;
import standin.PlayerPluginStandIn;

/**
 * The library and search tabs of ActivityMain (set up as in ActivityMainTest) against the player
 * stand-in, whose media folder "Music" holds the sub-folders Jazz and Rock.
 */
@RunWith(RobolectricTestRunner.class)
public class LibrarySearchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    final ActivityMainTest screen = new ActivityMainTest();

    @Before
    public void openMain() throws Exception {
        final File music = folder.newFolder("Music");
        track(music, "Jazz/Gamma Three.mp3");
        track(music, "Rock/Alpha One.mp3");
        track(music, "Rock/Beta Two.mp3");
        screen.standIn = PlayerPluginStandIn.onLoopback(music, null, null);
        screen.openMain();
    }

    @After
    public void stopAll() {
        screen.stopAll();
    }

    ActivityMain main() {
        return screen.main.get();
    }

    LibraryFragment library() throws Exception {
        main().selectTab(2);
        final LibraryFragment library = (LibraryFragment) main().getCurrentTabFragment();
        await("root listed", () -> rows(library.listView).equals(Arrays.asList("Music/")));
        return library;
    }

    static List<String> rows(ListView list) {
        final List<String> rows = new ArrayList<>();
        final ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i).toString());
        }
        return rows;
    }

    static void click(ListView list, int position) {
        list.performItemClick(null, position, position);
    }

    static MenuItem contextItem(int id, int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    /* As the window hands a picked context-menu item to the activity's fragments. */
    boolean contextMenu(MenuItem item) {
        return main().onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
    }

    /* The stand-in's playlist, as a fresh session reads it: the playing index, then each file. */
    String playlist() {
        try (InputStream in = new URL("http://127.0.0.1:" + screen.standIn.port() + "/playlist.xml?session=" + System.nanoTime()).openStream()) {
            final String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            final StringBuilder list = new StringBuilder(xml.replaceAll("(?s).*playing=\"(\\d+)\".*", "$1"));
            final Matcher file = Pattern.compile("<filename>(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</filename>").matcher(xml);
            while (file.find()) {
                list.append(", ").append(file.group(1));
            }
            return list.toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void search(String query) {
        screen.main.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
    }

    @Test
    public void libraryListsTheRootOpensASubFolderAndGoesBackUp() throws Exception {
        final LibraryFragment library = library();
        click(library.listView, 0);
        await("Music listed", () -> rows(library.listView).equals(Arrays.asList("Music/", "Jazz/", "Rock/")));
        click(library.listView, 2);
        await("Rock listed", () -> rows(library.listView).equals(Arrays.asList("Rock/", "Alpha One.mp3", "Beta Two.mp3")));
        assertEquals("Music\\Rock", library.currentPath);

        final KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main().onKeyDown(back.getKeyCode(), back);
        await("back in Music", () -> "Music".equals(library.currentPath) && rows(library.listView).size() == 3);
        main().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_medialibrary_parentdir));
        await("back at the root", () -> library.isAtRoot && rows(library.listView).size() == 1);
    }

    @Test
    public void contextMenuQueuesFilesAndFolders() throws Exception {
        final LibraryFragment library = library();
        library.showInMainTab("Music\\Rock");
        await("Rock listed", () -> rows(library.listView).size() == 3);

        assertTrue(contextMenu(contextItem(R.id.menu_medialibrary_enqueuelast, 2)));
        await("Beta last", () -> playlist().equals("0, Music\\Rock\\Beta Two.mp3"));
        assertEquals(R.drawable.ic_media_enqueuelast,
                shadowOf(main().messageToast.icon.getDrawable()).getCreatedFromResId());
        contextMenu(contextItem(R.id.menu_medialibrary_enqueuenext, 1));
        await("Alpha next", () -> playlist().equals("0, Music\\Rock\\Beta Two.mp3, Music\\Rock\\Alpha One.mp3"));
        contextMenu(contextItem(R.id.menu_medialibrary_playnow, 2));
        await("Beta playing", () -> playlist().equals("1, Music\\Rock\\Beta Two.mp3, Music\\Rock\\Beta Two.mp3, Music\\Rock\\Alpha One.mp3"));
        // Row 0 is the listed folder itself.
        contextMenu(contextItem(R.id.menu_medialibrary_enqueuelast, 0));
        await("Rock last", () -> playlist().endsWith("Alpha One.mp3, Music\\Rock\\Alpha One.mp3, Music\\Rock\\Beta Two.mp3"));
    }

    @Test
    public void aFailedListingEndsTheLoadingDialog() throws Exception {
        final LibraryFragment library = library();
        screen.standIn.stop();
        library.showInMainTab("Music\\Rock");
        shadowOf(Looper.getMainLooper()).idle();
        await("loading dialog ended", () -> !main().delayedProgressShowing);
    }

    @Test
    public void searchShowsTheMatchesAndKeepsTheQueryAsASuggestion() throws Exception {
        library();
        search("alp one");
        final SearchFragment results = (SearchFragment) main().getCurrentTabFragment();
        await("match shown", () -> rows(results.listView).size() == 1);
        assertEquals("Music\\Rock\\Alpha One.mp3", results.adapter.getItem(0).path);
        // The library tab, with rows of its own, leaves the result's menu to the search tab.
        contextMenu(contextItem(R.id.menu_medialibrary_enqueuelast, 0));
        await("Alpha last", () -> playlist().equals("0, Music\\Rock\\Alpha One.mp3"));

        // Robolectric's SearchManager has no searchable info, so the box gets it from the manifest here.
        final Context context = main();
        final ActivityInfo activity = context.getPackageManager()
                .getActivityInfo(main().getComponentName(), PackageManager.GET_META_DATA);
        final SearchableInfo searchable = ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                ClassParameter.from(Context.class, context), ClassParameter.from(ActivityInfo.class, activity),
                ClassParameter.from(int.class, 0));
        main().searchView.setSearchableInfo(searchable);
        await("query kept", () -> {
            try (Cursor suggestions = ReflectionHelpers.callInstanceMethod(main().searchView.getSuggestionsAdapter(),
                    "getSearchManagerSuggestions", ClassParameter.from(SearchableInfo.class, searchable),
                    ClassParameter.from(String.class, "alp"), ClassParameter.from(int.class, 50))) {
                return suggestions.moveToFirst()
                        && "alp one".equals(suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
            }
        });

        main().onOptionsItemSelected(new RoboMenuItem(R.id.menu_hidesearchresults));
        assertEquals(3, main().pagerAdapter.getCount());
        assertEquals(2, main().binding.pager.getCurrentItem());
    }

    @Test
    public void aPickedSuggestionFindsFoldersOnlyWhenSetAndAFolderOpensInTheLibrary() throws Exception {
        final Settings2 settings = Settings2.instance;
        settings.preferences.edit().putBoolean(settings.keySearchShowFoldersOnly, true).commit();
        screen.main.newIntent(new Intent(Intent.ACTION_VIEW).putExtra(SearchManager.QUERY, "roc"));
        final SearchFragment results = (SearchFragment) main().getCurrentTabFragment();
        await("folder found", () -> rows(results.listView).equals(Arrays.asList("Rock/")));
        assertEquals("roc", main().searchView.getQuery().toString());

        click(results.listView, 0);
        final LibraryFragment library = (LibraryFragment) main().getCurrentTabFragment();
        await("Rock listed", () -> rows(library.listView).equals(Arrays.asList("Rock/", "Alpha One.mp3", "Beta Two.mp3")));
    }

    static String shownTitle(Fragment tab) {
        final NoResultsView empty = tab.getView().findViewById(R.id.no_results_view);
        return empty.getVisibility() == View.VISIBLE ? empty.binding.headingTextview.getText().toString() : null;
    }

    @Test
    public void emptyListsShowTheirTabsNoResultsTitle() throws Exception {
        final LibraryFragment library = library();
        assertNull(shownTitle(library));
        search("alp one");
        final SearchFragment results = (SearchFragment) main().getCurrentTabFragment();
        await("match shown", () -> rows(results.listView).size() == 1);
        search("no such song");
        await("nothing found", () -> rows(results.listView).isEmpty());
        assertEquals(main().getString(R.string.text_search_empty_title), shownTitle(results));

        // A folder that is gone from the player lists no rows.
        library.showInMainTab("Music\\Gone");
        await("listing failed", () -> shadowOf(App.instance).peekNextStartedActivity() != null);
        assertEquals(main().getString(R.string.text_library_empty_title), shownTitle(library));
    }

    @Test
    public void anEmptyQuerySwitchesNoTab() throws Exception {
        search("");
        assertFalse(main().displaySearchTab);
        assertEquals(0, main().binding.pager.getCurrentItem());
    }
}
