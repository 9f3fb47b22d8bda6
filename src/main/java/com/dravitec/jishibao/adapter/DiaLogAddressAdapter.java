/*
 * Adapts a list of strings to rows for the list dialogs. Each row shows one string, and its
 * background shows whether it is the row passed to select. Callers mark a row with select and then
 * have the list redraw.
 */
package com.dravitec.jishibao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravitec.jishibao.R;

import java.util.ArrayList;

/**
 * Rows of the list dialogs (districts, times, delivery dates). The row being chosen is marked
 * with the dailog_ colour, the others keep addressAdilog.
 */
public class DiaLogAddressAdapter extends BaseAdapter {

	Context context;
	ArrayList<String> list;
	/**
	 * -1 matches no position, so until select is called no row is marked.
	 */
	int selected = -1;

	public DiaLogAddressAdapter(Context context, ArrayList<String> list) {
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
		// Every row reports id 0, so callers must go by position, not id.
		return 0;
	}

	/**
	 * 标记正在选择的一行
	 */
	public void select(int position) {
		// Only stores the position; the colour changes when the list next asks for row views.
		selected = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list offers one and inflates a new one otherwise.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_listview_dialogaddress, null);
		}
		TextView tv_dailogAddress = (TextView) convertView
				.findViewById(R.id.tv_dailogAddress);
		tv_dailogAddress.setText(list.get(position));
		// The background is set on every call, because a recycled row still carries the colour of
		// the row it showed before.
		convertView.setBackgroundColor(context.getResources().getColor(
				position == selected ? R.color.dailog_ : R.color.addressAdilog));
		return convertView;
	}
}
