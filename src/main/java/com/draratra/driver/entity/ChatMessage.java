package com.draratra.driver.entity;

/**
 * One chat line with a passenger: text, type "send" (by the driver) or "receive", and time
 * "yy-MM-dd HH:mm:ss".
 */
public class ChatMessage {
	private String content;
	private String type;
	private String time;

	public ChatMessage(String content, String type, String time) {
		this.content = content;
		this.type = type;
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}

	public String getTime() {
		return time;
	}
}
