/*
 * A screen that receives this object as an Intent extra works on its own deserialized copy, so
 * setter calls on either side never reach the other's object. Only id and time lack a setter;
 * every other field can be replaced after construction.
 */
package com.draratra.driver.entity;

import java.io.Serializable;

/**
 * One order as the app passes it between screens (Intent extra "order"). Every value is kept as
 * the server or the local table gives it, as a string; choose marks an order picked in a list.
 */
public class Order implements Serializable {
	/**
	 * Has no setter, so it always keeps the constructor's value.
	 */
	private String id;
	private String time;
	private String phone;
	private String startPlace;
	private String endPlace;
	private String payStatus;
	private String money;
	private String status;
	private String yyStatus;
	private String people;
	private String remark;
	private String thank_tip;
	private String subscribeTime;
	private String p_status;
	/**
	 * The four coordinates are strings too, so a caller that needs a map point has to parse them
	 * itself; an empty or non-numeric value fails at that parse, not here.
	 */
	private String startLon;
	private String startLat;
	private String endLon;
	private String endLat;
	private String chartered_bus;
	private String others;
	private String o_type;
	private String h_id;
	/**
	 * Serialized along with the other fields, so an order passed to another screen keeps its
	 * picked mark.
	 */
	private boolean choose;

	/**
	 * Takes all 23 values by position: 22 strings, then choose. Swapping two adjacent strings at a
	 * call site still compiles, so callers must keep this exact order, for example startLon before
	 * startLat and endLon before endLat.
	 */
	public Order(String id, String time, String phone, String startPlace,
			String endPlace, String payStatus, String money, String status,
			String yyStatus, String people, String remark, String thank_tip,
			String subscribeTime, String p_status, String startLon, String startLat,
			String endLon, String endLat, String chartered_bus, String others,
			String o_type, String h_id, boolean choose) {
		this.id = id;
		this.time = time;
		this.phone = phone;
		this.startPlace = startPlace;
		this.endPlace = endPlace;
		this.payStatus = payStatus;
		this.money = money;
		this.status = status;
		this.yyStatus = yyStatus;
		this.people = people;
		this.remark = remark;
		this.thank_tip = thank_tip;
		this.subscribeTime = subscribeTime;
		this.p_status = p_status;
		this.startLon = startLon;
		this.startLat = startLat;
		this.endLon = endLon;
		this.endLat = endLat;
		this.chartered_bus = chartered_bus;
		this.others = others;
		this.o_type = o_type;
		this.h_id = h_id;
		this.choose = choose;
	}

	public String getId() {
		return id;
	}

	public String getTime() {
		return time;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStartPlace() {
		return startPlace;
	}

	public void setStartPlace(String startPlace) {
		this.startPlace = startPlace;
	}

	public String getEndPlace() {
		return endPlace;
	}

	public void setEndPlace(String endPlace) {
		this.endPlace = endPlace;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getYyStatus() {
		return yyStatus;
	}

	public void setYyStatus(String yyStatus) {
		this.yyStatus = yyStatus;
	}

	public String getPeople() {
		return people;
	}

	public void setPeople(String people) {
		this.people = people;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getThank_tip() {
		return thank_tip;
	}

	public void setThank_tip(String thank_tip) {
		this.thank_tip = thank_tip;
	}

	public String getSubscribeTime() {
		return subscribeTime;
	}

	public void setSubscribeTime(String subscribeTime) {
		this.subscribeTime = subscribeTime;
	}

	public String getP_status() {
		return p_status;
	}

	public void setP_status(String p_status) {
		this.p_status = p_status;
	}

	public String getStartLon() {
		return startLon;
	}

	/**
	 * Longitude and latitude have separate setters, so a caller moving a point must call both to
	 * keep the pair consistent.
	 */
	public void setStartLon(String startLon) {
		this.startLon = startLon;
	}

	public String getStartLat() {
		return startLat;
	}

	public void setStartLat(String startLat) {
		this.startLat = startLat;
	}

	public String getEndLon() {
		return endLon;
	}

	public void setEndLon(String endLon) {
		this.endLon = endLon;
	}

	public String getEndLat() {
		return endLat;
	}

	public void setEndLat(String endLat) {
		this.endLat = endLat;
	}

	public String getChartered_bus() {
		return chartered_bus;
	}

	public void setChartered_bus(String chartered_bus) {
		this.chartered_bus = chartered_bus;
	}

	public String getOthers() {
		return others;
	}

	public void setOthers(String others) {
		this.others = others;
	}

	public String getO_type() {
		return o_type;
	}

	public void setO_type(String o_type) {
		this.o_type = o_type;
	}

	public String getH_id() {
		return h_id;
	}

	public void setH_id(String h_id) {
		this.h_id = h_id;
	}

	public boolean isChoose() {
		return choose;
	}

	/**
	 * Only this flag changes; a list that shows it must refresh its adapter before the new mark
	 * appears.
	 */
	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
