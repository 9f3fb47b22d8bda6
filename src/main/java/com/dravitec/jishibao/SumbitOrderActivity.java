/*
 * Shows an order for confirmation and submits it. The "classIntent" extra picks the mode: edit
 * mode loads an existing order by id, and any other value saves a new order and loads the cart and
 * the receipt details. Each request goes through ToolModel, and a nested JsonHttpResponseHandler
 * fills the lists and views when its response arrives. The handlers share state through systime,
 * orderid, catlist and strlist. Submitting updates the order with the chosen delivery date and
 * remark, then sets the payment type, and only then returns to JiShiBaoActivity.
 */
package com.dravitec.jishibao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitec.jishibao.adapter.DiaLogAddressAdapter;
import com.dravitec.jishibao.adapter.OrderGoodsContentAdapter;
import com.dravitec.jishibao.adapter.OrderUserInfoAdapter;
import com.dravitec.jishibao.bean.OrderUserInfoBean;
import com.dravitec.jishibao.bean.ShoppingCatBean;
import com.dravitec.model.ToolModel;
import com.dravitec.util.DataUtil;
import com.dravitec.util.MyToast;
import com.dravitec.util.NetWorkUtil;
import com.dravitec.util.Utility;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SumbitOrderActivity extends Activity {

	private ImageView img_title_back;
	private TextView tv_title_name;
	private ListView list_orderContent;
	private TextView tv_orderTotalPrice;
	private RelativeLayout rl_orderCoupon;
	private TextView tv_deliveryTime;
	private EditText et_orderRemark;
	private ListView list_receiptInfo;
	private Button btn_sumbitOrder;
	
	private ArrayList<OrderUserInfoBean> userlist;
	ToolModel toolModel = null;
	/**
	 * Receipt rows in a fixed order: shop name, contact, address, cellphone, early time, late
	 * time, systime. Both userinfo() and JsonOrderUserInfo append in this order, so the adapter
	 * always gets seven entries.
	 */
	private ArrayList<String> strlist;
	/**
	 * Goods rows shown in list_orderContent. The list is made empty before each cart or detail
	 * request, and that request's handler fills it.
	 */
	private ArrayList<ShoppingCatBean> catlist;
	/**
	 * Session token read from the "spReg" preferences, or an empty string if none is stored; it is
	 * sent with every request.
	 */
	String token;
	
	/**
	 * Server time string: characters 0–9 are shown as the date and 11–12 are parsed as the hour.
	 * JsonOrderSave, JsonOrderUserInfo or JsonOrderDetail sets it, and the last one to respond
	 * wins.
	 */
	String systime;
	ArrayList<String> listtime;
	
	/**
	 * Index of the highlighted row in the date dialog. It starts at 0 and is kept between dialog
	 * openings, so a first tap on row 0 confirms that row at once.
	 */
	int current_select = 0;
	String returnInfo="";
	
	/**
	 * Order id, taken from the intent in edit mode or from the save response in new mode. It is
	 * also stored in "spid" under "oid".
	 */
	String orderid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sumbitorder);
		initRes();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}

	private void initRes(){
		SharedPreferences sp = getSharedPreferences("spReg", MODE_PRIVATE);
		token = sp.getString("token", "");
		
		img_title_back = (ImageView) findViewById(R.id.img_title_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		list_orderContent = (ListView) findViewById(R.id.list_orderContent);
		tv_orderTotalPrice = (TextView) findViewById(R.id.tv_orderTotalPrice);
		rl_orderCoupon = (RelativeLayout) findViewById(R.id.rl_orderCoupon);
		tv_deliveryTime = (TextView) findViewById(R.id.tv_deliveryTime);
		et_orderRemark = (EditText) findViewById(R.id.et_orderRemark);
		list_receiptInfo = (ListView) findViewById(R.id.list_receiptInfo);
		btn_sumbitOrder = (Button) findViewById(R.id.btn_sumbitOrder);
		
		tv_title_name.setText(getResources().getString(R.string.sumbitOrder));
		// "Order" or "modifytime" loads an existing order; any other value starts a new one.
		String classIntent = getIntent().getStringExtra("classIntent");
		
		if (!NetWorkUtil.isNetwork(this)) {
			MyToast.mytoast(SumbitOrderActivity.this, "当前网络不可用");
		} else {
			if(classIntent.equals("Order")|| classIntent.equals("modifytime")){
				orderid = getIntent().getStringExtra("orderid");
				getSharedPreferences("spid", MODE_PRIVATE).edit().putString("oid", orderid).commit();
				orderdetail(orderid);
			}else{
				// These three requests run at the same time and can finish in any order. Each
				// handler fills only its own views, but both JsonOrderSave and JsonOrderUserInfo
				// set systime.
				orderandroidsave();
				addcatlist();
				orderUserInfo();
			}
			
			//订单合计
			
			tv_orderTotalPrice.setText(getIntent().getStringExtra("totalprice"));
			
			// Listeners are attached only when the network check passes, so while offline the back
			// arrow, the date field and the submit button do nothing.
			img_title_back.setOnClickListener(onclick);
			btn_sumbitOrder.setOnClickListener(onclick);
			tv_deliveryTime.setOnClickListener(onclick);
			
		}
	}
	
	//购物车商品接口
	private void addcatlist(){
		catlist = new ArrayList<ShoppingCatBean>();
		if(toolModel == null){
			toolModel = new ToolModel(getApplicationContext());
		}
		toolModel.getShoppingCat(token, new JsonGetShoppingCat());
	}
	
	//订单信息
	private void userinfo(){
		// Builds the receipt rows from values cached in "spReg" instead of asking the server. Only
		// JsonOrderDetail calls this, after it has set systime to the order time.
		strlist = new ArrayList<String>();
		SharedPreferences sp = getSharedPreferences("spReg", MODE_PRIVATE);
		String shopname = sp.getString("shopname", "");
		String contact = sp.getString("contact", "");
		String address = sp.getString("address", "");
		String cellphone = sp.getString("cellphone", "");
		String early = sp.getString("early_time", "");
		String late = sp.getString("late_time", "");
		strlist.add(shopname);
		strlist.add(contact);
		strlist.add(address);
		strlist.add(cellphone);
		strlist.add(early);
		strlist.add(late);
		strlist.add(systime);
		
		// Characters 11–12 are the hour, so "...-DD 07:30" gives 7. A string shorter than 13
		// characters throws here.
		int orderhour = Integer.parseInt(systime.trim().substring(11, 13).trim());
		// From 07:00 on the next day is shown, while 06:45 (hour 6) shows the date part of systime
		// itself.
		if (orderhour > 6) {
			String strtime = DataUtil.beforTheDay(systime, -1);
			tv_deliveryTime.setText(strtime);
		} else {
			tv_deliveryTime.setText(systime.substring(0, 10));
		}
		
		OrderUserInfoAdapter adapter = new OrderUserInfoAdapter(getApplicationContext(), strlist);
		list_receiptInfo.setAdapter(adapter);
		Utility.setListViewHeightBasedOnChildren(list_receiptInfo);
	}
	
	//订单用户信息属性接口
	public void orderUserInfo(){
		// Starts strlist fresh, because the response handler appends to it and reusing the old
		// list would repeat rows.
		userlist = new ArrayList<OrderUserInfoBean>();
		strlist = new ArrayList<String>();
		if(toolModel == null){
			toolModel = new ToolModel(getApplicationContext());
		}
		toolModel.orderUserInfo(token, new JsonOrderUserInfo());
	}
	
	//订单付款方式
	private void setPaymentType(String orderid){
		if (toolModel == null) {
			toolModel = new ToolModel(getApplicationContext());
		}
		// Passes "3" as the payment type, as written. The screen closes only after this request
		// succeeds.
		toolModel.paymentType(orderid, token, "3", new JsonPaymentType());
	}
	
	private void orderandroidsave(){
		if (toolModel == null) {
			toolModel = new ToolModel(getApplicationContext());
		}
		toolModel.orderandroidsave(token, new JsonOrderSave());
	}
	
	//修改订单
	private void uporder(){
		// Sends whatever tv_deliveryTime shows: either the date a response handler set or the
		// first 10 characters of the dialog entry the user picked.
		String remark=et_orderRemark.getText().toString();
		String time=tv_deliveryTime.getText().toString();
		if (toolModel == null) {
			toolModel = new ToolModel(getApplicationContext());
		}
		// In new-order mode, orderid is set only after JsonOrderSave has succeeded.
		toolModel.uporder(token, orderid, time, remark,  new JsonUporder());
	}
	
	//订单详情接口
	private void orderdetail(String id){
		catlist = new ArrayList<ShoppingCatBean>();
		// Uses a new local ToolModel instead of the toolModel field, which stays as it was.
		ToolModel toolModel = new ToolModel(getApplicationContext());
		toolModel.orderDetail(token, id, new JsonOrderDetail());
	}
	
	//底框具体内容
	private void dialog(final ArrayList<String> listStr,final TextView textView){
		// Lists listStr in a dialog. A row is confirmed by tapping it while it is already
		// highlighted, so choosing a different row takes two taps.
		final Dialog dialogli = new Dialog(this);
		dialogli.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		View view = LayoutInflater.from(this).inflate(
				R.layout.dailog_setaddress, null);
		ListView list_dailogAddress = (ListView) view.findViewById(R.id.list_dailogAddress);
		
		final DiaLogAddressAdapter adapter = new DiaLogAddressAdapter(
				SumbitOrderActivity.this, listStr);
		list_dailogAddress.setAdapter(adapter);
		
		dialogli.setContentView(view);
		dialogli.show();// Dialog的显示默认是在中心位置
		list_dailogAddress.requestFocus();
		list_dailogAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				// Second tap on the highlighted row: keep the full entry in returnInfo, show its
				// first 10 characters in textView, and close the dialog.
				if (current_select == position) {
					
					returnInfo = listStr.get(position);
					textView.setText(listStr.get(position).subSequence(0, 10));
					dialogli.dismiss();
				}
				
				// Every tap, whether it confirms or not, moves the highlight and makes the adapter
				// redraw.
				current_select = position;
				adapter.select(position);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	//底栏点击按钮
					private View.OnClickListener onclick= new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.img_title_back:
								// Going back sends result "SUMBIT_ORDER", the same extra
								// JsonPaymentType sends after a successful submit.
								Intent intent = new Intent(SumbitOrderActivity.this,JiShiBaoActivity.class);
								intent.putExtra("result", "SUMBIT_ORDER");
								startActivity(intent);
								finish();
								break;
							case R.id.btn_sumbitOrder:
								// Starts the chain uporder, JsonUporder, setPaymentType,
								// JsonPaymentType; the screen closes only if both requests report
								// success.
								uporder();
								break;
							// Builds seven candidate dates. Under the same hour rule as the
							// initial date, the offsets passed to DataUtil.beforTheDay run from -1
							// to -7; otherwise they run from 0 to -6.
							case R.id.tv_deliveryTime:
								listtime=new ArrayList<String>();
								
								// Until a response has set systime there is nothing to pick from.
								if (systime == null) {
									break;
								}
								int orderhour = Integer.parseInt(systime.trim().substring(11, 13).trim());
								if (orderhour > 6) {
									for(int i=-1;i>-8;i--){
										String strtime=DataUtil.beforTheDay(systime,i);
										String xingq=DataUtil.getWeek(strtime);
										// This branch joins date and weekday with no separator and
										// the other uses a tab; the dialog keeps only the first 10
										// characters either way.
										String orderdate=strtime+"星期"+xingq;
										listtime.add(orderdate);
									}
									dialog(listtime,tv_deliveryTime);
								}else{
									for(int i=0;i>-7;i--){
										String strtime=DataUtil.beforTheDay(systime,i);
										String xingq=DataUtil.getWeek(strtime);
										listtime.add(strtime+"\t"+"星期"+xingq);
									}
									dialog(listtime,tv_deliveryTime);
								    	
									}
								break;
							default:
								break;
							}
						}
					}; 
					
					//JsonOrderSave订单保存接口
					private class JsonOrderSave extends JsonHttpResponseHandler{
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								// If code or msg is missing, a JSONException is thrown and only
								// printed, so the user sees no message.
								boolean code = response.getBoolean("code");
								String msg = response.getString("msg");
								if(code){
									JSONObject data = response.getJSONObject("data");
									// In new-order mode this is the only place orderid is set;
									// submitting before this response arrives sends no id.
									systime = data.getString("systime");
									JSONObject order = data.getJSONObject("order");
									orderid = order.getString("id");
									
									SharedPreferences spid=getSharedPreferences("spid", MODE_PRIVATE);
									SharedPreferences.Editor editor=spid.edit();
									editor.putString("oid", orderid);
									editor.commit();
									
								}else{
									MyToast.mytoast(getApplicationContext(), msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
					//JsonGetShoppingCat购物车商品接口
					private class JsonGetShoppingCat extends JsonHttpResponseHandler{
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								boolean code = response.getBoolean("code");
								String msg = response.getString("msg");
								if(code){
									JSONArray array = response.getJSONArray("data");
									// Appends to the list made in addcatlist, then builds the
									// adapter once, after every row has been added.
									for(int i=0;i<array.length();i++){
									JSONObject data = array.getJSONObject(i);
									String id = data.getString("id");
									String amount = data.getString("amount");
									String unit = data.getString("unit");
									String price = data.getString("price");
									String productid = data.getString("productid");
									String description = data.getString("description");
									String name = data.getString("name");
									String image = data.getString("image");
									
									catlist.add(new ShoppingCatBean(id, amount, unit, price, productid, description, name, image));
									}
									
									OrderGoodsContentAdapter adapter = new OrderGoodsContentAdapter(getApplicationContext(), catlist);
									list_orderContent.setAdapter(adapter);
									Utility.setListViewHeightBasedOnChildren(list_orderContent);
									
								}else{
									MyToast.mytoast(getApplicationContext(), msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
					//JsonOrderUserInfo订单用户信息接口
					private class JsonOrderUserInfo extends JsonHttpResponseHandler{
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								boolean code = response.getBoolean("code");
								String msg = response.getString("msg");
								if(code){
									JSONObject object = response.getJSONObject("data");
									String shopname = object.getString("shopname");
									String contact = object.getString("contact");
									String address = object.getString("address");
									String cellphone = object.getString("cellphone");
									String early = object.getString("early");
									String late = object.getString("late");
									systime = object.getString("systime");
									strlist.add(shopname);
									strlist.add(contact);
									strlist.add(address);
									strlist.add(cellphone);
									strlist.add(early);
									strlist.add(late);
									strlist.add(systime);
									
									// Same hour rule as userinfo(), so keep the two in
									// step.
									int orderhour = Integer.parseInt(systime.trim().substring(11, 13).trim());
									if (orderhour > 6) {
										String strtime = DataUtil.beforTheDay(systime, -1);
										tv_deliveryTime.setText(strtime);
									} else {
										tv_deliveryTime.setText(systime.substring(0, 10));
									}
									
									OrderUserInfoAdapter adapter = new OrderUserInfoAdapter(getApplicationContext(), strlist);
									list_receiptInfo.setAdapter(adapter);
									Utility.setListViewHeightBasedOnChildren(list_receiptInfo);
									
								}else{
									MyToast.mytoast(getApplicationContext(), msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
					//JsonPaymentType订单付款方式
					private class JsonPaymentType extends JsonHttpResponseHandler{
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								boolean code = response.getBoolean("code");
								String msg = response.getString("msg");
								if(code){
									MyToast.mytoast(SumbitOrderActivity.this, msg);
									Intent intenClass = new Intent(SumbitOrderActivity.this,JiShiBaoActivity.class);
									intenClass.putExtra("result", "SUMBIT_ORDER");
									startActivity(intenClass);
									finish();
								}else{
									MyToast.mytoast(getApplicationContext(), msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
		//JsonUporder修改订单
					private class JsonUporder extends JsonHttpResponseHandler{
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								boolean code = response.getBoolean("code");
								String msg = response.getString("msg");
								if(code){
									// The payment type is set only after the update succeeds; this
									// toast shows while that second request runs.
									setPaymentType(orderid);
									MyToast.mytoast(getApplicationContext(), msg);
								}else{
									MyToast.mytoast(getApplicationContext(), msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
		//JsonOrderDetail订单详情接口
					private class JsonOrderDetail extends JsonHttpResponseHandler{
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								boolean code = response.getBoolean("code");
								String msg = response.getString("msg");
								if(code){
									JSONObject object = response.getJSONObject("data");
									JSONObject order = object.getJSONObject("order");
									String order_time = order.getString("order_time");
									String total = order.getString("total");
									
									JSONArray array = object.getJSONArray("orderdetails");
									for(int i=0;i<array.length();i++){
										JSONObject detail = array.getJSONObject(i);
										String detailid = detail.getString("id");
										String detailname = detail.getString("name");
										String detailimage = detail.getString("image");
										String detailamount = detail.getString("amount");
										String detailprice = detail.getString("price");
										String detailunit = detail.getString("unit");
										String detaildescription = detail.getString("description");
										// Detail rows have no productid, so the shorter
										// ShoppingCatBean constructor is used.
										catlist.add(new ShoppingCatBean(detailid, detailamount, detailunit, detailprice, detaildescription, detailname, detailimage));
									}
									// The order time replaces systime, so the date dialog and
									// userinfo() work from the order's own time, not the server's
									// current time.
									systime=order_time;
									tv_deliveryTime.setText(systime.substring(0,10));
									// The server's total overwrites the "totalprice" intent extra
									// that initRes displayed.
									tv_orderTotalPrice.setText(total);
									OrderGoodsContentAdapter adapter = new OrderGoodsContentAdapter(getApplicationContext(), catlist);
									list_orderContent.setAdapter(adapter);
									Utility.setListViewHeightBasedOnChildren(list_orderContent);
									// Runs after systime is set, because userinfo() parses the
									// hour from it.
									userinfo();
								}else{
									MyToast.mytoast(getApplicationContext(), msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
			
	
}
