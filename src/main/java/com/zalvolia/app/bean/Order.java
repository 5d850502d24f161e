/*
 * Records one points-exchange order: which goods, how many, the points total, delivery details and
 * a status text.
 */
package com.zalvolia.app.bean;

/**
 * 积分兑换订单
 */
public class Order extends Entity {
	private static final long serialVersionUID = 1L;
	/**
	 * goodsid links to the goods, but name is stored separately and is never looked up from
	 * goodsid.
	 */
	private int goodsid;
	private String name;
	private int count;
	/**
	 * sumpoint is stored, not computed from count; if each item costs 50 points and count is 2,
	 * the caller must set 100 itself.
	 */
	private int sumpoint;
	private String receiver;
	private String address;
	private String phone;
	/**
	 * status is free text; no fixed set of values is checked here.
	 */
	private String status;

	public int getGoodsid() {
		return goodsid;
	}
	public void setGoodsid(int goodsid) {
		this.goodsid = goodsid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getSumpoint() {
		return sumpoint;
	}
	public void setSumpoint(int sumpoint) {
		this.sumpoint = sumpoint;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
