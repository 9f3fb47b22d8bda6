/*
 * Collection screen: it looks up the title bar and list, and requests the user's collected goods
 * through ToolModel with the token stored in the "spReg" preferences. The back arrow finishes the
 * activity. Responses arrive in JsonGetCollcet.
 */
package com.dravitec.jishibao.myfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitec.jishibao.R;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.dravitec.util.NetWorkUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends Activity {

	private ImageView img_title_back;
	private TextView tv_title_name;
	private ListView list_myCollect;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollect);
		initRes();
	}
	
	private void initRes() {
		img_title_back=(ImageView)findViewById(R.id.img_title_back);
		tv_title_name=(TextView)findViewById(R.id.tv_title_name);
		list_myCollect=(ListView)findViewById(R.id.list_myCollect);
		
		// Called before the title is set. This is harmless because the request is asynchronous and
		// the handler does not touch the title.
		getMyCollect();
		
		tv_title_name.setText(getResources().getString(R.string.myCollect));
		
		img_title_back.setOnClickListener(collectonclick);
	}
	
	private View.OnClickListener collectonclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private void getMyCollect(){
		if (!NetWorkUtil.isNetwork(MyCollectActivity.this)) {
			//判断网络状态
			MyToast.mytoast(MyCollectActivity.this,"当前网络不可用");
		} else {
			String token = getSharedPreferences("spReg", Context.MODE_PRIVATE).getString("token", "");
			ToolModel toolModel=new ToolModel(getApplicationContext());
			// The two numeric arguments are passed to ToolModel.getCollect as fixed values.
			toolModel.getCollect(token, 10, 10, new JsonGetCollcet());
		}
	}
	
	private class JsonGetCollcet extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			
			try {
				boolean code=response.getBoolean("code");
				String msg=response.getString("msg");
				// Only a false code produces visible feedback, by toasting msg. A missing "code"
				// or "msg" key raises JSONException, which is caught and printed.
				if (!code) {
					MyToast.mytoast(getApplicationContext(), msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
