/*
 * Each constant is the full address of one server endpoint, built by appending a fixed path to a
 * single base address. Interface fields are implicitly public static final, so every address is
 * computed once, when the interface is first initialized, from the base read at that moment.
 * ToolModel posts to exactly one of these constants per request method.
 */
package com.dravitec.model;

/**
 * Holds only constants, referenced statically as RequestAction.name by the request methods.
 */
public interface RequestAction {
	/**
	 * The base comes from the "jishibao.server" system property, with the built-in default used
	 * when it is unset. It is read only once, so setting the property after first use changes
	 * nothing. Every endpoint is joined by plain concatenation, so the base must end with a slash
	 * or the paths run together.
	 */
	String ServerUrl = System.getProperty("jishibao.server", "http://api.shop.example/index.php/");

	/** 获取地址数据 **/
	String getAddress = ServerUrl + "passport/getregion";
	/** 执行注册第一步 **/
	String registered = ServerUrl + "passport/save";
	/** 执行注册第二步 **/
	String newReg = ServerUrl + "passport/saveUser";
	/** 获取短信验证码 **/
	String getCode = ServerUrl + "passport/sendCode";
	/** 获取短信注册验证码 **/
	String getRegCode = ServerUrl + "passport/sendPassCode";
	/** 忘记密码 **/
	String forgetPwd = ServerUrl + "passport/updatepassword";
	/** 登录 **/
	String loginUrl = ServerUrl + "passport/login";
	/** 获取大分类数据 **/
	String getBigSort = ServerUrl + "home/getCategories";
	/** 根据大分类Id获取小分类数据 **/
	String getTwoSort = ServerUrl + "home/getVarieties";
	/** 根据大小类ID获取商品列表 **/
	String getProducts = ServerUrl + "home/getProducts";
	/** 获取常用购买 **/
	String getOftenBuy = ServerUrl + "home/oftenbuy";
	/** 搜索 **/
	String searchGoods = ServerUrl + "home/search";
	/** 获取我的订单 **/
	String getOrder = ServerUrl + "order/myorder";
	/** 获取用户信息 **/
	String userInfo = ServerUrl + "user/userinfo";
	/** 修改用户信息 **/
	String upUserInfo = ServerUrl + "user/update";
	/** 修改收货时间 **/
	String upModifyTime = ServerUrl + "user/savedate";
	/** 获取我的收藏 **/
	String getCollect = ServerUrl + "home/getCollects";
	/** 添加到收藏 **/
	String addcollect = ServerUrl + "home/addtocollect";
	/** 添加到购物车 **/
	String addgoodscat = ServerUrl + "shoppingcart/addtocart";
	/** 获取购物车信息 **/
	String getShoppingCat = ServerUrl + "shoppingcart/getshoppingcart";
	/** 删除购物车信息 **/
	String catdeletegoods = ServerUrl + "shoppingcart/delete";
	/** 设置下单时间 **/
	String setOrderinfo = ServerUrl + "order/save";
	/** 获取订单初始信息 **/
	String orderUserInfo = ServerUrl + "order/index";
	/** 号码是否注册过 **/
	String isPhone = ServerUrl + "passport/checkuser";
	/** 取消订单 **/
	String cancelOrder = ServerUrl + "order/cancel";
	/** 获取订单详情 **/
	String orderDetail = ServerUrl + "order/detail";
	/** 设置支付方式 **/
	String paymentType = ServerUrl + "order/submitpay";
	/** 保存订单 **/
	String orderandroidsave = ServerUrl + "order/androidsave";
	/** 修改订单信息 **/
	String uporder = ServerUrl + "order/updateinfo";
}
