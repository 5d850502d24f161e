/*
 * Carries one pushed message's detail: sender, title, type code, time and body, plus order and
 * delivery fields that only order messages use.
 */
package com.zalvolia.app.bean;

/**
 * 推送消息详情：订单消息（C2）带订单的商品、数量、收货人、积分和快递
 */
public class PushInfo extends Entity {
	private static final long serialVersionUID = 1L;
	private String name;// 发送者
	private String title;// 标题
	/**
	 * type is the only field that tells order messages apart; the order and express fields stay
	 * null unless set, so readers should check type before using them.
	 */
	private String type;// 消息类型代码
	private String time;// 时间
	private String content;// 内容
	private String ordername;// 订单的商品名称
	/**
	 * amount and score are text even though they hold numbers, so arithmetic on them needs a parse
	 * that can fail, for example on an empty string.
	 */
	private String amount;// 订单的数量
	private String receiver;// 收货人
	private String score;// 订单的积分
	/**
	 * Express company and number are set independently, so one may be present without the other.
	 */
	private String expresscompany;// 快递公司
	private String expressnumber;// 快递单号

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOrdername() {
		return ordername;
	}

	public void setOrdername(String ordername) {
		this.ordername = ordername;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getExpresscompany() {
		return expresscompany;
	}

	public void setExpresscompany(String expresscompany) {
		this.expresscompany = expresscompany;
	}

	public String getExpressnumber() {
		return expressnumber;
	}

	public void setExpressnumber(String expressnumber) {
		this.expressnumber = expressnumber;
	}
}
