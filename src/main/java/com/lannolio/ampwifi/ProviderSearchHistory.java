/*
 * Stores recent search queries and serves them as suggestions, set up in the constructor with its
 * authority in queries-only mode.
 */
package com.lannolio.ampwifi;

import android.content.SearchRecentSuggestionsProvider;

public class ProviderSearchHistory
	extends SearchRecentSuggestionsProvider
{
	public final static String AUTHORITY = "com.lannolio.ampwifi.ProviderSearchHistory";
	public final static int MODE = DATABASE_MODE_QUERIES;

	
	public ProviderSearchHistory()
	{
		super();
		
		setupSuggestions(AUTHORITY, MODE);
	}
}
