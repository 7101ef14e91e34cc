/*
 * Browses the connected player's media library one path at a time and lets the user act on
 * entries. Every reload goes through showInMainTab, which clears the list and asks the player for
 * the listing of a path; results and failures are handed to UiResultCallback. Swipe refresh, the
 * refresh menu item, player readiness and player changes all reload currentPath, and navigateUp
 * reloads its parent. Long-pressed rows get a context menu that is trimmed by entry kind, and its
 * choices call playNow, enqueueLast, enqueueNext or the stream and download actions. currentPath
 * survives re-creation through the saved state bundle.
 */
package app.ui2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannolio.ampwifi.R;

import app.model.MediaEntry;
import app.playback.PlaybackState;
import app.playback2.MediaRemote;
import java9.util.concurrent.CompletableFuture;

public class LibraryFragment extends PlayerFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final int NONE = 0;

    /**
     * Built in onCreate from a family name held in a string resource, in bold style; lightTypeface
     * below uses normal style.
     */
    public Typeface regularTypeface = null;

    public Typeface lightTypeface = null;

    public ListView listView = null;

    public SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * When true, the parent-folder menu item is hidden and handleKeyEvent lets the back key
     * through.
     */
    public boolean isAtRoot = true;

    /**
     * Backslash-separated library path of the listing shown, with "" for the root; reloads, the
     * saved state and navigateUp all work from it.
     */
    public String currentPath = "";

    // The last listing asked for; UiResultCallback shows no other.
    public UiResultCallback listing = null;

    // Handles the actions of the library list's context menu.
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only the fragment whose menu is visible acts, so a hidden fragment does not handle a
        // selection made in another one.
        if (isMenuVisible()) {
            try {
                ListAdapter adapter = listView.getAdapter();
                AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                // A position past the end of the adapter falls through to return false.
                if (menuInfo.position < adapter.getCount()) {
                    MediaEntry entry = (MediaEntry) adapter.getItem(menuInfo.position);
                    // Play and enqueue choices report the selection as handled by returning true;
                    // the stream, download and unknown ids return false.
                    switch (item.getItemId()) {
                        case R.id.menu_medialibrary_downloadtodevice:
                            downloadToDevice(entry.path);
                            return false;
                        case R.id.menu_medialibrary_enqueuelast:
                            enqueueLast(entry);
                            break;
                        case R.id.menu_medialibrary_enqueuenext:
                            enqueueNext(entry);
                            break;
                        case R.id.menu_medialibrary_playnow:
                            playNow(entry);
                            break;
                        case R.id.menu_medialibrary_streamtodevice:
                            streamToDevice(entry.path);
                            return false;
                        default:
                            return false;
                    }
                    return true;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.regularTypeface = Typeface.create(getResources().getString(R.string.typeface_regular), Typeface.BOLD);
        this.lightTypeface = Typeface.create(getResources().getString(R.string.typeface_light), Typeface.NORMAL);
        // On re-creation the saved path becomes currentPath; the listing is requested here only if
        // a player is already set, and otherwise onPlayerReady requests it.
        if (bundle != null) {
            bundle.getString("LIBRARY_TOP_TITLE");
            String path = this.currentPath = bundle.getString("CURRENT_PATH");
            if (player != null) {
                showInMainTab(path);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View inflate = layoutInflater.inflate(R.layout.fragment_library, viewGroup, false);
        this.swipeRefreshLayout = (SwipeRefreshLayout) inflate.findViewById(R.id.swipe_refresh_layout);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        this.listView = (ListView) inflate.findViewById(R.id.listview_library);
        // ListView shows this view whenever its adapter is null or empty, so it is also visible
        // while showInMainTab waits for a result.
        this.listView.setEmptyView(inflate.findViewById(R.id.no_results_view));
        this.listView.setOnItemClickListener(new ItemClickListener(this));
        // Long presses on rows build their menu in onCreateContextMenu and act on it in onContextItemSelected.
        this.listView.setOnCreateContextMenuListener(this);
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is cleared and the reference dropped so that, after destruction, the layout
        // no longer calls back into this fragment or is held by it.
        SwipeRefreshLayout swipeRefreshLayout = this.swipeRefreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(null);
        }
        this.swipeRefreshLayout = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_medialibrary_parentdir) {
            navigateUp();
            return true;
        } else if (menuItem.getItemId() != R.id.menu_refresh) {
            return false;
        } else {
            showInMainTab(this.currentPath);
            return true;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hidden while isAtRoot is true, since the root has no parent listing.
        menu.findItem(R.id.menu_medialibrary_parentdir).setVisible(!this.isAtRoot);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        String str;
        ListView listView2 = this.listView;
        // getChildAt(0) is the first row on screen, not necessarily the first row in the list.
        View childAt = listView2 != null ? listView2.getChildAt(0) : null;
        if (childAt != null) {
            str = ((TextView) childAt.findViewById(R.id.textview_medialibraryitem_filename)).getText().toString();
            // A shown name such as "Rock/" is stored as "Rock".
            if (str.endsWith("/")) {
                str = str.substring(0, str.length() - 1);
            }
        } else {
            // When no row is visible, including when the view was never created, an empty title is
            // saved.
            str = "";
        }
        bundle.putString("LIBRARY_TOP_TITLE", str);
        bundle.putString("CURRENT_PATH", this.currentPath);
    }

    @Override
    public void onRefresh() {
        showInMainTab(this.currentPath);
    }

    @Override
    public void onPlayerReady(PlaybackState playbackState) {
        showInMainTab(this.currentPath);
    }

    @Override
    public void onPlayerChanged(PlaybackState playbackState, boolean serviceWasRestarted) {
        showInMainTab(this.currentPath);
    }

    /**
     * Clearing the adapter first drops the old rows, so stale entries cannot be acted on while the
     * new listing loads.
     */
    @Override
    public void showInMainTab(String path) {
        this.listView.setAdapter(null);
        // Success goes to UiResultCallback code 6 and failure to code 7. Because exceptionally is
        // chained after thenAccept, code 7 also receives exceptions thrown by the success handler.
        this.player.searchSimple(path).thenAccept(new UiResultCallback(this, 6)).exceptionally(new UiResultCallback(this, 7));
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        try {
            getActivity().getMenuInflater().inflate(R.menu.menu_medialibrary_listview, contextMenu);
            if (contextMenuInfo instanceof AdapterView.AdapterContextMenuInfo) {
                // The cast expects the list's adapter to be an ArrayAdapter of MediaEntry; a null
                // adapter ends in the NullPointerException caught below.
                MediaEntry mediaEntry = (MediaEntry) ((ArrayAdapter) this.listView.getAdapter())
                        .getItem(((AdapterView.AdapterContextMenuInfo) contextMenuInfo).position);
                int i;
                // Kind 2 entries keep every action unless they end in .m3u or .pls; every other
                // kind loses streaming and downloading and gets the folder header.
                if (mediaEntry.kind == 2) {
                    i = R.drawable.header_bg_item_dialog;
                    // Playlists can be neither streamed nor downloaded.
                    if (mediaEntry.path.endsWith(".m3u") || mediaEntry.path.endsWith(".pls")) {
                        MenuItem findItem = contextMenu.findItem(R.id.menu_medialibrary_streamtodevice);
                        MenuItem findItem2 = contextMenu.findItem(R.id.menu_medialibrary_downloadtodevice);
                        findItem.setVisible(false);
                        findItem2.setVisible(false);
                    }
                } else {
                    MenuItem findItem = contextMenu.findItem(R.id.menu_medialibrary_streamtodevice);
                    MenuItem findItem2 = contextMenu.findItem(R.id.menu_medialibrary_downloadtodevice);
                    findItem.setVisible(false);
                    findItem2.setVisible(false);
                    i = R.drawable.header_bg_folder_dialog;
                }
                setContextMenuHeader(contextMenu, i, mediaEntry.title);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries of kind 0 send currentPath as both path and title, so they act on the listing shown
     * rather than on the entry's own path; other kinds send the entry's path and title.
     */
    public final void playNow(MediaEntry mediaEntry) {
        String title = mediaEntry.title;
        CompletableFuture subject;
        UiResultCallback callback;
        if (mediaEntry.kind == 0) {
            MediaRemote remote = this.player;
            String path = this.currentPath;
            subject = remote.playNow(path, path);
            // The callback codes (0 here, 1 below) are attached only through exceptionally, so
            // they run only on failure.
            callback = new UiResultCallback(this, 0);
        } else {
            subject = this.player.playNow(mediaEntry.path, title);
            callback = new UiResultCallback(this, 1);
        }
        subject.exceptionally(callback);
        // The notice uses the entry's title and appears at once, before the player has answered.
        getMainActivity().showNotice(R.drawable.ic_media_play, title);
    }

    /**
     * Same pattern as playNow, with failure code 2 for kind 0 entries and 3 for others.
     */
    public final void enqueueLast(MediaEntry mediaEntry) {
        String title = mediaEntry.title;
        CompletableFuture subject;
        UiResultCallback callback;
        if (mediaEntry.kind == 0) {
            MediaRemote remote = this.player;
            String path = this.currentPath;
            subject = remote.enqueueLast(path, path);
            callback = new UiResultCallback(this, 2);
        } else {
            subject = this.player.enqueueLast(mediaEntry.path, title);
            callback = new UiResultCallback(this, 3);
        }
        subject.exceptionally(callback);
        getMainActivity().showNotice(R.drawable.ic_media_enqueuelast, title);
    }

    /**
     * Same pattern as playNow, with failure codes 4 and 5.
     */
    public final void enqueueNext(MediaEntry mediaEntry) {
        String title = mediaEntry.title;
        CompletableFuture subject;
        UiResultCallback callback;
        if (mediaEntry.kind == 0) {
            MediaRemote remote = this.player;
            String path = this.currentPath;
            subject = remote.enqueueNext(path, path);
            callback = new UiResultCallback(this, 4);
        } else {
            subject = this.player.enqueueNext(mediaEntry.path, title);
            callback = new UiResultCallback(this, 5);
        }
        subject.exceptionally(callback);
        getMainActivity().showNotice(R.drawable.ic_media_enqueuenext, title);
    }

    // Library paths are separated by backslashes; going up from the top level lists the root.
    public final void navigateUp() {
        String path = this.currentPath;
        // For "A\B\C" this shows "A\B", and for "A" it shows the root "".
        int lastIndexOf = path.lastIndexOf('\\');
        showInMainTab(lastIndexOf >= 0 ? path.substring(0, lastIndexOf) : "");
    }

    // The back key moves to the parent folder unless the root is shown.
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        boolean handled;
        // Repeats of a held key are ignored, so one press climbs one level.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0 && !this.isAtRoot) {
            navigateUp();
            handled = true;
        } else {
            handled = false;
        }
        // A false result, for example at the root, leaves the back key to the caller.
        return handled;
    }
}
