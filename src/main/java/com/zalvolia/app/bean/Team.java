/*
 * Holds one team as text-valued properties covering several views: team details, recruitment,
 * applications and service-time ranking. It does not extend Entity, so there is no isError or
 * message, and its id is a string. Fields that are never set stay null, or 0 for recruitnum, so
 * readers must allow for missing values.
 */
package com.zalvolia.app.bean;

import java.io.Serializable;


/**
 * 团队
 */
public class Team implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * id and teamid are separate fields set independently; nothing keeps them equal.
	 */
	private String id;
	private String teamid;
	/**
	 * name and teamname are likewise separate; setting one does not update the other.
	 */
	private String name;
	private String teampic;
	/**
	 * adminname and teamadmin also hold their values independently.
	 */
	private String adminname;
	private String areaname;
	private String createtime;
	private String username;
	private String phone;
	/**
	 * rk is text, so ranking by it compares strings: "10" sorts before "9" unless parsed first.
	 */
	private String rk;
	private String teamtitle;
	/**
	 * starttime and endtime are raw text; nothing checks that the end follows the start.
	 */
	private String starttime;
	private String endtime;
	/**
	 * recruitnum is the only int field; its default 0 cannot be told apart from an explicit zero.
	 */
	private int recruitnum;
	private String condition;
	private String info;
	/**
	 * href is stored as given; building a full address from it, if needed, is left to the reader.
	 */
	private String href;
	private String intro;
	private String applyidea;
	private String teamname;
	private String applyname;
	private String teamadmin;
	private String teamaddress;
	/**
	 * status is free text with no fixed set of values checked here.
	 */
	private String status;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTeamid() {
		return teamid;
	}
	public void setTeamid(String teamid) {
		this.teamid = teamid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTeampic() {
		return teampic;
	}
	public void setTeampic(String teampic) {
		this.teampic = teampic;
	}
	public String getAdminname() {
		return adminname;
	}
	public void setAdminname(String adminname) {
		this.adminname = adminname;
	}
	public String getAreaname() {
		return areaname;
	}
	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getRk() {
		return rk;
	}
	public void setRk(String rk) {
		this.rk = rk;
	}
	public String getTeamtitle() {
		return teamtitle;
	}
	public void setTeamtitle(String teamtitle) {
		this.teamtitle = teamtitle;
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
	public int getRecruitnum() {
		return recruitnum;
	}
	public void setRecruitnum(int recruitnum) {
		this.recruitnum = recruitnum;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getHref() {
		return href;
	}
	public void setHref(String href) {
		this.href = href;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getApplyidea() {
		return applyidea;
	}
	public void setApplyidea(String applyidea) {
		this.applyidea = applyidea;
	}
	public String getTeamname() {
		return teamname;
	}
	public void setTeamname(String teamname) {
		this.teamname = teamname;
	}
	public String getApplyname() {
		return applyname;
	}
	public void setApplyname(String applyname) {
		this.applyname = applyname;
	}
	public String getTeamadmin() {
		return teamadmin;
	}
	public void setTeamadmin(String teamadmin) {
		this.teamadmin = teamadmin;
	}
	public String getTeamaddress() {
		return teamaddress;
	}
	public void setTeamaddress(String teamaddress) {
		this.teamaddress = teamaddress;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	/** 服务时长（小时） */
	private String servertime;

	/**
	 * servertime is text, so totals need parsing: "2.5" and "3" give 5.5 only after conversion.
	 */
	public String getServertime() {
		return servertime;
	}
	public void setServertime(String servertime) {
		this.servertime = servertime;
	}
}
