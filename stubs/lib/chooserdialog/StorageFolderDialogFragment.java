// Stand-in for the storage-chooser library's folder dialog (the library isn't served). It lists the
// folders of external storage (or of the path it is given), opens one on a tap, goes up with "..",
// and reports the folder shown through DialogManager.selectListener on Select, or
// DialogManager.cancelListener on Cancel or Back.
package chooserdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.dialog.DialogManager;

public class StorageFolderDialogFragment extends DialogFragment {
    public static final String ARG_PATH = "path";

    public File folder;
    public ArrayAdapter<String> adapter;
    public ListView list;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String path = getArguments() != null ? getArguments().getString(ARG_PATH) : null;
        folder = path != null ? new File(path) : Environment.getExternalStorageDirectory();
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list = new ListView(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            String name = adapter.getItem(position);
            open("..".equals(name) ? folder.getParentFile() : new File(folder, name));
        });
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(folder.getAbsolutePath())
                .setView(list)
                .setPositiveButton(com.lannolio.ampwifi.R.string.chooser_select,
                        (d, which) -> DialogManager.selectListener.onSelect(folder.getAbsolutePath()))
                .setNegativeButton(android.R.string.cancel, (d, which) -> DialogManager.cancelListener.onCancel())
                .create();
        open(folder);
        return dialog;
    }

    public void open(File target) {
        if (target == null || !target.isDirectory()) {
            return;
        }
        folder = target;
        ArrayList<String> names = new ArrayList<String>();
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                boolean hidden = child.getName().startsWith(".");
                if (child.isDirectory() && (!hidden || DialogManager.config.showHidden)) {
                    names.add(child.getName());
                }
            }
        }
        Collections.sort(names);
        if (folder.getParentFile() != null) {
            names.add(0, "..");
        }
        adapter.clear();
        adapter.addAll(names);
        if (getDialog() != null) {
            getDialog().setTitle(folder.getAbsolutePath());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        DialogManager.cancelListener.onCancel();
    }
}
