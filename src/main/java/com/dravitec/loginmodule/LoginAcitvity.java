/*
 * Handles sign-in: checks that phone and password are non-empty, sends them through ToolModel, and
 * on success makes a second request for the user's profile before opening the main screen.
 * JsonLogin saves the returned token in the "spReg" preferences and the typed credentials in
 * "spuser", then calls getUserInfo. getUserInfo reads the token back and requests the profile.
 * JsonGetUserInfo writes the profile fields into "spReg" through the sp field, then opens
 * JiShiBaoActivity with result "Login" and finishes. Links also lead to the forgot-password and
 * registration screens.
 */
package com.dravitec.loginmodule;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitec.jishibao.JiShiBaoActivity;
import com.dravitec.jishibao.R;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.dravitec.util.NetWorkUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginAcitvity extends Activity {

    private ImageView img_title_back;
    private TextView tv_title_name;
    private EditText et_loginPhone, et_loginPwd;
    private Button btn_login;
    private Button btn_newDeshes;
    private TextView tv_forgetPwd, tv_noAccount;

    /**
     * Assigned in getUserInfo just before the profile request. JsonGetUserInfo writes through it,
     * so that callback depends on getUserInfo having run first.
     */
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initRes();
    }

    private void initRes() {

        img_title_back = (ImageView) findViewById(R.id.img_title_back);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);

        et_loginPhone = (EditText) findViewById(R.id.et_loginPhone);
        et_loginPwd = (EditText) findViewById(R.id.et_loginPwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_newDeshes = (Button) findViewById(R.id.btn_newDeshes);

        tv_forgetPwd = (TextView) findViewById(R.id.tv_forgetPwd);
        tv_noAccount = (TextView) findViewById(R.id.tv_noAccount);

        // The title's back arrow is hidden on this screen.
        img_title_back.setVisibility(View.GONE);
        tv_title_name.setText(getResources().getString(R.string.login));

        setloginClick();
    }

    private void setloginClick() {

        btn_login.setOnClickListener(loginClick);
        btn_newDeshes.setOnClickListener(loginClick);
        tv_forgetPwd.setOnClickListener(loginClick);
        tv_noAccount.setOnClickListener(loginClick);
    }


    private View.OnClickListener loginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.btn_login://登录
                    login();
                    break;
                case R.id.btn_newDeshes:
                    // This button only shows an in-development toast.
                    MyToast.mytoast(getApplicationContext(), "正在开发中......");
                    break;
                case R.id.tv_forgetPwd://忘记密码
                    intent(ForgetPwdActivity.class);
                    break;
                case R.id.tv_noAccount://注册

                    intent(RegisteredActivity.class);
                    break;
            }
        }
    };

    /**
     * Opens cls and finishes the login screen, so going back from those screens needs them to
     * start LoginAcitvity again, as ForgetPwdActivity does.
     */
    private void intent(Class<?> cls) {
        Intent regIntent = new Intent(getApplicationContext(), cls);
        startActivity(regIntent);
        finish();
    }

    //登录
    private void login() {

        // Network is checked first; without a connection no field is read and nothing is sent.
        if (!NetWorkUtil.isNetwork(this)) {
            MyToast.mytoast(getApplicationContext(), "当前网络不可用");
        } else {
            String phone = et_loginPhone.getText().toString();
            String pwd = et_loginPwd.getText().toString();

            // Only emptiness is checked here, with no length or leading-digit check like the one
            // in ForgetPwdActivity.
            if ("".equals(phone)) {
                MyToast.mytoast(getApplicationContext(), "请输入用户名");
            } else if ("".equals(pwd)) {

                MyToast.mytoast(getApplicationContext(), "请输入密码");
            } else {

                ToolModel toolModel = new ToolModel(getApplicationContext());
                toolModel.login(phone, pwd, new JsonLogin());
            }
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {

        // Called only from JsonLogin, after the token has been committed. If the network check
        // fails here, the token stays stored but the user remains on this screen.
        if (!NetWorkUtil.isNetwork(this)) {
            MyToast.mytoast(this, "当前网络不可用");
        } else {
            sp = getSharedPreferences("spReg", MODE_PRIVATE);
            // JsonLogin's commit has already written the token, so this read returns it. The empty
            // default would be sent only if the key were missing.
            String token = sp.getString("token", "");

            ToolModel toolModel = new ToolModel(getApplicationContext());
            toolModel.userInfo(token, new JsonGetUserInfo());
        }
    }

    /**
     * 请求用户信息的接口
     */
    private class JsonGetUserInfo extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);

            try {
                boolean code = response.getBoolean("code");
                String msg = response.getString("msg");

                // Every listed key must be present in "data". getString throws JSONException on a
                // missing one before any putString runs, so nothing is saved and the screen stays
                // open.
                if (code) {


                    JSONObject object = response.getJSONObject("data");
                    String balance = object.getString("balance");
                    String username = object.getString("username");
                    String num = object.getString("num");
                    String address = object.getString("address");
                    String cellphone = object.getString("cellphone");
                    String early_time = object.getString("early_time");
                    String score = object.getString("score");
                    String late_time = object.getString("late_time");
                    String shopname = object.getString("shopname");
                    String contact = object.getString("contact");

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("balance", balance);
                    editor.putString("username", username);
                    editor.putString("num", num);
                    editor.putString("address", address);
                    editor.putString("cellphone", cellphone);
                    editor.putString("early_time", early_time);
                    editor.putString("score", score);
                    editor.putString("late_time", late_time);
                    editor.putString("shopname", shopname);
                    editor.putString("contact", contact);
                    // All ten fields are written in one commit next to the token already stored in
                    // "spReg".
                    editor.commit();

                    Intent intent = new Intent(getApplicationContext(), JiShiBaoActivity.class);
                    // The "result" extra set to "Login" tells JiShiBaoActivity it was opened from
                    // this screen.
                    intent.putExtra("result", "Login");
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

    /**
     * 登录的接口
     */
    private class JsonLogin extends JsonHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);

            try {
                boolean code = response.getBoolean("code");
                String msg = response.getString("msg");

                if (code) {

                    MyToast.mytoast(getApplicationContext(), msg);

                    // The token is read from data.token. It is stored before the profile request
                    // because getUserInfo reads it back from preferences instead of receiving it
                    // as an argument.
                    String token = response.getJSONObject("data").getString("token");

                    SharedPreferences spReg = getSharedPreferences("spReg", MODE_PRIVATE);
                    SharedPreferences.Editor editor = spReg.edit();
                    editor.putString("token", token);
                    editor.commit();

                    // The phone and password are saved exactly as typed into "spuser", under
                    // "username" and "pwd".
                    SharedPreferences spuser = getSharedPreferences("spuser", MODE_PRIVATE);
                    SharedPreferences.Editor editoruser = spuser.edit();
                    editoruser.putString("username", et_loginPhone.getText().toString());
                    editoruser.putString("pwd", et_loginPwd.getText().toString());
                    editoruser.commit();
                    // Starts the second request; the login screen stays open until JsonGetUserInfo
                    // succeeds.
                    getUserInfo();
                } else {
                    MyToast.mytoast(getApplicationContext(), msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
