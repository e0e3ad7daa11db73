/*
 * Holds four string fields, and only the usd setter changes its input.
 */
package com.velrito.efunfunplatformbasesdk.dto;

public class VelritoPlayItem {

	private String hk;
	private String id;
	private String sid;
	private String usd;

	public String getHk() {
		return hk;
	}

	public String getId() {
		return id;
	}

	public String getSid() {
		return sid;
	}

	public String getUsd() {
		return usd;
	}

	public void setHk(String hk) {
		this.hk = hk;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	/**
	 * Stores the value with a prefix, so setUsd("4.99") makes getUsd return "USD 4.99", and null
	 * becomes "USD null".
	 */
	public void setUsd(String usd) {
		this.usd = "USD " + usd;
	}

}
