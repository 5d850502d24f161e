/*
 * Holds a user's profile plus the fields used by service-time and ranking views, on top of
 * Entity's id, isError and message. Most values are text; type, gender, user_id, lev and point are
 * ints that default to 0 when unset. recent keeps a fastjson JSONArray as received instead of a
 * typed list, so its entries are read by key.
 */
package com.zalvolia.app.bean;

import com.alibaba.fastjson.JSONArray;

/**
 * 用户信息
 */
public class UserInfo extends Entity {
	private static final long serialVersionUID = 1L;
	private String name;
	private int type;
	private String username;
	private String headpic;
	private int gender;
	private String areaname;
	private String full_address;
	private String phone;
	private String email;
	private String createtime;
	private String actname;
	private String teamname;
	/**
	 * servertime and servetime are two distinct fields with near-identical names; each has its own
	 * accessor and nothing copies one into the other, so check which one a reader uses.
	 */
	private String servertime;
	private String servetime;
	/**
	 * rk, like ranking further down, is text; sorting by either compares strings, so "10" comes
	 * before "9" unless parsed.
	 */
	private String rk;
	private String userapplyid;
	/**
	 * user_id is separate from the inherited id; the two are set independently.
	 */
	private int user_id;
	private int lev;
	private int point;
	private String qrcode;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getHeadpic() {
		return headpic;
	}
	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getAreaname() {
		return areaname;
	}
	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}
	public String getFull_address() {
		return full_address;
	}
	public void setFull_address(String full_address) {
		this.full_address = full_address;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getActname() {
		return actname;
	}
	public void setActname(String actname) {
		this.actname = actname;
	}
	public String getTeamname() {
		return teamname;
	}
	public void setTeamname(String teamname) {
		this.teamname = teamname;
	}
	public String getServertime() {
		return servertime;
	}
	public void setServertime(String servertime) {
		this.servertime = servertime;
	}
	public String getServetime() {
		return servetime;
	}
	public void setServetime(String servetime) {
		this.servetime = servetime;
	}
	public String getRk() {
		return rk;
	}
	public void setRk(String rk) {
		this.rk = rk;
	}
	public String getUserapplyid() {
		return userapplyid;
	}
	public void setUserapplyid(String userapplyid) {
		this.userapplyid = userapplyid;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public int getLev() {
		return lev;
	}
	public void setLev(int lev) {
		this.lev = lev;
	}
	public int getPoint() {
		return point;
	}
	public void setPoint(int point) {
		this.point = point;
	}
	public String getQrcode() {
		return qrcode;
	}
	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}
	/** 所在团队的id */
	private String teamid;

	/**
	 * teamid is text, as Team.id is, so matching a user to a Team compares strings directly.
	 */
	public String getTeamid() {
		return teamid;
	}
	public void setTeamid(String teamid) {
		this.teamid = teamid;
	}

	/** 个人页面的链接（时长排名中的个人） */
	private String href;

	public String getHref() {
		return href;
	}
	public void setHref(String href) {
		this.href = href;
	}

	/** 服务时长页面：姓名、时长排名和最近参加的活动（每项为活动名 actname、日期 createtime、时长 servertime） */
	private String vname;
	private String ranking;
	private JSONArray recent;

	/**
	 * vname is kept apart from name; setting one leaves the other unchanged.
	 */
	public String getVname() {
		return vname;
	}
	public void setVname(String vname) {
		this.vname = vname;
	}
	public String getRanking() {
		return ranking;
	}
	public void setRanking(String ranking) {
		this.ranking = ranking;
	}
	/**
	 * Returns the stored JSONArray itself, so changes made through it affect this bean; it is null
	 * until setRecent is called, and an entry reads as getJSONObject(0).getString("actname").
	 */
	public JSONArray getRecent() {
		return recent;
	}
	public void setRecent(JSONArray recent) {
		this.recent = recent;
	}
}
