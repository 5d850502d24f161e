/*
 * Declares no fields, so a serialized Notice carries no data of its own.
 */
package com.zalvolia.app.bean;

import java.io.Serializable;

/**
 * 列表应答附带的通知
 */
public class Notice implements Serializable {
	private static final long serialVersionUID = 1L;
}
