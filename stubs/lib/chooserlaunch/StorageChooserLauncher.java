// Stand-in for the storage-chooser library's launcher (the library isn't served): opens the folder
// chooser at a given path.
package chooserlaunch;

import android.os.Bundle;

import app.model.StorageChooserConfig;
import chooserdialog.StorageFolderDialogFragment;

public final class StorageChooserLauncher {
    public static void launch(String path, StorageChooserConfig config) {
        StorageFolderDialogFragment fragment = new StorageFolderDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(StorageFolderDialogFragment.ARG_PATH, path);
        fragment.setArguments(arguments);
        fragment.show(config.fragmentManager, "storagechooser_dialog");
    }
}
