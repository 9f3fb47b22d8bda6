/*
 * Holds one cart line, or a goods line of an order's details. The eight-argument constructor
 * delegates to the seven-argument one and then adds productid, so lines built without it have a
 * null productid. amount is the only field that can change.
 */
package com.dravitec.jishibao.bean;

/**
 * 购物车商品，也用于订单详情的商品行
 */
public class ShoppingCatBean {
	private String id;
	private String amount;
	private String unit;
	private String price;
	private String productid;
	private String description;
	private String name;
	private String image;

	public ShoppingCatBean(String id, String amount, String unit,
			String price, String productid, String description, String name,
			String image) {
		// The delegated call skips productid, so the remaining arguments shift by one place; keep
		// the two orders in step when adding fields.
		this(id, amount, unit, price, description, name, image);
		this.productid = productid;
	}

	/** 订单详情的商品行，没有产品ID */
	public ShoppingCatBean(String id, String amount, String unit,
			String price, String description, String name, String image) {
		this.id = id;
		this.amount = amount;
		this.unit = unit;
		this.price = price;
		this.description = description;
		this.name = name;
		this.image = image;
	}

	public String getAmount() {
		return amount;
	}

	/**
	 * Lets the cart change a line's quantity in place.
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getUnit() {
		return unit;
	}

	public String getPrice() {
		return price;
	}

	public String getProductid() {
		return productid;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}
}
