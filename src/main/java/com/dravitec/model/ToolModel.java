/*
 * Turns each server endpoint into one method that copies its arguments into form parameters and
 * posts them asynchronously to the matching RequestAction address. No method returns data or waits
 * for it: the reply is delivered only to the JsonHttpResponseHandler the caller passes in. All
 * calls share one client and the Context given at construction. Apart from registration, login,
 * SMS codes and the phone check, the calls carry the token string the caller obtained earlier. The
 * order of calls, such as requesting a code before registration step two, is left to the caller
 * and the server.
 */
package com.dravitec.model;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Holds no request state between calls, so methods may be called in any order and repeatedly.
 */
public class ToolModel {
	/**
	 * One client per ToolModel instance; every request from this instance goes through it.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Passed along with every post rather than used for anything else here.
	 */
	Context context;

	public ToolModel(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 判断号码是否注册过
	 * 
	 * @param username
	 */
	public void isPhone(String username, JsonHttpResponseHandler backcall) {
		// Sends only the phone number under the key "username"; the server's reply says whether it
		// is taken.
		RequestParams p = new RequestParams();
		p.put("username", username);
		client.post(context, RequestAction.isPhone, p, backcall);

	}

	/**
	 * 获取地址数据
	 * 
	 * @param parentid
	 * @param type
	 * @param backcall
	 */
	public void getAddress(String parentid, String type,
			JsonHttpResponseHandler backcall) {
		// Both values are sent as strings exactly as given, so the caller chooses the parent
		// region and level for each lookup.
		RequestParams p = new RequestParams();
		p.put("parentid", parentid);
		p.put("type", type);
		client.post(context, RequestAction.getAddress, p, backcall);
	}

	/**
	 * 注册第一步
	 * 
	 * @param shopname
	 * @param contact
	 * @param district
	 * @param early
	 * @param late
	 * @param promoter
	 * @param backcall
	 */
	public void registered(String username, String password, String shopname,
			String contact, String district, String address, String early,
			String late, String promoter, JsonHttpResponseHandler backcall) {
		// The first registration step sends nine fields and no code. The same values must be kept
		// by the caller, because newReg sends them all again.
		RequestParams p = new RequestParams();
		p.put("username", username);
		p.put("password", password);
		p.put("shopname", shopname);
		p.put("contact", contact);
		p.put("district", district);
		p.put("address", address);
		p.put("early", early);
		p.put("late", late);
		p.put("promoter", promoter);
		client.post(context, RequestAction.registered, p, backcall);
	}

	/**
	 * 注册第二步
	 * 
	 * @param code
	 * @param username
	 * @param password
	 * @param backcall
	 */
	public void newReg(String code, String username, String password,
			String shopname, String contact, String district, String address,
			String early, String late, String promoter,
			JsonHttpResponseHandler backcall) {
		// The second registration step repeats every first-step field and adds the SMS "code",
		// giving ten parameters in all.
		RequestParams p = new RequestParams();
		p.put("code", code);
		p.put("username", username);
		p.put("password", password);
		p.put("shopname", shopname);
		p.put("contact", contact);
		p.put("district", district);
		p.put("address", address);
		p.put("early", early);
		p.put("late", late);
		p.put("promoter", promoter);
		client.post(context, RequestAction.newReg, p, backcall);
	}

	/**
	 * 获取短信验证码
	 * 
	 * @param phone
	 * @param backcall
	 */
	public void getCodes(String phone, JsonHttpResponseHandler backcall) {
		// Same single "phone" parameter as getRegCodes; only the endpoint differs, so picking the
		// wrong method requests the wrong kind of code.
		RequestParams p = new RequestParams();
		p.put("phone", phone);
		client.post(context, RequestAction.getCode, p, backcall);
	}

	/**
	 * 获取短信注册验证码
	 * 
	 * @param phone
	 * @param backcall
	 */
	public void getRegCodes(String phone, JsonHttpResponseHandler backcall) {
		// Posts to the getRegCode address, which is separate from the one used by getCodes.
		RequestParams p = new RequestParams();
		p.put("phone", phone);
		client.post(context, RequestAction.getRegCode, p, backcall);
	}

	/**
	 * 忘记密码
	 * 
	 * @param phone
	 * @param password
	 * @param code
	 * @param backcall
	 */
	public void forgetPwd(String phone, String password, String code,
			JsonHttpResponseHandler backcall) {
		// The number goes under "phone" here, whereas login and isPhone send it under "username".
		RequestParams p = new RequestParams();
		p.put("phone", phone);
		p.put("password", password);
		p.put("code", code);
		client.post(context, RequestAction.forgetPwd, p, backcall);
	}

	/**
	 * 登录
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @param backcall
	 */
	public void login(String username, String password,
			JsonHttpResponseHandler backcall) {
		// The token that later calls need is expected in this reply, handled by the caller's
		// callback.
		RequestParams p = new RequestParams();
		p.put("username", username);
		p.put("password", password);
		client.post(context, RequestAction.loginUrl, p, backcall);
	}

	/**
	 * 获取商品分类 token用户的token
	 */
	public void getGoodsSort(String token, JsonHttpResponseHandler backcall) {
		// Only the token is sent, so the top-level category list depends on the user alone.
		RequestParams p = new RequestParams();
		p.put("token", token);
		client.post(context, RequestAction.getBigSort, p, backcall);
	}

	/**
	 * 根据大类ID与小类ID获取商品列表 catid 大分类ID varid 小分类ID page 当前页数
	 * offset数据条数 token用户身份标识
	 */
	public void getProducts(String catid, String varid, String page,
			String offset, String token, JsonHttpResponseHandler backcall) {
		// Paging values are passed through as strings without checking, so "0", empty or
		// non-numeric values reach the server unchanged.
		RequestParams p = new RequestParams();
		p.put("catid", catid);
		p.put("varid", varid);
		p.put("page", page);
		p.put("offset", offset);
		p.put("token", token);
		client.post(context, RequestAction.getProducts, p, backcall);
	}

	/**
	 * 获取 经常购买 商品列表 page当前页数 offset每页显示数
	 * token用户身份标识
	 */
	public void getOftenBuy(String token, String page, String offset,
			JsonHttpResponseHandler backcall) {
		// The token comes first in this method's arguments but third in getProducts, so positional
		// callers must mind the order.
		RequestParams p = new RequestParams();
		p.put("token", token);
		p.put("page", page);
		p.put("offset", offset);
		client.post(context, RequestAction.getOftenBuy, p, backcall);
	}

	/**
	 * 获取我的订单 state订单状态 token用户身份标识
	 */
	public void getOrder(String token, String state,
			JsonHttpResponseHandler backcall) {
		// "state" is forwarded as given; the set of valid states is defined by the server.
		RequestParams p = new RequestParams();
		p.put("token", token);
		p.put("state", state);
		client.post(context, RequestAction.getOrder, p, backcall);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param token
	 *            用户的token
	 */
	public void userInfo(String token, JsonHttpResponseHandler backcall) {
		// Token-only request; the profile arrives in the callback.
		RequestParams p = new RequestParams();
		p.put("token", token);
		client.post(context, RequestAction.userInfo, p, backcall);
	}

	/**
	 * 修改用户信息
	 * 
	 * @param token
	 * @param shopname
	 *            店铺名
	 * @param contact
	 *            联系人
	 * @param address
	 *            地址
	 * @param cellphone
	 *            手机号
	 * @param backcall
	 */
	public void upUserInfo(String token, String shopname, String contact,
			String address, String cellphone, JsonHttpResponseHandler backcall) {
		// The phone number is sent under "cellphone" here, unlike "phone" in the SMS and password
		// calls.
		RequestParams p = new RequestParams();
		p.put("token", token);
		p.put("shopname", shopname);
		p.put("contact", contact);
		p.put("address", address);
		p.put("cellphone", cellphone);
		client.post(context, RequestAction.upUserInfo, p, backcall);
	}

	/**
	 * 设置接单开始时间和结束时间
	 * 
	 * @param token
	 * @param early
	 *            开始时间
	 * @param late
	 *            结束时间
	 * @param backcall
	 */
	public void upModifyTime(String token, String early, String late,
			JsonHttpResponseHandler backcall) {
		// The two receiving-time bounds use the same "early" and "late" keys as registration.
		RequestParams p = new RequestParams();
		p.put("token", token);
		p.put("early", early);
		p.put("late", late);
		client.post(context, RequestAction.upModifyTime, p, backcall);
	}

	/**
	 * 获取收藏列表 token用户的token page 第几页 offset 每页显示数
	 */
	public void getCollect(String token, int page, int offset,
			JsonHttpResponseHandler backcall) {
		// This is the only method taking int paging values. They are converted with
		// String.valueOf, so page 2 and offset 10 go out as "2" and "10".
		RequestParams p = new RequestParams();
		p.put("token", token);
		p.put("page", String.valueOf(page));
		p.put("offset", String.valueOf(offset));
		client.post(context, RequestAction.getCollect, p, backcall);
	}

	/**
	 * 添加到收藏
	 * 
	 * @param token
	 *            用户的token
	 * @param productid
	 *            产品ID
	 * @param backcall
	 */
	public void addcollect(String token, String productid,
			JsonHttpResponseHandler backcall) {
		// Sends token and product id; duplicate handling is left to the server.
		RequestParams p = new RequestParams();
		p.put("token", token);
		p.put("productid", productid);
		client.post(context, RequestAction.addcollect, p, backcall);
	}

	/**
	 * 添加到购物车 productid 产品ID token 用户的token amount 产品数量
	 */
	public void addgoodscat(String token, String productid, String amount,
			JsonHttpResponseHandler backcall) {
		// Quantity is sent as a string, so the caller formats the number.
		RequestParams p = new RequestParams();
		p.put("token", token);
		p.put("productid", productid);
		p.put("amount", amount);
		client.post(context, RequestAction.addgoodscat, p, backcall);
	}

	/**
	 * 获取购物车数据
	 * 
	 * @param token
	 * @param backcall
	 */
	public void getShoppingCat(String token, JsonHttpResponseHandler backcall) {
		// Token-only request for the cart contents.
		RequestParams p = new RequestParams();
		p.put("token", token);
		client.post(context, RequestAction.getShoppingCat, p, backcall);
	}

	/**
	 * 删除购物车数据
	 * 
	 * @param token
	 * @param productid
	 *            产品ID
	 * @param backcall
	 */
	public void catdeletegoods(String token, String productid,
			JsonHttpResponseHandler backcall) {
		// Removes by product id, with the same keys as addcollect but a different endpoint.
		RequestParams p = new RequestParams();
		p.put("token", token);
		p.put("productid", productid);
		client.post(context, RequestAction.catdeletegoods, p, backcall);
	}

	/**
	 * 获取二级分类
	 * 
	 * @param token
	 * @param categoryid
	 *            一级分类ID
	 * @param backcall
	 */
	public void getTwoSort(String token, String categoryid,
			JsonHttpResponseHandler backcall) {
		// Sub-categories are requested with the parent's id under "categoryid", while getProducts
		// names the same id "catid".
		RequestParams p = new RequestParams();
		p.put("token", token);
		p.put("categoryid", categoryid);
		client.post(context, RequestAction.getTwoSort, p, backcall);
	}

	/**
	 * 设置下单时间
	 * 
	 * @param token
	 * @param receive_time
	 *            收货时间
	 * @param note
	 *            留言
	 * @param backcall
	 */
	public void setOrderinfo(String token, String receive_time, String note,
			JsonHttpResponseHandler backcall) {
		// The same "receive_time" and "note" keys are reused by uporder, which adds an order id.
		RequestParams p = new RequestParams();
		p.put("token", token);
		p.put("receive_time", receive_time);
		p.put("note", note);
		client.post(context, RequestAction.setOrderinfo, p, backcall);
	}

	/**
	 * 获取下单初始信息
	 * 
	 * @param token
	 * @param backcall
	 */
	public void orderUserInfo(String token, JsonHttpResponseHandler backcall) {
		// Token-only request for the initial data shown before placing an order.
		RequestParams p = new RequestParams();
		p.put("token", token);
		client.post(context, RequestAction.orderUserInfo, p, backcall);
	}

	/**
	 * 搜索商品信息
	 * 
	 * @param token
	 * @param name
	 * @param backcall
	 */
	public void searchGoods(String token, String name,
			JsonHttpResponseHandler backcall) {
		// The search text goes under "name".
		RequestParams p = new RequestParams();
		p.put("token", token);
		p.put("name", name);
		client.post(context, RequestAction.searchGoods, p, backcall);
	}

	/**
	 * 取消订单
	 * 
	 * @param orderid
	 *            订单ID
	 * @param token
	 * @param backcall
	 */
	public void cancelOrder(String orderid, String token,
			JsonHttpResponseHandler backcall) {
		// The order id is the first argument here, but the second in orderDetail, although both
		// send the same two keys.
		RequestParams p = new RequestParams();
		p.put("orderid", orderid);
		p.put("token", token);
		client.post(context, RequestAction.cancelOrder, p, backcall);
	}

	/**
	 * 获取订单详情
	 * 
	 * @param orderid
	 *            订单id
	 * @param backcall
	 */
	public void orderDetail(String token, String orderid,
			JsonHttpResponseHandler backcall) {
		// Takes the token first and the order id second.
		RequestParams p = new RequestParams();
		p.put("token", token);
		p.put("orderid", orderid);
		client.post(context, RequestAction.orderDetail, p, backcall);
	}

	/**
	 * 设置支付方式
	 * 
	 * @param orderid
	 * @param payment
	 * @param backcall
	 */
	public void paymentType(String orderid, String token, String payment,
			JsonHttpResponseHandler backcall) {
		// The payment choice is sent as an opaque string alongside the order id and token.
		RequestParams p = new RequestParams();
		p.put("orderid", orderid);
		p.put("token", token);
		p.put("payment", payment);
		client.post(context, RequestAction.paymentType, p, backcall);
	}

	/**
	 * 保存订单
	 * 
	 * @param token
	 * @param backcall
	 */
	public void orderandroidsave(String token,
			JsonHttpResponseHandler backcall) {
		// Only the token is sent, so the order contents come from the user's state on the server.
		RequestParams p = new RequestParams();
		p.put("token", token);
		client.post(context, RequestAction.orderandroidsave, p, backcall);
	}

	/**
	 * 修改订单信息
	 * 
	 * @param token
	 * @param orderid
	 * @param receive_time
	 * @param note
	 * @param backcall
	 */
	public void uporder(String token, String orderid, String receive_time,
			String note, JsonHttpResponseHandler backcall) {
		// Uses setOrderinfo's keys plus "orderid", so it targets an existing order instead of the
		// current one.
		RequestParams p = new RequestParams();
		p.put("token", token);
		p.put("orderid", orderid);
		p.put("receive_time", receive_time);
		p.put("note", note);
		client.post(context, RequestAction.uporder, p, backcall);
	}
}
