package com.teltenex.flashlight.lifeServices.adapter;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    private int pageOffset = 0;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        fragmentManager = fm;
        this.fragments = fragments;
    }

    /**
     * Clears the held list before swapping it out, unless it is the same list object that is
     * already held; then its pages are kept.
     */
    private void replaceFragments(List<Fragment> fragmentList) {
        if (this.fragments != null && this.fragments != fragmentList) {
            this.fragments.clear();
        }
        this.fragments = fragmentList;
        this.notifyDataSetChanged();
    }

    public void setFragments(List<Fragment> fragments) {
        replaceFragments(fragments);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // The modulo keeps any index in range: with 3 fragments, position = 4 gives index 1. An empty
        // list makes this throw ArithmeticException.
        Fragment fragment = fragments.get(position % fragments.size());
        Log.i("tag", "getItem:position=" + position + ",fragment:" + fragment.getClass().getName() + ",fragment.tag=" + fragment.getTag());
        // 取模运算控制index的区间在fragments的size范围中
        return fragments.get(position % fragments.size());
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the fragment instance. A replaced fragment therefore gets a new id instead
        // of being matched to the old one at the same position.
        return fragments.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        // Force all pages to be recreated on notifyDataSetChanged
        return POSITION_NONE;
    }

    /**
     * Puts every old fragment through one transaction on fragmentManager before swapping lists.
     * Unlike setFragments, the old list itself is left intact.
     */
    public void updateFragments(List<Fragment> fragments) {
        if (this.fragments != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment f : this.fragments) {
                ft.remove(f);
            }
            ft.commit();
            fragmentManager.executePendingTransactions();
        }
        this.fragments = fragments;
        this.notifyDataSetChanged();
    }
}
