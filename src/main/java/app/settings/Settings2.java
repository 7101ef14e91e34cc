/*
 * Holds the app's settings on top of the default SharedPreferences and caches the connection
 * profiles read from a ProfileStore. The constructor first merges the defaults from the preference
 * XML files, then resolves every preference key and default value from resources once, so later
 * getters and setters only look up the stored value. Typed getters parse the stored strings and
 * booleans into the forms callers need, and setters write with a synchronous commit. The active
 * profile and the profile list are cached lazily; setActiveProfile and saveProfile clear those
 * caches and announce the change through local broadcasts. Several fields and methods are second
 * names for the same keys, defaults and calls.
 */
package app.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lannolio.ampwifi.R;
import com.lannolio.colorschemelistpreference.ColorSchemeListPreference;

import enums.ScreenOrientationValues;

import logging.ErrorLogger;

import profiles.ConnectionProfile;

import app.converter.ProfileStore;

import java.util.Date;
import java.util.Vector;

public class Settings2
{
    /**
     * Static handle that getDownloadDestination reads through, so it must be assigned before that
     * method is called; the constructor never sets it.
     */
    public static Settings2 instance   = null;
    public final Context           context;
    public final SharedPreferences preferences;
    public final ProfileStore      profileStore;
    /**
     * Lazy cache for getActiveProfile; null means it has not been loaded yet, or the stored id was
     * negative. setActiveProfile resets it so the next read loads the profile again.
     */
    public       ConnectionProfile activeProfile;
    /**
     * Lazy cache for getProfiles; null means it has not been loaded. saveProfile resets it so a
     * newly inserted profile shows up on the next read.
     */
    public       Vector<ConnectionProfile> profiles;
    /**
     * Defaults read from bool, string or integer resources in the constructor; the string-typed
     * ones are parsed by each getter, for example with Boolean.parseBoolean or Integer.decode.
     */
    final public boolean   defaultActivityMainSwipeableTabs;
    final public String    defaultAllowMobileData;
    final public boolean   defaultBackgroundMediaNotification;
    final public boolean   defaultBackgroundMediaVolume;
    final public boolean   defaultBackgroundMediaQuitOnNetworkChange;
    final public String    defaultAppIntroCompleted;
    final public String    defaultConnectionProfile;
    final public String    defaultDownloadDestination;
    final public String    defaultDownloadCustomPath;
    final public String    defaultLastSuccessfulNetwork;
    final public String    defaultLibraryOrderByType;
    final public String    defaultNexusAlwaysShowAtStartup;
    final public String    defaultNexusRemoveFromBackstack;
    final public int       defaultNewFeatureViewedVersion;
    final public String    defaultOrientation;
    final public String    defaultPauseOnCall;
    final public String    defaultPlaylistConfirmRemoval;
    final public String    defaultPlaylistShowFilename;
    final public String    defaultPlaylistFolderIndicatorColorScheme;
    final public String    defaultPlaylistItemHeight;
    final public String    defaultRefreshInterval;
    final public String    defaultSearchMatchWholeWords;
    final public String    defaultSearchShowFullPath;
    final public String    defaultSearchShowFoldersOnly;
    final public String    defaultShowNotificationPlaybackSuspended;
    /**
     * Preference key names taken from string resources, so each one matches the key used in the
     * preference XML files.
     */
    final public String keyActivityMainSwipeableTabs;
    final public String keyAllowMobileData;
    final public String keyAppIntroCompleted;
    final public String keyBackgroundMediaNotification;
    final public String keyBackgroundMediaVolume;
    final public String keyBackgroundMediaQuitOnNetworkChange;
    final public String keyConnectionProfile;
    final public String keyDownloadDestination;
    final public String keyDownloadCustomPath;
    final public String keyDownloadDestinationCustom;
    final public String keyLastSuccessfulNetwork;
    final public String keyLibraryOrderByType;
    final public String keyNexusRemoveFromBackstack;
    final public String keyNexusAlwaysShowAtStartup;
    final public String keyNewFeatureViewedVersion;
    final public String keyOrientation;
    final public String keyPauseOnCall;
    final public String keyPlaylistConfirmRemoval;
    final public String keyPlaylistShowFilename;
    final public String keyPlaylistFolderIndicatorColorScheme;
    final public String keyPlaylistItemHeight;
    final public String keyRefreshInterval;
    final public String keySearchMatchWholeWords;
    final public String keySearchShowFullPath;
    final public String keySearchShowFoldersOnly;
    final public String keyShowNotificationPlaybackSuspended;
    // Names the background media player uses for the keyBackgroundMedia* keys and their defaults.
    final public String volumeControlKey;
    final public boolean volumeControlDefault;
    final public String notificationKey;
    final public boolean notificationDefault;
    final public String connectionCheckKey;
    final public boolean connectionCheckDefault;
    // Names the playlist and search tabs use.
    final public String keyShowPlaylistFilename;
    final public String keyExactSearch;
    final public String defaultExactSearch;
    final public String keyShowPath;
    final public String defaultShowPath;
    // Name the profile delete listener uses for profileStore.
    final public ProfileStore databaseHelper;
    // Names the pause-on-call service uses for keyShowNotificationPlaybackSuspended and its default.
    final public String keyOnCallMessages;
    final public String defaultOnCallMessages;

