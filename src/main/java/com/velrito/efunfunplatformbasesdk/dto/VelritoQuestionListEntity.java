/*
 * Holds one row of the customer service question list, filled field by field through its setters
 * after the server's answer is parsed.
 */
package com.velrito.efunfunplatformbasesdk.dto;

/**
 * One question in the customer service case list: whether it was answered and how it was rated.
 */
public class VelritoQuestionListEntity {
	private int id;
	private String gamename;
	/**
	 * isanswer and mark are plain ints, so they read 0 until a setter runs.
	 */
	private int isanswer;
	private int mark;
	private String time;
	private String answertime;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}

	public int getIsanswer() {
		return isanswer;
	}

	public void setIsanswer(int isanswer) {
		this.isanswer = isanswer;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setAnswertime(String answertime) {
		this.answertime = answertime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
