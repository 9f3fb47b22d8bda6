/*
 * Fragment that inflates the activity_couponexchange layout and does nothing more. Neither
 * lifecycle method looks up views or attaches listeners, so the screen is static.
 */
package com.dravitec.jishibao.myfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravitec.jishibao.R;

public class BalanceExchangeActivity extends Fragment {

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_couponexchange, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