	/**
	 * Codes exchanged by getPauseOnCallValue and setPauseOnCall in place of the stored boolean.
	 */
	public interface PauseValue
	{
        int CALLS_DISABLED  = 1;
        int CALLS_ENABLED   = 3;
	}

    /**
     * Reads everything from resources and preferences up front; every final field is assigned
     * here, and both caches start empty.
     */
    public Settings2(Context context, ProfileStore profileStore)
    {
        super();

        this.context = context;
        this.profileStore = profileStore;

        // Passing true for readAgain makes each XML file's defaults be applied on every
        // construction. Stored values are kept, and only keys that are still missing get their
        // default. This has to run before the preferences are read below.
        PreferenceManager.setDefaultValues(this.context, R.xml.settings_communications, true);
        PreferenceManager.setDefaultValues(this.context, R.xml.settings_misc, true);
        PreferenceManager.setDefaultValues(this.context, R.xml.settings_library, true);
        PreferenceManager.setDefaultValues(this.context, R.xml.settings_nexus, true);
        PreferenceManager.setDefaultValues(this.context, R.xml.settings_playlist, true);
        PreferenceManager.setDefaultValues(this.context, R.xml.settings_profiles, true);
        PreferenceManager.setDefaultValues(this.context, R.xml.settings_search, true);

        // Same default SharedPreferences that the setDefaultValues calls above filled in.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        
        this.keyActivityMainSwipeableTabs                   = this.getString(R.string.pref_key_activitymainswipeabletabs);
        this.keyAllowMobileData                             = this.getString(R.string.pref_key_allowmobiledata);
    	this.keyAppIntroCompleted                           = this.getString(R.string.pref_key_appintro_completed);
		this.keyBackgroundMediaNotification                 = this.getString(R.string.pref_key_backgroundmedianotification);
		this.keyBackgroundMediaVolume                       = this.getString(R.string.pref_key_backgroundmediavolume);	
		this.keyBackgroundMediaQuitOnNetworkChange          = this.getString(R.string.pref_key_backgroundmediaquitonnetworkchange);
		this.keyConnectionProfile                           = this.getString(R.string.pref_key_connectionprofile);
        this.keyDownloadDestination                         = this.getString(R.string.pref_key_downloaddestination);
        this.keyDownloadCustomPath                          = this.getString(R.string.pref_key_downloadcustompath);
        this.keyDownloadDestinationCustom                   = this.getString(R.string.pref_key_downloaddestination_custom);
        this.keyLastSuccessfulNetwork                       = this.getString(R.string.pref_key_lastsuccessfulnetwork);
        this.keyLibraryOrderByType                          = this.getString(R.string.pref_key_libraryorderbytype);
        this.keyNexusAlwaysShowAtStartup                    = this.getString(R.string.pref_key_nexusalwaysshowatstartup);
        this.keyNexusRemoveFromBackstack                    = this.getString(R.string.pref_key_nexusremovefrombackstack);
        this.keyNewFeatureViewedVersion                     = this.getString(R.string.pref_key_newfeatureviewedversion);
        this.keyOrientation                                 = this.getString(R.string.pref_key_orientation);
    	this.keyPauseOnCall                                 = this.getString(R.string.pref_key_pauseoncall);
    	this.keyPlaylistConfirmRemoval	                    = this.context.getString(R.string.pref_key_playlistconfirmremoval);
		this.keyPlaylistShowFilename                        = this.getString(R.string.pref_key_playlistshowfilename);
        this.keyPlaylistFolderIndicatorColorScheme          = this.getString(R.string.pref_key_playlistfolderindicatorcolorscheme);
        this.keyPlaylistItemHeight                          = this.getString(R.string.pref_key_playlistitemheight);
		this.keyRefreshInterval                             = this.getString(R.string.pref_key_refreshinteval);
		this.keySearchMatchWholeWords	                    = this.getString(R.string.pref_key_searchmatchwholewords);
		this.keySearchShowFullPath                          = this.getString(R.string.pref_key_searchshowfullpath);
		this.keySearchShowFoldersOnly		                = this.getString(R.string.pref_key_searchshowfoldersonly);
		this.getString(R.string.pref_key_searchorderbytype);
        this.keyShowNotificationPlaybackSuspended           = this.getString(R.string.pref_key_shownotification_playbacksuspended);

        // Three of these defaults are read as resource booleans; the others stay as strings, plus
        // one integer.
        this.defaultActivityMainSwipeableTabs               = this.getBoolean(R.bool.pref_default_activitymainswipeabletabs);
        this.defaultAllowMobileData                         = this.getString(R.string.pref_default_allowmobiledata);
        this.defaultBackgroundMediaNotification             = this.getBoolean(R.bool.pref_default_backgroundmedianotification);
        this.defaultBackgroundMediaVolume                   = this.getBoolean(R.bool.pref_default_backgroundmediavolume);
        this.defaultBackgroundMediaQuitOnNetworkChange      = this.getBoolean(R.bool.pref_default_backgroundmediaquitonnetworkchange);
        this.defaultAppIntroCompleted                       = this.getString(R.string.pref_default_appintro_completed);
        this.defaultConnectionProfile                       = this.getString(R.string.pref_default_connectionprofile);
        this.defaultDownloadDestination                     = this.getString(R.string.pref_default_downloaddestination);
        this.defaultDownloadCustomPath                      = this.getString(R.string.pref_default_downloadcustompath);
        this.defaultLastSuccessfulNetwork                   = this.getString(R.string.pref_default_lastsuccessfulnetwork);
        this.defaultLibraryOrderByType                      = this.getString(R.string.pref_default_libraryorderbytype);
        this.defaultNexusAlwaysShowAtStartup                = this.getString(R.string.pref_default_nexusalwaysshowatstartup);
        this.defaultNexusRemoveFromBackstack                = this.getString(R.string.pref_default_nexusremovefrombackstack);
        this.defaultNewFeatureViewedVersion                 = this.context.getResources().getInteger(R.integer.pref_default_newfeatureviewedversion);
        this.defaultOrientation                             = this.getString(R.string.pref_default_orientation);
        this.defaultPauseOnCall                             = this.getString(R.string.pref_default_pauseoncall);
        this.defaultPlaylistConfirmRemoval                  = this.context.getString(R.string.pref_default_playlistconfirmremoval);
        this.defaultPlaylistShowFilename                    = this.getString(R.string.pref_default_playlistshowfilename);
        this.defaultPlaylistFolderIndicatorColorScheme      = this.getString(R.string.pref_default_playlistfolderindicatorcolorscheme);
        this.defaultPlaylistItemHeight                      = this.getString(R.string.pref_default_playlistitemheight);
        this.defaultRefreshInterval                         = this.getString(R.string.pref_default_refreshinterval);
        this.defaultSearchMatchWholeWords                   = this.getString(R.string.pref_default_searchmatchwholewords);
        this.defaultSearchShowFullPath                      = this.getString(R.string.pref_default_searchshowfullpath);
        this.defaultSearchShowFoldersOnly                   = this.getString(R.string.pref_default_searchshowfoldersonly);
        this.getString(R.string.pref_default_searchorderbytype);
        this.defaultShowNotificationPlaybackSuspended       = this.context.getString(R.string.pref_default_shownotification_playbacksuspended);
        // Aliases point to the same key and default objects as the fields above, so both names
        // always read and write the same preference.
        this.volumeControlKey                               = this.keyBackgroundMediaVolume;
        this.volumeControlDefault                           = this.defaultBackgroundMediaVolume;
        this.notificationKey                                = this.keyBackgroundMediaNotification;
        this.notificationDefault                            = this.defaultBackgroundMediaNotification;
        this.connectionCheckKey                             = this.keyBackgroundMediaQuitOnNetworkChange;
        this.connectionCheckDefault                         = this.defaultBackgroundMediaQuitOnNetworkChange;
        this.keyShowPlaylistFilename                        = this.keyPlaylistShowFilename;
        this.keyExactSearch                                 = this.keySearchMatchWholeWords;
        this.defaultExactSearch                             = this.defaultSearchMatchWholeWords;
        this.keyShowPath                                    = this.keySearchShowFullPath;
        this.defaultShowPath                                = this.defaultSearchShowFullPath;
        this.databaseHelper                                 = this.profileStore;
        this.keyOnCallMessages                              = this.keyShowNotificationPlaybackSuspended;
        this.defaultOnCallMessages                          = this.defaultShowNotificationPlaybackSuspended;

        // Both caches stay empty until their getters are called for the first time.
        this.activeProfile  = null;
        this.profiles       = null;
    }

