/*
 * Coupon-exchange fragment: it inflates the coupon layout and then looks up the code input and the
 * submit text. The submit text gets a click listener through initRes.
 */
package com.dravitec.jishibao.myfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravitec.jishibao.R;

public class CouponExchangeActivity extends Fragment {

	private EditText et_coupon;
	private TextView tv_couponSubmit;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_couponexchange, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here because getView() only holds the inflated layout after onCreateView.
		initRes();
	}

	private void initRes() {
		et_coupon=(EditText) getView().findViewById(R.id.et_coupon);
		tv_couponSubmit=(TextView)getView().findViewById(R.id.tv_couponSubmit);
		
		tv_couponSubmit.setOnClickListener(submitOnclick);
	}
	
	private View.OnClickListener submitOnclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
}
