/*
 * Serves two uses at once: goods in the points store and a user's own points summary. Each use
 * fills its own group of fields; fields never set keep their defaults, null for strings and 0 for
 * ints. Readers should therefore only read the group that matches the request that filled the
 * bean.
 */
package com.zalvolia.app.bean;

/**
 * 积分：积分商城的商品详情（各星级的兑换积分、库存），以及我的积分（服务时长、积分、排名）
 */
public class Score extends Entity {
	private static final long serialVersionUID = 1L;
	// 商品
	private String name;
	private String photo;
	/**
	 * stock is text, so checking whether goods remain means parsing it first.
	 */
	private String stock;
	private String remark;
	/**
	 * integral and integral_type are stored side by side, with no link between them enforced here.
	 */
	private String integral;
	private String integral_type;
	/**
	 * start1 to start5 are five separate fields, one per star level, rather than an array; code
	 * picking a level by number must map it by hand, so level 3 reads getStart3.
	 */
	private String start1;
	private String start2;
	private String start3;
	private String start4;
	private String start5;
	// 我的积分
	private String servertime;
	/**
	 * point and ranking are ints defaulting to 0 when unset, so a 0 ranking cannot be told apart
	 * from a missing one.
	 */
	private int point;
	private int ranking;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getStock() {
		return stock;
	}
	public void setStock(String stock) {
		this.stock = stock;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getIntegral() {
		return integral;
	}
	public void setIntegral(String integral) {
		this.integral = integral;
	}
	public String getIntegral_type() {
		return integral_type;
	}
	public void setIntegral_type(String integral_type) {
		this.integral_type = integral_type;
	}
	public String getStart1() {
		return start1;
	}
	public void setStart1(String start1) {
		this.start1 = start1;
	}
	public String getStart2() {
		return start2;
	}
	public void setStart2(String start2) {
		this.start2 = start2;
	}
	public String getStart3() {
		return start3;
	}
	public void setStart3(String start3) {
		this.start3 = start3;
	}
	public String getStart4() {
		return start4;
	}
	public void setStart4(String start4) {
		this.start4 = start4;
	}
	public String getStart5() {
		return start5;
	}
	public void setStart5(String start5) {
		this.start5 = start5;
	}
	public String getServertime() {
		return servertime;
	}
	public void setServertime(String servertime) {
		this.servertime = servertime;
	}
	public int getPoint() {
		return point;
	}
	public void setPoint(int point) {
		this.point = point;
	}
	public int getRanking() {
		return ranking;
	}
	public void setRanking(int ranking) {
		this.ranking = ranking;
	}
}
