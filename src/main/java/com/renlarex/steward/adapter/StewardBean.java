/*
 * Plain data holder pairing a second_houserid string with a name, reachable only through its
 * getters and setters.
 */
package com.renlarex.steward.adapter;

public class StewardBean {
	private String second_houserid;
	private String name;

	public String getSecond_houserid() {
		return second_houserid;
	}

	public void setSecond_houserid(String second_houserid) {
		this.second_houserid = second_houserid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
