/*
 * Lists the goods of an order as read-only rows showing name, amount with unit, and price from
 * ShoppingCatBean items. Rows are recycled through a ViewHandler tag, and no row reacts to clicks.
 */
package com.dravitec.jishibao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravitec.jishibao.R;
import com.dravitec.jishibao.bean.ShoppingCatBean;

import java.util.ArrayList;

public class OrderGoodsContentAdapter extends BaseAdapter{
	
	Context context;
	ArrayList<ShoppingCatBean> list;

	public OrderGoodsContentAdapter(Context context,
			ArrayList<ShoppingCatBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandler holder;
		if (convertView == null) {
			holder = new ViewHandler();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_ordercontent, null);
			holder.tv_goodsName = (TextView) convertView.findViewById(R.id.tv_goodsName);
			holder.tv_goodsNum = (TextView) convertView.findViewById(R.id.tv_goodsNum);
			holder.tv_goodsPrice = (TextView) convertView.findViewById(R.id.tv_goodsPrice);
			convertView.setTag(holder);
		}else {
			holder = (ViewHandler) convertView.getTag();
		}
		holder.tv_goodsName.setText(list.get(position).getName());
		// Joins amount and unit with a slash, so an amount of 3 with unit "kg" reads "3/kg".
		holder.tv_goodsNum.setText(list.get(position).getAmount()+"/"+list.get(position).getUnit());
		holder.tv_goodsPrice.setText(list.get(position).getPrice());
		return convertView;
	}

	/**
	 * Holds the three text views of a row so that recycled rows skip the lookup.
	 */
	class ViewHandler {
		TextView tv_goodsName;
		TextView tv_goodsNum;
		TextView tv_goodsPrice;
	}

}
