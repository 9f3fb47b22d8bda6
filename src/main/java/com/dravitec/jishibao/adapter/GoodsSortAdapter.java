/*
 * Shows goods categories as rows with a name, description and circular image. Each name gets a
 * color that cycles through five resources, and the image URL is picked by the width passed in.
 * Rows are recycled through a ViewHandle stored as the view's tag.
 */
package com.dravitec.jishibao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitec.jishibao.R;
import com.dravitec.jishibao.bean.GoodsSortBean;
import com.dravitec.util.CircleImageView;
import com.dravitec.util.ImageUtils;

import java.util.ArrayList;

public class GoodsSortAdapter extends BaseAdapter{
	
	Context context;
	ArrayList<GoodsSortBean> list;
	/**
	 * Name colors, applied by row position modulo the array length.
	 */
	int[] colorStr = new int[]{R.color.goodsSort1,R.color.goodsSort2,
			R.color.goodsSort3,R.color.goodsSort4,R.color.goodsSort5};
	int width;

	public GoodsSortAdapter(Context context, ArrayList<GoodsSortBean> list, int width) {
		this.context = context;
		this.list = list;
		this.width = width;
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
		ViewHandle holder;
		if(convertView==null){
			holder = new ViewHandle();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_goodssort, null);
			holder.rl_itemBigSort = (RelativeLayout) convertView.findViewById(R.id.rl_itemBigSort);
			holder.tv_goodsSort = (TextView) convertView.findViewById(R.id.tv_goodsSort);
			holder.tv_sortPresent = (TextView) convertView.findViewById(R.id.tv_sortPresent);
			holder.img_goodsSort = (CircleImageView) convertView.findViewById(R.id.img_goodsSort);
			convertView.setTag(holder);
		}else {
			holder = (ViewHandle) convertView.getTag();
		}
		holder.tv_goodsSort.setText(list.get(position).getName());
		int colorIndex = position;
		// Wraps the index once past the fifth row: position 7 uses 7 % 5 = 2, the third color.
		if (position >= colorStr.length){
			colorIndex = position%colorStr.length;
		}
		holder.tv_goodsSort.setTextColor(context.getResources().getColor(colorStr[colorIndex]));
		holder.tv_sortPresent.setText(list.get(position).getDescription());
		// Widths under 1080 load getPic2(), so 720 gets pic2 while 1080 and up get pic3;
		// ic_launcher shows until the image loads.
		if (width<1080) {
			ImageUtils.displayImage(context, list.get(position).getPic2(), 
					holder.img_goodsSort, R.drawable.ic_launcher);
		}else {
			ImageUtils.displayImage(context, list.get(position).getPic3(), 
					holder.img_goodsSort, R.drawable.ic_launcher);
		}
		return convertView;
	}

	/**
	 * Holds one row's views so that recycled rows skip the lookup.
	 */
	private class ViewHandle {
		RelativeLayout rl_itemBigSort;
		TextView tv_goodsSort;
		TextView tv_sortPresent;
		CircleImageView img_goodsSort;
	}
}
