/*
 * Shows a category's subcategories as a scrolling row of tab-like radio buttons above a ViewPager
 * of fragments. onCreate reads the screen width and binds the views, then asks the server for
 * subcategories using the saved token and the "id" intent extra. The response handler appends them
 * after a leading "全部" entry and builds the tabs and fragments from the same list, so tab i always
 * matches page i. Checking a tab moves the pager. Selecting a page checks its tab and scrolls the
 * strip by one tab width. Swiping slides the indicator image.
 */
package com.dravitec.jishibao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitec.jishibao.bean.GoodsTwoSortBean;
import com.dravitec.jishibao.twosortfragment.GoodsTwoSortFragment;
import com.dravitec.jishibao.viewpageradapter.OrderViewPagerAdapter;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.dravitec.util.NetWorkUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsTwoSortActivity extends FragmentActivity {
	private ImageView img_title_back;
	private TextView tv_title_name;
	private HorizontalScrollView hs_goodsSortTop;
	private ImageView img_goodsSort_line;
	private RadioGroup rg_twosort;
	private ViewPager vp_sortGoods;
	/**
	 * One fragment per twolist entry, at the same index; it is null until a request is made.
	 */
	private ArrayList<Fragment> fragmentList;
	/**
	 * Tab entries in display order. Index 0 is the "全部" entry with id "0", so server entries start
	 * at index 1.
	 */
	private ArrayList<GoodsTwoSortBean> twolist;
	/**
	 * Screen width in pixels, set in onCreate. Tabs, the indicator and scroll steps all use a
	 * quarter of it.
	 */
	int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodstwosort);
		// The screen width must be read before the tabs are built, because every tab, the
		// indicator and the scroll step are sized as a quarter of width.
		getWindowWidth();
		initRes();

	}

	private void initRes() {
		img_title_back = (ImageView) findViewById(R.id.img_title_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		hs_goodsSortTop = (HorizontalScrollView) findViewById(R.id.hs_goodsSortTop);
		img_goodsSort_line = (ImageView) findViewById(R.id.img_goodsSort_line);
		rg_twosort = (RadioGroup) findViewById(R.id.rg_twosort);
		vp_sortGoods = (ViewPager) findViewById(R.id.vp_sortGoods);
		// The request is started before the click and page listeners are attached below.
		getGoodsSort();
		img_title_back.setOnClickListener(backonclick);
		tv_title_name.setText(this.getIntent().getStringExtra("name"));
		vp_sortGoods.setOnPageChangeListener(onpagerchange);
		rg_twosort.setOnCheckedChangeListener(oncheck);
	}

	

	private void getGoodsSort() {
		// Without a network only a toast is shown, and both lists stay null, so no tabs or pages
		// are built.
		if (!NetWorkUtil.isNetwork(this)) {
			MyToast.mytoast(getApplicationContext(), "当前网络不可用");
		} else {
			twolist = new ArrayList<GoodsTwoSortBean>();
			fragmentList = new ArrayList<Fragment>();
			// The "全部" entry is added first so it becomes tab and page 0, ahead of every server
			// entry.
			twolist.add(new GoodsTwoSortBean("0", "全部", this.getIntent()
					.getStringExtra("id")));
			SharedPreferences prefer = this.getSharedPreferences(
					"spReg", Context.MODE_PRIVATE);
			// Falls back to an empty token if none was ever saved under "spReg".
			String token = prefer.getString("token", "");
			ToolModel toolModel = new ToolModel(GoodsTwoSortActivity.this
					.getApplicationContext());
			toolModel.getTwoSort(token, this.getIntent().getStringExtra("id"),
					new JsonGetTwoSort());
		}
	}

	private class JsonGetTwoSort extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				boolean code = response.getBoolean("code");
				String msg = response.getString("msg");
				// If code is false, the server's msg is shown. If any expected key is missing, the
				// JSONException is printed and no tabs are built.
				if (code == true) {
					JSONArray array = response.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject data = array.getJSONObject(i);
						String id = data.getString("id");
						String categoryid = data.getString("categoryid");
						String name = data.getString("name");
						GoodsTwoSortBean goodstwolist = new GoodsTwoSortBean(
								id, name, categoryid);
						twolist.add(goodstwolist);
					}
					// Tabs are built once, after every server entry has been appended.
					addRadioButton();
				} else {
					MyToast.mytoast(GoodsTwoSortActivity.this.getApplicationContext(),msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 动态添加RadioButton
	private void addRadioButton() {
		RadioGroup.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		params.width = width / 4;
		params.gravity = Gravity.CENTER;
		for (int i = 0; i < twolist.size(); i++) {
			RadioButton rb = new RadioButton(getApplicationContext());
			rb.setText(twolist.get(i).getName());
			// Ids follow the list index, but the checked-change listener finds the page by child
			// position, not by this id.
			rb.setId(i);
			rb.setWidth(width / 4);
			rb.setGravity(Gravity.CENTER);
			rb.setWidth(-1);
			rb.setButtonDrawable(android.R.color.transparent);
			rb.setTextSize(15);
			rb.setTextColor(this.getResources().getColor(R.color.orderType));
			rg_twosort.addView(rb, params);
			// Sets the indicator to one tab width, e.g. 270px on a 1080px screen. Each pass sets
			// the same value.
			getPix();
		}
		for (int i = 0; i < twolist.size(); i++) {
			GoodsTwoSortFragment twosortfragment = new GoodsTwoSortFragment();
			Bundle bundle = new Bundle();
			bundle.putString("catid", this.getIntent().getStringExtra("id"));
			// Each page gets the parent category id plus its own subcategory id. The "全部" page
			// gets varid "0".
			bundle.putString("varid", twolist.get(i).getId());
			twosortfragment.setArguments(bundle);
			fragmentList.add(twosortfragment);
		}
		// The adapter is created only after fragmentList is full, so the page count equals the tab
		// count.
		OrderViewPagerAdapter adapter = new OrderViewPagerAdapter(getSupportFragmentManager(), fragmentList);
		vp_sortGoods.setAdapter(adapter);
	}

	private void getWindowWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
	}

	private void getPix() {
		int imgwidth = width / 4;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_goodsSort_line
				.getLayoutParams();
		params.width = imgwidth;
		img_goodsSort_line.setLayoutParams(params);
	}

	private OnClickListener backonclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			GoodsTwoSortActivity.this.finish();
		}
	};

	private OnCheckedChangeListener oncheck = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The child position equals the page index because tabs were added in twolist order.
			for (int i = 0; i < group.getChildCount(); i++) {
				RadioButton rb = (RadioButton) group.getChildAt(i);
				if (rb.isChecked() == true) {
					vp_sortGoods.setCurrentItem(i);
					rb.setBackground(GoodsTwoSortActivity.this.getResources()
							.getDrawable(android.R.color.transparent));
					rb.setGravity(Gravity.CENTER);
				} else {
					rb.setBackground(null);
				}
			}
		}
	};

	private OnPageChangeListener onpagerchange = new OnPageChangeListener() {
		// Last selected page, starting at 0. It decides which way the tab strip scrolls.
		private int check = 0;

		@Override
		public void onPageSelected(int position) {
			RadioButton rb = (RadioButton) rg_twosort.getChildAt(position);
			// Checking the tab fires oncheck, which sets the pager to the page it is already on.
			rb.setChecked(true);
			// Moves the strip one tab right only when going forward to position 3 or beyond. From
			// 3 to 4 it scrolls +270px on a 1080px screen, and from 1 to 2 it does not scroll. Any
			// move back, or reselecting the same page, scrolls one tab left.
			if (position > check && position > 2) {
				hs_goodsSortTop.scrollBy(width / 4, 0);
			} else if (position <= check) {
				hs_goodsSortTop.scrollBy(-(width / 4), 0);
			}
			check = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_goodsSort_line
					.getLayoutParams();
			// The indicator follows the swipe as (page + offset) × tab width. With page 1 half-way
			// to page 2 on a 1080px screen: 270 × 1.5 = 405px. width / 4 is integer-divided before
			// multiplying.
			params.leftMargin = (int) (width / 4 * (position + positionOffset));
			img_goodsSort_line.setLayoutParams(params);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

}
