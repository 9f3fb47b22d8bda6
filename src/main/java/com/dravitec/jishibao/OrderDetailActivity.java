/*
 * Loads one order, chosen by the "orderid" intent extra and the saved token, and shows its header
 * fields and goods list. orderdetail starts the request. JsonOrderDetail parses the "order" object
 * into an OrderInfoBean and each "orderdetails" entry into a ShoppingCatBean, then calls
 * setlistview. setlistview fills the text views from the first OrderInfoBean and turns the numeric
 * state and payment mode into a label through setstate. The goods list is shown through
 * OrderGoodsContentAdapter.
 */
package com.dravitec.jishibao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitec.jishibao.adapter.OrderGoodsContentAdapter;
import com.dravitec.jishibao.bean.OrderInfoBean;
import com.dravitec.jishibao.bean.ShoppingCatBean;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.dravitec.util.NetWorkUtil;
import com.dravitec.util.Utility;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends Activity {
	private TextView tv_title_name;
	private ImageView img_title_back;
	private TextView tv_orderdetailno;
	private TextView tv_orderdetailTime;
	private TextView tv_detaildeliveryReach;
	private TextView tv_orderdetailStart;
	private ListView list_orderdetailinfo;
	private TextView tv_orderdetailtotalprice;
	/**
	 * Last label set by setstate. It persists between calls, so an unknown state returns the
	 * previous label.
	 */
	String strreturn;
	private ArrayList<OrderInfoBean> orderlist;
	private ArrayList<ShoppingCatBean> goodslist;
	/**
	 * Holds the most recently parsed goods item. After the loop it is the last item, or null if no
	 * item was ever parsed.
	 */
	ShoppingCatBean goodsbean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		initRes();
	}

	private void initRes() {
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		img_title_back = (ImageView) findViewById(R.id.img_title_back);
		tv_orderdetailno = (TextView) findViewById(R.id.tv_orderdetailno);
		tv_orderdetailTime = (TextView) findViewById(R.id.tv_orderdetailTime);
		tv_detaildeliveryReach = (TextView) findViewById(R.id.tv_detaildeliveryReach);
		tv_orderdetailStart = (TextView) findViewById(R.id.tv_orderdetailStart);
		list_orderdetailinfo = (ListView) findViewById(R.id.list_orderdetailinfo);
		tv_orderdetailtotalprice = (TextView) findViewById(R.id.tv_orderdetailtotalprice);
		orderdetail();

		tv_title_name.setText(getResources().getString(R.string.orderDetail));
		img_title_back.setOnClickListener(onclick);

	}

	private void orderdetail() {
		if (!NetWorkUtil.isNetwork(this)) {
			// Without a network only a toast is shown. The lists stay null and the views keep
			// their layout defaults.
			MyToast.mytoast(this, "当前网络不可用");
		} else {
			goodslist = new ArrayList<ShoppingCatBean>();
			orderlist = new ArrayList<OrderInfoBean>();
			SharedPreferences prefer = this.getSharedPreferences("spReg",
					Context.MODE_PRIVATE);
			// Falls back to an empty token if none was saved under "spReg".
			String token = prefer.getString("token", "");
			String orderid = this.getIntent().getStringExtra(
					"orderid");
			ToolModel toolModel = new ToolModel(
					OrderDetailActivity.this.getApplicationContext());
			toolModel.orderDetail(token, orderid, new JsonOrderDetail());
		}

	}

	private class JsonOrderDetail extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				boolean code = response.getBoolean("code");
				String msg = response.getString("msg");
				// If code is false, the server's msg is shown. A missing key throws JSONException,
				// which is printed and leaves the views unfilled.
				if (code == true) {
					JSONObject object = response.getJSONObject("data");
					JSONObject order = object.getJSONObject("order");
					String id = order.getString("id");
					String orderno = order.getString("orderno");
					String order_time = order.getString("order_time");
					String receive_time = order.getString("receive_time");
					String total = order.getString("total");
					String payment_mode = order.getString("payment_mode");
					String state = order.getString("state");
					JSONArray array = object.getJSONArray("orderdetails");

					for (int i = 0; i < array.length(); i++) {
						JSONObject detail = array.getJSONObject(i);
						String detailid = detail.getString("id");
						String detailname = detail.getString("name");
						String detailimage = detail.getString("image");
						String detailamount = detail.getString("amount");
						String detailprice = detail.getString("price");
						String detailunit = detail.getString("unit");
						String detaildescription = detail
								.getString("description");
						goodsbean = new ShoppingCatBean(detailid,
								detailamount, detailunit, detailprice,
								detaildescription, detailname, detailimage);
						goodslist.add(goodsbean);
					}
					// The order bean receives goodsbean, which is the last goods item parsed, not
					// the whole list. The full list stays in goodslist.
					OrderInfoBean orderinfo = new OrderInfoBean(id, orderno,
							receive_time, order_time, payment_mode, state,
							total, goodsbean);
					// orderlist holds only this one order, and setlistview always reads index 0.
					orderlist.add(orderinfo);
					setlistview();
				} else {
					MyToast.mytoast(OrderDetailActivity.this
							.getApplicationContext(), msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void setlistview() {
		tv_orderdetailno.setText("订单编号:" + orderlist.get(0).getOrderno());
		tv_orderdetailTime.setText(orderlist.get(0).getOrder_time());
		tv_detaildeliveryReach.setText(orderlist.get(0).getReceive_time());
		// state and payment_mode must be integer strings. A non-numeric value throws
		// NumberFormatException, which the JSONException catch does not handle.
		tv_orderdetailStart.setText(this.setstate(
				Integer.parseInt(orderlist.get(0).getState()),
				Integer.parseInt(orderlist.get(0).getPayment_mode())));
		tv_orderdetailtotalprice.setText(orderlist.get(0).getTotal());
		list_orderdetailinfo.setAdapter(new OrderGoodsContentAdapter(
				getApplicationContext(), goodslist));
		Utility.setListViewHeightBasedOnChildren(list_orderdetailinfo);
	}

	/**
	 * This maps the order state code to a label. Payment mode only affects state 0. For example,
	 * (0, 3) gives "已提交", (0, 1) gives "待支付" and (3, any) gives "配送中". An unknown state returns
	 * the previous strreturn, which is null the first time.
	 */
	private String setstate(int str, int i) {
		switch (str) {
		case -1:
			strreturn = "已取消";
			break;
		case 0:
			strreturn = "已提交";
			break;
		case 1:
			strreturn = "已支付";
			break;
		case 2:
			strreturn = "拣货中";
			break;
		case 3:
			strreturn = "配送中";
			break;
		case 4:
			strreturn = "订单完成";
			break;
		case 5:
			strreturn = "已配送待支付";
			break;
		default:
			break;
		}
		if (str == 0 && i != 3) {
			strreturn = "待支付";
		}
		if (str == 0 && i == 3) {
			strreturn = "已提交";
		}
		return strreturn;
	}

	private OnClickListener onclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			OrderDetailActivity.this.finish();
		}
	};

}
