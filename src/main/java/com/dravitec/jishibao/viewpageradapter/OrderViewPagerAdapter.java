package com.dravitec.jishibao.viewpageradapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 订单
 */
public class OrderViewPagerAdapter extends FragmentPagerAdapter {

    ArrayList<Fragment> fragmetList;
    public OrderViewPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragmetList) {
        super(fm);
        this.fragmetList=fragmetList;
    }


    @Override
    public Fragment getItem(int position) {

        return fragmetList.get(position);
    }

    @Override
    public int getCount() {
        return fragmetList.size();
    }


}
