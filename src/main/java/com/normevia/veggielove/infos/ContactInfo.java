/*
 * Holds one contact's id, name, picture URL and message as strings for a list row, each with a
 * getter and a setter.
 */
package com.normevia.veggielove.infos;

public class ContactInfo extends BaseListInfo {

	private String id;
	private String name;
	private String imgUrl;
	private String msg;

	/**
	 * The fields start empty, so the getters return "" rather than null until a setter runs.
	 */
	public ContactInfo() {

		id = "";
		name = "";
		imgUrl = "";
		msg = "";
	}

	public void setId(String strId) {
		id = strId;
	}

	public String getId() {
		return id;
	}

	public void setName(String strName) {
		name = strName;
	}

	public String getName() {
		return name;
	}

	public void setImageUrl(String url) {
		imgUrl = url;
	}

	public String getImageUrl() {
		return imgUrl;
	}

	public void setMessage(String strMsg) {
		msg = strMsg;
	}

	public String getMessage() {
		return msg;
	}
}
