/*
 * New-features entry of the info pager. Nothing is stored from the pager argument, and
 * getClassName reads a class literal, so it works without creating the fragment.
 */
package com.lannolio.ampwifi.nexus;

import androidx.fragment.app.Fragment;

import app.nexus.NewFeaturesFragment;

/**
 * Info pager page backed by NewFeaturesFragment; getClassName names the class createFragment
 * builds.
 */
public class NewFeaturesPage implements FragmentNexusInfoPager.InfoPagerAdapter.InfoPage {

    public NewFeaturesPage(FragmentNexusInfoPager pager) {}

    @Override
    public String getClassName() {
        return NewFeaturesFragment.class.getName();
    }

    @Override
    public Fragment createFragment() {
        // Returns a new instance on every call.
        return new NewFeaturesFragment();
    }
}
