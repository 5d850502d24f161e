/*
 * Pairs a numeric id with its display text; it does not extend Entity, so it carries no isError or
 * message.
 */
package com.zalvolia.app.bean;

import java.io.Serializable;

/**
 * 活动类型（服务类型）
 */
public class ActionType implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String text;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}
