/*
 * Routes the app at launch. On first run it records the screen size and a first-run flag in
 * "spWM", then shows a three-page tour; reaching the last page opens the login screen after 2
 * seconds. On later launches it shows a still image, waits 2 seconds and tries to log in with the
 * credentials saved in "spuser". A successful login opens JiShiBaoActivity; any other outcome
 * opens LoginAcitvity. The delays run on background threads, and the navigation is posted back
 * with runOnUiThread.
 */
package com.dravitec.jishibao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dravitec.jishibao.adapter.WelcomeViewPagerAdapter;
import com.dravitec.loginmodule.LoginAcitvity;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.dravitec.util.NetWorkUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {

	private ImageView img_welcome;
	private ViewPager vp_welcome;

	private ArrayList<View> viewlist;

	/**
	 * Saved credentials read from "spuser"; an empty string means nothing was saved.
	 */
	String phone;
	String pwd;
	MyThread mThread;
	FirstThread firstthread;
	
	int time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		initRes();

	}

	private void initRes() {

		img_welcome = (ImageView) findViewById(R.id.img_welcome);
		vp_welcome = (ViewPager) findViewById(R.id.vp_welcome);

		SharedPreferences sp = getSharedPreferences("spuser",MODE_PRIVATE);
		phone = sp.getString("username", "");
		pwd = sp.getString("pwd", "");
		isfirst();

	}

	// 欢迎界面
	private void isfirst() {

		SharedPreferences sp = getSharedPreferences("spWM", MODE_PRIVATE);
		// Any value other than 1, including the default 0 on a fresh install, shows the tour.
		int setfirst = sp.getInt("first", 0);
		if (setfirst != 1) {
			// Sets first = 1 before the tour appears, so quitting partway through still skips the
			// tour on the next launch.
			windowWidth();
			vp_welcome.setVisibility(View.VISIBLE);
			img_welcome.setVisibility(View.GONE);
			LayoutInflater inflater = getLayoutInflater();
			View view1 = inflater.inflate(R.layout.item_welcome1, null);
			View view2 = inflater.inflate(R.layout.item_welcome2, null);
			View view3 = inflater.inflate(R.layout.item_welcome3, null);
			viewlist = new ArrayList<View>();
			viewlist.add(view1);
			viewlist.add(view2);
			viewlist.add(view3);
			WelcomeViewPagerAdapter adapter = new WelcomeViewPagerAdapter(
					getApplicationContext(),viewlist);
			vp_welcome.setAdapter(adapter);
			vp_welcome.setOnPageChangeListener(pagechange);
		} else {
			vp_welcome.setVisibility(View.GONE);
			img_welcome.setVisibility(View.VISIBLE);
			
			// Returning launch: wait 2 seconds on a background thread, then run isLogin() on the
			// UI thread.
			mThread = new MyThread();
			mThread.start();
		}
	}
	
	//登陆
			private void isLogin(){
				// Auto-login needs both the username and the password. If either is empty it opens
				// the login screen; if the device is offline it shows a toast first.
				if(!phone.equals("")&&!pwd.equals("")){
					if(!NetWorkUtil.isNetwork(this)){
						MyToast.mytoast(getApplicationContext(), "当前网络不可用");
						Intent intent = new Intent(getApplicationContext(),LoginAcitvity.class);
						startActivity(intent);
						finish();
					}else{
					ToolModel toolModel = new ToolModel(getApplicationContext());
					toolModel.login(phone, pwd, new JsonLogin());
					}
					
				}else{
					Intent intent = new Intent(getApplicationContext(),LoginAcitvity.class);
					startActivity(intent);
					finish();
				}
			}

	private ViewPager.OnPageChangeListener pagechange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

			// Reaching the last page (index 2 of 3) waits 2 seconds, then opens the login screen,
			// once however often the page is reached. The first-run path never logs in automatically.
			if (position == viewlist.size() - 1 && firstthread == null) {
				firstthread = new FirstThread();
				firstthread.start();
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	};

	/**
	 * Saves the display size in pixels and the first-run flag together in "spWM".
	 */
	private void windowWidth() {
		// 获得手机屏幕宽度
		WindowManager wManager = this.getWindowManager();
		Display display = wManager.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();

		// 存入SP内
		SharedPreferences sp = getSharedPreferences("spWM", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("first", 1);
		edit.putInt("width", width);
		edit.putInt("height", height);
		edit.commit();

	}

	// 欢迎界面显示
	private class FirstThread extends Thread {

		@Override
		public void run() {

			super.run();
			try {
				// The sleep happens on this background thread rather than the UI thread, so
				// swiping through the tour keeps working during the wait.
				Thread.sleep(2000);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					intent();
				}
			});

		}

	}

	private class MyThread extends Thread {

		@Override
		public void run() {

			super.run();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					isLogin();	
					
				}
			});

		}

	}

	/**
	 * Opens the login screen and finishes, so pressing back does not return here.
	 */
	private void intent() {
		Intent intent = new Intent(getApplicationContext(), LoginAcitvity.class);
		startActivity(intent);
		finish();
	}
	
	private class JsonLogin extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				boolean code = response.getBoolean("code");
				String msg = response.getString("msg");
				// On success it shows msg and opens the main screen with result "Welcome"; a false
				// code sends the user to the login screen instead.
				if(code){
					MyToast.mytoast(getApplicationContext(), msg);
					Intent intent = new Intent(getApplicationContext(), JiShiBaoActivity.class);
					intent.putExtra("result", "Welcome");
					startActivity(intent);
					finish();
					
				}else{
					Intent intent = new Intent(getApplicationContext(),LoginAcitvity.class);
					startActivity(intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// A server or network error also falls back to the login screen.
		@Override
		public void onFailure(Throwable e) {
			intent();
		}
	}

}
