/*
 * Wraps one page of News entries; unlike the other list beans it has no Notice.
 */
package com.zalvolia.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表：服务器应答的一页，pageSize 为这一页的条数
 */
public class NewsList extends Entity {
	private static final long serialVersionUID = 1L;
	private List<News> newslist = new ArrayList<News>();

	/**
	 * Equals the current size of newslist, 0 when empty.
	 */
	public int getPageSize() {
		return newslist.size();
	}
	public List<News> getNewslist() {
		return newslist;
	}
}
