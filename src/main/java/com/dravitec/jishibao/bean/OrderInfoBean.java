/*
 * Holds an order in one of two shapes: a row of the order list, or an order's details. The
 * list-row constructor fills score and phone. The details constructor fills total and goods and
 * leaves score and phone null. Only state can change afterwards.
 */
package com.dravitec.jishibao.bean;

/**
 * 订单信息
 */
public class OrderInfoBean {
	private String id;
	private String orderno;
	private String receive_time;
	private String order_time;
	private String payment_mode;
	private String state;
	private String score;
	/** the deliveryman's number, "null" while there is none */
	private String phone;
	private String total;
	private ShoppingCatBean goods;

	/** 订单列表的一行 */
	public OrderInfoBean(String id, String orderno, String receive_time,
			String order_time, String payment_mode, String state, String score,
			String phone) {
		this.id = id;
		this.orderno = orderno;
		this.receive_time = receive_time;
		this.order_time = order_time;
		this.payment_mode = payment_mode;
		this.state = state;
		this.score = score;
		this.phone = phone;
	}

	/** 订单详情 */
	public OrderInfoBean(String id, String orderno, String receive_time,
			String order_time, String payment_mode, String state, String total,
			ShoppingCatBean goods) {
		// The cast on the second null selects the list-row constructor; with a bare null both
		// eight-argument constructors would match and the call would not compile.
		this(id, orderno, receive_time, order_time, payment_mode, state,
				null, (String) null);
		// total and goods are set after the delegated call, so for list rows they stay null and
		// getTotal returns null.
		this.total = total;
		this.goods = goods;
	}

	public String getId() {
		return id;
	}

	public String getOrderno() {
		return orderno;
	}

	public String getReceive_time() {
		return receive_time;
	}

	public String getOrder_time() {
		return order_time;
	}

	public String getPayment_mode() {
		return payment_mode;
	}

	public String getState() {
		return state;
	}

	/**
	 * Lets a list update one order's state without reloading it.
	 */
	public void setState(String state) {
		this.state = state;
	}

	public String getPhone() {
		return phone;
	}

	public String getTotal() {
		return total;
	}
}
