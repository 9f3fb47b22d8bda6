/*
 * Binds a list of GoodsInfoBean items to grid rows, each showing an image, name, description,
 * price per unit, a collect toggle and a quantity field with plus, minus and buy controls. getView
 * reuses recycled rows through a ViewHandle tag and attaches fresh listeners on every bind, so
 * each click acts on the row's current position. Collect and buy clicks go to hotCollect and
 * addgoodscat. Both read the saved token from the "spReg" preferences and call a ToolModel that is
 * created on first use and then shared. A successful collect also writes "1" back into the bean,
 * so later binds keep showing the collected icon.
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

public class GoodsInfoAdapter extends BaseAdapter {

	/**
	 * Created lazily by the first collect or add-to-cart click, then reused by both.
	 */
	ToolModel toolModel = null;
	Context context;
	ArrayList<GoodsInfoBean> goodsList;
	/**
	 * Width passed in by the caller; it sizes the goods image and the width segment of its URL.
	 */
	int width;
	int height;

	public GoodsInfoAdapter(Context context, ArrayList<GoodsInfoBean> goodsList, int width, int height) {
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHandle holder;
		// Views are looked up and the image resized only when a row is first inflated; recycled
		// rows take the holder from their tag.
		if (convertView == null) {
			holder = new ViewHandle();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gridview_hotgoods, null);
			holder.img_goods = (ImageView) convertView
					.findViewById(R.id.img_goods);
			holder.img_collect = (ImageView) convertView
					.findViewById(R.id.img_collect);
			holder.tv_goodsName = (TextView) convertView
					.findViewById(R.id.tv_goodsName);
			holder.tv_goodsParameter = (TextView) convertView
					.findViewById(R.id.tv_goodsParameter);
			holder.tv_goodsPrice = (TextView) convertView
					.findViewById(R.id.tv_goodsPrice);
			holder.tv_goodsUnit = (TextView) convertView
					.findViewById(R.id.tv_goodsUnit);
			holder.tv_addRemark = (TextView) convertView
					.findViewById(R.id.tv_addRemark);
			holder.img_hotAdd = (TextView) convertView
					.findViewById(R.id.img_hotAdd);
			holder.et_hotNum = (EditText) convertView
					.findViewById(R.id.et_hotNum);
			holder.img_hotLess = (TextView) convertView
					.findViewById(R.id.img_hotLess);
			holder.tv_hotBuy = (TextView) convertView
					.findViewById(R.id.tv_hotBuy);
			setwidthheight(holder.img_goods,width);
			convertView.setTag(holder);
		} else {
			holder = (ViewHandle) convertView.getTag();
		}
		// Reset on every bind, because a recycled row may still hold another row's count and buy
		// label.
		holder.et_hotNum.setText(goodsList.get(position).getAmount());
		holder.tv_hotBuy.setText(R.string.buy);
		// Replaces the "w/60" URL segment with the displayed width width/2-60, so a width of 1080
		// requests "w/480", matching the size that setwidthheight gives the view.
		ImageUtils.displayImage(context, goodsList.get(position).getImage()
				.replace("w/60", "w/"+(width/2-60)), holder.img_goods, R.drawable.img_loading);
		// A collect flag of "0" shows the empty icon; any other value shows the collected one.
		if (goodsList.get(position).getCollect().equals("0")) {
			holder.img_collect.setBackground(context.getResources()
						.getDrawable(R.drawable.img_nocollect));
		}else{
			holder.img_collect.setBackground(context.getResources()
					.getDrawable(R.drawable.img_collect));
		}
			
		holder.img_collect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hotCollect(position, holder.img_collect);
			}
		});
		holder.tv_goodsName.setText(goodsList.get(position).getName());
		holder.tv_goodsParameter.setText(goodsList.get(position)
				.getDescription());
		holder.tv_goodsPrice.setText(goodsList.get(position).getPrice());
		holder.tv_goodsUnit.setText("/" + goodsList.get(position).getUnit());
		holder.img_hotAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A getShor() of "1" marks the item as restocking: the click only shows a toast
				// and the count stays unchanged.
				if (goodsList.get(position).getShor().equals("1")) {
					MyToast.mytoast(context, "补货中...");
				} else {
					// An empty field is turned into 0 before parsing, so the first tap on an empty
					// field shows 1.
					if ("".equals(holder.et_hotNum.getText().toString())){
						holder.et_hotNum.setText("0");
					}
					int goodsNum = Integer.parseInt(holder.et_hotNum
							.getText().toString());
					goodsNum += 1;
					holder.et_hotNum.setText(goodsNum + "");
				}
			}
		});
		holder.img_hotLess.setOnClickListener(new OnClickListener() {
			// Refilled from the field's text on every click, so no value carries over between
			// clicks.
			int goodsNum;
			@Override
			public void onClick(View v) {
				if (goodsList.get(position).getShor().equals("1")) {
					MyToast.mytoast(context, "补货中...");
				} else {
					if ("".equals(holder.et_hotNum.getText().toString())){
						holder.et_hotNum.setText("0");
						goodsNum = 0;
					}else {
						goodsNum = Integer.parseInt(holder.et_hotNum
								.getText().toString());
					}
					// Clamps at zero: "3" becomes 2 and "0" stays 0.
					if (goodsNum > 0) {
						goodsNum -= 1;
					}
					holder.et_hotNum.setText(goodsNum + "");
				}
			}
		});
		holder.tv_hotBuy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked first; a restocking item also gets its buy label
				// changed, and the next bind resets it.
				if (!NetWorkUtil.isNetwork(context)) {
					MyToast.mytoast(context, "当前网络不可用");
				} else {
					if (goodsList.get(position).getShor().equals("1")) {
						MyToast.mytoast(context, "补货中...");
						holder.tv_hotBuy.setText("补货中");
					}else {
						addgoodscat(position, holder.et_hotNum);
					}
				}
			}
		});
		return convertView;
	}
	
	/**
	 * 热销商品收藏
	 */
	private void hotCollect(final int index, final ImageView imageView) {
		// Sends a collect request for the item at index with the stored token. When "code" is true
		// it updates both the bean and the given icon; in every case the server's "msg" is
		// toasted.
		SharedPreferences sp = context.getSharedPreferences("spReg",
				Context.MODE_PRIVATE);
		String token = sp.getString("token", "");

		if (toolModel == null) {
			toolModel = new ToolModel(context);
		}
		toolModel.addcollect(token, goodsList.get(index).getId(),
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject result) {
						super.onSuccess(statusCode, headers, result);
						try {
							Boolean code = result.getBoolean("code");
							String msg = result.getString("msg");
							if (code) {
								MyToast.mytoast(context, msg);
								// Not "0" any more, so the next bind shows it collected too.
								goodsList.get(index).setCollect("1");
								imageView.setBackground(context.getResources()
										.getDrawable(R.drawable.img_collect));
							}else{
								MyToast.mytoast(context, msg);
							}
								
						} catch (JSONException e) {
							// A malformed reply is only logged, and the icon and bean stay as they
							// were.
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 添加商品到购物车
	 */
	private void addgoodscat(int index, EditText editText) {
		// Validates the typed quantity. Only a count above zero posts the item id, with the
		// field's raw text as the amount: "4" sends "4", while "" or "0" stops at the toast.
		String numText = editText.getText().toString();
		// An empty field counts as zero
		int goodsnum = "".equals(numText) ? 0 : Integer.parseInt(numText);
		if (goodsnum<=0) {
			MyToast.mytoast(context, "数量必须大于0");
		}else {
			SharedPreferences sp = context.getSharedPreferences("spReg",
					Context.MODE_PRIVATE);
			String token = sp.getString("token", "");

			if (toolModel == null) {
				toolModel = new ToolModel(context);
			}
			toolModel.addgoodscat(token, goodsList.get(index).getId(), editText.getText().toString(),
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, JSONObject result) {
							super.onSuccess(statusCode, result);
							try {
								Boolean code = result.getBoolean("code");
								String msg = result.getString("msg");
								if (code) {
									// Reading "data" throws JSONException when the key is absent,
									// and that skips the success toast.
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
	 * 动态减高度
	 * @param imgview
	 */
	private void setwidthheight(ImageView imgview,int width) {
		// The cast requires the image to sit inside a RelativeLayout in item_gridview_hotgoods.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgview
				.getLayoutParams(); 
		// For a width of 1080 the image becomes 480 wide and 450 tall, always 30 shorter than it
		// is wide.
		lp.height = width / 2 - 60 -30;
		lp.width = width / 2 - 60;
		imgview.setLayoutParams(lp);
	}

	/**
	 * Caches one row's views so that rebinding skips findViewById.
	 */
	class ViewHandle {
		EditText et_hotNum;
		ImageView img_collect;
		ImageView img_goods;
		TextView img_hotAdd;
		TextView img_hotLess;
		TextView tv_addRemark;
		TextView tv_goodsName;
		TextView tv_goodsParameter;
		TextView tv_goodsPrice;
		TextView tv_goodsUnit;
		TextView tv_hotBuy;
	}
}
