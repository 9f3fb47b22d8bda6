/*
 * Serves a given list of fragments as ViewPager pages: position indexes the list directly and the
 * page count is its size, so list order is page order.
 */
package com.dravitec.jishibao.viewpageradapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 订单
 */
public class OrderViewPagerAdapter extends FragmentPagerAdapter {

    ArrayList<Fragment> fragmentList;
    public OrderViewPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragmentList) {
        super(fm);
        this.fragmentList=fragmentList;
    }


    @Override
    public Fragment getItem(int position) {

        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }


}
