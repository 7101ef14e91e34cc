package app.ui2;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lannolio.ampwifi.ActivitySettingsServerProfile;

public class KeyboardShowListener implements DialogInterface.OnDismissListener {

    public final EditText editText;

    public final Activity activity;

    public KeyboardShowListener(Activity activitySettingsServerProfile, EditText editText) {
        this.activity = activitySettingsServerProfile;
        this.editText = editText;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Focus comes first because the soft keyboard opens for the focused view.
        this.editText.requestFocus();
        Activity activity = this.activity;
        EditText editText = this.editText;
        if (editText != null) {
            ((InputMethodManager) activity.getSystemService("input_method")).showSoftInput(editText, 1);
        }
    }
}
