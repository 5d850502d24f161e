/*
 * Wraps one page of UserInfo entries with an optional Notice.
 */
package com.zalvolia.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户列表：服务器应答的一页，pageSize 为这一页的条数
 */
public class UserInfoList extends Entity {
	private static final long serialVersionUID = 1L;
	private List<UserInfo> userslist = new ArrayList<UserInfo>();
	private Notice notice;

	/**
	 * Counts users currently in the live list; an empty page gives 0.
	 */
	public int getPageSize() {
		return userslist.size();
	}
	public List<UserInfo> getUserslist() {
		return userslist;
	}
	public Notice getNotice() {
		return notice;
	}
}
