package com.zalvolia.app.bean;

/**
 * 用户信息
 */
public class UserInfo extends Entity {
	private static final long serialVersionUID = 1L;
	private String name;
	private int type;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
