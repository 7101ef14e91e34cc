/*
 * Network-info entry of the Nexus info pager. The constructor discards its pager argument, so the
 * page is stateless and its class name can be read before any fragment is made.
 */
package com.lannolio.ampwifi.nexus;

import androidx.fragment.app.Fragment;

import app.nexus.NetworkInfoFragment;

/**
 * Info pager page backed by NetworkInfoFragment; getClassName names the class createFragment
 * builds.
 */
public class NetworkInfoPage implements FragmentNexusInfoPager.InfoPagerAdapter.InfoPage {

    public NetworkInfoPage(FragmentNexusInfoPager pager) {}

    @Override
    public String getClassName() {
        return NetworkInfoFragment.class.getName();
    }

    @Override
    public Fragment createFragment() {
        // Returns a new instance on every call.
        return new NetworkInfoFragment();
    }
}
