/*
 * Feeds a fixed list of ready-made views to a ViewPager. Each page is the view itself, added to
 * the pager when shown and removed when dropped.
 */
package com.dravitec.jishibao.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 引导页的ViewPager适配器
 */
public class WelcomeViewPagerAdapter extends PagerAdapter {

	Context context;
	ArrayList<View> viewlist;

	public WelcomeViewPagerAdapter(Context context, ArrayList<View> viewlist) {
		this.context = context;
		this.viewlist = viewlist;
	}

	@Override
	public int getCount() {
		return viewlist.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view as the page's key, so a page matches only its own view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so it must not already be attached elsewhere when the
		// pager shows it.
		container.addView(viewlist.get(position));
		return viewlist.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
