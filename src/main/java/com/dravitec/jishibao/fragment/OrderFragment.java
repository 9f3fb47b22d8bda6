/*
 * Order screen with four tabs: a RadioGroup and a ViewPager of four child fragments, plus an
 * underline image that slides under the tabs. initRes fills the pager and attaches the listeners.
 * getPix then sizes the underline to a quarter of the screen width. While the user swipes,
 * ViewPagerOnPageChange moves the underline by the scrolled amount. Checking a radio button jumps
 * the pager to the matching page. The cart icon in the title bar opens the shopping cart.
 */
package com.dravitec.jishibao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitec.jishibao.R;
import com.dravitec.jishibao.ShoppingCatActivity;
import com.dravitec.jishibao.viewpageradapter.OrderViewPagerAdapter;
import com.dravitec.order.viewpager.CompleteOrderFrangment;
import com.dravitec.order.viewpager.FulileOrderFragment;
import com.dravitec.order.viewpager.InboundOrderFragment;
import com.dravitec.order.viewpager.PadingPaymentOrderFragment;

import java.util.ArrayList;

public class OrderFragment extends Fragment {

	private ImageView img_title_back,img_title_cat,img_orderLine;
	private TextView tv_title_name;
	private RadioGroup rg_orderType;
	private RadioButton rb_completeOrder,rb_padingpayment,rb_inbound,rb_fulile;
	private ViewPager vp_order;
	private ArrayList<Fragment> fragmentList;
	
	/**
	 * Set by getPix to a quarter of the screen width. It is both the underline's width and the
	 * step between tab positions in onPageScrolled.
	 */
	int imgwidth;//图片宽度
	int index=0;
	int move;//图片横移的长度

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_order, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initRes();
		// Must come after initRes, because it resizes img_orderLine, which initRes looks up.
		getPix();
	}

	private void initRes() {
		img_title_back = (ImageView) getView().findViewById(R.id.img_title_back);
		tv_title_name = (TextView) getView().findViewById(R.id.tv_title_name);
		img_title_cat = (ImageView) getView().findViewById(R.id.img_title_cat);
		
		rg_orderType=(RadioGroup)getView().findViewById(R.id.rg_orderType);
		rb_completeOrder=(RadioButton)getView().findViewById(R.id.rb_completeOrder);
		rb_padingpayment=(RadioButton)getView().findViewById(R.id.rb_padingpayment);
		rb_inbound=(RadioButton)getView().findViewById(R.id.rb_inbound);
		rb_fulile=(RadioButton)getView().findViewById(R.id.rb_fulile);
		img_orderLine=(ImageView)getView().findViewById(R.id.img_orderLine);
		vp_order=(ViewPager)getView().findViewById(R.id.vp_order);
		
		
		img_title_back.setVisibility(View.GONE);

		tv_title_name.setText(getResources().getString(R.string.order));

		img_title_cat.setVisibility(View.VISIBLE);
		
		//ViewPager加入Fragment
		ListaddFragment();
		
		//初始化监听
		vp_order.setOnPageChangeListener(new ViewPagerOnPageChange());
		// The pager listener only moves the underline; changing the page from a tab goes through
		// this listener instead.
		rg_orderType.setOnCheckedChangeListener(new RgOnCheckedChange());
		img_title_cat.setOnClickListener(catonclick);
	}
	
	private View.OnClickListener catonclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(getActivity(), ShoppingCatActivity.class);
			startActivity(intent);
		}
	};
	
	/**
	 * The order of the pages added here defines the page indices 0 to 3 that RgOnCheckedChange
	 * passes to setCurrentItem. Reordering them without changing that switch would send each tab
	 * to the wrong page.
	 */
	private void ListaddFragment(){
		fragmentList=new ArrayList<Fragment>();
		
		fragmentList.add(new CompleteOrderFrangment());
		fragmentList.add(new PadingPaymentOrderFragment());
		fragmentList.add(new InboundOrderFragment());
		fragmentList.add(new FulileOrderFragment());
		
		// The child fragment manager is used because the pages are nested inside this fragment,
		// not placed directly in the activity.
		OrderViewPagerAdapter adapter=new OrderViewPagerAdapter(getChildFragmentManager(), fragmentList);
		vp_order.setAdapter(adapter);
	}
	
	/***
	 * 本地分辨率
	 * 
	 */
	private void getPix() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// For example, a 1080-pixel-wide screen gives an underline 270 pixels wide, one tab's
		// width for four tabs.
		imgwidth = width / 4;
		// The cast requires the underline's parent in fragment_order to be a RelativeLayout, or a
		// ClassCastException is thrown.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_orderLine
				.getLayoutParams();
		params.width = imgwidth;
		img_orderLine.setLayoutParams(params);
	}
	
	private class ViewPagerOnPageChange implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_orderLine.getLayoutParams();
			// position is the leftmost visible page and positionOffset the fraction scrolled past
			// it, so the underline tracks the finger. With imgwidth 270, halfway from page 1 to 2
			// gives 270 × 1.5 = 405.
			params.leftMargin=(int) (imgwidth*(position+positionOffset));
			img_orderLine.setLayoutParams(params);
		}

		@Override
		public void onPageSelected(int position) {
		}
		
	}
	
	private class RgOnCheckedChange implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The checked button's id picks the page index, matching the order used in
			// ListaddFragment; an id not listed here leaves the page unchanged.
			switch (checkedId) {
			case R.id.rb_completeOrder:
				vp_order.setCurrentItem(0);
				break;
				
			case R.id.rb_padingpayment:
				vp_order.setCurrentItem(1);
				break;
				
			case R.id.rb_inbound:
				vp_order.setCurrentItem(2);
				break;
				
			case R.id.rb_fulile:
				vp_order.setCurrentItem(3);
				break;
			}
		}
		
	}
}
