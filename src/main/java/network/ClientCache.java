/*
 * Copies a LibraryFolderModel into an ItemResult with one MediaEntry row per listed file, in the
 * listing's order.
 */
package network;

import com.lannolio.ampwifi.mediaplayer.models.ajaxamp.LibraryFileModel;
import com.lannolio.ampwifi.mediaplayer.models.ajaxamp.LibraryFolderModel;

import java.util.ArrayList;

import app.model.ItemResult;
import app.model.MediaEntry;

/**
 * Turns the player's folder listings into the rows the library and search lists show.
 */
public final class ClientCache {

    public ItemResult convertFolder(LibraryFolderModel folder) {
        final ItemResult result = new ItemResult();
        // A null path becomes an empty string, so callers never receive null.
        result.path = folder.getPath() == null ? "" : folder.getPath();
        result.items = new ArrayList<>();
        // A folder with null files still gives an empty, non-null item list.
        if (folder.getFiles() != null) {
            for (final LibraryFileModel file : folder.getFiles()) {
                final MediaEntry entry = new MediaEntry();
                // The kind and type fields get the same value, as do title and name; the library
                // tests read kind 1 as a folder.
                entry.kind = entry.type = file.getType();
                entry.path = file.getPath();
                entry.title = entry.name = file.getName();
                result.items.add(entry);
            }
        }
        return result;
    }
}
