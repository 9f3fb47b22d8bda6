/*
 * Shows one order tab by inflating the shared order-list layout and passing the root view to
 * OrderUtil with status value 0, which fetches and displays the matching orders.
 */
package com.dravitec.order.viewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravitec.jishibao.R;
import com.dravitec.util.OrderUtil;

public class PadingPaymentOrderFragment extends Fragment {

	private ListView list_orderInfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Same shared layout, inflated without a parent.
		return inflater.inflate(R.layout.viewpager_order, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		list_orderInfo = (ListView) getView().findViewById(R.id.list_orderInfo);
		// The status value 0 is the only thing distinguishing this tab's request from the sibling
		// tabs that also pass the root view.
		OrderUtil oUtil = new OrderUtil(getActivity(), getView(),0);
		oUtil.getOrderInfo();
	}	
}
