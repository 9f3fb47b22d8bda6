/*
 * Contact-staff screen: it shows a staff phone number from its layout. Tapping the call text
 * places a call to that number. The back arrow closes the screen.
 */
package com.dravitec.jishibao.myfragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitec.jishibao.R;

public class ContactStaffActivity extends Activity {
	private ImageView img_title_back;
	private TextView tv_title_name,tv_Call,tv_staffPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactstaff);
		
		initRes();
	}
	
	private void initRes(){
		img_title_back=(ImageView)findViewById(R.id.img_title_back);
		tv_title_name=(TextView)findViewById(R.id.tv_title_name);
		tv_Call=(TextView)findViewById(R.id.tv_Call);
		tv_staffPhone=(TextView)findViewById(R.id.tv_staffPhone);
		
		tv_title_name.setText(getResources().getString(R.string.contactStaff));
		
		// One shared listener serves both views and tells them apart by view id.
		img_title_back.setOnClickListener(onclick);
		tv_Call.setOnClickListener(onclick);
	}
	
	private View.OnClickListener onclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_title_back:
				finish();
				break;
				
			case R.id.tv_Call:
				/**
				 * 打电话
				 */
				String phone=tv_staffPhone.getText().toString();
		       // ACTION_CALL places the call directly instead of opening the dialer, so the app
		       // needs the CALL_PHONE permission. The number dialed is whatever text tv_staffPhone
		       // currently shows, prefixed with "tel:".
		       Intent phoneIntent = new Intent(Intent.ACTION_CALL); 
		       Uri data = Uri.parse("tel:" + phone); 
		       phoneIntent.setData(data); 
		       startActivity(phoneIntent); 
				break;
			}
			
		}
	};
}
