// Stand-in for the storage-chooser library's configuration (the library isn't served): the fields
// that ActivitySettings sets before it opens the folder chooser.
package app.model;

import android.app.FragmentManager;

public class StorageChooserConfig {
    public FragmentManager fragmentManager;
    public boolean showHidden, showCreateFolder, selectFiles, showSearch, showRoot, allowOverwrite;
    public boolean useExternalRoot, useCustomPath, useInitialPath, multiSelect, readOnly;
    public String[] filter;
    public int mode;
    public float scale;
    public String type;
    public int[] colors;
}
