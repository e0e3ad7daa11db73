/*
 * Pairs a user id with the server fields inherited from VelritoServerInfo and converts among three
 * forms: a plain server info, this subclass and a JSON string. The copy constructor and
 * getServerInfo copy the fields by hand in each direction. toJsonString writes every field, and
 * getServerByString parses that text back into a new instance.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class VelritoUserService extends VelritoServerInfo {
	private String userid;

	/**
	 * Leaves every field null; getServerByString fills them afterwards.
	 */
	public VelritoUserService() {

	}

	/**
	 * Copies every server field by hand; a new field on VelritoServerInfo must be added here too.
	 */
	public VelritoUserService(String userid,VelritoServerInfo serverInfo) {
		// serverInfo must not be null, because its getters are called directly.
		this.userid = userid;
		this.setPort(serverInfo.getPort());
		this.setServerid(serverInfo.getServerid());
		this.setStatus(serverInfo.getStatus());
		this.setGame(serverInfo.getGame());
		this.setType(serverInfo.getType());
		this.setIswalled(serverInfo.getIswalled());
		this.setInfo(serverInfo.getInfo());
		this.setName(serverInfo.getName());
		this.setAddress(serverInfo.getAddress());
		this.setMd5(serverInfo.getMd5());
		this.setVers(serverInfo.getVers());
	}

	/**
	 * Malformed text throws JSONException. Through optString a missing key becomes an empty
	 * string, never null, and a field written as the text "null" comes back as the four-letter
	 * string "null", not as null.
	 */
	public static VelritoUserService getServerByString(String server) throws JSONException {
		JSONObject jsonObject = new JSONObject(server);
		VelritoUserService userService = new VelritoUserService();
		userService.setUserId(jsonObject.optString("userid"));
		userService.setPort(jsonObject.optString("port"));
		userService.setStatus(jsonObject.optString("status"));
		userService.setGame(jsonObject.optString("game"));
		userService.setType(jsonObject.optString("type"));
		userService.setIswalled(jsonObject.optString("iswalled"));
		userService.setInfo(jsonObject.optString("info"));
		userService.setName(jsonObject.optString("name"));
		userService.setServerid(jsonObject.optString("serverid"));
		userService.setAddress(jsonObject.optString("address"));
		userService.setMd5(jsonObject.optString("md5"));
		userService.setVers(jsonObject.optString("vers"));
		return userService;
	}
	
	/**
	 * Returns a new base-type object with the same server fields but no user id.
	 */
	public VelritoServerInfo getServerInfo(){
		VelritoServerInfo serverInfo = new VelritoServerInfo();
		serverInfo.setPort(this.getPort());
		serverInfo.setServerid(this.getServerid());
		serverInfo.setStatus(this.getStatus());
		serverInfo.setGame(this.getGame());
		serverInfo.setType(this.getType());
		serverInfo.setIswalled(this.getIswalled());
		serverInfo.setInfo(this.getInfo());
		serverInfo.setName(this.getName());
		serverInfo.setAddress(this.getAddress());
		serverInfo.setMd5(this.getMd5());
		serverInfo.setVers(this.getVers());
		return serverInfo;
	}

	public String getUserId() {
		return userid;
	}

	public void setUserId(String userId) {
		this.userid = userId;
	}

	/**
	 * Builds JSON with each value quoted and escaped, so getServerByString reads back any text;
	 * null fields become the text "null".
	 */
	public String toJsonString() {
		return "{'userid':" + quote(userid) + ",'port':" + quote(getPort()) + ",'serverid':"
				+ quote(getServerid()) + ",'status':" + quote(getStatus()) + ",'game':" + quote(getGame())
				+ ",'type':" + quote(getType()) + ",'iswalled':" + quote(getIswalled())
				+ ",'info':" + quote(getInfo()) + ",'name':" + quote(getName())
				+ ",'address':" + quote(getAddress()) + ",'md5':" + quote(getMd5())
				+ ",'vers':" + quote(getVers()) + "}";
	}

	/**
	 * String.valueOf turns null into "null" before quoting, and JSONObject.quote adds double
	 * quotes and escapes characters such as quotes and backslashes: He said "hi" becomes "He said
	 * \"hi\"".
	 */
	private static String quote(String value) {
		return JSONObject.quote(String.valueOf(value));
	}

}
