/*
 * Base for most beans here, supplying an id plus the server's error flag and message. isError is
 * text rather than a boolean, so callers must test it by string comparison.
 */
package com.zalvolia.app.bean;

import java.io.Serializable;

/**
 * 实体基类：服务器动作的应答 {"isError":"false"|"true","message":"…"}
 */
public class Entity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Protected so subclasses can read and set id directly without the accessors.
	 */
	protected int id;
	private String isError;
	private String message;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getIsError() {
		return isError;
	}
	public void setIsError(String isError) {
		this.isError = isError;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
