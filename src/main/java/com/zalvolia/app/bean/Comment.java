/*
 * Carries one comment's text on top of Entity's id, isError and message.
 */
package com.zalvolia.app.bean;

/**
 * 评论
 */
public class Comment extends Entity {
	private static final long serialVersionUID = 1L;
	private String content;

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
