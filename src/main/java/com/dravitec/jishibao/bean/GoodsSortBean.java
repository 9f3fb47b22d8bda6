/*
 * Holds one top-level goods category with its two pictures, read-only after construction; all five
 * arguments are strings in field order.
 */
package com.dravitec.jishibao.bean;

/**
 * 商品大分类
 */
public class GoodsSortBean {
	private String id;
	private String name;
	private String description;
	private String pic2;
	private String pic3;

	public GoodsSortBean(String id, String name, String description,
			String pic2, String pic3) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.pic2 = pic2;
		this.pic3 = pic3;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getPic2() {
		return pic2;
	}

	public String getPic3() {
		return pic3;
	}
}
