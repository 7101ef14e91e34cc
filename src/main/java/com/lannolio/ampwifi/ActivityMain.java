/*
 * Runs the main tabbed screen: a pager of playlist, library and search fragments, with the console
 * as a first page when the layout has no separate console container, plus a delayed progress
 * dialog, a volume popup and message toasts. onCreate checks the active connection profile first,
 * builds the tabs from saved fragment tags, binds the player service and registers a local
 * broadcast receiver. Progress and volume feedback travel as local broadcasts:
 * updateDelayedProgress and handleVolumeKey send intents, and ActionReceiver turns them into
 * dialog and popup changes. Tab ids 0 to 3 map to pager pages through toPagerIndex, whose result
 * shifts with the layout and with search tab visibility. Instance state carries fragment tags,
 * search visibility and progress dialog state across recreation.
 */
package com.lannolio.ampwifi;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SearchRecentSuggestionsProvider;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.playback.PlaybackState;
import app.playback.PlayerUtils;
import app.playback2.MediaRemote;
import app.settings.Settings2;
import app.ui2.ConsoleFragment;
import app.ui2.DelayedProgressDialog;
import app.ui2.DialogCancelListener;
import app.ui2.DialogUtils;
import app.ui2.ClearPlaylistClickListener;
import app.ui2.PlaylistFragment;
import app.ui2.IconToast;
import app.ui2.LibraryFragment;
import app.ui2.MainActivityCallback;
import app.ui2.PlayerFragment;
import app.ui2.SearchFilterListener;
import app.ui2.SearchFragment;
import app.ui2.VolumePopup;

import exceptions.InvalidNetworkException;

import com.lannolio.ampwifi.mediaplayerservice.PlayerConnection;
import com.lannolio.ampwifi.nexus.ActivityNexus;
import com.lannolio.ampwifi.uicommon.LockableViewPager;
import com.google.android.material.tabs.TabLayout;

import logging.ErrorLogger;

import validation.HostValidator;

import profiles.ConnectionProfile;

import app.databinding.TabbedPagerBinding;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * onKey sends dialog key events through the same volume handling that dispatchKeyEvent uses for
 * the activity.
 */
public class ActivityMain extends AppCompatActivity implements DialogInterface.OnKeyListener {

    /**
     * The connection is bound in onCreate and unbound in onDestroy, and its binder LiveData is
     * observed for this activity's lifetime.
     */
    public PlayerConnection playerService = null;
    /**
     * One receiver instance is registered for three local actions, so the single unregister in
     * onDestroy removes all of them.
     */
    public ActionReceiver actionReceiver = null;
    /**
     * Holds at most one popup, because each volume broadcast dismisses the old one before creating
     * the next.
     */
    public VolumePopup volumeDialog = null;
    /**
     * Exists only between onStart and onStop; onStop dismisses it and sets it to null, and onStart
     * builds a fresh one.
     */
    public DelayedProgressDialog delayedProgressDialog = null;
    /**
     * The message and the delay are recorded when the receiver shows the dialog, so
     * onSaveInstanceState can write them out.
     */
    public String delayedProgressMessage = null;
    public long delayedProgressDelay = 0;

    /**
     * Rises by one on each successful show and falls in dismissDelayedProgress, never below zero;
     * show broadcasts are ignored while it is above zero.
     */
    public long delayedProgressCount = 0;
    public IconToast messageToast = null;
    public SearchView searchView = null;
    public MenuItem searchMenuItem = null;
    /**
     * Controls both whether getCount includes the last page and whether the search tab view is
     * visible; setupTabs sets it to false during onCreate.
     */
    public boolean displaySearchTab = true;
    /**
     * Makes the first setSearchResultsVisible call apply even when the requested value already
     * matches displaySearchTab.
     */
    public boolean searchTabInitialized = false;
    public TabPagerAdapter pagerAdapter = null;
    public TabLayout.OnTabSelectedListener tabSelectedListener = null;
    /**
     * Time of the last applied volume change in milliseconds, used to allow at most one change per
     * 100 ms.
     */
    public long lastVolumeKeyTime = 0;
    /**
     * Keeps updateDelayedProgress from sending a second show broadcast while counts stay above
     * zero.
     */
    public boolean delayedProgressShowing = false;
    public TabbedPagerBinding binding = null;
    /**
     * Volume handling checks it for null, and onDestroy sets it to null.
     */
    public PlaybackState player = null;

