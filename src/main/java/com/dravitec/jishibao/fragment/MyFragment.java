/*
 * "My" tab fragment that shows the user's phone, balance and points from the "spReg" preferences
 * and routes taps on its rows and buttons. Setup runs in a fixed chain once the host activity
 * exists: initRes finds the views, setview fills them, and setOnclick attaches one shared
 * listener. That listener dispatches on view id: the cart, profile, working-time and contact-staff
 * entries open activities; logout clears both stored preference files and goes to the login
 * screen; the remaining entries show a toast.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitec.jishibao.R;
import com.dravitec.jishibao.ShoppingCatActivity;
import com.dravitec.jishibao.myfragment.ContactStaffActivity;
import com.dravitec.jishibao.myfragment.ModifyTimeActiwity;
import com.dravitec.jishibao.myfragment.MyInfoActivity;
import com.dravitec.loginmodule.LoginAcitvity;
import com.dravitec.util.MyToast;

/**
 * 我的fragment页面
 */
public class MyFragment extends Fragment {

    private ImageView img_title_back;             // 标题返回按钮
    private TextView tv_title_name;               // 标题名称
    private ImageView img_title_cat;              // 标题购物车按钮
    private TextView tv_myphone;                  // 个人信息手机号
    private Button btn_signin;                    // 个人信息签到
    private TextView tv_orverNum;                 // 个人信息账户余额
    private TextView tv_integralNum;              // 个人信息积分
    private RelativeLayout rl_myOrder;            // 我的订单按钮
    private RelativeLayout rl_oftenbuy;           // 常购商品
    private RelativeLayout rl_myCollect;          // 我的收藏
    private RelativeLayout rl_myCoupon;           // 我的优惠券
    private RelativeLayout rl_myinfo;             // 我的资料
    private RelativeLayout rl_modifyTime;         // 修改上班时间
    private RelativeLayout rl_newDoom;            // 使用帮助新手入门
    private RelativeLayout rl_Complaints;         // 投诉信息
    private RelativeLayout rl_returnGoods;        // 退货说明
    private RelativeLayout rl_contactStaff;       // 联系后台人员
    private Button btn_revocationLogin;           // 注销登录


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.fragment_my, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because the lookups in initRes use getView(), which exists once onCreateView
        // has returned.
        initRes();
    }

    /**
     * 获取控件对象
     */
    private void initRes() {
        img_title_back = (ImageView) getView().findViewById(R.id.img_title_back);
        tv_title_name = (TextView) getView().findViewById(R.id.tv_title_name);
        img_title_cat = (ImageView) getView().findViewById(R.id.img_title_cat);
        tv_myphone = (TextView) getView().findViewById(R.id.tv_myphone);
        btn_signin = (Button) getView().findViewById(R.id.btn_signin);
        tv_orverNum = (TextView) getView().findViewById(R.id.tv_orverNum);
        tv_integralNum = (TextView) getView().findViewById(R.id.tv_integralNum);
        rl_myOrder = (RelativeLayout) getView().findViewById(R.id.rl_myOrder);
        rl_oftenbuy = (RelativeLayout) getView().findViewById(R.id.rl_oftenbuy);
        rl_myCollect = (RelativeLayout) getView().findViewById(R.id.rl_myCollect);
        rl_myCoupon = (RelativeLayout) getView().findViewById(R.id.rl_myCoupon);
        rl_myinfo = (RelativeLayout) getView().findViewById(R.id.rl_myinfo);
        rl_modifyTime = (RelativeLayout) getView().findViewById(R.id.rl_modifyTime);
        rl_newDoom = (RelativeLayout) getView().findViewById(R.id.rl_newDoom);
        rl_Complaints = (RelativeLayout) getView().findViewById(R.id.rl_Complaints);
        rl_returnGoods = (RelativeLayout) getView().findViewById(R.id.rl_returnGoods);
        rl_contactStaff = (RelativeLayout) getView().findViewById(R.id.rl_contactStaff);
        btn_revocationLogin = (Button) getView().findViewById(R.id.btn_revocationLogin);

        // setview must come after every lookup, since it writes into these views and then attaches
        // their listeners.
        setview();
    }

    /**
     * 页面设置信息，用户信息从本地获取
     */
    private void setview() {
        SharedPreferences sp = getActivity().getSharedPreferences("spReg",
                Context.MODE_PRIVATE);
        // The values are read once, when the view is set up, and each is an empty string if
        // absent, e.g. after logout has cleared "spReg". Later changes show only when this view is
        // built again.
        String username = sp.getString("username", "");
        String balance = sp.getString("balance", "");
        String score = sp.getString("score", "");

        img_title_back.setVisibility(View.GONE); // 不需要标题返回
        tv_title_name.setText(getResources().getString(R.string.my));// 标题的名称为“我的”
        img_title_cat.setVisibility(View.VISIBLE);// 标题的购物车功能显示
        tv_myphone.setText(username);
        tv_orverNum.setText(balance);
        tv_integralNum.setText(score);

        // Listeners are attached last, once every view they bind to has been found.
        setOnclick();
    }

    /**
     * 点击事件集合
     */
    private void setOnclick() {
        // Every entry shares the one onclick listener, which tells them apart by view id. Views
        // not listed here, such as tv_myphone, have no click handling.
        rl_myinfo.setOnClickListener(onclick);// 我的资料
        rl_contactStaff.setOnClickListener(onclick);// 联系客服
        rl_myCoupon.setOnClickListener(onclick);// 我的优惠券
        rl_modifyTime.setOnClickListener(onclick);//  修改时间
        rl_myCollect.setOnClickListener(onclick);//我的收藏
        img_title_cat.setOnClickListener(onclick);// 购物车
        btn_revocationLogin.setOnClickListener(onclick);// 注销登录
        btn_signin.setOnClickListener(onclick);// 签到
        rl_myOrder.setOnClickListener(onclick);// 我的订单
        rl_oftenbuy.setOnClickListener(onclick);// 常购商品
        rl_newDoom.setOnClickListener(onclick);// 新手入门
        rl_Complaints.setOnClickListener(onclick);//投诉信息
        rl_returnGoods.setOnClickListener(onclick);//退货说明

    }

    /**
     * 点击事件
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_title_cat://购物车

                    // Unlike the home tab, the host activity is not finished here, so going back
                    // from the cart returns to this page.
                    Intent intent = new Intent(getActivity(), ShoppingCatActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_signin://签到
                    MyToast.mytoast(getActivity(), "正在开发中......");

                    break;
                case R.id.rl_myOrder://我的订单
                    MyToast.mytoast(getActivity(), "正在开发中......");

                    break;
                case R.id.rl_oftenbuy:// 常购商品
                    MyToast.mytoast(getActivity(), "正在开发中......");

                    break;
                case R.id.rl_myCollect://我的收藏
                    MyToast.mytoast(getActivity(), "正在开发中......");

                    break;
                case R.id.rl_myCoupon:// 优惠券
                    MyToast.mytoast(getActivity(), "正在开发中......");

                    break;
                case R.id.rl_myinfo:// 我的资料
                    intent(MyInfoActivity.class);

                    break;
                case R.id.rl_modifyTime://修改时间
                    intent(ModifyTimeActiwity.class);

                    break;
                case R.id.rl_newDoom://新手入门
                    MyToast.mytoast(getActivity(), "正在开发中......");

                    break;
                case R.id.rl_Complaints://投诉信息
                    MyToast.mytoast(getActivity(), "正在开发中......");

                    break;
                case R.id.rl_returnGoods://退货说明
                    MyToast.mytoast(getActivity(), "正在开发中......");

                    break;
                case R.id.rl_contactStaff://联系客服人员
                    intent(ContactStaffActivity.class);
                    break;
                case R.id.btn_revocationLogin://注销登录
                    // Logout empties every key in both "spuser" and "spReg", including the token
                    // the home tab sends. commit() writes synchronously, so both files are cleared
                    // before the login screen opens.
                    SharedPreferences spuser = getActivity().getSharedPreferences(
                            "spuser", Context.MODE_PRIVATE);
                    SharedPreferences.Editor spusereditor = spuser.edit();
                    spusereditor.clear();
                    spusereditor.commit();

                    SharedPreferences sp = getActivity().getSharedPreferences(
                            "spReg", Context.MODE_PRIVATE);
                    SharedPreferences.Editor regEditor = sp.edit();
                    regEditor.clear();
                    regEditor.commit();
                    Intent logIntent = new Intent(getActivity(), LoginAcitvity.class);
                    startActivity(logIntent);
                    // Finishing the host activity removes it from the back stack, so going back
                    // from the login screen does not return to the logged-in pages.
                    getActivity().finish();// 关闭当前页面
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 页面跳转
     *
     * @param cls
     */
    private void intent(Class<?> cls) {
        // All three targets receive the same fixed "intentClass" extra, "myfragemte", and no other
        // data.
        Intent mintent = new Intent(getActivity(), cls);
        mintent.putExtra("intentClass", "myfragemte");
        startActivity(mintent);
    }
}
