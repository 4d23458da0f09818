/*
 * Pages a list of TabFragment objects in a FragmentPagerAdapter. Each page is the fragment at that
 * index, and its tab title comes from the fragment's getTitle. A null list gives zero pages.
 */
package com.teltenex.flashlight.lifeServices.adapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.teltenex.flashlight.lifeServices.TabFragment;

import java.util.List;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<TabFragment> fragments;

    public TabFragmentPagerAdapter(FragmentManager fm, List<TabFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Unlike getCount, this has no null check on the list.
        return fragments.get(position).getTitle();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the list's own instance; FragmentPagerAdapter asks for it when no fragment
        // exists yet for this position.
        return fragments.get(position);
    }
}