    /**
     * A count of 1 or more sends one show broadcast and then stays quiet until a 0 arrives;
     * exactly 0 sends a dismiss and clears the flag. For counts 1, 3, 2, 0, one show and one
     * dismiss are sent.
     */
    public static void updateDelayedProgress(ActivityMain activityMain, int pendingCount) {
        Intent intent;
        if (pendingCount >= 1) {
            if (!activityMain.delayedProgressShowing) {
                intent = new Intent("com.lannolio.ampwifi.intent.action.ShowDelayedProgressDialog");
                intent.putExtra("com.lannolio.ampwifi.intent.extra.DELAYED_PROGRESS_DIALOG_MESSAGE", "Loading...");
                LocalBroadcastManager.getInstance(App.instance).sendBroadcast(intent);
                activityMain.delayedProgressShowing = true;
            }
        } else {
            // Negative counts leave the flag and the dialog unchanged.
            if (pendingCount != 0) {
                return;
            }
            intent = new Intent("com.lannolio.ampwifi.intent.action.DismissDelayedProgressDialog");
            LocalBroadcastManager.getInstance(App.instance).sendBroadcast(intent);
            activityMain.delayedProgressShowing = false;
        }
    }

    /**
     * Removing the observer before the popup is dropped stops the old popup from receiving further
     * volume level updates.
     */
    public final void dismissVolumeDialog() {
        VolumePopup volumePopup = this.volumeDialog;
        if (volumePopup != null) {
            volumePopup.volumeLevel.removeObserver(volumePopup.volumeObserver);
            Toast toast = volumePopup.toast;
            if (toast != null) {
                toast.cancel();
            }
            this.volumeDialog = null;
        }
    }

    /**
     * Returns the fragment manager tag of the fragment on the page for this tab id, or "" when the
     * id maps to no page. The tag is null if that fragment has not been added yet.
     */
    public final String getTabTag(int tabId) {
        Fragment fragment;
        int pagerIndex = toPagerIndex(tabId);
        if (pagerIndex >= 0) {
            fragment = this.pagerAdapter.getItem(pagerIndex);
        } else {
            fragment = null;
        }
        return fragment != null ? fragment.getTag() : "";
    }

    /**
     * When isConsoleTab() is true the console is pager page 0 and ids map one to one.
     * Otherwise every id shifts down by one: id 2 becomes page 1 and id 0 gives -1. Id 3 maps only
     * while the search tab is displayed. Ids above 3 give -1, and callers treat any negative
     * result as no page.
     */
    public int toPagerIndex(int tabId) {
        int offset;
        if (isConsoleTab()) {
            offset = 0;
        } else {
            offset = -1;
        }
        if ((tabId != 0 || isConsoleTab()) && (tabId < 3 || (tabId == 3 && this.displaySearchTab))) {
            return tabId + offset;
        }
        return -1;
    }