    /**
     * Returns the cached profile, or loads it from the stored profile id. It returns null when
     * there is no store or the id is negative, and in that case nothing is cached, so each later
     * call reads the preference again.
     */
    public ConnectionProfile getActiveProfile()
    {
        if (this.activeProfile == null)
        {
            // Integer.decode also accepts hex or octal forms in the resource string, such as "0x1"
            // meaning 1, and throws NumberFormatException for text that is not a number.
            final int defaultProfileId = Integer.decode(this.defaultConnectionProfile);
            // The id is stored as an int; the resource default applies only while the key is
            // missing.
            final int profileId = this.preferences.getInt(this.keyConnectionProfile, defaultProfileId);

            // A negative id, for example the stored value -1, means no profile is chosen, so the
            // store is not asked.
            if (profileId >= 0 && this.profileStore != null)
                this.activeProfile = this.profileStore.loadProfile(profileId);
            else
                this.activeProfile = null;
        }

        return this.activeProfile;
    }

    /**
     * Returns the custom path when the stored option equals the custom marker string, ignoring
     * case; otherwise it treats the option as a public external storage directory type and returns
     * that directory's path.
     */
    public String getDownloadDestination()
    {
        final String  path;
        // Reads through the static instance rather than this, so Settings2.instance must be set
        // before this is called.
        final String  option  = Settings2.instance.preferences.getString(Settings2.instance.keyDownloadDestination, Settings2.instance.defaultDownloadDestination);

        // keyDownloadDestinationCustom serves here as the option value that marks a custom
        // destination, not as a key.
        if (option.compareToIgnoreCase(this.keyDownloadDestinationCustom) == 0)
            path = Settings2.instance.preferences.getString(Settings2.instance.keyDownloadCustomPath, Settings2.instance.defaultDownloadCustomPath);
        else
            path = Environment.getExternalStoragePublicDirectory(option).getPath();

        return path;
    }

