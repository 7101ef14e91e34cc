/*
 * Info pager entry for background media playback. The pager passed to the constructor is dropped,
 * so the page holds nothing; getClassName is a constant string and needs no fragment to exist.
 */
package com.lannolio.ampwifi.nexus;

import androidx.fragment.app.Fragment;

import app.nexus.BackgroundMediaPlayerFragment;

/**
 * Info pager page backed by BackgroundMediaPlayerFragment; getClassName names the class
 * createFragment builds.
 */
public class BackgroundMediaPlayerPage implements FragmentNexusInfoPager.InfoPagerAdapter.InfoPage {

    public BackgroundMediaPlayerPage(FragmentNexusInfoPager pager) {}

    @Override
    public String getClassName() {
        return BackgroundMediaPlayerFragment.class.getName();
    }

    @Override
    public Fragment createFragment() {
        // Returns a new instance on every call.
        return new BackgroundMediaPlayerFragment();
    }
}
