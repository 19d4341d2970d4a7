/*
 * Serves a fixed list of fragments to a pager in list order. The count is the list size, and
 * destroyItem pulls a fragment's view out of its parent before the superclass handles the page.
 */
package com.qihoo.theten.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class HomePagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<Fragment>(0);

    public HomePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The caller's list is kept by reference, so changes to it change what the adapter serves;
        // the empty default is replaced here.
        this.fragments = fragments;
    }

    @Override
    public final Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the fragment's view, if it has one in a parent, before delegating to the
        // superclass.
        final View v = fragments.get(position).getView();
        if (v != null && v.getParent() != null) {
            ((ViewGroup) (v.getParent())).removeView(v);
        }
        super.destroyItem(container, position, object);
    }
}
