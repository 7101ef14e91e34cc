/*
 * The About entry of the Nexus info pager. It keeps no state, because the constructor ignores the
 * pager it gets, so any number of these pages can be built without sharing anything.
 */
package com.lannolio.ampwifi.nexus;

import androidx.fragment.app.Fragment;

import app.nexus.AboutFragment;

/**
 * Info pager page backed by AboutFragment; getClassName names the class createFragment builds.
 */
public class AboutPage implements FragmentNexusInfoPager.InfoPagerAdapter.InfoPage {

    public AboutPage(FragmentNexusInfoPager pager) {}

    @Override
    public String getClassName() {
        return AboutFragment.class.getName();
    }

    @Override
    public Fragment createFragment() {
        // Returns a new instance on every call.
        return new AboutFragment();
    }
}
