/*
 * Main screen with four bottom radio buttons, each swapping its own fragment into
 * R.id.fram_jishibao. The home fragment is shown on create. IS_CURRENT_PAGE records which one is
 * showing, so tapping the active button does nothing. Back exits only on a second press within two
 * seconds.
 */
package com.dravitec.jishibao;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;

import com.dravitec.jishibao.fragment.HomeFragment;
import com.dravitec.jishibao.fragment.MyFragment;
import com.dravitec.jishibao.fragment.OftenbuyFragment;
import com.dravitec.jishibao.fragment.OrderFragment;
import com.dravitec.util.MyFragmentReplace;
import com.dravitec.util.MyToast;

public class JiShiBaoActivity extends FragmentActivity {
	private RadioButton rb_home;
	private RadioButton rb_oftenbuy;
	private RadioButton rb_order;
	private RadioButton rb_my;
	/**
	 * Which fragment is shown: 1 home, 2 often-buy, 3 order, 4 my. It starts at 1 to match the
	 * home fragment added in initRes.
	 */
	private int IS_CURRENT_PAGE = 1;
	/**
	 * Time in ms of the last back press that showed the toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	long time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jishibao);
		initRes();

	}

	private void initRes() {
		rb_home = (RadioButton) findViewById(R.id.rb_home);
		rb_oftenbuy = (RadioButton) findViewById(R.id.rb_oftenbuy);
		rb_order = (RadioButton) findViewById(R.id.rb_order);
		rb_my = (RadioButton) findViewById(R.id.rb_my);

		HomeFragment home = new HomeFragment();
		MyFragmentReplace.fragmentReplace(this, R.id.fram_jishibao, home);
		setRbOnClick();
	}

	private void setRbOnClick() {
		rb_home.setOnClickListener(rbOnClickListener);
		rb_oftenbuy.setOnClickListener(rbOnClickListener);
		rb_order.setOnClickListener(rbOnClickListener);
		rb_my.setOnClickListener(rbOnClickListener);
	}

	private OnClickListener rbOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rb_home:
				if (IS_CURRENT_PAGE != 1) {
					// A new fragment instance is created on every switch. This code keeps no state
					// from the tab being left.
					HomeFragment home = new HomeFragment();
					MyFragmentReplace.fragmentReplace(JiShiBaoActivity.this,
							R.id.fram_jishibao, home);
					IS_CURRENT_PAGE = 1;
				}
				break;
			case R.id.rb_oftenbuy:
				if (IS_CURRENT_PAGE != 2) {
					OftenbuyFragment oftenbuy = new OftenbuyFragment();
					MyFragmentReplace.fragmentReplace(JiShiBaoActivity.this,
							R.id.fram_jishibao, oftenbuy);
					IS_CURRENT_PAGE = 2;
				}
				break;
			case R.id.rb_order:
				if (IS_CURRENT_PAGE != 3) {
					OrderFragment order = new OrderFragment();
					MyFragmentReplace.fragmentReplace(JiShiBaoActivity.this,
							R.id.fram_jishibao, order);
					IS_CURRENT_PAGE = 3;
				}
				break;
			case R.id.rb_my:
				if (IS_CURRENT_PAGE != 4) {
					MyFragment my = new MyFragment();
					MyFragmentReplace.fragmentReplace(JiShiBaoActivity.this,
							R.id.fram_jishibao, my);
					IS_CURRENT_PAGE = 4;
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onBackPressed() {
		// Press at t shows the toast and stores t. Another press at t+1500 exits. One at t+2500
		// shows the toast again and restarts the window.
		if(System.currentTimeMillis()-time>2000){
			
			MyToast.mytoast(getApplicationContext(), "再次点击退出");
			time=System.currentTimeMillis();
		}else{
			super.onBackPressed();
		}
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ji_shi_bao, menu);
		return true;
	}

}
