/*
 * Holds one activity as plain get and set properties, on top of the id, isError and message
 * inherited from Entity. Every value is stored exactly as given, with no parsing or checks, so
 * times, counts and codes keep whatever text was supplied. Instances are gathered in
 * ActionTestList, which hands them out as a live list.
 */
package com.zalvolia.app.bean;


/**
 * 活动
 */
public class ActionTest extends Entity {
	/**
	 * Declared explicitly, so Java serialization compares this value instead of one computed from
	 * the class shape; keep it unchanged unless old serialized forms must be rejected.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String type;
	private String area;
	private String address;
	private String status;
	/**
	 * The four time fields are raw strings; nothing here checks that starttime precedes endtime or
	 * that actstarttime precedes actendtime, so the caller must check any ordering.
	 */
	private String starttime;
	private String endtime;
	private String actstarttime;
	private String actendtime;
	private String week;
	private String linkman;
	private String email;
	private String phone;
	/**
	 * personlimit is an int but joinnumbers is text, so comparing joined people with the limit
	 * means parsing joinnumbers first, and that parse fails on non-numeric text.
	 */
	private int personlimit;
	private String joinnumbers;
	/**
	 * orgname and orgnames are separate fields; setting one leaves the other unchanged.
	 */
	private String orgname;
	private String orgnames;
	private String innerprompt;
	private String condition;
	private String content;
	private String serviceobj;
	private String isapp;
	/**
	 * joinorgids is one string; splitting it into separate ids is left to whatever code reads it.
	 */
	private String joinorgids;
	private String applyidea;
	/**
	 * activeid is distinct from the inherited id; the two are set independently and nothing keeps
	 * them equal.
	 */
	private int activeid;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getActstarttime() {
		return actstarttime;
	}
	public void setActstarttime(String actstarttime) {
		this.actstarttime = actstarttime;
	}
	public String getActendtime() {
		return actendtime;
	}
	public void setActendtime(String actendtime) {
		this.actendtime = actendtime;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getLinkman() {
		return linkman;
	}
	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getPersonlimit() {
		return personlimit;
	}
	public void setPersonlimit(int personlimit) {
		this.personlimit = personlimit;
	}
	public String getJoinnumbers() {
		return joinnumbers;
	}
	public void setJoinnumbers(String joinnumbers) {
		this.joinnumbers = joinnumbers;
	}
	public String getOrgname() {
		return orgname;
	}
	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}
	public String getOrgnames() {
		return orgnames;
	}
	public void setOrgnames(String orgnames) {
		this.orgnames = orgnames;
	}
	public String getInnerprompt() {
		return innerprompt;
	}
	public void setInnerprompt(String innerprompt) {
		this.innerprompt = innerprompt;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getServiceobj() {
		return serviceobj;
	}
	public void setServiceobj(String serviceobj) {
		this.serviceobj = serviceobj;
	}
	public String getIsapp() {
		return isapp;
	}
	public void setIsapp(String isapp) {
		this.isapp = isapp;
	}
	public String getJoinorgids() {
		return joinorgids;
	}
	public void setJoinorgids(String joinorgids) {
		this.joinorgids = joinorgids;
	}
	public String getApplyidea() {
		return applyidea;
	}
	public void setApplyidea(String applyidea) {
		this.applyidea = applyidea;
	}
	public int getActiveid() {
		return activeid;
	}
	public void setActiveid(int activeid) {
		this.activeid = activeid;
	}
}
