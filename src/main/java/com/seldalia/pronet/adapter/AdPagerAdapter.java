/*
 * Supplies banner fragments to a view pager that reports an effectively endless page count.
 * getItem reads the campaign list from the LoginUser singleton each time a page is created and
 * folds the page position onto that list. Page titles repeat a three-label cycle by position.
 */
package com.seldalia.pronet.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.seldalia.pronet.activities.BaseActivity;
import com.seldalia.pronet.fragments.BannerFragment;
import com.seldalia.pronet.network.model.Campaign;
import com.seldalia.pronet.network.model.LoginUser;

import java.util.ArrayList;

public class AdPagerAdapter extends FragmentPagerAdapter {

    private BaseActivity baseActivity;

    public AdPagerAdapter(FragmentManager fm, BaseActivity activity) {
        super(fm);
        baseActivity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        ArrayList<Campaign> list = LoginUser.getInstance().campaigns;
        if (list == null) {
            list = new ArrayList<>();
        }
        BannerFragment bannerFragment = new BannerFragment();
        // The position wraps onto the campaign list. For example, position 7 with 3 campaigns
        // shows campaign index 1. An empty list gives index 0, which the banner shows empty.
        bannerFragment.setValue(list.isEmpty() ? 0 : position % list.size(), baseActivity);
        return bannerFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Non-negative positions always give 0, 1 or 2 here, so the fallback title below is
        // reached only by a negative position.
        switch (position % 3) {
            case 0:
                return "SECTION 1";
            case 1:
                return "SECTION 2";
            case 2:
                return "SECTION 3";
        }

        return "SECTION 4";
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE pages let the pager keep scrolling in either direction, and getItem
        // maps each position back onto the campaign list.
        return Integer.MAX_VALUE;
    }
}