    /**
     * Looks up the stored scheme name among the scheme names in resources and returns the colour
     * array at the same position in the parallel id array. If no name matches, it returns the
     * colours at ColorSchemeListPreference.defaultIndex.
     */
    public int[] getFolderIndicatorColors()
    {
        // The stored value is a scheme name, compared by TextUtils.equals below, which treats two
        // nulls as equal.
        final String        currentColorScheme  = this.preferences.getString(this.keyPlaylistFolderIndicatorColorScheme, this.defaultPlaylistFolderIndicatorColorScheme);
        final String[]      sa_schemeNames      = this.context.getResources().getStringArray(R.array.FolderIndictorColorSchemeNames);
        // Sized from the names array and filled from the typed array, so the two resource arrays
        // must have the same length and order.
        final int[]         schemeIds           = new int[sa_schemeNames.length];
        final TypedArray    ta_schemeIds        = this.context.getResources().obtainTypedArray(R.array.FolderIndicatorColorSchemeIds);
        final Resources     resources           = this.context.getResources();
        ColorSchemeListPreference.SchemeEntry   scheme;

        // getResourceId gives 0 for an entry that is not a resource reference; getIntArray would
        // then fail for that scheme.
        for (int i = 0; i < ta_schemeIds.length(); i++)
            schemeIds[i] = ta_schemeIds.getResourceId(i, 0);

        // The TypedArray must be recycled once the ids are copied out; the schemeIds copy is what
        // the code uses after this point.
        ta_schemeIds.recycle();

        // Fallback position used when the stored name matches no scheme, for example after a
        // scheme was renamed.
        final int defaultIndex = ColorSchemeListPreference.defaultIndex;

        scheme = null;

        // the last scheme whose name matches the stored one wins
        for (int i = 0; i < sa_schemeNames.length; i++)
        {
            if (TextUtils.equals(sa_schemeNames[i], currentColorScheme))
            {
                scheme = new ColorSchemeListPreference.SchemeEntry();
                scheme.label     = currentColorScheme;
                scheme.colors    = resources.getIntArray(schemeIds[i]);
            }
        }

        // Only the colour array is returned; the SchemeEntry label is built but no caller of this
        // method sees it.
        return scheme != null ? scheme.colors : resources.getIntArray(schemeIds[defaultIndex]);
    }

