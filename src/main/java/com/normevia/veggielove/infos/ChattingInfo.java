/*
 * Carries one chat entry: an integer type, an image URL, message text and a date-time string. The
 * constructors or setters fill these fields, the getters read them back, and the inherited
 * data-type tag sits alongside them.
 */
package com.normevia.veggielove.infos;

public class ChattingInfo extends BaseListInfo{

	private int type;
	private String imgUrl;
	private String msg;
	private String datetime;
	
	/**
	 * The default constructor starts every string as empty rather than null.
	 */
	public ChattingInfo() {
		
		type = 0;
		imgUrl = "";
		msg = "";
		datetime = "";
	}
	
	public ChattingInfo(int tp, String strUrl, String strMsg, String strDateTime) {
		
		type = tp;
		imgUrl = strUrl;
		msg = strMsg;
		datetime = strDateTime;
	}
	
	public void setType(int tp) {
		type = tp;
	}
	
	public int getType() {
		return type;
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
	
	public void setDateTime(String strDateTime) {
		datetime = strDateTime;
	}
	
	public String getDateTime() {
		return datetime;
	}
}
