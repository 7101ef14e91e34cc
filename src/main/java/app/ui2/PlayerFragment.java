package app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import analytics.Analytics;
import logging.ErrorLogger;
import app.playback.PlaybackState;
import app.playback.PlayerUtils;
import app.settings.Settings2;
import com.lannolio.ampwifi.ActivityMain;
import com.lannolio.ampwifi.App;
import com.lannolio.ampwifi.R;
import com.lannolio.ampwifi.mediaplayerservice.PlayerConnection;

/**
    Base class for fragments that work with the bound player
 */
public
class PlayerFragment extends Fragment {
  public final static int INITIAL_INDEX = 0;
  public final PlayerConnection service = new PlayerConnection();
  /** Player received from the bound service, null while unbound */
  public PlaybackState player = null;
  /** Shared settings instance */
  public Settings2 settings = Settings2.instance;
  /**
   * Enables the options menu and binds to the player service
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // Binding happens before the observers are attached. Kind 1 stores the player, and kind 2
    // calls onPlayerChanged.
    PlayerUtils.bindPlayerService(requireContext(), service);
    service.binder.observe(
      this,
      new ObserverAdapter(this, 1)
    );
    service.binder.observe(
      this,
      new ObserverAdapter(this, 2)
    );
  }
  /** Unbinds from the player service */
  @Override
  public void onDestroy() {
    super.onDestroy();
    service.binder.removeObserver(
      new ObserverAdapter(this, 3)
    );
    service.binder.removeObserver(
      new ObserverAdapter(this, 0)
    );
    requireContext().unbindService(service);
    // The player is cleared after unbinding so code that checks for null does not keep using the
    // old one.
    player = null;
  }
/**
 * Handle result of Write to External Storage permission request
 * @param requestCode request code of the permission request
 * @param permissions OS app permission names the request applies to
 * @param grantResults (ditto) returns either DENIED or GRANTED for each permission named above
 */
@Override
public void onRequestPermissionsResult(int requestCode,
              String permissions[], int[] grantResults) {
  // Request code 0 is the storage permission request. An empty result array counts as denied. On
  // denial the pending download fields stay set.
  if (requestCode == 0) {
    String message;
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      App app = App.instance;
      // The pending fields are cleared only after the download call, so it still receives the
      // stored values.
      app.downloadToDevice(getActivity(), app.pendingDownloadUri, app.pendingDownloadName);
      app.pendingDownloadUri = null;
      app.pendingDownloadName = null;
      message = "WRITE_EXTERNAL_STORAGE_APPROVED";
    } else {
      message = "WRITE_EXTERNAL_STORAGE_DENIED";
    }
    Analytics.logEvent(message);
  }
}
  @Override
  public void onStart() {
    super.onStart();
    // onPlayerReady runs on resume only if a player has already arrived. Otherwise it waits for
    // the observers.
    if (player != null)
    onPlayerReady(player);
  }
  @Override
  public void onStop() {
    super.onStop();
  }
  /**
   * Download a track to the device
   *
   * @param name name of the track
   */
  public void saveTrack(String name) {
    // A player must be present, otherwise this throws.
    App.instance.downloadToDevice(getActivity(), player.getDownloadUri(name), name);
  }
  /**
    Report the cause of an error
   */
  public <T>  T handleError(Throwable error) {
    // The cause must be an Exception or null, or this cast throws. This always returns null, so it
    // fits any expected return type.
    App.launchNexusWithException((Exception) error.getCause());
    return null;
  }
  /** Display a page in the main tab */
  public void showInMainTab(String name) {
    ActivityMain mainActivity = getMainActivity();
    mainActivity.selectTab(2);
    int tabPos = mainActivity.toPagerIndex(2);
    // Tab 2 must map to a pager page holding a LibraryFragment. A negative index leaves mainPage
    // null and the next call throws.
    LibraryFragment mainPage = (LibraryFragment) (tabPos >= 0 ? mainActivity.pagerAdapter.getItem(tabPos) : null);
    mainPage.showInMainTab(name);
  }
  /** Set icon and title as the context menu header */
  public void inflateContextHeader(ContextMenu contextMenu, int resourceId, String title) {
    // From Lollipop on, a custom header view carries the icon and title. Older versions use the
    // plain header icon and title.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      LayoutInflater overlayInflater = getLayoutInflater();
      View header = overlayInflater.inflate(R.layout.dialog_title, null);
      ((ImageView) header.findViewById(R.id.header_icon)).setImageResource(resourceId);
      ((TextView) header.findViewById(R.id.header_text)).setText(title);
      contextMenu.setHeaderView(header);
    } else {
      contextMenu.setHeaderIcon(resourceId);
      contextMenu.setHeaderTitle(title);
    }
  }
  /** Play a track with an audio app on the device */
  public void streamToDevice(String name) {
    Activity activity = getActivity();
    Uri uri = player.getStreamUri(name);
    // Any failure, including no app to play audio, is logged and not rethrown. The analytics event
    // is logged only after a successful start.
    try {
      Intent intent = new Intent("android.intent.action.VIEW");
      intent.setDataAndType(uri, "audio/*");
      activity.startActivity(intent);
      Analytics.logEvent("STREAM_TO_DEVICE");
    } catch (Exception e) {
      ErrorLogger.log(e.getMessage(), "App", "streamToDevice", -1);
    }
  }
  public ActivityMain getMainActivity() {
    return (ActivityMain) getActivity();
  }
  /** Player notifies us that it changed */
  public void onPlayerChanged(PlaybackState player, boolean serviceWasRestarted) {}
  /** Player is available when the page resumes */
  public void onPlayerReady(PlaybackState player) {}
  /** Key handler, returns whether the key was handled */
  public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) { return false; }

  // Names the tabs use for the members above (BaseFragment's)
  public PlaybackState mediaRemote = null;
  public final PlayerConnection connection = service;
  public void viewInFolder(String path) { showInMainTab(path); }
  public void downloadToDevice(String path) { saveTrack(path); }
  public void setContextMenuHeader(ContextMenu contextMenu, int resourceId, String title) { inflateContextHeader(contextMenu, resourceId, title); }

}
