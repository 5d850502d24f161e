/*
 * Wraps one page of ActionTest entries together with an optional Notice.
 */
package com.zalvolia.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表：服务器应答的一页，pageSize 为这一页的条数
 */
public class ActionTestList extends Entity {
	private static final long serialVersionUID = 1L;
	private List<ActionTest> actionslist = new ArrayList<ActionTest>();
	private Notice notice;

	/**
	 * Counts entries currently in the list: 0 for an empty page, 3 after three adds through
	 * getActionslist.
	 */
	public int getPageSize() {
		return actionslist.size();
	}
	public List<ActionTest> getActionslist() {
		return actionslist;
	}
	public Notice getNotice() {
		return notice;
	}
}
