/*
 * Handles the answer of a confirmation dialog for deleting a server connection profile, and does
 * nothing for buttons other than positive. On confirm it clears the active profile and sends a
 * local broadcast carrying the profile id. It then deletes the matching database row, drops the
 * cached profile list and has the fragment activate the default profile and refresh. Finally it
 * shows a top toast with the profile's name and logs an analytics event.
 */
package app.ui2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.Analytics;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.lannolio.ampwifi.FragmentSettingsServerProfiles;
import com.lannolio.ampwifi.R;
import app.settings.Settings2;
import profiles.ConnectionProfile;

public class ProfileDeleteListener implements DialogInterface.OnClickListener {

  public final FragmentSettingsServerProfiles fragment;
  public ConnectionProfile profile;

  public ProfileDeleteListener( FragmentSettingsServerProfiles fragment,
                                ConnectionProfile profile )
  {
    this.fragment = fragment;
    this.profile = profile;
  }

  @Override
  public void onClick( DialogInterface dialog, int button ) {
    if( button == DialogInterface.BUTTON_POSITIVE ) {
      Activity activity = fragment.getActivity();
      IconToast toast = new IconToast( activity );
      toast.setGravity( Gravity.TOP, 0, 0 );
      Settings2 settings = Settings2.instance;
      // The id goes both into the broadcast extra and into the delete's where clause.
      int profileId = profile.id;
      settings.activeProfile = null;
      Intent intent = new Intent( "com.lannolio.ampwifi.intent.action.SETTINGS.SERVER_PROFILE_REMOVED" );
      intent.putExtra( "com.lannolio.ampwifi.intent.extra.PROFILE_ID", profileId );
      LocalBroadcastManager.getInstance( settings.context ).sendBroadcast( intent );
      ( ( SQLiteDatabase )settings.databaseHelper.database ).delete( "profile", "_id=" + profileId, null );
      // This is cleared after the row is deleted, so the cached list no longer holds the removed
      // profile.
      settings.profiles = null;
      fragment.activateDefaultProfile();
      fragment.refreshProfiles();
      // The name still comes from the listener's profile object after its row is gone.
      String name = profile.name;
      ImageView iconView = toast.iconView;
      // Both toast views are checked for null before use.
      if( iconView != null ) {
        iconView.setImageResource( R.drawable.ic_server_deleted );
      }
      TextView textView = toast.textView;
      if( textView != null ) {
        textView.setText( name );
      }
      toast.show();
      Analytics.logEvent( "SERVER_DELETED" );
    }
  }
}
