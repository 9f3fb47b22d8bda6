/*
 * Holds one district as given to the constructor; only its id and name can be read back.
 */
package com.dravitec.jishibao.bean;

/**
 * 地区
 */
public class AddressBean {
	private String id;
	private String parentid;
	private String name;
	private String type;

	public AddressBean(String id, String parentid, String name, String type) {
		this.id = id;
		this.parentid = parentid;
		this.name = name;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
