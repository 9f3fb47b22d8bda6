/*
 * Binds shopping cart rows (ShoppingCatBean) to list items with an image, name, description, unit
 * price, a quantity stepper and a clear button. Each plus or minus tap sends the new absolute
 * quantity to the server through ToolModel.addgoodscat, and only a successful reply updates the
 * bean and the field. Successful changes are passed to ShoppingCatActivity through setMsg, which
 * posts a Bundle to its static handler: "zongjia" with the server data after a quantity change,
 * "qingchu" with the data and row index after a clear. Each server call first checks the network
 * and reads the token from the "spReg" preferences.
 */
package com.dravitec.jishibao.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitec.jishibao.R;
import com.dravitec.jishibao.ShoppingCatActivity;
import com.dravitec.jishibao.bean.ShoppingCatBean;
import com.dravitec.model.ToolModel;
import com.dravitec.util.ImageUtils;
import com.dravitec.util.MyToast;
import com.dravitec.util.NetWorkUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCatAdapter extends BaseAdapter {
    Context context;
    ArrayList<ShoppingCatBean> list;
    ToolModel toolModel = null;

	public ShoppingCatAdapter(Context context, ArrayList<ShoppingCatBean> list) {
		super();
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandle holder;
		// Inflation and the findViewById lookups happen only for a new cell; a recycled one reuses
		// the ViewHandle stored in its tag.
		if (convertView == null) {
			holder = new ViewHandle();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_listview_oftenbuy2, null);
			holder.img_oftenGoods = (ImageView)convertView.findViewById(R.id.img_oftenGoods);
			holder.tv_oftenbuyName = (TextView)convertView.findViewById(R.id.tv_oftenbuyName);
			holder.tv_oftenParameter = (TextView)convertView.findViewById(R.id.tv_oftenParameter);
			holder.tv_oftenPrice = (TextView)convertView.findViewById(R.id.tv_oftenPrice);
			holder.tv_oftenUnit = (TextView)convertView.findViewById(R.id.tv_oftenUnit);
			holder.img_oftenAdd = (TextView)convertView.findViewById(R.id.img_oftenAdd);
			holder.et_oftenNum = (EditText)convertView.findViewById(R.id.et_oftenNum);
			holder.img_oftenLess = (TextView)convertView.findViewById(R.id.img_oftenLess);
			holder.tv_oftenBuy = (TextView)convertView.findViewById(R.id.tv_oftenBuy);
			convertView.setTag(holder);
		}else{
			holder = (ViewHandle)convertView.getTag();
		}
		
		ImageUtils.displayImage(context, list.get(position).getImage(),
				holder.img_oftenGoods, R.drawable.img_loading);
		holder.tv_oftenbuyName.setText(list.get(position).getName());
		holder.tv_oftenParameter.setText(list.get(position).getDescription());
		holder.tv_oftenPrice.setText(list.get(position).getPrice());
		holder.tv_oftenUnit.setText("/"+list.get(position).getUnit());
		// The shared row layout's buy button is relabelled on every bind and wired to deletegoods
		// below, so here it removes the item from the cart.
		holder.tv_oftenBuy.setText("清除");
		
		holder.img_oftenAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					addGoods(position,holder.et_oftenNum);
			}
		});
		// The field is refilled from the bean on every bind, so it shows the last quantity the
		// server confirmed for this row.
		holder.et_oftenNum.setText(list.get(position).getAmount());
		holder.img_oftenLess.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String text = holder.et_oftenNum.getText().toString();
				// An empty field counts as 0, which lessGoods then leaves without sending
				// anything.
				int goodsNum = "".equals(text) ? 0 : Integer.parseInt(text);
				lessGoods(position,holder.et_oftenNum, goodsNum);
			}
		});
		holder.tv_oftenBuy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deletegoods(position);
			}
		});
		return convertView;
	}

	class ViewHandle {
		TextView tv_oftenUnit,tv_oftenbuyName,tv_oftenParameter,
		 tv_oftenPrice,img_oftenAdd,
		img_oftenLess,tv_oftenBuy;
		ImageView img_oftenGoods;
		EditText et_oftenNum;
	}
	/**
	 * 清除购物车中的商品
	 */
	private void deletegoods(final int i) {
		if (!NetWorkUtil.isNetwork(context)) {
			MyToast.mytoast(context, "当前网络不可用");
		} else {
			SharedPreferences sp = context.getSharedPreferences("spReg",
					Context.MODE_PRIVATE);
			String token = sp.getString("token", "");
			if (toolModel == null) {
				toolModel = new ToolModel(context);
			}
			// The request names the product id; on success the row index i is forwarded with
			// "qingchu" so the activity can tell which row was cleared.
			toolModel.catdeletegoods(token, list.get(i).getProductid(), new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						boolean status = response.getBoolean("code");
						String msg = response.getString("msg");
						if (status) {
							String data = response.getString("data");
							MyToast.mytoast(context, msg);
							setMsg("qingchu", data,i);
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
	/**
	 * Sends the shown count plus one as the new total: a field showing 3 sends "4". The field and
	 * bean keep 3 until a successful reply sets both to "4"; a failed reply only shows the server
	 * message.
	 */
	private void addGoods(final int i, final EditText editText) {
		if (!NetWorkUtil.isNetwork(context)) {
			MyToast.mytoast(context, "当前网络不可用");
		} else {
			int goodsNum;
			if ("".equals(editText.getText().toString())) {
				// Writing "0" into an empty field lets the parse below succeed, so the first tap
				// on an empty field sends "1".
				editText.setText("0");
			}
			SharedPreferences sp = context.getSharedPreferences("spReg",
					Context.MODE_PRIVATE);
			String token = sp.getString("token", "");
			if (toolModel == null) {
				toolModel = new ToolModel(context);
			}
			goodsNum = Integer.parseInt(editText.getText().toString());
			goodsNum++;
			final String amount = goodsNum+"";
			toolModel.addgoodscat(token, list.get(i).getProductid(), amount, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						boolean status = response.getBoolean("code");
						String msg = response.getString("msg");
						if (status) {
							String data = response.getString("data");
							// The row takes the quantity that was sent, which the server now holds.
							list.get(i).setAmount(amount);
							editText.setText(amount);
							// Total-price update; index is fixed at 0 here, while the clear path
							// sends the real row index.
							setMsg("zongjia",data,0);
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

	/**
	 * goodsNum is the value the click handler parsed from the field. At 0 no request is made, so
	 * this path never asks for a negative count; 2 sends "1", and the field changes only once the
	 * server accepts it.
	 */
	private void lessGoods(final int i, final EditText editText, int goodsNum) {
		if (!NetWorkUtil.isNetwork(context)) {
			MyToast.mytoast(context, "当前网络不可用");
		} else {
			// An empty field is shown as "0" and treated as 0, so the check below skips the
			// request.
			if ("".equals(editText.getText().toString())) {
				editText.setText("0");
				goodsNum = 0;
			} 
			SharedPreferences sp = context.getSharedPreferences("spReg",
					Context.MODE_PRIVATE);
			String token = sp.getString("token", "");
			if (toolModel == null) {
				toolModel = new ToolModel(context);
			}
			if (goodsNum > 0) {
				goodsNum--;
				final String amount = goodsNum+"";
				toolModel.addgoodscat(token, list.get(i).getProductid(), amount, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							boolean status = response.getBoolean("code");
							String msg = response.getString("msg");
							if (status) {
								String data = response.getString("data");
								list.get(i).setAmount(amount);
								editText.setText(amount);
								setMsg("zongjia",data,0);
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
	}
	
	/**
	 * Packs an operation name (sopt), the server data (str) and a row index into a Bundle in
	 * msg.obj. what stays 0. ShoppingCatActivity.myhandler must be non-null when a response
	 * arrives, or sendMessage throws.
	 */
	private void setMsg(String sopt,String str,int index){
		// Message.obtain takes a message from the platform's pool instead of allocating a new one.
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putString("sopt", sopt);
		bundle.putString("str", str);
		bundle.putInt("index", index);
		msg.obj = bundle;
		ShoppingCatActivity.myhandler.sendMessage(msg);
	}
}
