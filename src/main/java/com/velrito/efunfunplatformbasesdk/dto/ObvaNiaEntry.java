/*
 * Holds one entry's area code, item code and name, language, picture and link URLs, and an integer
 * type. Every field is read and written only through plain getters and setters that store values
 * as given, with no checks.
 */
package com.velrito.efunfunplatformbasesdk.dto;

public class ObvaNiaEntry {
	private String areacode;// "areacode": "WWTW",
	private String gold_code;// "gold_code": "JDHNA0000001",
	private String goldname;// "goldname": "小額商品_充值0",
	private String language;// "language": "en",
	private String pic_url;
	private String skip_url;// "skip_url": "",
	/**
	 * The only non-string field, so it reads 0 until a value is set.
	 */
	private int type;// "type": 52

	public String getAreacode() {
		return areacode;
	}

	public String getGold_code() {
		return gold_code;
	}

	public String getGoldname() {
		return goldname;
	}

	public String getLanguage() {
		return language;
	}

	public String getPic_url() {
		return pic_url;
	}

	public String getSkip_url() {
		return skip_url;
	}

	public int getType() {
		return type;
	}

	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}

	public void setGold_code(String gold_code) {
		this.gold_code = gold_code;
	}

	public void setGoldname(String goldname) {
		this.goldname = goldname;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public void setSkip_url(String skip_url) {
		this.skip_url = skip_url;
	}

	public void setType(int type) {
		this.type = type;
	}

}
