package com.draratra.driver.entity;

/**
 * One line (circuit) of the company: id, start and end address; turn marks the driver's current
 * line.
 */
public class Line {
	private String id;
	private String start_addr;
	private String end_addr;
	private boolean turn;

	public Line(String id, String start_addr, String end_addr, boolean turn) {
		this.id = id;
		this.start_addr = start_addr;
		this.end_addr = end_addr;
		this.turn = turn;
	}

	public String getId() {
		return id;
	}

	public String getStart_addr() {
		return start_addr;
	}

	public String getEnd_addr() {
		return end_addr;
	}

	public boolean isTurn() {
		return turn;
	}
}
