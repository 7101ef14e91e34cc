/*
 * Shows a carousel of information pages built from pageEntries, which holds four entries added in
 * the order media player, network info, new features and about. Each InfoPagerAdapter built from
 * them leaves out the entry named BackgroundMediaPlayerFragment while
 * ServiceBackgroundMediapPlayer has no instance. Because of that, the receivers rebuild the
 * adapter through resetAdapter when local broadcasts report the service started or stopped. The
 * new features page is selected when Settings2 asks for it, and the pager position is saved and
 * restored across recreation.
 */
package com.lannolio.ampwifi.nexus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.databinding.CarouselIndicatorAltBinding;

import com.lannolio.ampwifi.backgroundmediaplayer.ServiceBackgroundMediapPlayer;

import java.util.Vector;

import me.kaelaela.verticalviewpager.VerticalViewPager;

import app.nexus.BackgroundMediaPlayerFragment;
import app.nexus.NewFeaturesFragment;
import app.nexus.PagerFragment;

import app.settings.Settings2;

public class FragmentNexusInfoPager extends PagerFragment {


    public CarouselIndicatorAltBinding binding = null;
    /**
     * Cached adapter; resetAdapter sets it to null and builds a fresh one.
     */
    public InfoPagerAdapter pagerAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = DataBindingUtil.inflate(inflater,
                com.lannolio.ampwifi.R.layout.fragment_nexus_info_pager, container, false);
        return this.binding.getRoot();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // set up the pager
        initViewPager();

        // initialise page manager
        getViewPager().setAdapter(getPagerAdapter());

        // connect up viewpager indicators
        this.binding.indicator.setViewPager(getViewPager());

        // Runs after the adapter is set, because it looks the page up in pagerAdapter.
        selectNewFeaturesPage();
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // start on the new features page when it is required, unless a position was saved
        int index = this.pagerAdapter.indexOfPage(NewFeaturesFragment.class.getName());
        int position = 0;
        if (Settings2.instance.isNewFeaturesActivityRequired()) {
            // If the new features page sits at index 2, the pager starts there; a missing page
            // gives -1, which becomes 0.
            position = Math.max(index, 0);
        }

