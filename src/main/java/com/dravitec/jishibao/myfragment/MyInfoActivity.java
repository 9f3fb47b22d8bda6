/*
 * Shows and edits the shop profile kept in the "spReg" shared preferences. setview fills the
 * fields from the stored values at start. The confirm button runs upUserInfo, which checks the
 * network and that all four fields are filled, then sends them with the stored token through
 * ToolModel. The trimmed values are kept in fields so that JsonUpUserInfo can write them back to
 * the preferences once the server reports success. The username is shown but is not sent.
 */
package com.dravitec.jishibao.myfragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitec.jishibao.R;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.dravitec.util.NetWorkUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends Activity {

	private ImageView img_title_back;
	private TextView tv_title_name;
	private TextView tv_userName;
	private EditText et_myshopName;
	private EditText et_myContacts;
	private EditText et_myAddress;
	private EditText et_myuserphon;
	private Button btn_infoOk;
	/**
	 * Opened in setview and used again by upUserInfo and the response handler, so setview has to
	 * run before the button is pressed.
	 */
	SharedPreferences sp;
	/**
	 * The last values submitted, already trimmed. These are what gets saved when the server
	 * confirms, not the text in the fields at that moment.
	 */
	String shopname;
	String contact;
	String cellphone;
	String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);

		initRes();
	}

	private void initRes() {
		img_title_back = (ImageView) findViewById(R.id.img_title_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		et_myshopName = (EditText) findViewById(R.id.et_myshopName);
		et_myContacts = (EditText) findViewById(R.id.et_myContacts);
		et_myAddress = (EditText) findViewById(R.id.et_myAddress);
		et_myuserphon = (EditText) findViewById(R.id.et_myuserphon);
		btn_infoOk = (Button) findViewById(R.id.btn_infoOk);

		setview();
	}

	private void setview() {

		// Missing keys come back as empty strings, so a profile with nothing stored shows blank
		// fields.
		sp = getSharedPreferences("spReg", MODE_PRIVATE);

		String spusername = sp.getString("username", "");
		String spshopname = sp.getString("shopname", "");
		String spcontact = sp.getString("contact", "");
		String spaddress = sp.getString("address", "");
		String spcellphone = sp.getString("cellphone", "");

		tv_title_name.setText(getResources().getString(R.string.myinfo));

		img_title_back.setOnClickListener(onclick);

		tv_userName.setText(spusername);
		et_myshopName.setText(spshopname);
		et_myContacts.setText(spcontact);
		et_myAddress.setText(spaddress);
		et_myuserphon.setText(spcellphone);

		img_title_back.setOnClickListener(onclick);
		btn_infoOk.setOnClickListener(onclick);

	}

	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.img_title_back:
				finish();
				break;

			case R.id.btn_infoOk:

				upUserInfo();
				break;

			default:
				break;
			}
		}
	};

	private void upUserInfo() {

		// Without a network nothing is read or sent, and only a toast appears.
		if (!NetWorkUtil.isNetwork(MyInfoActivity.this)) {

			MyToast.mytoast(MyInfoActivity.this, "当前网络不可用");

		} else {

			// The token is read from the same preferences, and an absent one is sent as an empty
			// string.
			String token = sp.getString("token", "");

			shopname = et_myshopName.getText().toString().trim();
			contact = et_myContacts.getText().toString().trim();
			address = et_myAddress.getText().toString().trim();
			cellphone = et_myuserphon.getText().toString().trim();

			// Fields are checked in this order and only the first empty one is reported. For
			// example, with the shop name filled and the contact blank, only the contact prompt
			// appears and nothing is sent.
			if ("".equals(shopname)) {

				MyToast.mytoast(getApplicationContext(), "请输入店名");

			} else if ("".equals(contact)) {

				MyToast.mytoast(getApplicationContext(), "请输入联系人");

			} else if ("".equals(address)) {

				MyToast.mytoast(getApplicationContext(), "请输入地址");

			} else if ("".equals(cellphone)) {

				MyToast.mytoast(getApplicationContext(), "请输入手机号码");

			} else {

				ToolModel toolModel = new ToolModel(getApplicationContext());
				toolModel.upUserInfo(token, shopname, contact, address, cellphone,
						new JsonUpUserInfo());

			}

		}

	}

	/**
	 * Handles a JSON reply. A true "code" means the server accepted the update, and in either case
	 * the server's "msg" is shown.
	 */
	private class JsonUpUserInfo extends JsonHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);

			try {
				boolean code = response.getBoolean("code");
				String msg = response.getString("msg");

				if (code) {

					MyToast.mytoast(getApplicationContext(), msg);

					// Preferences change only after success, so a rejected request leaves the
					// stored profile, and what the fields show next time, as it was.
					SharedPreferences.Editor editor = sp.edit();

					editor.putString("shopname", shopname);
					editor.putString("contact", contact);
					editor.putString("address", address);
					editor.putString("cellphone", cellphone);

					editor.commit();

				} else {

					MyToast.mytoast(getApplicationContext(), msg);
				}

			} catch (JSONException e) {

				// A reply without "code" or "msg" ends here, and nothing is shown or stored.
				e.printStackTrace();
			}

		}
	}
}
