/*
 * Shows the saved connection profiles as a swipeable carousel: one ConnectionFragment per profile,
 * sorted by name, followed by a final page for adding a connection. connectionIds maps page
 * positions to profile ids and is rebuilt together with the adapter. Selecting a page writes that
 * profile to Settings2 as the active one and tells the parent's listener when the add page is
 * entered or left. Local broadcasts about added, changed or removed profiles rebuild all pages,
 * and a change of active profile moves the carousel to it.
 */
package com.lannolio.ampwifi.nexus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.databinding.CarouselIndicatorBinding;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import me.kaelaela.verticalviewpager.VerticalViewPager;

import profiles.ConnectionProfile;

import app.nexus.AddConnectionFragment;
import app.nexus.ConnectionFragment;
import app.nexus.ConnectionPagerListener;
import app.nexus.PagerFragment;

import app.settings.Settings2;

import app.ui2.ItemComparator;

public class FragmentNexusConnectionPager extends PagerFragment {



    public static final int INITIAL_INDEX = 0;
    public CarouselIndicatorBinding binding = null;

    public FragmentStatePagerAdapter pagerAdapter = null;
    /**
     * Profile ids in page order, so position i shows profile connectionIds[i] and the add page
     * sits at index connectionIds.size().
     */
    public Vector<Integer> connectionIds = new Vector<>();
    public ProfileChangeReceiver profileChangeReceiver = new ProfileChangeReceiver();
    public ActiveProfileReceiver activeProfileReceiver = new ActiveProfileReceiver();

    /**
     * Set and cleared by the hosting activity; it may be null, so every use checks it first.
     */
    public ConnectionPagerListener pageSelectionListener = null;
    /**
     * Whether the add page was showing after the previous selection, so that leaving it is
     * reported to the listener only once.
     */
    public boolean onLastPage = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both receivers are registered before super.onCreate and unregistered in onDestroyView().
        IntentFilter profileChangeIntentFilter = new IntentFilter();
        // All three profile-list actions lead to the same full rebuild in ProfileChangeReceiver.
        profileChangeIntentFilter.addAction("com.lannolio.ampwifi.intent.action.SETTINGS.SERVER_PROFILE_ADDED");
        profileChangeIntentFilter.addAction("com.lannolio.ampwifi.intent.action.SETTINGS.SERVER_PROFILE_CHANGED");
        profileChangeIntentFilter.addAction("com.lannolio.ampwifi.intent.action.SETTINGS.SERVER_PROFILE_REMOVED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.profileChangeReceiver, profileChangeIntentFilter);

        IntentFilter activeProfileIntentFilter = new IntentFilter();
        activeProfileIntentFilter.addAction("com.lannolio.ampwifi.intent.action.SETTINGS.SERVER_ACTIVE_PROFILE_CHANGED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.activeProfileReceiver, activeProfileIntentFilter);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = DataBindingUtil.inflate(inflater,
                com.lannolio.ampwifi.R.layout.fragment_nexus_connection_pager, container, false);

        return this.binding.getRoot();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.profileChangeReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.activeProfileReceiver);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViewPager();

        // initialise page manager
        getViewPager().setAdapter(getPagerAdapter());

        // connect up view pager indicator
        this.binding.indicator.setViewPager(getViewPager());

