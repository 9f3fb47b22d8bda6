/*
 * Holds one product row exactly as the server's strings give it, with no parsing of price or
 * amounts. All nine constructor arguments are strings, so passing them out of order still
 * compiles. Callers must keep the order of the fields. Only collect can change after construction,
 * through setCollect.
 */
package com.dravitec.jishibao.bean;

/**
 * 商品信息
 */
public class GoodsInfoBean {
	private String id;
	private String name;
	private String image;
	private String description;
	/**
	 * Kept as text; callers convert it when they need a number.
	 */
	private String price;
	private String unit;
	/** "1" while the goods are out of stock */
	private String shor;
	/** the user's cart quantity */
	private String amount;
	/** "0", or the time the user collected the goods */
	private String collect;

	public GoodsInfoBean(String id, String name, String image,
			String description, String price, String unit, String shor,
			String amount, String collect) {
		this.id = id;
		this.name = name;
		this.image = image;
		this.description = description;
		this.price = price;
		this.unit = unit;
		this.shor = shor;
		this.amount = amount;
		this.collect = collect;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	public String getUnit() {
		return unit;
	}

	public String getShor() {
		return shor;
	}

	public String getAmount() {
		return amount;
	}

	public String getCollect() {
		return collect;
	}

	/**
	 * The only setter, so a view can follow a collect or uncollect without building a new bean.
	 */
	public void setCollect(String collect) {
		this.collect = collect;
	}
}
