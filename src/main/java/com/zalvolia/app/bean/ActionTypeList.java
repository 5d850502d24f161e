/*
 * Wraps one page of ActionType entries with an optional Notice.
 */
package com.zalvolia.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动类型列表：服务器应答的一页，pageSize 为这一页的条数
 */
public class ActionTypeList extends Entity {
	private static final long serialVersionUID = 1L;
	private List<ActionType> actionTypelist = new ArrayList<ActionType>();
	private Notice notice;

	/**
	 * Equals the live list's current size, so adding through getActionTypelist raises it at once.
	 */
	public int getPageSize() {
		return actionTypelist.size();
	}
	public List<ActionType> getActionTypelist() {
		return actionTypelist;
	}
	public Notice getNotice() {
		return notice;
	}
}
