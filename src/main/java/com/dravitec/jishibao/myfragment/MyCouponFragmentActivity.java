/*
 * Shows a two-page coupon screen: a ViewPager holds two fragments, two radio buttons jump to a
 * page, and an indicator image follows the swipe. onCreate first binds the views and fills the
 * pager through initRes. Then getPix sizes the indicator to half the screen width and stores that
 * width in imgwidth, which onPageScrolled uses to place the line. The back arrow closes the
 * activity.
 */
package com.dravitec.jishibao.myfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravitec.jishibao.R;
import com.dravitec.jishibao.viewpageradapter.OrderViewPagerAdapter;

import java.util.ArrayList;

public class MyCouponFragmentActivity extends FragmentActivity {

	private ImageView img_title_back;
	private TextView tv_title_name;
	private RadioGroup rg_myCoupon;
	private RadioButton rb_couponExchange;
	private RadioButton rb_balanceExchange;
	private ImageView img_couponLine;
	private ViewPager view_mycoupon;
	/**
	 * Width in pixels of one tab and of the indicator line, half the screen width. getPix sets it,
	 * and it is the step of the line's left margin per page.
	 */
	int imgwidth;

	private ArrayList<Fragment> fragmentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycoupon);

		initRes();
		getPix();
	}

	/**
	 * Looks up views in the inflated layout, so it must run after setContentView. The pager gets
	 * its adapter before the listeners are attached.
	 */
	private void initRes() {
		img_title_back = (ImageView) findViewById(R.id.img_title_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		rg_myCoupon = (RadioGroup) findViewById(R.id.rg_myCoupon);
		rb_couponExchange = (RadioButton) findViewById(R.id.rb_couponExchange);
		rb_balanceExchange = (RadioButton) findViewById(R.id.rb_balanceExchange);
		img_couponLine = (ImageView) findViewById(R.id.img_couponLine);
		view_mycoupon = (ViewPager) findViewById(R.id.view_mycoupon);

		tv_title_name.setText(getResources().getString(R.string.myCoupon));

		addFragmentList();
		view_mycoupon.setOnPageChangeListener(onpagechange);
		img_title_back.setOnClickListener(onclick);
		rb_couponExchange.setOnClickListener(onclick);
		rb_balanceExchange.setOnClickListener(onclick);

	}

	/**
	 * The order in this list fixes the pager indexes the click handler uses: index 0 is the coupon
	 * exchange page and index 1 the balance exchange page.
	 */
	private void addFragmentList() {
		fragmentList = new ArrayList<Fragment>();

		fragmentList.add(new CouponExchangeActivity());
		fragmentList.add(new BalanceExchangeActivity());

		OrderViewPagerAdapter adapter = new OrderViewPagerAdapter(getSupportFragmentManager(),
				fragmentList);

		view_mycoupon.setAdapter(adapter);

	}

	/**
	 * One listener serves the back arrow and both radio buttons and tells them apart by view id.
	 * Any other id does nothing.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.rb_couponExchange:
				// Changing the page scrolls the pager, and that scroll calls onPageScrolled, so
				// the indicator is not moved here.
				view_mycoupon.setCurrentItem(0);
				break;

			case R.id.rb_balanceExchange:
				view_mycoupon.setCurrentItem(1);
				break;

			case R.id.img_title_back:
				finish();
				break;

			default:
				break;
			}
		}
	};

	private ViewPager.OnPageChangeListener onpagechange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The cast requires the indicator line to sit directly inside a LinearLayout.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_couponLine.getLayoutParams();
			// position is the left visible page and positionOffset the scroll fraction from 0 to 1,
			// so the line moves smoothly while dragging. Example: on a 1080px screen, imgwidth is
			// 540, and halfway between the pages the margin is 270.
			params.leftMargin = (int) (imgwidth * (position + positionOffset));
			img_couponLine.setLayoutParams(params);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * Reads the display width in pixels and halves it with integer division, so 1081 px gives 540.
	 * It then gives the indicator that width so it covers one of the two tabs.
	 */
	private void getPix() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		imgwidth = width / 2;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_couponLine.getLayoutParams();
		params.width = imgwidth;
		img_couponLine.setLayoutParams(params);
	}
}
