/*
 * Runs a two-step password reset: the user enters a phone number and requests a verification code,
 * then enters the code and a new password twice. getCodes validates the number, keeps it in phone
 * and sends it through ToolModel. JsonGetCode sets isObtain only when the server reports success.
 * modifyPwd refuses to go on until isObtain is true, then sends the kept phone, the new password
 * and the code. JsonModefyPwd returns to the login screen on success. Both steps share one lazily
 * created ToolModel.
 */
package com.dravitec.loginmodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitec.jishibao.R;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends Activity {

    private TextView tv_title_name;
    private ImageView img_title_back;

    private EditText et_uphoneNum;
    private Button btn_getCodes;
    private EditText et_coeds;
    private EditText et_newPwd, et_confirmNewPwd;
    private Button btn_confirmModify;

    /**
     * Holds the text read by the last getCodes call, even when validation then rejected it.
     * modifyPwd sends this value, not the field's current text.
     */
    String phone = "";
    /**
     * Becomes true once a code request succeeds and is never reset on this screen.
     */
    boolean isObtain = false;
    ToolModel toolModel = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);

        initRes();
    }

    private void initRes() {

        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        img_title_back = (ImageView) findViewById(R.id.img_title_back);
        et_uphoneNum = (EditText) findViewById(R.id.et_uphoneNum);
        btn_getCodes = (Button) findViewById(R.id.btn_getCodes);
        et_coeds = (EditText) findViewById(R.id.et_coeds);
        et_newPwd = (EditText) findViewById(R.id.et_newPwd);
        et_confirmNewPwd = (EditText) findViewById(R.id.et_confirmNewPwd);
        btn_confirmModify = (Button) findViewById(R.id.btn_confirmModify);

        tv_title_name.setText(getResources().getString(R.string.forgetPwd));

        setOnClick();
    }

    private void setOnClick() {

        img_title_back.setOnClickListener(forgetPwdOnClickListener);
        btn_getCodes.setOnClickListener(forgetPwdOnClickListener);
        btn_confirmModify.setOnClickListener(forgetPwdOnClickListener);
    }

    private View.OnClickListener forgetPwdOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_getCodes:

                    //获取验证码
                    getCodes();
                    break;
                case R.id.btn_confirmModify:

                    modifyPwd();
                    break;

                // Back opens the login screen and finishes this one rather than only closing it.
                case R.id.img_title_back:
                    Intent intent = new Intent(getApplicationContext(), LoginAcitvity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * 获取验证码
     */
    private void getCodes() {

        phone = et_uphoneNum.getText().toString();

        // Accepts only an 11-character entry whose first character is "1". A 10-character entry,
        // or one starting with "2", gets the wrong-number toast and no request is sent. Characters
        // other than the first are not checked to be digits.
        if ("".equals(phone)) {

            MyToast.mytoast(getApplicationContext(), "请输入手机号码");
        } else if (phone.length() != 11) {

            MyToast.mytoast(getApplicationContext(), "请输入正确的手机号码");
        } else if (!(phone.subSequence(0, 1).equals("1"))) {

            MyToast.mytoast(getApplicationContext(), "请输入正确的手机号码");
        } else {

            if (toolModel == null) {

                toolModel = new ToolModel(getApplicationContext());
            }

            toolModel.getCodes(phone, new JsonGetCode());

        }
    }

    /**
     * 修改密码
     */
    private void modifyPwd() {

        String code = et_coeds.getText().toString();
        String newPwd = et_newPwd.getText().toString();
        String confirmNewpwd = et_confirmNewPwd.getText().toString();

        // Until a code request has succeeded, the reset is blocked and the toast asks for the
        // phone number.
        if (!(isObtain)) {
            MyToast.mytoast(getApplicationContext(), "请输入手机号码");
        } else if ("".equals(code)) {

            MyToast.mytoast(getApplicationContext(), "请输入验证码");
        } else if (code.length() != 6) {

            MyToast.mytoast(getApplicationContext(), "请输入正确的验证码");
        } else if (!(newPwd.equals(confirmNewpwd))) {

            // On a mismatch both password fields are cleared, so the user retypes both.
            MyToast.mytoast(getApplicationContext(), "密码和确认密码不一致，请重新输入");
            et_newPwd.setText("");
            et_confirmNewPwd.setText("");
        } else {

            if (toolModel == null) {
                toolModel = new ToolModel(getApplicationContext());
            }

            // confirmNewpwd equals newPwd at this point, so either value would give the same
            // request.
            toolModel.forgetPwd(phone, confirmNewpwd, code, new JsonModefyPwd());
        }

    }


    /**
     * 获取验证码
     */
    private class JsonGetCode extends JsonHttpResponseHandler {

        /**
         * Reads boolean "code" and string "msg" from the response and shows the server's msg
         * either way. A missing or mistyped key ends in a printed JSONException with no toast.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);

            try {
                boolean code = response.getBoolean("code");
                String msg = response.getString("msg");

                if (code) {

                    // This flag is what lets modifyPwd send the reset.
                    isObtain = true;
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
     * 修改密码的接口
     */
    private class JsonModefyPwd extends JsonHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);

            try {
                boolean code = response.getBoolean("code");
                String msg = response.getString("msg");

                // On success the message is shown, then the login screen opens and this one
                // finishes.
                if (code) {
                    MyToast.mytoast(getApplicationContext(), msg);
                    Intent intent = new Intent(getApplicationContext(), LoginAcitvity.class);
                    startActivity(intent);
                    finish();
                } else {
                    MyToast.mytoast(getApplicationContext(), msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
