/*
 * Stores only a team's id and name, both as text; unlike Team it carries nothing else and no
 * Entity error fields.
 */
package com.zalvolia.app.bean;

import java.io.Serializable;

/**
 * 我的团队：参加活动时选择的团队
 */
public class MyTeams implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
