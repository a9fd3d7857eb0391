/*
 * Serializable holder for two string values, launcherid and urgtct, both starting as the empty
 * string so the getters return non-null values until a setter passes null.
 */
package com.evrotia.go.account.data;

import java.io.Serializable;

/**
 * 额外信息类
 */
public class ExtraInfo implements Serializable {

	private String launcherid = "";

	private String urgtct = "";

	public String getLauncherid() {
		return launcherid;
	}

	public void setLauncherid(String launcherid) {
		this.launcherid = launcherid;
	}

	public String getUrgtct() {
		return urgtct;
	}

	public void setUrgtct(String urgtct) {
		this.urgtct = urgtct;
	}

}
