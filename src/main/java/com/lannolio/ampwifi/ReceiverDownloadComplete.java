/*
 * Checks how a finished download ended and logs the title, status and reason of any download that
 * did not succeed; successful downloads produce no log. The id comes from the broadcast extras and
 * is looked up through the download manager, and only the first row of the cursor is read. Any
 * exception, such as missing extras or columns, goes to the error logger instead of leaving
 * onReceive.
 */
package com.lannolio.ampwifi;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import logging.ErrorLogger;

public class ReceiverDownloadComplete
	extends BroadcastReceiver
{
	public ReceiverDownloadComplete()
	{
	}
	
 	@Override
 	public void onReceive(Context context, Intent intent)
 	{
 		try
 		{
	        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	        Bundle extras = intent.getExtras();
	        long downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
	        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
	        Cursor cursor = downloadManager.query(query);
	
	    	if (cursor.moveToFirst())
	    	{
	    	    int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
	    	    
	    	    if (status != DownloadManager.STATUS_SUCCESSFUL)
	    	    {
		    	    String downloadTitle = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
		    		int errorReason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
		    		String logMessage = "Download " + downloadTitle + " has status of " + status + " reason: " + errorReason + ".";
		    		
		    		Log.i("DownloadComplete", logMessage);
	    	    }
	    	}
	    	cursor.close();
 		}
		catch (IllegalArgumentException e)
		{
			// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing; both
			// catch blocks log the same way.
			ErrorLogger.logError(e.getMessage(), "ReceiverDownloadComplete", "checkDownloadStatus", -1);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(e.getMessage(), "ReceiverDownloadComplete", "checkDownloadStatus", -1);
		}
 	}

}