    /**
     * Parses the stored orientation string as a decimal index into
     * ScreenOrientationValues.values(). A value that does not parse falls back to index 0, so the
     * index must stay within that table.
     */
    public int getScreenOrientation()
    {
        int selectedOption;

        try
        {
            // List preferences store their entry values as strings, hence the parse; "2", for
            // example, selects the third entry.
            selectedOption = Integer.parseInt(this.preferences.getString(this.keyOrientation, this.defaultOrientation));
        }
        catch (NumberFormatException e)
        {
            ErrorLogger.log(e.getMessage(), "Settings", "getScreenOrientation", -1);

            // Index 0 is used after an unparsable value, such as an empty string.
            selectedOption = 0;
        }

        return ScreenOrientationValues.values()[selectedOption];
    }

    /**
     * Inserts a new row into the "profile" table and returns its row id cast to int. It returns 0
     * for a null profile and -1 when SQLiteDatabase.insert fails.
     */
    public int saveProfile(ConnectionProfile profile)
    {
        int id = 0;

		if (profile != null)
		{
            // Both timestamps are set to the same current time in milliseconds, overwriting any
            // values the caller put in, so a saved profile always starts with created equal to
            // modified.
            profile.modified = profile.created = new Date().getTime();

            final ProfileStore store = this.profileStore;
            // The keys are the table's column names; port, type and the counters are boxed so that
            // ContentValues stores them as numbers.
            final ContentValues values = new ContentValues();

            values.put("name", profile.name);
            values.put("host", profile.host);
            values.put("port", Integer.valueOf(profile.port));
            values.put("username", profile.username);
            values.put("password", profile.password);
            values.put("type", Integer.valueOf(profile.type));
            values.put("mac", profile.mac);
            values.put("created", Long.valueOf(profile.created));
            values.put("modified", Long.valueOf(profile.modified));
            values.put("last_connected_session", Long.valueOf(profile.lastConnectedSession));
            values.put("connect_session_count", Long.valueOf(profile.connectSessionCount));

            // This broadcast goes out through the store's target context before the row is
            // inserted and carries no id.
            LocalBroadcastManager.getInstance((Context) store.target).sendBroadcast(new Intent("com.lannolio.ampwifi.intent.action.CONNECTION_PROFILE_ADDED"));

            // The long row id is narrowed to int to match ConnectionProfile ids and the PROFILE_ID
            // extra.
            id = (int) ((SQLiteDatabase) store.db).insert("profile", null, values);

            // Sent after the insert so that receivers get the new id, or -1 if the insert failed.
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("com.lannolio.ampwifi.intent.action.SETTINGS.SERVER_PROFILE_ADDED")
                                                                .putExtra("com.lannolio.ampwifi.intent.extra.PROFILE_ID", id));

            // Clears the list cache so that getProfiles reloads and includes the new row.
            this.profiles = null;
		}

