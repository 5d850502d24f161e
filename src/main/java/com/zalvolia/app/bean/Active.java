/*
 * Adds no fields of its own, carrying only Entity's id, isError and message.
 */
package com.zalvolia.app.bean;

/**
 * 我参加的活动
 */
public class Active extends Entity {
	private static final long serialVersionUID = 1L;
}
