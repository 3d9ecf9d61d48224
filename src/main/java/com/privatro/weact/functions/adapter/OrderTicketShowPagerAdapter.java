/*
 * Backs a ViewPager with a list of ready-made ticket fragments, one page for each list entry. Page
 * positions follow the list order.
 */
package com.privatro.weact.functions.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.privatro.weact.functions.ui.fragment.OrderTicketShowFragment;

import java.util.List;

/**
 * Pager of the e-tickets of one order: one OrderTicketShowFragment a ticket, in the order given.
 */
public class OrderTicketShowPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Held by reference; the pager asks getItem for a fragment only when it needs one.
     */
    private List<OrderTicketShowFragment> mFragments;

    public OrderTicketShowPagerAdapter(FragmentManager fm, List<OrderTicketShowFragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instance already in the list rather than creating one.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives a pager with no pages.
        return mFragments == null ? 0 : mFragments.size();
    }
}
