/*
 * Binds a list of GoodsInfoBean items to grid cells that show an image, name, description, unit
 * price, a favourite icon and a quantity stepper with a buy button. getView inflates a cell only
 * when no recycled view is given, caches its children in a ViewHandle kept in the view's tag, then
 * rebinds texts and listeners on every call. The plus and minus buttons change only the number on
 * screen. The buy button reads that number and hands it to addgoodscat, which posts it through a
 * lazily created ToolModel with the token stored in the "spReg" preferences. The favourite icon
 * calls hotCollect, which swaps the icon only after the server reports success.
 */
package com.dravitec.jishibao.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitec.jishibao.R;
import com.dravitec.jishibao.bean.GoodsInfoBean;
import com.dravitec.model.ToolModel;
import com.dravitec.util.ImageUtils;
import com.dravitec.util.MyToast;
import com.dravitec.util.NetWorkUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGoodsAdapter extends BaseAdapter {
    Context context;
    ArrayList<GoodsInfoBean> goodsList;
    ToolModel toolModel = null;
	/**
	 * Screen-derived width from the caller; it sizes each image and picks the size segment of the
	 * image URL.
	 */
	int width = 0;
	int height = 0;

	/**
	 * The list is kept by reference, so the adapter shows whatever the caller's list holds when
	 * the grid next asks for views.
	 */
	public SearchGoodsAdapter(Context context, ArrayList<GoodsInfoBean> goodsList, int width,int height) {
		super();
		this.context = context;
		this.goodsList = goodsList;
		this.width = width;
		this.height = height;
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHandle holder;
		// A recycled cell already holds its ViewHandle in the tag, so findViewById and the image
		// sizing run once per cell view, not once per bind.
		if (null == convertView) {
			holder = new ViewHandle();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gridview_hotgoods, null);
			holder.img_goods = (ImageView) convertView
					.findViewById(R.id.img_goods);
			holder.img_collect = (ImageView) convertView.findViewById(R.id.img_collect);
			holder.tv_goodsName = (TextView) convertView
					.findViewById(R.id.tv_goodsName);
			holder.tv_goodsParameter = (TextView) convertView
					.findViewById(R.id.tv_goodsParameter);
			holder.tv_goodsPrice = (TextView) convertView
					.findViewById(R.id.tv_goodsPrice);
			holder.tv_goodsUnit = (TextView) convertView
					.findViewById(R.id.tv_goodsUnit);
			holder.tv_addRemark = (TextView) convertView.findViewById(R.id.tv_addRemark);
			holder.img_hotAdd = (TextView) convertView
					.findViewById(R.id.img_hotAdd);
			holder.et_hotNum = (EditText) convertView
					.findViewById(R.id.et_hotNum);
			holder.img_hotLess = (TextView) convertView
					.findViewById(R.id.img_hotLess);
			holder.tv_hotBuy = (TextView) convertView
					.findViewById(R.id.tv_hotBuy);
			setwidthheight(holder.img_goods, width);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHandle) convertView.getTag();
		}
		// The quantity is taken from the bean on every bind, so a recycled cell shows its new
		// row's amount; stepper taps change only this field, not the bean.
		holder.et_hotNum.setText(goodsList.get(position).getAmount());
		
		// Swaps the URL's size segment for the cell's image width: with width 720, "w/60" becomes
		// "w/300", the same width setwidthheight gives the image.
		ImageUtils.displayImage(context, goodsList.get(position).getImage().replace("w/60", "w/"+(width/2-60)),
				holder.img_goods, R.drawable.img_loading);
		
		// A collect value of "0" shows the empty icon; any other value shows the filled one.
		if (goodsList.get(position).getCollect().equals("0")) {
			holder.img_collect.setBackground(context.getResources().getDrawable(R.drawable.img_nocollect));
		} else{
			holder.img_collect.setBackground(context.getResources().getDrawable(R.drawable.img_collect));
		}
		// Listeners are set again on each bind so they capture this call's position and holder
		// rather than those of the row the cell showed before.
		holder.img_collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hotCollect(position,holder.img_collect);//爆品收藏
			}
		});
		holder.tv_goodsName.setText(goodsList.get(position).getName());
		holder.tv_goodsParameter.setText(goodsList.get(position)
				.getDescription());
		holder.tv_goodsPrice.setText(goodsList.get(position).getPrice());
		holder.tv_goodsUnit.setText("/" + goodsList.get(position).getUnit());
		
		holder.img_hotAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A shor value of "1" marks the item as being restocked; plus, minus and buy then
				// only show a toast and leave the count as it is.
				if (goodsList.get(position).getShor().equals("1")) {
					MyToast.mytoast(context, "补货中...");
				} else {
					// An empty field counts as 0, so the first tap on an empty field shows 1.
					if ("".equals(holder.et_hotNum.getText().toString())) {
						holder.et_hotNum.setText("0");
					}
					int goodsNum = Integer.parseInt(holder.et_hotNum.getText()
							.toString());
					goodsNum++;
					holder.et_hotNum.setText(goodsNum + "");
				}
			}
		});

		holder.img_hotLess.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (goodsList.get(position).getShor().equals("1")) {
					MyToast.mytoast(context, "补货中...");
				} else {
					int goodsNum;
					if ("".equals(holder.et_hotNum.getText().toString())) {
						holder.et_hotNum.setText("0");
						goodsNum = 0;
					} else {
						goodsNum = Integer.parseInt(holder.et_hotNum.getText()
								.toString());
					}
					// The count stops at 0: a tap when the field shows 0 writes 0 back.
					if (goodsNum > 0) {
						goodsNum--;
					}
					holder.et_hotNum.setText(goodsNum + "");
				}
			}

		});

		holder.tv_hotBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The network check comes before the stock check, so with no network only the
				// network toast appears.
				if (!NetWorkUtil.isNetwork(context)) {
					MyToast.mytoast(context, "当前网络不可用");
				} else {
					if (goodsList.get(position).getShor().equals("1")) {
						MyToast.mytoast(context, "补货中...");
					} else {
						addgoodscat(position, holder.et_hotNum);
					}
				}
			}
		});
		return convertView;
	}

	class ViewHandle {
		ImageView img_goods,img_collect;
		TextView tv_goodsName;
		TextView tv_goodsParameter;
		TextView tv_goodsPrice;
		TextView tv_goodsUnit;
		TextView tv_addRemark;
		TextView img_hotAdd;
		EditText et_hotNum;
		TextView img_hotLess;
		TextView tv_hotBuy;
	}
	
	/**
	 * Sends the item id with the stored token, which is the empty string when none is stored. On a
	 * true code it shows the server message and sets the filled icon on the view that was tapped;
	 * on false it shows only the message. A reply lacking code or msg is printed and otherwise
	 * ignored.
	 */
	private void hotCollect(int i,final ImageView view) {
		SharedPreferences sp = context.getSharedPreferences("spReg",
				Context.MODE_PRIVATE);
		String token = sp.getString("token", "");
		if (toolModel == null) {
			toolModel = new ToolModel(context);
		}
		toolModel.addcollect(token, goodsList.get(i).getId(), new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					boolean code = response.getBoolean("code");
					String msg = response.getString("msg");
					if (code) {
						MyToast.mytoast(context, msg);
						view.setBackground(context.getResources().getDrawable(R.drawable.img_collect));
					} else {
						MyToast.mytoast(context, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * An empty field or a count of 0 or less is refused with a toast and nothing is sent;
	 * otherwise the field's text goes as the amount for this item id, and the server message is
	 * shown whether code is true or false.
	 */
	private void addgoodscat(final int i, EditText editText) {
		if ("".equals(editText.getText().toString()) || Integer.parseInt(editText.getText().toString())<=0) {
			MyToast.mytoast(context, "数量必须大于0");
		} else {
			SharedPreferences sp = context.getSharedPreferences("spReg",
					Context.MODE_PRIVATE);
			String token = sp.getString("token", "");
			if (toolModel == null) {
				toolModel = new ToolModel(context);
			}
			toolModel.addgoodscat(token, goodsList.get(i).getId(), editText.getText().toString(), new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					super.onSuccess(statusCode, response);
					try {
						boolean code = response.getBoolean("code");
						String msg = response.getString("msg");
						if (code) {
							@SuppressWarnings("unused")
							String data = response.getString("data");
							MyToast.mytoast(context, msg);
						} else {
							MyToast.mytoast(context, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			});
		}
		
	}
	
	@SuppressWarnings("deprecation")
	private void setwidthheight(ImageView imgview,int width){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imgview.getLayoutParams();
		// The image is half the given width less 60 wide and 30 shorter than that: width 720 gives
		// 300 wide by 270 high. The cast requires the image's parent in the cell layout to be a
		// RelativeLayout.
		lp.height = width/2-60-30;
		lp.width = width/2-60;
		imgview.setLayoutParams(lp);
	}

}
