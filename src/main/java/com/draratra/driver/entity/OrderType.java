package com.draratra.driver.entity;

/**
 * One order type the driver can accept; choice tells whether it is switched on.
 */
public class OrderType {
	private String id;
	private String name;
	private boolean choice;

	public OrderType(String id, String name, boolean choice) {
		this.id = id;
		this.name = name;
		this.choice = choice;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isChoice() {
		return choice;
	}

	public void setChoice(boolean choice) {
		this.choice = choice;
	}
}
