/*
 * Opens the system downloads screen on any broadcast it receives, whatever the intent holds. The
 * new-task flag is needed because a receiver's context has no activity task to start into.
 */
package com.lannolio.ampwifi;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverDownloadActiveClicked
	extends BroadcastReceiver
{

	@Override
	@TargetApi(9)
	public void onReceive(Context context, Intent intent)
	{
		Intent activityIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);	// convenience shortcut to downloads management activity
		
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		context.startActivity(activityIntent);
	}
}
