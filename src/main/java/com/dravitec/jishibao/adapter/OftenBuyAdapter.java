/*
 * Binds GoodsInfoBean items to list rows with an image, name, description, price per unit, a
 * quantity field stepped by plus and minus controls, and a buy control. getView reuses rows
 * through a ViewHandle tag and attaches new listeners on every bind, so each one acts on its
 * current position. Buy checks the network and the restock state, then addgoodscat validates the
 * count and posts it with the token from the "spReg" preferences. Items whose getShor() is "1"
 * only produce a toast from all three controls.
 */
package com.dravitec.jishibao.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitec.jishibao.R;
import com.dravitec.jishibao.bean.GoodsInfoBean;
import com.dravitec.model.ToolModel;
import com.dravitec.util.ImageUtils;
import com.dravitec.util.MyToast;
import com.dravitec.util.NetWorkUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OftenBuyAdapter extends BaseAdapter {
	
	Context context;
	ArrayList<GoodsInfoBean> list;
	
	public OftenBuyAdapter(Context context,ArrayList<GoodsInfoBean> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHandle holder;
		if (convertView == null) {
			holder = new ViewHandle();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_oftenbuy2,
					null);
			holder.img_oftenGoods = (ImageView) convertView.findViewById(R.id.img_oftenGoods);
			holder.tv_oftenbuyName = (TextView) convertView.findViewById(R.id.tv_oftenbuyName);
			holder.tv_oftenParameter = (TextView) convertView.findViewById(R.id.tv_oftenParameter);
			holder.tv_oftenPrice = (TextView) convertView.findViewById(R.id.tv_oftenPrice);
			holder.tv_oftenUnit = (TextView) convertView.findViewById(R.id.tv_oftenUnit);
			holder.img_oftenAdd = (TextView) convertView.findViewById(R.id.img_oftenAdd);
			holder.et_oftenNum = (EditText) convertView.findViewById(R.id.et_oftenNum);
			holder.img_oftenLess = (TextView) convertView.findViewById(R.id.img_oftenLess);
			holder.tv_oftenBuy = (TextView) convertView.findViewById(R.id.tv_oftenBuy);
			convertView.setTag(holder);
		} else {
			holder = (ViewHandle) convertView.getTag();
		}
		// Set on every bind so that a recycled row does not keep another item's count.
		holder.et_oftenNum.setText(list.get(position).getAmount());
		// The "w/60" segment of the image URL becomes a fixed "w/180".
		ImageUtils.displayImage(context, list.get(position).getImage()
				.replace("w/60", "w/180"), holder.img_oftenGoods, R.drawable.img_loading);
		holder.tv_oftenbuyName.setText(list.get(position).getName());
		holder.tv_oftenParameter.setText(list.get(position).getDescription());
		holder.tv_oftenPrice.setText(list.get(position).getPrice());
		holder.tv_oftenUnit.setText("/" + list.get(position).getUnit());
		holder.img_oftenAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list.get(position).getShor().equals("1")) {
					MyToast.mytoast(context, "补货中...");
				} else {
					// An empty field counts as 0, so one tap on an empty field shows 1.
					if ("".equals(holder.et_oftenNum.getText().toString())){
						holder.et_oftenNum.setText("0");
					}
					int goodsNum = Integer.parseInt(holder.et_oftenNum
							.getText().toString());
					goodsNum += 1;
					holder.et_oftenNum.setText(goodsNum + "");
				}
			}
		});
		holder.img_oftenLess.setOnClickListener(new OnClickListener() {
			// Refilled from the field on each click; it holds nothing across clicks.
			int goodsNum;
			@Override
			public void onClick(View v) {
				if (list.get(position).getShor().equals("1")) {
					MyToast.mytoast(context, "补货中...");
				} else {
					if ("".equals(holder.et_oftenNum.getText().toString())){
						holder.et_oftenNum.setText("0");
						goodsNum = 0;
					}else {
						goodsNum = Integer.parseInt(holder.et_oftenNum
								.getText().toString());
					}
					// Never goes below zero: "1" becomes 0 and "0" stays 0.
					if (goodsNum > 0) {
						goodsNum -= 1;
					}
					holder.et_oftenNum.setText(goodsNum + "");
				}
			}
		});
		holder.tv_oftenBuy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked before the restock flag; a restocking item only gets a
				// toast here, and its buy label stays as it is.
				if (!NetWorkUtil.isNetwork(context)) {
					MyToast.mytoast(context, "当前网络不可用");
				} else {
					if (list.get(position).getShor().equals("1")) {
						MyToast.mytoast(context, "补货中...");
					}else {
						addgoodscat(position, holder.et_oftenNum);
					}
				}
			}
		});
		return convertView;
	}
	
	/**
	 * 添加商品到购物车
	 */
	private void addgoodscat(int index, EditText editText) {
		// Example: a field holding "4" posts "4" as the amount, while "" or "0" stops at the toast
		// without a request.
		String numText = editText.getText().toString();
		// An empty field counts as zero
		int goodsnum = "".equals(numText) ? 0 : Integer.parseInt(numText);
		if (goodsnum<=0) {
			MyToast.mytoast(context, "数量必须大于0");
		}else {
			SharedPreferences sp = context.getSharedPreferences("spReg",
					Context.MODE_PRIVATE);
			String token = sp.getString("token", "");

			// A new ToolModel is built for each request; the adapter keeps none.
			ToolModel toolModel = new ToolModel(context);
			toolModel.addgoodscat(token, list.get(index).getId(), editText.getText().toString(),
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, JSONObject result) {
							super.onSuccess(statusCode, result);
							try {
								Boolean code = result.getBoolean("code");
								String msg = result.getString("msg");
								if (code) {
									// If "data" is missing, getString throws and the success toast
									// is skipped; the exception is only logged.
									result.getString("data");
									MyToast.mytoast(context, msg);
								}else{
									MyToast.mytoast(context, msg);
								}
									
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
	
	/**
	 * View cache for one row, stored as that row's tag.
	 */
	class ViewHandle {
		ImageView img_oftenGoods;
		TextView img_oftenAdd;
		TextView img_oftenLess;
		EditText et_oftenNum;
		TextView tv_oftenBuy;
		TextView tv_oftenPrice;
		TextView tv_oftenUnit;
		TextView tv_oftenbuyName;
		TextView tv_oftenParameter;
	}

}
