/*
 * Holds one row of a generic query result shared by several list screens, with every value as
 * text.
 */
package com.zalvolia.app.bean;

import java.io.Serializable;

/**
 * 列表查询结果的一行：活动、项目、项目记录、搜索结果等通用
 */
public class SearchMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * act_id is separate from id; which one a screen relies on depends on the query that filled
	 * the row.
	 */
	private String act_id;
	private String name;
	private String content;
	private String time;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAct_id() {
		return act_id;
	}
	public void setAct_id(String act_id) {
		this.act_id = act_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}

	/** 服务时长排名的查询结果：服务时长和名次 */
	private String servertime;
	/**
	 * rk is text, so rows sorted by it compare as strings, where "10" comes before "9" unless
	 * parsed.
	 */
	private String rk;

	public String getServertime() {
		return servertime;
	}
	public void setServertime(String servertime) {
		this.servertime = servertime;
	}
	public String getRk() {
		return rk;
	}
	public void setRk(String rk) {
		this.rk = rk;
	}
}
