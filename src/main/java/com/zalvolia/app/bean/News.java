/*
 * Holds one news item: title, link, body text, publication date and category number.
 */
package com.zalvolia.app.bean;

/**
 * 新闻：栏目中的一条资讯
 */
public class News extends Entity {
	private static final long serialVersionUID = 1L;
	private String title;
	private String source;
	private String content;
	/**
	 * pubDate is text, so sorting by it follows string order, which matches date order only for a
	 * fixed-width form such as 2020-01-05.
	 */
	private String pubDate;
	/**
	 * Values other than the two listed are stored without any check.
	 */
	private int catalog;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/** 新闻页面的链接 */
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
	/** 所属栏目：96 个人风采，99 团队风采 */
	public int getCatalog() {
		return catalog;
	}
	public void setCatalog(int catalog) {
		this.catalog = catalog;
	}
}
