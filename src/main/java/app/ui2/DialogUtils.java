/*
 * Builds AlertDialogs that share one title style: createTitledBuilder supplies the title and icon,
 * and the three factories add a message and buttons before calling create().
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannolio.ampwifi.R;

public class DialogUtils {
    /**
     * The icon argument is a drawable resource id, and any value of 0 or less means no icon. On
     * API 21 and up, a non-empty title is drawn with the custom dialog_title layout; otherwise the
     * platform title and icon are used, and an empty or null title sets no title.
     */
    public static AlertDialog.Builder createTitledBuilder(Context context, CharSequence charSequence, int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (Build.VERSION.SDK_INT >= 21 && charSequence != null && charSequence.length() > 0) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_title, null);
            ((TextView) inflate.findViewById(R.id.header_text)).setText(charSequence);
            if (i > 0) {
                ((ImageView) inflate.findViewById(R.id.header_icon)).setImageResource(i);
            }
            builder.setCustomTitle(inflate);
        } else {
            if (charSequence != null && charSequence.length() > 0) {
                builder.setTitle(charSequence);
            }
            if (i > 0) {
                builder.setIcon(i);
            }
        }
        return builder;
    }

    public static AlertDialog createConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // Passing 0 as the icon gives a title without an icon; the two listeners run on OK and
        // Cancel.
        return createTitledBuilder(context, title, 0).setMessage(message).setPositiveButton(context.getString(android.R.string.ok), okListener).setNegativeButton(context.getString(android.R.string.cancel), cancelListener).create();
    }

    public static AlertDialog createInfoDialog(Context context, String title, String message, int iconId) {
        return createTitledBuilder(context, title, iconId).setMessage(message).setNeutralButton(context.getString(android.R.string.ok), null).create();
    }

    public static AlertDialog createTroubleshootDialog(Context context, String title, String message, int iconId) {
        // The positive button's ClickAction opens the troubleshooting help page; the neutral
        // button has no listener and only closes the dialog.
        return createTitledBuilder(context, title, iconId).setMessage(message).setNeutralButton(context.getString(R.string.ui_dlg_dismiss), null).setPositiveButton(context.getString(R.string.ui_dlg_troubleshoot), new ClickAction(context)).create();
    }
}
