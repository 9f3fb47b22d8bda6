/*
 * Shows the user's shopping cart. On creation it reads the login token from the "spReg"
 * preferences and asks the server for the cart through ToolModel; the response handler fills a
 * static list, sums and rounds the total, and binds a ShoppingCatAdapter. The list, adapter, total
 * and total view are static so that the public static myhandler can replace the total and drop
 * rows from outside this instance. Checkout requires a non-empty cart, a total of at least 50 and
 * a working network, then opens SumbitOrderActivity. Both exit paths reset the total to 0.0.
 */
package com.dravitec.jishibao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitec.jishibao.adapter.ShoppingCatAdapter;
import com.dravitec.jishibao.bean.ShoppingCatBean;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.dravitec.util.NetWorkUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCatActivity extends Activity {
	// 头部控制变量
	private ImageView img_title_back;//头部返回键
	private TextView tv_title_name;//头部标题名称
	/**
	 * Static so the static myhandler can reach it; it holds the view of the most recently created
	 * instance.
	 */
	private static TextView tv_catTotalPrice;//商品总价
	private Button btn_catbuyBiling;
	private ListView list_cat;
	/**
	 * Null until the first successful load, so a "qingchu" message needs a finished load before it
	 * can refresh the list.
	 */
	static ShoppingCatAdapter adapter;
	private static ArrayList<ShoppingCatBean> catlist = new ArrayList<ShoppingCatBean>();
	/**
	 * Survives across instances. Each server load starts it again from 0.0 and adds up the cart's
	 * rows.
	 */
	private static Double totalprice=0.0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoppingcat);
        initRes();
    }

	private void initRes() {
		img_title_back = (ImageView) findViewById(R.id.img_title_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		list_cat=(ListView) findViewById(R.id.list_cat);
		tv_catTotalPrice=(TextView) findViewById(R.id.tv_catTotalPrice);
		btn_catbuyBiling=(Button) findViewById(R.id.btn_catbuyBiling);
		tv_title_name.setText(getResources().getString(R.string.shoppingcat));
		// Shows the static total as it stands until the load below finishes and overwrites it.
		tv_catTotalPrice.setText(""+totalprice);
		img_title_back.setOnClickListener(onclick);
		btn_catbuyBiling.setOnClickListener(onclick);
		//获得购物车商品列表
		getShoppingCat();
	}
	//捕获 修改 购物车总价handler
	public static Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a Bundle holding "sopt". "zongjia" and "qingchu" replace the total
			// with the parsed "str" (the server's new total); "qingchu" also removes the item at
			// "index", so index must be within catlist.
			Bundle bu = (Bundle) msg.obj;
			String sopt = bu.getString("sopt");
			String str = bu.getString("str");
			int index = bu.getInt("index");
			if (sopt.equals("zongjia")) {	//捕获修改 总价信息
				totalprice = Double.parseDouble(str);
				tv_catTotalPrice.setText(String.valueOf(totalprice));
				}
			if(sopt.equals("qingchu")){		//捕获清除购物车数量，并修改相应的总价
					//服务器返回的新总价
					totalprice = Double.parseDouble(str);
					//设置textview总价信息
					tv_catTotalPrice.setText(String.valueOf(totalprice));
					//购物车集合数据从集合中删除
					catlist.remove(index);
					//购物车显示集合的滑动条重新刷新
					adapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		};
	};
	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_title_back:
				//返回至主界面
				Intent intenthome=new Intent(getApplicationContext(),JiShiBaoActivity.class);
				startActivity(intenthome);
				// Reset so the next cart screen does not start from this total.
				totalprice=0.0;
				finish();
				break;
			case R.id.btn_catbuyBiling://购物车结算按键
				//没有选择商品提示购买
				if(catlist.size()==0){
					MyToast.mytoast(getApplicationContext(), "您还没有选择购买商品，请去商城购买");
				}
				//选择的商品金额不到50元，提示继续购买
				else if(totalprice<50){
					MyToast.mytoast(getApplicationContext(), "您选择的商品价格低于50元，请去商城购买");
				}
				//网络不好，停止
				else if(!NetWorkUtil.isNetwork(ShoppingCatActivity.this)){
					MyToast.mytoast(ShoppingCatActivity.this, "当前网络不可用");
				}
				else{	
					// The total is passed as the displayed text, so it includes any change
					// myhandler made after loading.
					Intent billingIntent=new Intent(getApplicationContext(), SumbitOrderActivity.class);
					//设置进入来源标志(商城购物车进入设置为cat)
					billingIntent.putExtra("classIntent", "cat");
					//设置购物车商品进入结算中心的总价
					billingIntent.putExtra("totalprice", tv_catTotalPrice.getText()
							.toString());
					startActivity(billingIntent);
					totalprice=0.0;
					finish();
				}
				break;
			default:
				break;
			}
		}

	};
	// 获得购物车商品信息
	private void getShoppingCat() {
		// 判断网络是否可用
		if (!NetWorkUtil.isNetwork(ShoppingCatActivity.this)) {
			MyToast.mytoast(ShoppingCatActivity.this, "当前网络不可用");
		} else {
			//初始化购物车集合
			catlist = new ArrayList<ShoppingCatBean>();
			// Clearing the list and total before the request lets the response build both from
			// zero; if the network check fails, the old list and total stay.
			totalprice = 0.0;
			// 获得shared数据，即登入token传后台
			SharedPreferences sp = getSharedPreferences("spReg", MODE_PRIVATE);
			// Falls back to an empty token when none was stored, and the request is still sent.
			String token = sp.getString("token", "");
			ToolModel toolModel = new ToolModel(getApplicationContext());
			toolModel.getShoppingCat(token, new JsonGetShoppingCat());
		}
	}

	/* 异步获得商品购物车数据 */
	private class JsonGetShoppingCat extends JsonHttpResponseHandler {
		@Override
		// 服务器成功返回时执行json数据解析
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				boolean code = response.getBoolean("code");
				String msg = response.getString("msg");
				if (code == true) {
					JSONArray array = response.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject data = array.getJSONObject(i);
						String id = data.getString("id");
						String amount = data.getString("amount");
						String unit = data.getString("unit");
						String price = data.getString("price");
						String productid = data.getString("productid");
						String description = data.getString("description");
						String name = data.getString("name");
						String image = data.getString("image");
						catlist.add(new ShoppingCatBean(id, amount, unit, price,
								productid, description, name, image));
						// Adds price times amount for each row; amount must parse as an integer
						// and price as a double.
						totalprice=totalprice+Double.parseDouble(price)*Integer.parseInt(amount);
					}
					// Rounds to two decimals: 12.345 becomes 1234.5, Math.round gives 1235, and
					// dividing gives 12.35.
					totalprice=Math.round(totalprice*100)/100.0;
					// A new adapter is built over the freshly filled list; this is the list that
					// myhandler later removes rows from.
					adapter= new ShoppingCatAdapter(getApplicationContext(),
							catlist);
					list_cat.setAdapter(adapter);
					tv_catTotalPrice.setText(String.valueOf(totalprice));
					
				} else {
					// When code is false, the server's message is shown, and the list stays empty
					// with a zero total.
					MyToast.mytoast(getApplicationContext(), msg);
				}
			} catch (JSONException e) {
				// If parsing fails mid-array, the rows and total added so far remain, but no
				// adapter is set and the view is not updated.
				e.printStackTrace();
			}
		}
	}
}