        // move the carousel to the active profile
        selectActiveProfile();
    }


    @Override
    public void onPageSelected(int position) {
        // notify parent listener when the last page is entered or left
        if (this.pageSelectionListener != null) {
            // Entering the add page is always reported, but leaving it only when the previous
            // selection was on it. For example, with 2 profiles, moving from 2 to 1 reports false,
            // while moving from 1 to 0 reports nothing.
            if (isLastPosition(position)) {
                this.pageSelectionListener.onAddPageSelected(true);
            } else if (!isLastPosition(position) && this.onLastPage) {
                this.pageSelectionListener.onAddPageSelected(false);
            }
        }
        // update global active profile
        if (position < connectionIds.size()) {
            Settings2.instance.setActiveServerProfileId(
                    connectionIds.elementAt(position));
        }
        // remember whether the last page is showing
        this.onLastPage = isLastPosition(getViewPager().getCurrentItem());
    }


    /**
     * Built lazily and cached. Setting pagerAdapter to null makes the next call reload the
     * profiles from Settings2, sort them by name and rebuild connectionIds before creating a new
     * adapter. Returning POSITION_NONE from getItemPosition lets the pager drop its fragments
     * whenever the data changes.
     */
    public FragmentStatePagerAdapter getPagerAdapter() {
        if (this.pagerAdapter == null) {

            List<ConnectionProfile> connectionsList = Settings2.instance.getServerProfiles();
            Vector<Integer> connectionIndex = new Vector<>();

            // sort profiles
            Collections.sort(connectionsList, ItemComparator.NAME_ORDER);

            // create index by traversing sorted items array
            for (ConnectionProfile item : connectionsList) {
                connectionIndex.add(item.id);
            }

            this.connectionIds = connectionIndex;

            this.pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager(),
                    FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

                @Override
                public Fragment getItem(int position) {
                    Fragment fragment;

                    // the last page adds a new connection
                    if (position == this.getCount() - 1) {
                        fragment = new AddConnectionFragment();
                    } else {
                        int connectionId = FragmentNexusConnectionPager.this.connectionIds.elementAt(position);
                        int[] resources = FragmentNexusConnectionPager.this.cardBackgroundColors;
                        // Card colours cycle by position; with 3 colours, page 4 reuses index 1.
                        int resId = resources[position % resources.length];
                        int color = ContextCompat.getColor(FragmentNexusConnectionPager.this.getContext(), resId);

                        fragment = new ConnectionFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("CONNECTION_ID", connectionId);
                        bundle.putInt("CARD_BACKGROUND_COLOR_RESOURCE_ID", color);
                        fragment.setArguments(bundle);
                    }
                    return fragment;
                }


                @Override
                public int getCount() { return FragmentNexusConnectionPager.this.connectionIds.size() + 1; }

                @Override
                public int getItemPosition(Object object) { return POSITION_NONE; }
            };
        }
        return this.pagerAdapter;
    }


    public final boolean isLastPosition(int position) {
        // Builds the adapter and connectionIds if they do not exist yet.
        return position == getPagerAdapter().getCount() - 1;
    }


    public final void selectActiveProfile() {
        // With an active profile, its position in connectionIds decides where the carousel goes.
        // The pager is moved smoothly unless it already shows that page.
        ConnectionProfile activeProfile = Settings2.instance.getActiveServerProfile();
        if (activeProfile != null) {
            int profileId = activeProfile.id;
            int position = this.connectionIds.indexOf(profileId);

            // The first page is where the pager starts, so no page selection reports it there.
            if (position == 0 && getViewPager().getCurrentItem() == 0) {
                if (this.pageSelectionListener != null) {
                    this.pageSelectionListener.onAddPageSelected(false);
                }
            } else if (getViewPager().getCurrentItem() != position) {
                getViewPager().setCurrentItem(position, true);
            }
        } else {
            // with no active profile, the page shown becomes the active one
            onPageSelected(getViewPager().getCurrentItem());
        }
    }


    @Override
    public ViewPager getViewPager() {
        return (ViewPager) this.binding.viewPager;
    }


    @Override
    public boolean isDualPane() {
        // True when the inflated layout variant uses a VerticalViewPager.
        return this.binding.viewPager instanceof VerticalViewPager;
    }


    /**
     * Dropping the cached adapter makes getPagerAdapter reread and re-sort the profiles. The
     * indicator is attached again because the pager now has a new adapter instance.
     */
    public class ProfileChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // rebuild the pages from the current profiles
            FragmentNexusConnectionPager.this.pagerAdapter = null;
            getViewPager().setAdapter(getPagerAdapter());
            FragmentNexusConnectionPager.this.binding.indicator
                .setViewPager(getViewPager());

            selectActiveProfile();
        }
    }


    /**
     * Only moves the carousel to the new active profile; the set of pages stays the same.
     */
    public class ActiveProfileReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            selectActiveProfile();
        }
    }

}