        // A saved position overrides the new features choice above.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("PagerProsition");
        }

        // Clamped to the last page, since a saved position can point past a page list that has
        // since lost the media player page. For example, a saved 3 with only 3 pages becomes 2.
        position = Math.min(position, getPagerAdapter().getCount() - 1);
        getViewPager().setCurrentItem(position);
    }


    public final void selectNewFeaturesPage() {
        // Does nothing unless Settings2 asks for the new features page and that page exists in the
        // current adapter.
        if (Settings2.instance.isNewFeaturesActivityRequired()) {
            int index = this.pagerAdapter.indexOfPage(NewFeaturesFragment.class.getName());
            if (index >= 0 && index < this.pagerAdapter.getCount()) {
                getViewPager().setCurrentItem(index);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Receivers are registered after super.onCreate and unregistered in onDestroyView(), where
        // the page listener is also removed and dropped.
        super.onCreate(savedInstanceState);

        IntentFilter mediaStartedIntentFilter = new IntentFilter("com.lannolio.ampwifi.ACTION_BACKGROUND_MEDIA_PLAYER_SERVICE_STARTED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.mediaStartedReceiver, mediaStartedIntentFilter);

        IntentFilter mediaStoppedIntentFilter = new IntentFilter("com.lannolio.ampwifi.ACTION_BACKGROUND_MEDIA_PLAYER_SERVICE_STOPPED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.mediaStoppedReceiver, mediaStoppedIntentFilter);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.mediaStoppedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.mediaStartedReceiver);
        getViewPager().removeOnPageChangeListener(this.pageListener);
        this.pageListener = null;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Same key that onViewStateRestored() reads back.
        outState.putInt("PagerProsition", getViewPager().getCurrentItem());
    }


    @Override
    public ViewPager getViewPager() {
        return (ViewPager) this.binding.viewPager;
    }


    @Override
    public boolean isDualPane() {
        return this.binding.viewPager instanceof VerticalViewPager;
    }


    /**
     * Rebuilding the adapter evaluates the media player filter in InfoPagerAdapter again, then the
     * indicator is reattached and the new features selection applied again.
     */
    public class MediaStartedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // rebuild the pages so the media player page is included
            getViewPager().setAdapter(FragmentNexusInfoPager.resetAdapter(FragmentNexusInfoPager.this));
            FragmentNexusInfoPager.this.binding.indicator
                    .setViewPager(getViewPager());

            selectNewFeaturesPage();
        }
    }


    public class MediaStoppedReceiver extends BroadcastReceiver {

        public static final int INITIAL_INDEX  = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            int index = FragmentNexusInfoPager.this.pagerAdapter
                    .indexOfPage(BackgroundMediaPlayerFragment.class.getName());
            // move away from the media player page before it goes
            if (index >= 0 && getViewPager().getCurrentItem() == index) {
                getViewPager().setCurrentItem(index + 1);

                new Handler().postDelayed(() -> {
                    // rebuild the pages once the pager has moved on
                    getViewPager().setAdapter(resetAdapter(FragmentNexusInfoPager.this));
                    FragmentNexusInfoPager.this.binding.indicator
                            .setViewPager(getViewPager());
                }, 400L);
            } else {
                getViewPager().setAdapter(resetAdapter(FragmentNexusInfoPager.this));
                FragmentNexusInfoPager.this.binding.indicator
                        .setViewPager(getViewPager());
            }
            // Runs at once, before the delayed rebuild of the first branch, so it works on the
            // adapter in place at that moment.
            selectNewFeaturesPage();
        }
    }


    /**
     * The media player filter runs only when the adapter is constructed, so a change in the
     * service shows up only after resetAdapter.
     */
    public InfoPagerAdapter getPagerAdapter() {
        if (this.pagerAdapter == null) {
            this.pagerAdapter = new InfoPagerAdapter(getChildFragmentManager(), this.pageEntries);
        }
        return this.pagerAdapter;
    }


    /**
     * Pages are filtered once in the constructor. getItemPosition returns POSITION_NONE so
     * existing fragments are recreated when the data set changes.
     */
    public static class InfoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Each entry creates its fragment on demand and reports a fragment class name, which both
         * indexOfPage and the media player filter compare against.
         */
        public interface InfoPage {
            Fragment createFragment();
            String getClassName();
        }


        public Vector<InfoPage> pages = new Vector<>();


        public InfoPagerAdapter(FragmentManager fm, Vector<InfoPage> pageEntries) {
            super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);

            // leave out the media player page while its service is not running
            for (InfoPage page : pageEntries) {
                // Every entry other than the media player page is kept; that page is kept only
                // while ServiceBackgroundMediapPlayer.instance is non-null.
                if (!page.getClassName().equals(BackgroundMediaPlayerFragment.class.getName())
                        || ServiceBackgroundMediapPlayer.instance != null) {
                    this.pages.add(page);
                }
            }
        }


        @Override
        public int getCount() {
            return this.pages.size();
        }


        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }


        @Override
        public Fragment getItem(int position) {
            // Creates a fresh fragment through the entry's factory.
            return this.pages.elementAt(position).createFragment();
        }


        /**
         * Linear scan returning the first matching position, or -1 when the class is absent, for
         * example the media player page while it is filtered out.
         */
        public int indexOfPage(String classname) {
            int index = -1;
            for (int i = 0; i < this.pages.size(); i++) {
                if (pages.elementAt(i).getClassName().equals(classname)) {
                    index = i;
                    break;
                }
            }
            return index;
        }

    }


    /**
     * The full list shared by every adapter built for this fragment; each adapter copies only the
     * entries that pass its filter.
     */
    public final Vector<InfoPagerAdapter.InfoPage> pageEntries = new Vector<>();
    public final MediaStartedReceiver mediaStartedReceiver = new MediaStartedReceiver();
    public final MediaStoppedReceiver mediaStoppedReceiver = new MediaStoppedReceiver();


    {
        // The initializer runs after the field initializers above it, so pageEntries already
        // exists here. The order of these adds is the page order before filtering.
        if (FragmentNexusInfoPager.this.pageEntries.isEmpty()) {
            FragmentNexusInfoPager.this.pageEntries.add(new BackgroundMediaPlayerPage(this));
            FragmentNexusInfoPager.this.pageEntries.add(new NetworkInfoPage(this));
            FragmentNexusInfoPager.this.pageEntries.add(new NewFeaturesPage(this));
            FragmentNexusInfoPager.this.pageEntries.add(new AboutPage(this));
        }
    }


    /**
     * Used by both receivers: it forgets the cached adapter and builds a new one, which checks the
     * media service again.
     */
    public static InfoPagerAdapter resetAdapter(FragmentNexusInfoPager fragment) {
        fragment.pagerAdapter = null;
        return fragment.getPagerAdapter();
    }


}
