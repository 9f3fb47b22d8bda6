/*
 * Fetches the orders of one type from the server and shows them in a ListView. The constructor
 * stores the context, the view that holds the list, and the type. getOrderInfo checks
 * connectivity, reads the saved token and starts the request through ToolModel. The inner handler
 * then parses the JSON reply into OrderInfoBean items and binds them through an OrderAdapter.
 */
package com.dravitec.util;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.dravitec.jishibao.R;
import com.dravitec.jishibao.bean.OrderInfoBean;
import com.dravitec.jishibao.viewpageradapter.OrderAdapter;
import com.dravitec.model.ToolModel;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取订单信息工具类
 * 
 *
 */
public class OrderUtil {
	private ListView list_orderInfo;
	private ArrayList<OrderInfoBean> list;
	int state;
	Context context;
	View view;
	
	/**
	 * 构造方法，初始化信息
	 * @param context 上下文
	 * @param view 包含订单列表ListView的View对象
	 * @param state 查询订单的类型
	 */
	public OrderUtil(Context context, View view,int state) {
		this.context = context;
		this.view = view;
		this.state = state;
	}

	public void getOrderInfo() {
		if(!NetWorkUtil.isNetwork(context)) {
			MyToast.mytoast(context, "当前网络不可用");
		} else {			
			// The ListView and a fresh list are set here, before the request, because the handler
			// writes into them when the reply arrives, and each call starts from an empty list.
			list_orderInfo = (ListView) view.findViewById(R.id.list_orderInfo);
			list = new ArrayList<OrderInfoBean>(); 
			String token = context.getSharedPreferences("spReg", Context.MODE_PRIVATE).getString("token", "");  //获取令牌
			ToolModel toolModel = new ToolModel(context);
			toolModel.getOrder(token, state + "", new JsonGetOrderInfo());		
		}
	}
	
	/**
	 * 获取订单信息
	 *
	 */
    private class JsonGetOrderInfo extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				// The reply must carry a boolean code and a msg. If either is missing, getBoolean
				// or getString throws, and the catch below only logs it.
				boolean code = response.getBoolean("code");
				String msg = response.getString("msg");
				if(code) {  // 订单获取成功
					JSONArray array = response.getJSONArray("data");
					for(int i=0;i<array.length();i++) {  // 遍历数组，将每个字段获取并添加到list集合
						JSONObject data = array.getJSONObject(i);
						String id = data.getString("id");
						String orderno = data.getString("orderno");
						String receive_time = data.getString("receive_time");
						String order_time = data.getString("order_time");
						String payment_mode = data.getString("payment_mode");
						String state = data.getString("state");
						String score = data.getString("score");
						String phone = data.getString("phone");
						list.add(new OrderInfoBean(id, orderno, receive_time, order_time, payment_mode, state, score, phone));
					}
					// The new adapter replaces any earlier one, so only this reply's orders are
					// shown.
					OrderAdapter adapter = new OrderAdapter(context, list);
					list_orderInfo.setAdapter(adapter);
				} else {
					MyToast.mytoast(context, msg);
				}
			} catch (JSONException e) {
				// If any item lacks a field, parsing stops here and no adapter is set, so none of
				// this reply's orders appear.
				e.printStackTrace();
			} 
		}		
	}

}
