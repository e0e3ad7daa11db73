/*
 * Holds the result of a version check: string fields for the code, game package, force flag,
 * message, versions and content notes, plus an update time as a long. It has no logic; each setter
 * stores its value as given and each getter returns it.
 */
package com.velrito.efunfunplatformbasesdk.dto;

public class VelritoVersionInfo {
	private String addContent;
	private String code;
	private String gameParkage;
	/**
	 * Kept as a string, not a boolean, so callers compare its text.
	 */
	private String isForce;
	private String message;//字符串描述
	private String realVersion;//实际内涵版本
	private String updateContent;
	/**
	 * A long that reads 0 until a value is set.
	 */
	private long updateTime;//此版本大更新时间
	private String version;//版本号

	public String getAddContent() {
		return addContent;
	}

	public String getCode() {
		return code;
	}

	public String getGameParkage() {
		return gameParkage;
	}

	public String getIsForce() {
		return isForce;
	}

	public String getMessage() {
		return message;
	}

	public String getRealVersion() {
		return realVersion;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public String getVersion() {
		return version;
	}

	public void setAddContent(String addContent) {
		this.addContent = addContent;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setGameParkage(String gameParkage) {
		this.gameParkage = gameParkage;
	}

	public void setIsForce(String isForce) {
		this.isForce = isForce;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setRealVersion(String realVersion) {
		this.realVersion = realVersion;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
}
