/*
 * Drives a store registration form: it collects phone, password, store details, a district and two
 * delivery times, checks them in a fixed order and sends them through ToolModel.newReg. When the
 * server replies with code true, it opens the login screen. Phone edits and focus changes keep the
 * shared phone field current. At 11 characters they also ask the server whether the number exists,
 * which sets isPhone and the hint under the field. Each onStart reloads the district list, which
 * feeds both the area dialog and the name-to-id lookup used on submit. The district and time
 * pickers share one list dialog whose selection state lives in current_select.
 */
package com.dravitec.loginmodule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitec.jishibao.R;
import com.dravitec.jishibao.adapter.DiaLogAddressAdapter;
import com.dravitec.jishibao.bean.AddressBean;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.dravitec.util.NetWorkUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredActivity extends Activity {

	private ImageView img_title_back;
	private TextView tv_title_name;
	private EditText et_regPhoneNum;
	private TextView tv_regPhonePoint;
	private EditText et_regPwd;
	private EditText et_regStorsName;
	private EditText et_regContacts;
	private TextView tv_regArea;
	private EditText et_regAddress;
	private TextView tv_regEarlyTime;
	private TextView tv_regLateTime;
	private EditText et_regPromoterID;
	private Button btn_regComplete;
	private TextView tv_regUserLogin;
	private EditText et_regcode;
	private Button btn_getregCodes;
	
	/**
	 * Created on first use by whichever request runs first, then reused by every later request.
	 */
	ToolModel toolModel = null;
	/**
	 * Copy of the phone text, refreshed only by the text watcher and the focus listener. It stays
	 * null until one of them fires, and both registered and getRegCode check for that.
	 */
	String phone;
	/**
	 * Starts true, so registration is refused until a JsonIsPhone reply with code false clears it.
	 * Every reply overwrites it, so it holds whichever reply arrived last.
	 */
	boolean isPhone=true;

	/**
	 * Rebuilt each time a time picker opens, so the early and late pickers never share entries.
	 */
	private ArrayList<String> timeList;
	
	/**
	 * District names in server order, at the same index as their AddressBean in addressList; the
	 * area dialog shows these rows.
	 */
	private ArrayList<String> addressListStr;
	
	

	/**
	 * Shared by every list dialog. A row is chosen only by tapping the same row twice in a row:
	 * the first tap highlights it, the second fills the TextView. Each dialog starts with no row
	 * highlighted.
	 */
	int current_select = 0;
	/**
	 * Text of the last row chosen in any dialog.
	 */
	String returnInfo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered);
		
		initRes();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// 获取地址列表
		getAddress();
	}

	private void initRes() {
		this.img_title_back = (ImageView) findViewById(R.id.img_title_back);
		this.tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		this.et_regPhoneNum = (EditText) findViewById(R.id.et_regPhoneNum);
		this.tv_regPhonePoint = (TextView) findViewById(R.id.tv_regPhonePoint);
		this.et_regPwd = (EditText) findViewById(R.id.et_regPwd);
		this.et_regStorsName = (EditText) findViewById(R.id.et_regStorsName);
		this.et_regContacts = (EditText) findViewById(R.id.et_regContacts);
		this.tv_regArea = (TextView) findViewById(R.id.tv_regArea);
		this.et_regAddress = (EditText) findViewById(R.id.et_regAddress);
		this.tv_regEarlyTime = (TextView) findViewById(R.id.tv_regEarlyTime);
		this.tv_regLateTime = (TextView) findViewById(R.id.tv_regLateTime);
		this.et_regPromoterID = (EditText) findViewById(R.id.et_regPromoterID);
		this.btn_regComplete = (Button) findViewById(R.id.btn_regComplete);
		this.tv_regUserLogin = (TextView) findViewById(R.id.tv_regUserLogin);
		this.et_regcode = (EditText) findViewById(R.id.et_regcode);
		this.btn_getregCodes = (Button) findViewById(R.id.btn_getregCodes);
	
		this.tv_title_name.setText(getResources().getString(
				R.string.registered));

		// Listeners are attached only after every view field has been looked up, since the
		// handlers read those fields.
		setMonitor();
	}
	
	private void setMonitor() {
		et_regPhoneNum.addTextChangedListener(phonechange);
		et_regPhoneNum.setOnFocusChangeListener(phoneOnFocusChange);
		img_title_back.setOnClickListener(regOnClickListener);
		btn_regComplete.setOnClickListener(regOnClickListener);
		tv_regUserLogin.setOnClickListener(regOnClickListener);
		tv_regArea.setOnClickListener(regOnClickListener);
		tv_regEarlyTime.setOnClickListener(regOnClickListener);
		tv_regLateTime.setOnClickListener(regOnClickListener);
		btn_getregCodes.setOnClickListener(regOnClickListener);
		
	}
	
	/**
	 * Only the first failing check is shown as a toast, and nothing is sent unless all required
	 * fields pass. The promoter ID is never checked, so it may be empty.
	 */
	private void registered() {
		if (NetWorkUtil.isNetwork(this)) {
			String pwd = this.et_regPwd.getText().toString();
			String storsName = this.et_regStorsName.getText().toString();
			String contacts = this.et_regContacts.getText().toString();
			String area = this.tv_regArea.getText().toString();
			// Replaces the displayed district name with its server id. If several names match, the
			// last one wins; a name with no match is sent unchanged.
			for (int i = 0;i < addressList.size();i++) {
				if (area.equals(addressList.get(i).getName())) {
					area = addressList.get(i).getId();
				}
			}
			String address = this.et_regAddress.getText().toString();
			String earlyTime = this.tv_regEarlyTime.getText().toString();
			String lateTime = this.tv_regLateTime.getText().toString();
			String promoterID = this.et_regPromoterID.getText().toString();
			String code = this.et_regcode.getText().toString();
			// The verification code is checked before the phone, so an empty code hides any phone
			// error.
			if ("".equals(code)) {
				MyToast.mytoast(getApplicationContext(), "请输入验证码");
			} else if (phone == null || "".equals(phone)) {
				MyToast.mytoast(getApplicationContext(), "请输入手机号码");
			} else if (phone.length() != 11) {
				MyToast.mytoast(getApplicationContext(), "请输入正确的手机号码");
			} else if (!phone.substring(0, 1).equals("1")) {
				MyToast.mytoast(getApplicationContext(), "请输入正确的手机号码");
			} else if (isPhone == true) {
				MyToast.mytoast(getApplicationContext(), "该用户名已存在");
			} else if ("".equals(pwd)) {
				MyToast.mytoast(getApplicationContext(), "请输入密码");
			} else if ("".equals(storsName)) {
				MyToast.mytoast(getApplicationContext(), "请输入店名");
			} else if ("".equals(contacts)) {
				MyToast.mytoast(getApplicationContext(), "请输入联系人姓名");
			} else if ("".equals(area)) {
				MyToast.mytoast(getApplicationContext(), "请选择区");
			} else if ("".equals(address)) {
				MyToast.mytoast(getApplicationContext(), "请输入地址");
			} else if ("".equals(earlyTime)) {
				MyToast.mytoast(getApplicationContext(), "请选择最早收货时间");
			} else if ("".equals(lateTime)) {
				MyToast.mytoast(getApplicationContext(), "请选择最晚收货时间");
			} else {
				// Built with the activity here, but with the application context in getAddress and
				// getRegCode; whichever call runs first decides which one is kept.
				if (toolModel == null) {
					toolModel = new ToolModel(this);
				}
				toolModel.newReg(code, phone, pwd, storsName, contacts, area,
						address, earlyTime, lateTime, promoterID,
						new JsonRegistered());
				
			}
		}else {
			MyToast.mytoast(getApplicationContext(),
					"当前网络不可用");
		}
	}

	private ArrayList<AddressBean> addressList;

	private void getAddress() {
		// Both lists are replaced before the request, so each reply fills fresh lists instead of
		// appending to old ones.
		addressList = new ArrayList<AddressBean>();
		addressListStr = new ArrayList<String>();
		if (toolModel == null) {
			toolModel = new ToolModel(getApplicationContext());
		}
		toolModel.getAddress("1", "1", new JsonGetAddress());
	}

	private void getRegCode() {
		// isEmpty also covers phone still being null when neither phone listener has fired yet.
		if (TextUtils.isEmpty(phone)) {
			MyToast.mytoast(getApplicationContext(), "请输入手机号码");
		} else if (phone.length() != 11 || !phone.substring(0, 1).equals("1")) {
			MyToast.mytoast(getApplicationContext(), "请输入正确的手机号码");
		} else {
			if (toolModel == null) {
				toolModel = new ToolModel(getApplicationContext());
			}
			toolModel.getRegCodes(phone, new JsonGetRegCode());
		}
	}

	/**
	 * JSON解析地址列表
	 */
	private class JsonGetAddress extends JsonHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				// The data array is read only when code is true. Each entry is added to both lists
				// at the same index. A JSONException partway through keeps the entries already
				// added.
				boolean code = response.getBoolean("code");
				if (code) {
					JSONArray array = response.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						String id = object.getString("id");
						String parentid = object.getString("parentid");
						String name = object.getString("name");
						String type = object.getString("type");
						addressList.add(new AddressBean(id, parentid, name, type));
						addressListStr.add(name);
					}
				} else {
					MyToast.mytoast(getApplicationContext(),
							"地址获取失败，请查看网络是否可用");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * JSON解析手机号是否存在
	 */
	private class JsonIsPhone extends JsonHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				boolean code = response.getBoolean("code");
				// A code of true means the number is already registered: the hint is shown and
				// isPhone blocks registered.
				if (code) {
					tv_regPhonePoint.setVisibility(View.VISIBLE);
					isPhone= true;
				} else {
					tv_regPhonePoint.setVisibility(View.GONE);
					isPhone= false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * JSON解析获取验证码
	 */
	private class JsonGetRegCode extends JsonHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				boolean code = response.getBoolean("code");
				// Both outcomes show the server's msg. If msg is missing, the JSONException is
				// only printed and no toast appears.
				String msg = response.getString("msg");
				if (code) {
	
					MyToast.mytoast(getApplicationContext(), msg);
				} else {
					MyToast.mytoast(getApplicationContext(), msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * JSON解析注册
	 */
	private class JsonRegistered extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				boolean code = response.getBoolean("code");
				String msg = response.getString("msg");
				if (code) {
					// On success the login screen is started and this activity is finished, so
					// Back does not return to the filled form.
					MyToast.mytoast(getApplicationContext(), msg);
					Intent backIntent = new Intent(RegisteredActivity.this,
							LoginAcitvity.class);
					startActivity(backIntent);
					finish();
				} else {
					MyToast.mytoast(getApplicationContext(), msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 弹出框
	 * 
	 * @param listStr
	 * @param textView
	 */
	private void dialog(final ArrayList<String> listStr, final TextView textView) {
		// Reset to -1 so that the first tap on any row, including row 0, only highlights it.
		current_select = -1;
		final Dialog dialog = new Dialog(this);
		// 填充对话框的布局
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
		list_dailogAddress
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Example: tap row 2 and it is highlighted; tap row 4 and the highlight
						// moves; tap row 4 again and its text goes into textView and the dialog
						// closes.
						if (current_select == position) {
							returnInfo = listStr.get(position);
							textView.setText(listStr.get(position));
							dialog.dismiss();
						}
						// Still runs after a dismiss; the update then lands on the closed dialog's
						// list.
						current_select = position;
						adapter.select(position);
						adapter.notifyDataSetChanged();
						
					}
				});
	}

	/**
	 * OnClickListener 点击事件
	 */
	private View.OnClickListener regOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_title_back:
				// The title back arrow and the login link both do the same thing: open the login
				// screen and finish this one.
				Intent backIntent = new Intent(RegisteredActivity.this,
						LoginAcitvity.class);
				startActivity(backIntent);
				finish();
				break;
			case R.id.btn_regComplete:
				registered();
				break;
			case R.id.tv_regUserLogin:
				Intent loginIntent = new Intent(RegisteredActivity.this,
						LoginAcitvity.class);
				startActivity(loginIntent);
				finish();
				break;
			case R.id.tv_regArea:
				// Passes the list as it is at click time, which is empty until the district reply
				// has arrived.
				dialog(addressListStr, tv_regArea);
				break;
			case R.id.tv_regEarlyTime:
				timeList = new ArrayList<String>();
				// Trace: earlytime is incremented before each add, going from 10 to 20, so the
				// list has 11 rows, "10:00" through "20:00".
				int earlytime = 9;
				for (int i = 0; i < 11; i++) {
					earlytime++;
					timeList.add(earlytime + ":00");
				}
				dialog(timeList, tv_regEarlyTime);
				break;
			case R.id.tv_regLateTime:
				timeList = new ArrayList<String>();
				// Same pattern starting from 11: 10 rows, "11:00" through "20:00".
				int latetime = 10;
				for (int i = 0; i < 10; i++) {
					latetime++;
					timeList.add(latetime + ":00");
				}
				dialog(timeList, tv_regLateTime);
				break;
			case R.id.btn_getregCodes:
				getRegCode();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 手机号改变
	 */
	private TextWatcher phonechange = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the whole field after every edit. A check is sent only at exactly 11
			// characters, so every edit that ends at 11 sends another request.
			phone = et_regPhoneNum.getText().toString();
			if (phone.length() == 11) {
				if (toolModel == null) {
					toolModel = new ToolModel(RegisteredActivity.this);
				}
				toolModel.isPhone(phone, new JsonIsPhone());
			}
		}
	};
	
	
	/**
	 * 手机号获得焦点 监听事件
	 */
	private View.OnFocusChangeListener phoneOnFocusChange=new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			phone = et_regPhoneNum.getText().toString();
			// Losing focus only refreshes phone. Gaining focus with 11 characters repeats the
			// existence check.
			if (hasFocus) {
				if (phone.length() == 11) {
					if (toolModel == null) {
						toolModel = new ToolModel(RegisteredActivity.this);
					}
					toolModel.isPhone(phone, new JsonIsPhone());
				}
			}
						
		}
	};
}
