package com.draratra.driver.entity;

/**
 * One stored notice of the info list (table info): its row id, type (100, 101 or other), time and
 * text.
 */
public class Info {
	private int _id;
	private int type;
	private String time;
	private String content;

	public Info(int _id, int type, String time, String content) {
		this._id = _id;
		this.type = type;
		this.time = time;
		this.content = content;
	}

	public int get_id() {
		return _id;
	}

	public int getType() {
		return type;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
