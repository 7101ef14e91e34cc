/*
 * One class serves both buttons, told apart by a kind fixed at construction rather than by which
 * button was pressed.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The buttons of a profile editor's "Discard your changes?" dialog: kind 0 discards the changes and
 * closes the editor without a result, kind 1 keeps it open and brings back the keyboard hidden
 * before the dialog was shown.
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final int kind;

    public ConfirmClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Setting RESULT_CANCELED before finish makes the activity's caller receive a cancel.
        if (kind == 0) {
            dialog.dismiss();
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } else {
            View focus = activity.getCurrentFocus();
            // Without a focused view no keyboard is requested; SHOW_IMPLICIT only asks for one,
            // and the system may decline.
            if (focus != null) {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
