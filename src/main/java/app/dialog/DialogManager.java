/*
 * Holds the chooser's configuration, dialog, message, initial path and select, cancel and dismiss
 * listeners, nearly all in static fields shared by every instance.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;

import app.model.StorageChooserConfig;

/**
 * Holds the chooser configuration, the dialog and the listeners shared
 * by the chooser.
 */
public class DialogManager {

    /**
     * Per-instance log tag equal to this class's fully qualified name, read by the default
     * listeners.
     */
    public final String tag = DialogManager.class.getName();
    public Activity activity;
    public static StorageChooserConfig config;
    public static Dialog dialog;
    public static SelectListener  selectListener;
    public static CancelListener cancelListener;
    public static DismissListener dismissListener;
    public static String message;
    public static String initialPath;

    public DialogManager (Activity activity, StorageChooserConfig callback) {
        // config is static, so each new manager replaces the configuration every instance sees.
        this.config = callback;
        this.activity = activity;
    }

    public static interface SelectListener {
        void onSelect(String path);
    }

    public static interface CancelListener {
        void onCancel();
    }

    public static interface DismissListener {
    }
}
