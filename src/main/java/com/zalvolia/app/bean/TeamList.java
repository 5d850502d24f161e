/*
 * Holds a team list and a notice; getTeamlist returns the list field itself, so rows added through
 * it raise getPageSize, which is never stored separately.
 */
package com.zalvolia.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 团队列表：服务器应答的一页，pageSize 为这一页的条数
 */
public class TeamList extends Entity {
	private static final long serialVersionUID = 1L;
	private List<Team> teamlist = new ArrayList<Team>();
	private Notice notice;

	public int getPageSize() {
		return teamlist.size();
	}
	public List<Team> getTeamlist() {
		return teamlist;
	}
	public Notice getNotice() {
		return notice;
	}
}
