package com.velrito.efunfunplatformbasesdk.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server info tied to a user id, so a user's chosen server can be saved and restored as a string.
 */
public class VelritoUserService extends VelritoServerInfo {
	private String userid;

	public VelritoUserService() {

	}

	/**
	 * Copies every server field by hand; a new field on VelritoServerInfo must be added here too.
	 */
	public VelritoUserService(String userid,VelritoServerInfo serverInfo) {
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
	 * optString turns missing keys into empty strings, so absent fields never throw; only
	 * malformed JSON does.
	 */
	public static VelritoUserService getServerByString(String server) throws JSONException {
		JSONObject jsonObject = new JSONObject(server);
		VelritoUserService es = new VelritoUserService();
		es.setUserId(jsonObject.optString("userid"));
		es.setPort(jsonObject.optString("port"));
		es.setStatus(jsonObject.optString("status"));
		es.setGame(jsonObject.optString("game"));
		es.setType(jsonObject.optString("type"));
		es.setIswalled(jsonObject.optString("iswalled"));
		es.setInfo(jsonObject.optString("info"));
		es.setName(jsonObject.optString("name"));
		es.setServerid(jsonObject.optString("serverid"));
		es.setAddress(jsonObject.optString("address"));
		es.setMd5(jsonObject.optString("md5"));
		es.setVers(jsonObject.optString("vers"));
		return es;
	}
	
	/**
	 * Strips the user id back off; keep this field list in step with the constructor above.
	 */
	public VelritoServerInfo getServerInfo(){
		VelritoServerInfo es = new VelritoServerInfo();
		es.setPort(this.getPort());
		es.setServerid(this.getServerid());
		es.setStatus(this.getStatus());
		es.setGame(this.getGame());
		es.setType(this.getType());
		es.setIswalled(this.getIswalled());
		es.setInfo(this.getInfo());
		es.setName(this.getName());
		es.setAddress(this.getAddress());
		es.setMd5(this.getMd5());
		es.setVers(this.getVers());
		return es;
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

	private static String quote(String value) {
		return JSONObject.quote(String.valueOf(value));
	}

}
