/*
 * Turns a finished folder listing into the library's list. A kind-6 instance stores itself in
 * owner.listing when it is built, so only the newest such request can update the screen; each
 * result is checked against that field on the UI thread. onSuccess adds the folder's own row on
 * the calling thread, then posts the view update.
 */
package app.ui2;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.lannolio.ampwifi.R;

import app.callbacks.SuccessCallback;
import app.callbacks.FailureCallback;
import app.model.ItemResult;
import app.model.MediaEntry;

/**
 * The library's calls: kind 6 shows a listed folder, every other kind hands a failure to
 * handleError.
 */
public final class UiResultCallback implements SuccessCallback, FailureCallback {
    public final LibraryFragment owner;
    public final int kind;

    public UiResultCallback(LibraryFragment owner, int kind) {
        this.owner = owner;
        this.kind = kind;
        if (kind == 6) {
            owner.listing = this;
        }
    }

    @Override
    public void onSuccess(Object result) {
        ItemResult folder = (ItemResult) result;
        Activity activity = owner.getActivity();
        // Below the root the folder itself heads the list as kind 0, the row its context menu
        // sends as currentPath.
        if (!folder.path.isEmpty()) {
            MediaEntry self = new MediaEntry();
            self.path = folder.path;
            // Example: the path "Music\Rock" gives the title and name "Rock"; a path with no
            // backslash is used whole, since lastIndexOf returns -1 and the substring starts at 0.
            self.title = self.name = folder.path.substring(folder.path.lastIndexOf('\\') + 1);
            // The new row keeps kind 0, so a click on it enqueues it rather than opening it.
            folder.items.add(0, self);
        }
        // The listing arrives on a network thread; without an activity it is dropped.
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // So is one that comes after the view is gone or after a later listing was asked for.
                if (owner.getView() == null || owner.listing != this) {
                    return;
                }
                owner.currentPath = folder.path;
                owner.isAtRoot = folder.path.isEmpty();
                // The row layout and its text view id are given so ArrayAdapter writes each
                // entry's toString into that view.
                owner.listView.setAdapter(new ArrayAdapter<>(activity, R.layout.medialibrary_item, R.id.textview_medialibraryitem_filename, folder.items));
                owner.swipeRefreshLayout.setRefreshing(false);
                // The parent-folder item follows isAtRoot.
                activity.invalidateOptionsMenu();
            });
        }
    }

    @Override
    public Object onFailure(Object error) {
        owner.handleError((Throwable) error);
        return null;
    }
}