    /**
     * Returns false only for keys other than volume up and down, so those go on to normal
     * dispatch. Every volume event, including key up, is consumed so the system does not also
     * handle it.
     */
    public final boolean handleVolumeKey(KeyEvent keyEvent) {
        MediaRemote mediaRemote;
        boolean consumed;
        int keyCode = keyEvent.getKeyCode();
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        int action = keyEvent.getAction();
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_MULTIPLE) {
            consumed = true;
        } else {
            consumed = true;
            // Down and repeat events apply at most once per 100 ms: presses at 0, 60 and 130 ms
            // change the volume at 0 and 130. With no player, nothing changes and the timestamp is
            // not updated.
            long time = new Date().getTime();
            if (time - this.lastVolumeKeyTime > 100 && (mediaRemote = this.player) != null) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    mediaRemote.volumeUp();
                } else {
                    mediaRemote.volumeDown();
                }
                // The broadcast reaches ActionReceiver, which rebuilds and shows the volume popup.
                LocalBroadcastManager.getInstance(App.instance).sendBroadcast(new Intent("com.lannolio.ampwifi.intent.action.showMusicVolumeToast"));
                this.lastVolumeKeyTime = time;
            }
        }
        return consumed;
    }

    /**
     * The count is floored at zero, but the dialog is dismissed whatever the count is. Any
     * exception from dismiss is logged instead of propagating.
     */
    public final void dismissDelayedProgress() {
        long count = this.delayedProgressCount - 1;
        this.delayedProgressCount = count;
        if (count < 0) {
            this.delayedProgressCount = 0;
        }
        DelayedProgressDialog delayedProgressDialog = this.delayedProgressDialog;
        if (delayedProgressDialog != null) {
            try {
                delayedProgressDialog.dismiss();
            } catch (Exception e) {
                ErrorLogger.log(e.getMessage(), "ActivityMain", "onDismissDelayedProgressDialog", -1);
            }
        }
    }

    /**
     * Handles only ACTION_SEARCH, and ACTION_VIEW as sent when a suggestion is picked. A non-empty
     * query reveals the search tab, switches to it and runs the search. The query is then stored
     * as a recent suggestion.
     */
    public final void handleSearchIntent(Intent intent) {
        String action = intent.getAction();
        boolean isView = TextUtils.equals(Intent.ACTION_VIEW, action);
        if (!TextUtils.equals(Intent.ACTION_SEARCH, action) && !isView) {
            return;
        }
        String query = intent.getStringExtra(SearchManager.QUERY);
        if (query.length() > 0) {
            setSearchResultsVisible(true);
            selectTab(3);
            // The cast relies on selectTab(3) having just moved the pager to the search page.
            SearchFragment searchFragment = (SearchFragment) getCurrentTabFragment();
            searchFragment.doSearch(query);
        }
        // The query is stored in the search history suggestions provider on every handled intent,
        // including an empty query.
        new SearchRecentSuggestions(this, "com.lannolio.ampwifi.ProviderSearchHistory", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES).saveRecentQuery(query, null);
        // For a picked suggestion, the query text is copied into the search box. setQuery with
        // submit false only fills the field, and the suggestions adapter is detached during the
        // call and restored right after.
        if (isView) {
            CursorAdapter suggestionsAdapter = this.searchView.getSuggestionsAdapter();
            this.searchView.setSuggestionsAdapter(null);
            this.searchView.setQuery(query, false);
            this.searchView.setSuggestionsAdapter(suggestionsAdapter);
        }
    }

    public void setSearchResultsVisible(boolean visible) {
        // Returns early when the requested state is already applied, except on the first call.
        // Collapsing the search view below still runs in that case.
        if (!this.searchTabInitialized || this.displaySearchTab != visible) {
            int offset;
            // The offset puts the search tab at strip index 3 when the console is a tab and at 2
            // otherwise, the same shift toPagerIndex applies.
            if (isConsoleTab()) {
                offset = 0;
            } else {
                offset = -1;
            }
            // Set before the adapter is refreshed or re-set, because getCount reads it to include
            // or drop the last page.
            this.displaySearchTab = visible;
            ((ViewGroup) this.binding.tabLayout.getChildAt(0)).getChildAt(offset + 3).setVisibility(visible ? View.VISIBLE : View.GONE);
            // Showing only needs a refresh because getCount grows again. Hiding re-sets the
            // adapter so the pager drops its last page, and the shown tab's id is reselected, with
            // search (3) moved back to the library (2).
            if (visible) {
                this.pagerAdapter.notifyDataSetChanged();
            } else {
                // getItemId gives the tab id, not the page index, so the same tab is reselected
                // after the pages shift. Without a console tab, page 2 is id 3, which becomes id 2
                // and then page 1.
                int currentItem = (int) this.pagerAdapter.getItemId(this.binding.pager.getCurrentItem());
                this.binding.pager.setAdapter(this.pagerAdapter);
                if (currentItem == 3) {
                    currentItem = 2;
                }
                selectTab(currentItem);
            }
            this.searchTabInitialized = true;
        }
        // Hiding also collapses the search action view, but only once onCreateOptionsMenu has
        // created the search view.
        if (!(this.searchView == null || visible)) {
            this.searchMenuItem.collapseActionView();
        }
    }

    /**
     * The previous toast is cancelled so messages replace each other instead of queueing. Gravity
     * TOP puts it at the top, and iconId is a drawable resource id.
     */
    public void showMessage(int iconId, String text) {
        Toast toast = this.messageToast;
        if (toast != null) {
            toast.cancel();
        }
        IconToast iconToast = new IconToast(this);
        iconToast.setGravity(Gravity.TOP, 0, 0);
        this.messageToast = iconToast;
        // The icon and message views may be missing, so each is set only when present.
        if (iconToast.icon != null) {
            iconToast.icon.setImageResource(iconId);
        }
        if (iconToast.message != null) {
            iconToast.message.setText(text);
        }
        this.messageToast.show();
    }

    // Names the tabs use for showMessage and setSearchResultsVisible
    public void showToast(int iconId, String text) {
        showMessage(iconId, text);
    }

    public void showNotice(int iconId, String text) {
        showMessage(iconId, text);
    }

    public void setSearching(boolean visible) {
        setSearchResultsVisible(visible);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The order matters. Validation can throw before any layout exists, and the catch below
        // then just finishes. The binding must be set before anything calls isConsoleTab.
        // Saved tags are read before setupTabs so the adapter reuses restored fragments.
        super.onCreate(bundle);
        try {
            // On failure the check has already opened the Nexus screen and thrown, so the catch
            // only has to finish this activity.
            validateSelectedNetwork();
            this.binding = (TabbedPagerBinding) DataBindingUtil.setContentView(this, R.layout.activity_main);
            ActionBar actionBar = getSupportActionBar();
            try {
                // getSupportActionBar can return null; that NullPointerException is logged and
                // setup continues.
                actionBar.setDisplayHomeAsUpEnabled(true);
            } catch (NullPointerException e) {
                ErrorLogger.log(e.getMessage(), "ActivityMain", "initActionBar", -1);
            }
            // restoreTabTags calls isConsoleTab, which reads the binding, so it has to follow
            // setContentView.
            String[] restoreTabTags = restoreTabTags(bundle);
            setupTabs(restoreTabTags);
            // When the layout has its own console container, the console goes there instead of
            // into the pager.
            addDefaultFragment();
            // A launching search needs the tabs, so it is handled once they exist.
            handleSearchIntent(getIntent());
            this.actionReceiver = new ActionReceiver();
            registerReceivers();
            PlayerConnection playerConnection = new PlayerConnection();
            this.playerService = playerConnection;
            PlayerUtils.bindPlayerService(this, playerConnection);
            this.playerService.binder.observe(this, new MainActivityCallback(this, 0));
            // setupTabs has just hidden search, so a saved value of true shows the search tab
            // again.
            if (bundle != null) {
                setSearchResultsVisible(bundle.getBoolean("DisplaySearchTab"));
            }
        } catch (InvalidNetworkException e2) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.searchMenuItem = menu.findItem(R.id.menu_search);
        MenuItem menuItem = this.searchMenuItem;
        if (menuItem != null) {
            this.searchView = (SearchView) menuItem.getActionView();
        }
        // A missing search item or action view throws NullPointerException here; search setup is
        // skipped and the error is logged.
        try {
            // "search" is the value of Context.SEARCH_SERVICE.
            SearchManager searchManager = (SearchManager) getSystemService("search");
            this.searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            this.searchView.setIconifiedByDefault(true);
            SearchView searchView2 = this.searchView;
            searchView2.setOnQueryTextListener(new SearchFilterListener(this, searchView2));
            this.searchView.setQueryRefinementEnabled(true);
        } catch (NullPointerException e) {
            ErrorLogger.log(e.getMessage(), "ActivityMain", "initSearchViewMenuItem", -1);
        }
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public void onDestroy() {
        if (this.playerService != null) {
            MediaRemote mediaRemote = this.player;
            if (mediaRemote != null) {
                mediaRemote.refreshSessionId();
            }
        }
        // Removes the receiver from all three actions registered in registerReceivers.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.actionReceiver);
        PlaybackState playbackState = this.player;
        if (playbackState != null) {
            LiveData pendingCount = playbackState.pendingCount();
            LiveData errors = this.player.errors();
            if (pendingCount != null) {
                pendingCount.removeObserver(new MainActivityCallback(this, 1));
            }
            if (errors != null) {
                errors.removeObserver(new MainActivityCallback(this, 2));
            }
        }
        PlayerConnection playerConnection = this.playerService;
        if (playerConnection != null) {
            // Unbinding the connection pairs with the bind made in onCreate.
            unbindService(playerConnection);
        }
        this.player = null;
        TabLayout.OnTabSelectedListener listener = this.tabSelectedListener;
        if (listener != null) {
            // The tab listener refers to this activity, so it is removed from the tab layout
            // before the adapter is released.
            this.binding.tabLayout.removeOnTabSelectedListener(listener);
            this.tabSelectedListener = null;
        }
        this.pagerAdapter = null;
        // Dismissing the popup also removes its volume observer.
        dismissVolumeDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem != null) {
            switch (menuItem.getItemId()) {
                case R.id.menu_settings:
                    App.launchSettings(this);
                    break;
                case R.id.menu_clearplaylist:
                    ClearPlaylistClickListener clearListener = new ClearPlaylistClickListener(this);
                    // One listener receives both the confirm and the cancel button of the dialog.
                    DialogUtils.createConfirmDialog(this, getString(R.string.dlg_clearplaylist_title), getString(R.string.dlg_clearplaylist_text), clearListener, clearListener).show();
                    break;
                case R.id.menu_search:
                    setSearchResultsVisible(true);
                    break;
                case R.id.menu_hidesearchresults:
                    setSearchResultsVisible(false);
                    break;
                case R.id.menu_help:
                    App.launchHelp(this, Uri.parse(getString(R.string.uri_help_main)));
                    break;
                case android.R.id.home:
                    // Up navigation returns to the Nexus screen and closes this one.
                    App.launchNexus(this);
                    finish();
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem findItem = menu.findItem(R.id.menu_hidesearchresults);
        if (findItem != null) {
            // The hide search results item is offered only while the search tab is shown.
            findItem.setVisible(this.displaySearchTab);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        // When a dialog was showing or pending at save time, the show broadcast is sent again with
        // the saved message.
        if (bundle.getBoolean("DelayedProgressDialog")) {
            String string = bundle.getString("DelayedProgressMessage");
            bundle.getLong("DelayedProgressDelay");
            Intent intent = new Intent("com.lannolio.ampwifi.intent.action.ShowDelayedProgressDialog");
            intent.putExtra("com.lannolio.ampwifi.intent.extra.DELAYED_PROGRESS_DIALOG_MESSAGE", string);
            LocalBroadcastManager.getInstance(App.instance).sendBroadcast(intent);
            // The count is restored from the saved value rather than left at its current value.
            this.delayedProgressCount = bundle.getLong("DelayedProgressInstanceCount");
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putBoolean("DisplaySearchTab", this.displaySearchTab);
        // The console tag is saved only when the console is a tab, matching what restoreTabTags
        // reads back.
        if (isConsoleTab()) {
            bundle.putString("KEY_TAB_CONSOLE_TAG", getTabTag(0));
        }
        bundle.putString("KEY_TAB_PLAYLIST_TAG", getTabTag(1));
        bundle.putString("KEY_TAB_MEDIALIBRARY_TAG", getTabTag(2));
        bundle.putString("KEY_TAB_MEDIALIBRARYSEARCH_TAG", getTabTag(3));
        ProgressDialog progressDialog = this.delayedProgressDialog;
        if (progressDialog != null) {
            boolean isShowing = progressDialog.isShowing();
            DelayedProgressDialog dialog = this.delayedProgressDialog;
            boolean isShowPending;
            // showPending is read while holding the dialog's lock.
            synchronized (dialog) {
                isShowPending = dialog.showPending;
            }
            // State is saved when the dialog is visible or scheduled to appear. The delay is saved
            // as stored, 1000 after a show broadcast, only while the show is still pending, and as
            // 0 once the dialog is visible.
            if (isShowing || isShowPending) {
                bundle.putBoolean("DelayedProgressDialog", true);
                bundle.putString("DelayedProgressMessage", this.delayedProgressMessage);
                if (isShowPending) {
                    bundle.putLong("DelayedProgressDelay", this.delayedProgressDelay);
                } else {
                    bundle.putLong("DelayedProgressDelay", 0);
                }
                bundle.putLong("DelayedProgressInstanceCount", this.delayedProgressCount);
            }
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop drops the dialog, so each start builds a new one and resets the count to match.
        if (this.delayedProgressDialog == null) {
            DialogCancelListener dialogCancelListener = new DialogCancelListener(this);
            this.delayedProgressDialog = new DelayedProgressDialog(this, 0L);
            this.delayedProgressDialog.setTitle(null);
            this.delayedProgressDialog.setMessage(null);
            this.delayedProgressDialog.setIndeterminate(true);
            this.delayedProgressDialog.setCancelable(true);
            this.delayedProgressDialog.setCanceledOnTouchOutside(false);
            this.delayedProgressDialog.setOnCancelListener(dialogCancelListener);
            this.delayedProgressCount = 0;
        }
        // When the network differs from the last one that worked, the Nexus screen is started and
        // this activity finishes; the rest of onStart still runs.
        if (App.isNetworkChanged()) {
            Log.i("ActivityMain", "Last successful network does not match current network. ActivityMain will shutdown and return to Nexus.");
            startActivity(new Intent(this, ActivityNexus.class));
            finish();
        }
        Settings2 settings = Settings2.instance;
        int orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
        // Setting 2 selects sensor landscape, 3 selects sensor portrait, and every other value
        // keeps the user default.
        switch (settings.getScreenOrientation()) {
            case 2:
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            case 3:
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
        }
        setRequestedOrientation(orientation);
        ConnectionProfile activeProfile = Settings2.instance.getActiveProfile();
        ActionBar actionBar = getSupportActionBar();
        if (!(activeProfile == null || actionBar == null)) {
            actionBar.setTitle(activeProfile.name);
        }
        LockableViewPager lockableViewPager = this.binding.pager;
        Settings2 settings2 = Settings2.instance;
        // Swiping between tabs is locked when the swipeable tabs preference is false.
        lockableViewPager.setSwipeLocked(!settings2.preferences.getBoolean(settings2.keyActivityMainSwipeableTabs, settings2.defaultActivityMainSwipeableTabs));
    }

    @Override
    public void onStop() {
        super.onStop();
        // The count is decremented and the dialog is dismissed and dropped, so onStart builds a
        // new one.
        dismissDelayedProgress();
        if (this.delayedProgressDialog != null) {
            this.delayedProgressDialog.dismiss();
            this.delayedProgressDialog = null;
        }
        App companion = App.instance;
        // Scans all running services, "activity" being Context.ACTIVITY_SERVICE. If the phone
        // state service is among them, it is started again through startServicePhoneState(true,
        // false).
        Iterator<ActivityManager.RunningServiceInfo> it = ((ActivityManager) companion.getSystemService("activity")).getRunningServices(Integer.MAX_VALUE).iterator();
        while (true) {
            if (it.hasNext()) {
                if (TextUtils.equals(it.next().service.getClassName(), "com.lannolio.ampwifi.ServicePhoneState")) {
                    companion.startServicePhoneState(true, false);
                    break;
                }
            } else {
                // No matching service was found, so nothing is started.
                return;
            }
        }
    }

    /**
     * Acts only when the layout has a console container. The tag is built from the root view id
     * and 0, and the lookup keeps recreation from adding a second console.
     */
    public final void addDefaultFragment() {
        if (!isConsoleTab()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            String tag = "ampwifi:" + this.binding.getRoot().getId() + ":" + 0;
            if (fragmentManager.findFragmentByTag(tag) == null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(this.binding.consoleContainer.getId(), new ConsoleFragment(), tag);
                transaction.commit();
            }
        }
    }

    /**
     * Runs three checks in order: a profile with a non-empty host, a host without "/", and a host
     * that HostValidator.isValid accepts. The first failure opens the Nexus screen with the
     * exception and then throws it to onCreate. For a host of "host/path", the second check fails
     * and the exception carries the host.
     */
    public final void validateSelectedNetwork() {
        ConnectionProfile profile = Settings2.instance.getActiveProfile();

        // Ensure profile exists.
        if (profile == null || HostValidator.isEmpty(profile.host)) {
            InvalidNetworkException invalidException = new InvalidNetworkException("null");
            App.launchNexusWithException(invalidException);
            throw invalidException;
        }

        // Does the hostname contain invalid characters?
        if(profile.host.contains("/")) {
                InvalidNetworkException invalidException = new InvalidNetworkException(profile.host);
                App.launchNexusWithException(invalidException);
                throw invalidException;
        }

        // Ensure host can be parsed.
        if (!HostValidator.isValid(profile.host)) {
            InvalidNetworkException invalidException = new InvalidNetworkException(profile.host);
            App.launchNexusWithException(invalidException);
            throw invalidException;
        }
    }

    /**
     * The tab listener moves the pager to a chosen tab, and TabLayoutOnPageChangeListener moves
     * the tab on a swipe, so the two stay in step.
     */
    public final void setupTabs(String[] tabTags) {
        this.pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabTags);
        this.tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ActivityMain.this.binding.pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        this.binding.pager.setAdapter(this.pagerAdapter);
        LockableViewPager lockableViewPager = this.binding.pager;
        lockableViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.binding.tabLayout));
        this.binding.pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.tab_page_margin));
        this.binding.pager.setPageMarginDrawable(R.drawable.tab_page_gap);
        TabLayout tabLayout = this.binding.tabLayout;
        TabLayout.OnTabSelectedListener listener = this.tabSelectedListener;
        // addOnTabSelectedListener keeps the listener from being added twice.
        tabLayout.addOnTabSelectedListener(listener);
        // The first call always applies because searchTabInitialized is still false, so the app
        // starts with the search tab hidden.
        setSearchResultsVisible(false);
    }

    public PlayerFragment getCurrentTabFragment() {
        // The cast assumes every page fragment is a PlayerFragment.
        return (PlayerFragment) this.pagerAdapter.getItem(this.binding.pager.getCurrentItem());
    }

    /**
     * Returns four tags indexed by tab id. From a saved bundle, slot 0 stays null when the console
     * is not a tab; on a fresh start every slot is "".
     */
    public final String[] restoreTabTags(Bundle bundle) {
        String[] strArr = new String[4];
        if (bundle != null) {
            if (isConsoleTab()) {
                strArr[0] = bundle.getString("KEY_TAB_CONSOLE_TAG");
            }
            strArr[1] = bundle.getString("KEY_TAB_PLAYLIST_TAG");
            strArr[2] = bundle.getString("KEY_TAB_MEDIALIBRARY_TAG");
            strArr[3] = bundle.getString("KEY_TAB_MEDIALIBRARYSEARCH_TAG");
        } else {
            strArr[0] = "";
            strArr[1] = "";
            strArr[2] = "";
            strArr[3] = "";
        }
        return strArr;
    }

    // Without a separate console container in the layout, the console is shown as the first tab.
    public final boolean isConsoleTab() {
        return this.binding.consoleContainer == null;
    }

    public final void registerReceivers() {
        // Filters are registered one by one on the same receiver, which dispatches on the action
        // in onReceive.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.actionReceiver, new IntentFilter("com.lannolio.ampwifi.intent.action.showMusicVolumeToast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.actionReceiver, new IntentFilter("com.lannolio.ampwifi.intent.action.ShowDelayedProgressDialog"));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.actionReceiver, new IntentFilter("com.lannolio.ampwifi.intent.action.DismissDelayedProgressDialog"));
    }

    public void selectTab(int tabId) {
        int pagerIndex = toPagerIndex(tabId);
        // Ids that map to no page, such as 3 while search is hidden, leave the pager unchanged.
        if (pagerIndex >= 0) {
            this.binding.pager.setCurrentItem(pagerIndex);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Volume keys are consumed before views or fragments see them; every other key goes
        // through the default dispatch, which leads to onKeyDown.
        boolean handleVolumeKey = handleVolumeKey(keyEvent);
        if (!handleVolumeKey) {
            return super.dispatchKeyEvent(keyEvent);
        }
        return handleVolumeKey;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (handleVolumeKey(keyEvent)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The current tab's fragment handles the key first; the default handling runs only when it
        // declines.
        boolean handleKeyEvent = getCurrentTabFragment().handleKeyEvent(keyCode, keyEvent);
        if (!handleKeyEvent) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        return handleKeyEvent;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleSearchIntent(intent);
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false without calling super keeps the system search dialog from opening;
        // search goes through the action bar SearchView.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded only to the fragment on the current page.
        getCurrentTabFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.lannolio.ampwifi.intent.action.showMusicVolumeToast")) {
                ActivityMain activityMain = ActivityMain.this;
                // The previous popup is dismissed first, so only one popup observes the volume at
                // a time.
                activityMain.dismissVolumeDialog();
                VolumePopup volumePopup = new VolumePopup(activityMain, activityMain.player);
                activityMain.volumeDialog = volumePopup;
                // The popup is shown only when its views exist, starting from the last known
                // volume.
                if (volumePopup.progressBar != null && volumePopup.toast != null) {
                    volumePopup.progressBar.setProgress(VolumePopup.lastVolume);
                    volumePopup.toast.show();
                }
            } else if (!TextUtils.equals(intent.getAction(), "com.lannolio.ampwifi.intent.action.ShowDelayedProgressDialog")) {
                if (TextUtils.equals(intent.getAction(), "com.lannolio.ampwifi.intent.action.DismissDelayedProgressDialog")) {
                    ActivityMain.this.dismissDelayedProgress();
                }
            } else {
                String stringExtra = intent.getStringExtra("com.lannolio.ampwifi.intent.extra.DELAYED_PROGRESS_DIALOG_MESSAGE");
                ActivityMain activityMain2 = ActivityMain.this;
                // A show is accepted only when no dialog is counted and the dialog exists between
                // onStart and onStop. Two show broadcasts in a row display it once, because the
                // first raises the count to 1. The dialog appears after a 1000 ms delay.
                if (activityMain2.delayedProgressCount == 0 && activityMain2.delayedProgressDialog != null) {
                    ProgressDialog progressDialog = activityMain2.delayedProgressDialog;
                    activityMain2.delayedProgressMessage = stringExtra;
                    activityMain2.delayedProgressDelay = 1000;
                    try {
                        progressDialog.setMessage(stringExtra);
                        DelayedProgressDialog delayedProgressDialog = activityMain2.delayedProgressDialog;
                        delayedProgressDialog.delayMillis = 1000;
                        delayedProgressDialog.show();
                        // The count rises only when show did not throw.
                        activityMain2.delayedProgressCount++;
                    } catch (Exception e) {
                        ErrorLogger.log(e.getMessage(), "ActivityMain", "onShowDelayedProgressDialog", -1);
                    }
                }
            }
        }
    }

    /**
     * fragments and tabIds are parallel lists: page i holds fragments[i] with tab id tabIds[i].
     * Without a console tab, pages 0, 1 and 2 carry ids 1, 2 and 3.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public final Vector<Fragment> fragments = new Vector<>(4);
        public final Vector<Integer> tabIds = new Vector<>(4);

        @Override
        public int getCount() {
            if (ActivityMain.this.displaySearchTab) {
                return this.fragments.size();
            }
            return this.fragments.size() - 1;
        }

        public TabPagerAdapter(FragmentManager fragmentManager, String[] tabTags) {
            // Behaviour 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible page's
            // fragment is resumed.
            super(fragmentManager, 1);
            if (ActivityMain.this.isConsoleTab()) {
                // A fragment restored under the saved tag is reused; otherwise a new one is
                // created.
                Fragment consoleFragment = ActivityMain.this.getSupportFragmentManager().findFragmentByTag(tabTags[0]);
                this.fragments.add(consoleFragment == null ? new ConsoleFragment() : consoleFragment);
                this.tabIds.add(Integer.valueOf(0));
            }
            Fragment playlistFragment = ActivityMain.this.getSupportFragmentManager().findFragmentByTag(tabTags[1]);
            Fragment libraryFragment = ActivityMain.this.getSupportFragmentManager().findFragmentByTag(tabTags[2]);
            Fragment searchFragment = ActivityMain.this.getSupportFragmentManager().findFragmentByTag(tabTags[3]);
            Vector<Fragment> vector = this.fragments;
            if (playlistFragment == null) {
                playlistFragment = new PlaylistFragment();
            }
            vector.add(playlistFragment);
            Vector<Fragment> vector2 = this.fragments;
            if (libraryFragment == null) {
                libraryFragment = new LibraryFragment();
            }
            vector2.add(libraryFragment);
            Vector<Fragment> vector3 = this.fragments;
            if (searchFragment == null) {
                searchFragment = new SearchFragment();
            }
            vector3.add(searchFragment);
            this.tabIds.add(Integer.valueOf(1));
            this.tabIds.add(Integer.valueOf(2));
            this.tabIds.add(Integer.valueOf(3));
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter names fragments by this id, so a tab keeps its fragment when
            // the pages shift after search is hidden.
            return this.tabIds.elementAt(position).intValue();
        }

        // Always reports the item as changed so pages are rebuilt when the search tab is toggled.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance; the adapter never creates fragments after construction.
            return this.fragments.elementAt(position);
        }
    }
}
