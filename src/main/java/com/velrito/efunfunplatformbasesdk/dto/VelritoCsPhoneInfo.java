/*
 * Holds an area and a phone number as strings, through plain accessors with no checks.
 */
package com.velrito.efunfunplatformbasesdk.dto;

public class VelritoCsPhoneInfo {
	private String area;
	private String phoneNumner;

	public String getArea() {
		return area;
	}

	public String getPhoneNumner() {
		return phoneNumner;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setPhoneNumner(String phoneNumner) {
		this.phoneNumner = phoneNumner;
	}

}
