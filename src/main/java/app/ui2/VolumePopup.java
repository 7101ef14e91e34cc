/*
 * Builds a short toast from the volume layout, placed at the top center. It subscribes an observer
 * to the player's currentTrack LiveData, and the observer receives this popup so it can reach the
 * toast and the progress bar.
 */
package app.ui2;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.playback.PlaybackState;
import app.model.ScanState;
import com.lannolio.ampwifi.R;

import androidx.core.content.res.ResourcesCompat;

/**
 * Toast displaying the music volume.
 */
public class VolumePopup {
  /**
   * Static, so every popup instance shares this one value.
   */
  public static int lastVolume;
  public Toast toast = null;
  public ProgressBar progressBar = null;
  public final LiveData<ScanState> volumeLevel;
  public Observer<ScanState> volumeObserver = new VolumePopupObserver(this);

  public VolumePopup(Context context, PlaybackState player) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View popup = inflater.inflate(R.layout.toast_music_volume, null);
    volumeLevel = player.currentTrack();
    // The application context is used so the toast does not keep a reference to the caller's
    // context.
    toast = new Toast(context.getApplicationContext());
    toast.setView(popup);
    toast.setDuration(Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 0);
    progressBar = (ProgressBar) popup.findViewById(R.id.volume_popup_progress);
    // observeForever is not tied to a lifecycle, so the observer stays registered until
    // removeObserver is called. It is added after progressBar is found because LiveData delivers
    // an already-set value immediately.
    volumeLevel.observeForever(volumeObserver);
    popup.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_backplate, context.getTheme()));
  }
}
