/*
 * Lets the user change an early and a late time, each chosen from a list dialog, and sends both to
 * the server. The current values come from the "spReg" preferences. Tapping a time field builds a
 * list of whole hours and opens dialog, which writes the chosen hour into that field. The OK
 * button sends both field texts with the saved token through ToolModel. On a true code,
 * JsonUpModifyTime stores them back into the preferences and calls classintent. classintent either
 * returns to the order-submission screen or just finishes, depending on the "intentClass" extra.
 */
package com.dravitec.jishibao.myfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitec.jishibao.R;
import com.dravitec.jishibao.SumbitOrderActivity;
import com.dravitec.jishibao.adapter.DiaLogAddressAdapter;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.dravitec.util.NetWorkUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyTimeActiwity extends Activity {
	private ImageView img_title_back;
	private TextView tv_title_name,tv_upEarlyTime,tv_upLateTime;
	private Button btn_modifyTimeOk;
	
	SharedPreferences sp ;
	String  orderid, early,  late;
	/**
	 * Last tapped row index, shared by both dialogs and kept between dialog openings. A dialog
	 * confirms a row only when it is tapped while already equal to this value.
	 */
	int current_select = 0;
	String returnInfo = "";
	
	String intentClass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifytime);
		
		initRes();
	}
	
	private void initRes() {		
		img_title_back=(ImageView)findViewById(R.id.img_title_back);
		tv_title_name=(TextView)findViewById(R.id.tv_title_name);
		tv_upEarlyTime=(TextView)findViewById(R.id.tv_upEarlyTime);
		tv_upLateTime=(TextView)findViewById(R.id.tv_upLateTime);
		btn_modifyTimeOk=(Button)findViewById(R.id.btn_modifyTimeOk);
		
		intentClass=getIntent().getStringExtra("intentClass");
		
		tv_title_name.setText(getResources().getString(R.string.modifyTime));
		
		// Must be set before any click can reach upModifyTime or its response handler, since both
		// read it.
		sp = getSharedPreferences("spReg", Context.MODE_PRIVATE);
		tv_upEarlyTime.setText(sp.getString("early_time", ""));
		tv_upLateTime.setText(sp.getString("late_time", ""));
		
		img_title_back.setOnClickListener(uptimeonclick);
		tv_upEarlyTime.setOnClickListener(uptimeonclick);
		tv_upLateTime.setOnClickListener(uptimeonclick);
		btn_modifyTimeOk.setOnClickListener(uptimeonclick);
	}
	
	private View.OnClickListener uptimeonclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_upEarlyTime:
				ArrayList<String> timeList=new ArrayList<String>();
				// The pre-increment means the first entry is 10:00, so eleven entries run from
				// 10:00 to 20:00.
				int earlytime=9;
				for(int i=0;i<11;i++){
					timeList.add(++earlytime+":00");
				}
				dialog(timeList, tv_upEarlyTime);
				break;
				
			case R.id.tv_upLateTime:
				ArrayList<String> latetimeList=new ArrayList<String>();
				// The late list starts one hour later: ten entries from 11:00 to 20:00.
				int latetime=10;
				for(int i=0;i<10;i++){
					latetimeList.add(++latetime+":00");
				}
				dialog(latetimeList, tv_upLateTime);
				break;
				
			case R.id.btn_modifyTimeOk:
				upModifyTime();
				break;
				
			case R.id.img_title_back:
				classintent();
				break;
			}
		}
	};
	
	public void upModifyTime(){
		if (!NetWorkUtil.isNetwork(ModifyTimeActiwity.this)) {
			//判断网络状态
			MyToast.mytoast(ModifyTimeActiwity.this,"当前网络不可用");
		} else {
			// The request sends the texts currently shown, which are the saved values unless a
			// dialog has replaced them. They are kept in early and late so the success handler
			// stores exactly what was sent.
			String token=sp.getString("token", "");
			early=tv_upEarlyTime.getText().toString();
			late=tv_upLateTime.getText().toString();
			ToolModel toolModel=new ToolModel(getApplicationContext());
			toolModel.upModifyTime(token, early, late,new JsonUpModifyTime());
		}
	}
	
	private class JsonUpModifyTime extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			
			try {
				boolean code=  response.getBoolean("code");
				String msg = response.getString("msg");
				// Only a true code saves the times and leaves the screen; a false code just toasts
				// msg and keeps the screen open.
				if (code) {
					MyToast.mytoast(getApplicationContext(), msg);
						
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("early_time", early);
					editor.putString("late_time", late);
					editor.commit();
					//成功，回退
					classintent();
					
				} else {
					MyToast.mytoast(getApplicationContext(), msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 列表对话框
	 */
	private void dialog(final ArrayList<String> listStr,final TextView textView) {

		// Each call builds a new dialog. The final parameters let the item listener set the chosen
		// text on the given field and dismiss this dialog.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = LayoutInflater.from(this).inflate(
				R.layout.dailog_setaddress, null);
		ListView list_dailogAddress = (ListView) view
				.findViewById(R.id.list_dailogAddress);
		final DiaLogAddressAdapter adapter = new DiaLogAddressAdapter(this,
				listStr);
		list_dailogAddress.setAdapter(adapter);

		dialog.setContentView(view);
		dialog.show();
		list_dailogAddress.requestFocus();
		list_dailogAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Selection takes two taps. With current_select at 0, tapping row 3 only marks it;
				// tapping row 3 again writes its text (for example "13:00" in the early list) into
				// the field and dismisses the dialog. Because current_select starts at 0 and
				// carries over, the first tap on a row equal to it confirms at once.
				if (current_select == position) {
					returnInfo = listStr.get(position);
					textView.setText(listStr.get(position));
					dialog.dismiss();
				}
				// Updated after the check above, so the next tap compares against this one. The
				// adapter is then told which row is selected and redrawn.
				current_select = position;
				adapter.select(position);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	private void classintent(){
		// The null check comes first because the screen can be opened without the "intentClass"
		// extra, and calling equals on null would throw.
		if (intentClass!=null) {
			if (intentClass.equals("sumbitOrder")) {
				
				
				// The order id is read from the "spid" preferences under "oid" and passed back
				// with the "modifytime" marker when the submission screen is reopened.
				SharedPreferences spid=getSharedPreferences("spid", Context.MODE_PRIVATE);
				String oid=spid.getString("oid", "");
				
				Intent intenClass = new Intent(ModifyTimeActiwity.this,SumbitOrderActivity.class);
				intenClass.putExtra("classIntent", "modifytime");
				intenClass.putExtra("orderid", oid);
				startActivity(intenClass);
				finish();
			}else{
				finish();
			}
		}else{
			finish();
		}
	}
}
