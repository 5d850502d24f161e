/*
 * Wraps one page of Favorite entries with an optional Notice.
 */
package com.zalvolia.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表：服务器应答的一页，pageSize 为这一页的条数
 */
public class FavoriteList extends Entity {
	private static final long serialVersionUID = 1L;
	private List<Favorite> favoritelist = new ArrayList<Favorite>();
	private Notice notice;

	/**
	 * Counts favourites currently in the live list; an empty page gives 0.
	 */
	public int getPageSize() {
		return favoritelist.size();
	}
	public List<Favorite> getFavoritelist() {
		return favoritelist;
	}
	public Notice getNotice() {
		return notice;
	}
}
