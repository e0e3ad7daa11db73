/*
 * Holds one message in a customer service conversation, built either from plain values or from one
 * answer object in the server's JSON.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import org.json.JSONObject;

/**
 * One message of a question's conversation. Type "0" is a staff answer, "1" the player's own text.
 */
public class VelritoQuestionDetailEntity {
	private String content;
	private String uname;
	private String type;
	private String date;

	public VelritoQuestionDetailEntity(String content, String uname, String type, String date) {
		this.content = content;
		this.uname = uname;
		this.type = type;
		this.date = date;
	}

	/**
	 * Reads one entry of the answer list, with the same field names as the question itself.
	 */
	public VelritoQuestionDetailEntity(JSONObject answer) {
		// Missing keys give empty strings through optString, never null. The date is read from the
		// ctime key.
		this(answer.optString("content"), answer.optString("uname"), answer.optString("type"),
				answer.optString("ctime"));
	}

	public String getContent() {
		return content;
	}

	public String getUname() {
		return uname;
	}

	/**
	 * uname is the only field that can change after construction.
	 */
	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getType() {
		return type;
	}

	public String getDate() {
		return date;
	}

}
