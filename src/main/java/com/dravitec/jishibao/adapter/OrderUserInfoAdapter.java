/*
 * Shows order contact details as labelled rows, pairing each entry of a string list with a fixed
 * label by position. The receipt-time row joins two list entries as a range and shows a modify
 * link that opens ModifyTimeActiwity.
 */
package com.dravitec.jishibao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravitec.jishibao.R;
import com.dravitec.jishibao.myfragment.ModifyTimeActiwity;

import java.util.ArrayList;

public class OrderUserInfoAdapter extends BaseAdapter{
	
	Context context;
	ArrayList<String> list;
	/**
	 * Labels matched to list entries by index: store name, contact, address, phone and receipt
	 * time.
	 */
	String[] orderuserinfo = new String[]{"店名:","联系人:","地址:","手机号:","收货时间:"};

	public OrderUserInfoAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Two fewer rows than entries, so a list of seven entries gives five rows.
		return list.size()-2;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ViewHandler holder;
		if(convertView==null){
			holder = new ViewHandler();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_orderuserinfo, null);
			holder.tv_orderUserInf = (TextView) convertView.findViewById(R.id.tv_orderUserInf);
			holder.tv_orderDateModify = (TextView) convertView.findViewById(R.id.tv_orderDateModify);
			convertView.setTag(holder);
		}else{
			holder = (ViewHandler) convertView.getTag();
		}
		holder.tv_orderUserInf.setText(orderuserinfo[position]+list.get(position));
		// With seven entries, the fifth row reads entries 4 and 5 as "start-end", replacing the
		// text set just above.
		if (orderuserinfo[position].equals("收货时间:")) {
			holder.tv_orderUserInf.setText(orderuserinfo[position]
					+list.get(position)+"-"+list.get(position+1));
			// Visibility is set in both branches because a recycled view may come from the
			// receipt-time row.
			holder.tv_orderDateModify.setVisibility(View.VISIBLE);
		} else {
			holder.tv_orderDateModify.setVisibility(View.GONE);
		}
		// Every row gets this listener, but the link is visible only on the receipt-time row.
		holder.tv_orderDateModify.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					intent();
			}
		});
		return convertView;
	}

	private class ViewHandler {
		TextView tv_orderUserInf;
		TextView tv_orderDateModify;
	}
	
	private void intent(){
		Intent modifyintent = new Intent(context,ModifyTimeActiwity.class);
		// FLAG_ACTIVITY_NEW_TASK lets the launch work when context is not an Activity, which
		// startActivity would otherwise reject.
		modifyintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		modifyintent.putExtra("intentClass", "sumbitOrder");
		context.startActivity(modifyintent);
	}

}
