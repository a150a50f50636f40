/*
 * Pairs each tab title with the fragment at the same index, and always returns the fragments it
 * was given rather than making new ones. The tab count comes from the fragment list.
 */
package com.lannorio.sdk.base.list;

import android.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.lannorio.sdk.base.entity.QuestionListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer-service tabs: one question list fragment per title.
 */
public class QuestionPagerAdapter extends FragmentPagerAdapter {
    private final List<String> titles;
    private final ArrayList<QuestionListFragment> fragments;

    public QuestionPagerAdapter(FragmentManager fragmentManager, List<String> titles,
                                ArrayList<QuestionListFragment> fragments) {
        super(fragmentManager);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // titles must hold at least as many entries as fragments, or getPageTitle throws
        // IndexOutOfBoundsException.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
