/*
 * Shows the user's frequently bought goods, or an empty-state panel when there are none. Once the
 * host activity exists, initRes finds the views, sets up the title bar and click handling, and
 * starts the request through ToolModel using the token saved in the "spReg" preferences.
 * JsonGetOftenBuy then parses the JSON reply into oftenbuyList and switches between the list and
 * the empty panel. The cart icon opens the shopping cart, and the "to shopping" button opens the
 * main activity and closes the current one.
 */
package com.dravitec.jishibao.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitec.jishibao.JiShiBaoActivity;
import com.dravitec.jishibao.R;
import com.dravitec.jishibao.ShoppingCatActivity;
import com.dravitec.jishibao.adapter.OftenBuyAdapter;
import com.dravitec.jishibao.bean.GoodsInfoBean;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.dravitec.util.NetWorkUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OftenbuyFragment extends Fragment {

	private ImageView img_title_back,img_title_cat;
	private TextView tv_title_name;
	private ListView list_ofterbuy;
	private LinearLayout ll_nooftenbuy;
	private Button btn_toShopping;
	
	/**
	 * Created anew by each getOftenBuy call before the request is sent; the response handler
	 * appends to it, so it must exist before any reply arrives.
	 */
	private ArrayList<GoodsInfoBean> oftenbuyList;
	/**
	 * Created on first use and reused by later requests from this fragment.
	 */
	ToolModel toolModel=null;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_nooftenbuy, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views are looked up here rather than in onCreateView because getView() only returns
		// the inflated layout after onCreateView has returned.
		initRes();
	}
	
	

	private void initRes() {
		img_title_back=(ImageView)getView().findViewById(R.id.img_title_back);
		tv_title_name=(TextView)getView().findViewById(R.id.tv_title_name);
		img_title_cat=(ImageView)getView().findViewById(R.id.img_title_cat);
		ll_nooftenbuy=(LinearLayout)getView().findViewById(R.id.ll_nooftenbuy);
		list_ofterbuy=(ListView)getView().findViewById(R.id.list_ofterbuy);
		btn_toShopping=(Button)getView().findViewById(R.id.btn_toShopping);
		
		img_title_back.setVisibility(View.GONE);
		
		tv_title_name.setText(getResources().getString(R.string.oftenbuy));
		
		img_title_cat.setVisibility(View.VISIBLE);
		
		//初始点击方法
		img_title_cat.setOnClickListener(onclick);
		btn_toShopping.setOnClickListener(onclick);
		
		// Runs last, so every view the response handler touches has already been found.
		getOftenBuy();
	}
	
	/**
	 * As a field initializer this runs when the fragment is constructed, so the listener already
	 * exists when initRes attaches it to both views.
	 */
	private View.OnClickListener onclick =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.img_title_cat:
				Intent intent=new Intent(getActivity(),ShoppingCatActivity.class);
				startActivity(intent);

				break;

			case R.id.btn_toShopping:
				Intent shoppingIntent=new Intent(getActivity(),JiShiBaoActivity.class);
				startActivity(shoppingIntent);
				// Finishing the host after starting the main activity keeps the user from coming
				// back to this screen with the back key.
				getActivity().finish();
				
				break;
			}
		}
	};
	
	/**
	 * 获取常购商品
	 */
	private  void getOftenBuy(){
		// Without a network only a toast is shown; no request is made and the list and empty panel
		// keep their layout visibility.
		if (!NetWorkUtil.isNetwork(getActivity())) {
			//判断网络状态
			MyToast.mytoast(getActivity(),"当前网络不可用");
		} else {
			//初始化list
			oftenbuyList=new ArrayList<GoodsInfoBean>();
			
			SharedPreferences sp = getActivity().getSharedPreferences("spReg", Context.MODE_PRIVATE);
			String token=sp.getString("token", "");
			// Created lazily because getActivity() returns null until the fragment is attached.
			if (toolModel == null) {
				toolModel = new ToolModel(getActivity());
			}
			toolModel.getOftenBuy(token, "10", "0", new JsonGetOftenBuy());
		}
	}
	
	public  class JsonGetOftenBuy extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			
			try {
				
				// When code is false, msg is toasted and nothing is added, so the empty panel is
				// shown below.
				boolean code = response.getBoolean("code");
				String msg = response.getString("msg");
				if (code) {
					JSONArray array= response.getJSONArray("data");
					// Every element must have all nine keys, including "short", which is stored as
					// shor; a missing key raises JSONException and stops the loop.
					for (int i = 0; i < array.length(); i++) {
						JSONObject data = array.getJSONObject(i);
						String id = data.getString("id");
						String name = data.getString("name");
						String image = data.getString("image");
						String description = data.getString("description");
						String price = data.getString("price");
						String unit = data.getString("unit");
						String shor = data.getString("short");
						String amount = data.getString("amount");
						String collect = data.getString("collect");
						oftenbuyList.add(new GoodsInfoBean(id, name, image, description, price, unit, shor, amount, collect));
					}
				}else{
					MyToast.mytoast(getActivity(),msg);
				}
				
				// Exactly one of the two views is visible. For example, a reply with three items
				// shows the list with a new adapter, while an empty data array or a false code
				// shows ll_nooftenbuy.
				if (oftenbuyList.size()==0) {
					list_ofterbuy.setVisibility(View.GONE);
					ll_nooftenbuy.setVisibility(View.VISIBLE);
				}else{
					list_ofterbuy.setVisibility(View.VISIBLE);
					ll_nooftenbuy.setVisibility(View.GONE);
					
					OftenBuyAdapter adapter=new OftenBuyAdapter(getActivity(), oftenbuyList);
					list_ofterbuy.setAdapter(adapter);
				}
				
			} catch (JSONException e) {
				// When parsing fails, the visibility switch above is skipped, so rows parsed
				// before the bad element stay in oftenbuyList but are not shown.
				e.printStackTrace();
			}
		}
	}
}