        return id;
    }

    /**
     * Compares the installed versionCode with the last version whose new-features screen was
     * marked as seen. With an installed code of 42 and a stored 40 it returns true; once
     * setNewFeaturesActivityCompleted stores 42 it returns false.
     */
    public boolean isNewFeaturesActivityRequired()
    {
        boolean isRequired;

        try
        {
            isRequired  = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode > this.preferences.getInt(this.keyNewFeatureViewedVersion, this.defaultNewFeatureViewedVersion);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the app's own package info cannot be found, the screen is not shown instead of
            // failing.
            isRequired  = false;

            ErrorLogger.log(e.getMessage(), "Settings", "isNewFeaturesActivityRequired", -1);
        }

        return isRequired;
    }

    /**
     * Records the installed versionCode as seen, so isNewFeaturesActivityRequired stays false
     * until a later version is installed.
     */
    public void setNewFeaturesActivityCompleted()
    {
        try
        {
            final int versionCode   = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
            final SharedPreferences.Editor  editor = this.preferences.edit();

            editor.putInt(this.keyNewFeatureViewedVersion, versionCode);
            // commit writes synchronously, so a check right after this call already sees the new
            // version.
            editor.commit();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            ErrorLogger.log(e.getMessage(), "Settings", "setNewFeaturesActivityCompleted", -1);
        }
    }

    /**
     * Loads all profiles from the store once and returns the same Vector until saveProfile clears
     * the cache. Callers share that instance.
     */
    public Vector<ConnectionProfile> getProfiles()
    {
        if (this.profiles == null)
            this.profiles = this.profileStore.loadAllProfiles();

        return this.profiles;
    }

    public boolean isAllowMobileData()
    {
        // The stored value is a real boolean; only the resource default is a string and is parsed,
        // so any text other than "true", in any case, counts as false.
        return this.preferences.getBoolean(this.keyAllowMobileData, Boolean.parseBoolean(this.defaultAllowMobileData));
    }

    /**
     * Reads a bool resource of the app.
     */
    public final boolean getBoolean(int resId)
    {
        return this.context.getResources().getBoolean(resId);
    }

    /**
     * Converts the stored boolean into PauseValue codes: true gives CALLS_ENABLED (3) and false
     * gives CALLS_DISABLED (1).
     */
    public int getPauseOnCallValue()
    {
        return this.preferences.getBoolean(this.keyPauseOnCall, Boolean.parseBoolean(this.defaultPauseOnCall))
            ? PauseValue.CALLS_ENABLED
            : PauseValue.CALLS_DISABLED;
    }

    /**
     * Boolean flag read the same way as isAllowMobileData, with a string default parsed by
     * Boolean.parseBoolean.
     */
    public boolean isLibraryOrderByType()
    {
        return this.preferences.getBoolean(this.keyLibraryOrderByType, Boolean.parseBoolean(this.defaultLibraryOrderByType));
    }

    /**
     * The interval is stored as a string and parsed as a decimal int, so a non-numeric value
     * throws NumberFormatException out of this method and out of isRefreshIntervalDisabled and
     * pollIntervalMillis.
     */
    public int getRefreshInterval()
    {
        return Integer.parseInt(this.preferences.getString(this.keyRefreshInterval, this.defaultRefreshInterval));
    }

    /**
     * Reads a string resource of the app.
     */
    public final String getString(int resId)
    {
        return this.context.getString(resId);
    }

    /**
     * Zero is the only value that counts as disabled; negative values pass through as intervals.
     */
    public boolean isRefreshIntervalDisabled()
    {
        return this.getRefreshInterval() == 0;
    }

    /**
     * Stores a new active profile id and broadcasts the change, but only when it differs from the
     * current profile's id or no profile is currently loaded. Setting the same id again writes and
     * sends nothing.
     */
    public void setActiveProfile(int id)
    {
        if (this.preferences != null)
        {
            // This may load the current profile from the store just to compare ids, which fills
            // the cache before it is cleared below.
            final ConnectionProfile currentProfile  = this.getActiveProfile();

            if (currentProfile == null || currentProfile.id != id)
            {
                SharedPreferences.Editor editor = this.preferences.edit();

                // Clears the cache so that the next getActiveProfile loads the profile for the new
                // id.
                this.activeProfile = null;
                editor.putInt(this.keyConnectionProfile, id);
                // A synchronous commit makes sure the new id is stored before receivers of the
                // broadcast below read it.
                editor.commit();

                LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("com.lannolio.ampwifi.intent.action.SETTINGS.SERVER_ACTIVE_PROFILE_CHANGED")
                                                                   .putExtra("com.lannolio.ampwifi.intent.extra.PROFILE_ID", id));
            }
        }
    }

    /**
     * Any value other than CALLS_DISABLED stores true, so CALLS_ENABLED (3), 0 or 7 all turn
     * pausing on; only 1 turns it off.
     */
    public void setPauseOnCall(int value)
    {
        SharedPreferences.Editor editor = this.preferences.edit();

        editor.putBoolean(this.keyPauseOnCall, value != PauseValue.CALLS_DISABLED);
        editor.commit();
    }

    /**
     * Stores only the custom path. The destination option is left unchanged, so
     * getDownloadDestination uses this path only once the option equals the custom marker.
     */
    public void setDownloadDestinationCustom(String downloadPath)
    {
        if (this.preferences != null)
        {
            SharedPreferences.Editor    editor = this.preferences.edit();

            editor.putString(this.keyDownloadCustomPath, downloadPath);
            editor.commit();
        }
    }

    // Names the discovery code uses for the members above.
    public Vector<ConnectionProfile> getServers()
    {
        // Same cached list and sharing rules as getProfiles.
        return this.getProfiles();
    }

    /**
     * Returns the new row id, 0 for a null profile, or -1 when the insert fails, and sends the
     * same broadcasts as saveProfile.
     */
    public int addServer(ConnectionProfile profile)
    {
        return this.saveProfile(profile);
    }

    /**
     * Writes and broadcasts only when the id differs from the current active profile.
     */
    public void setCurrentServer(int id)
    {
        this.setActiveProfile(id);
    }

    // Names the Nexus connection pager uses.
    public Vector<ConnectionProfile> getServerProfiles()
    {
        // Returns the same shared cached Vector as getProfiles.
        return this.getProfiles();
    }

    public ConnectionProfile getActiveServerProfile()
    {
        // May return null when the stored id is negative or there is no store.
        return this.getActiveProfile();
    }

    public void setActiveServerProfileId(int id)
    {
        // Writes and broadcasts only when the id changes, as in setActiveProfile.
        this.setActiveProfile(id);
    }

    // Name the status polling uses: the refresh interval is in ms, and 0 (off) means the status is
    // asked for by hand.
    public int pollIntervalMillis()
    {
        // Returns the parsed preference value unchanged, with no unit conversion, so the stored
        // string must already hold milliseconds.
        return this.getRefreshInterval();
    }
}
