/*
 * Carries one user's push-notification settings: the user id, the phone and email contact strings,
 * and one int flag each for the pc, phone, mobile and email channels, read and written through
 * plain getter/setter pairs.
 */
package com.zalvolia.app.bean;

public class PushMsgMode extends Entity{
	private String user_id;
	private String phone_num;
	/**
	 * Accessor names mirror this field name exactly, spelling included, so renaming the field
	 * means renaming getEamil_num and setEamil_num too.
	 */
	private String eamil_num;
	private int pc_push;
	private int phone_push;
	private int mobile_push;
	private int email_push;
	
	public String getEamil_num() {
		return eamil_num;
	}
	public void setEamil_num(String eamil_num) {
		this.eamil_num = eamil_num;
	}
	public int getEmail_push() {
		return email_push;
	}
	public void setEmail_push(int email_push) {
		this.email_push = email_push;
	}
	public int getMobile_push() {
		return mobile_push;
	}
	public void setMobile_push(int mobile_push) {
		this.mobile_push = mobile_push;
	}
	public int getPc_push() {
		return pc_push;
	}
	public void setPc_push(int pc_push) {
		this.pc_push = pc_push;
	}
	public String getPhone_num() {
		return phone_num;
	}
	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}
	public int getPhone_push() {
		return phone_push;
	}
	public void setPhone_push(int phone_push) {
		this.phone_push = phone_push;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
