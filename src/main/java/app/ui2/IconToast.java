/*
 * Toast that shows a custom layout with an icon and a message. The icon and message views are
 * exposed under two names each, and both names refer to the same view objects, so callers can fill
 * in either before showing the toast. The backplate drawable is set as the background, and setView
 * installs the layout.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannolio.ampwifi.R;

import androidx.core.content.res.ResourcesCompat;

/**
 * Toast message with an icon and text
 */
public class IconToast extends Toast {
  public View view = null;
  public ImageView icon = null;
  public TextView message = null;
  // The names the server list's delete uses for icon and message.
  public ImageView iconView = null;
  public TextView textView = null;
  public IconToast(Context context) {
    super(context);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without a parent because the toast, not a view hierarchy, hosts the view.
    view = inflater.inflate(R.layout.toast_icon_text, null);
    icon = (ImageView) view.findViewById(android.R.id.icon);
    message = (TextView) view.findViewById(android.R.id.message);
    iconView = icon;
    textView = message;
    // The drawable is resolved against the context's theme so that any theme attributes it uses
    // are applied.
    view.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_backplate, context.getTheme()));
    setView(view);
  }
}
