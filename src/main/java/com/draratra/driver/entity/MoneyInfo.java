package com.draratra.driver.entity;

/**
 * One income or withdrawal record: amount (with its sign), time "date time", passenger phone and
 * status text.
 */
public class MoneyInfo {
	private String money;
	private String time;
	private String phone;
	private String status;

	public MoneyInfo(String money, String time, String phone, String status) {
		this.money = money;
		this.time = time;
		this.phone = phone;
		this.status = status;
	}

	public String getMoney() {
		return money;
	}

	public String getTime() {
		return time;
	}

	public String getPhone() {
		return phone;
	}

	public String getStatus() {
		return status;
	}
}
