/*
 * Holds one sub-category; its categoryid is stored but only id and name can be read back.
 */
package com.dravitec.jishibao.bean;

/**
 * 商品小分类
 */
public class GoodsTwoSortBean {
	private String id;
	private String name;
	private String categoryid;

	public GoodsTwoSortBean(String id, String name, String categoryid) {
		this.id = id;
		this.name = name;
		this.categoryid = categoryid;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
