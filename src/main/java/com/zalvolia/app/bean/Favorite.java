/*
 * Describes one saved favourite, tied by userid to its owner, with a title and a link.
 */
package com.zalvolia.app.bean;

/**
 * 收藏：favid 为收藏对象的id，type 为收藏的种类（0活动 1团队 2用户 3新闻 4商品）
 */
public class Favorite extends Entity {
	private static final long serialVersionUID = 1L;
	private int userid;
	/**
	 * favid is text while userid and type are ints, so ids from the two kinds need conversion
	 * before comparing.
	 */
	private String favid;
	private String title;
	/**
	 * type is not range-checked; a value outside the listed codes is stored as is.
	 */
	private int type;
	private String url;

	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public String getFavid() {
		return favid;
	}
	public void setFavid(String favid) {
		this.favid = favid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
