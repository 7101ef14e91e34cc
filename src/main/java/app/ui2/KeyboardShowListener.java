/*
 * Dismiss listener that, once the dialog closes, moves focus to the given EditText and asks the
 * input method service to show the soft keyboard for it with SHOW_IMPLICIT.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;


public class KeyboardShowListener implements DialogInterface.OnDismissListener {

    public final EditText editText;

    /**
     * Supplies the input method service lookup.
     */
    public final Activity activity;

    public KeyboardShowListener(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.editText.requestFocus();
        if (editText != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
