package app.ui2;

import android.content.DialogInterface;

import app.playback2.MediaRemote;
import com.lannolio.ampwifi.ActivityMain;

/**
 * On cancel, stops the pending remote work and closes the main activity
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
  public final ActivityMain activity;
  public DialogCancelListener(ActivityMain activity) {
    this.activity = activity;
  }
  @Override
  public final void onCancel(DialogInterface dialog) {
    MediaRemote remote = activity.player;
    // The model may be null. The activity finishes either way.
    if (remote != null)
      remote.cancelAll();
    activity.finish();
  }
}
