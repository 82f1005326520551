package com.normevia.veggielove.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide static state shared by all activities. It is held in memory only.
 */
public class GlobalValue {
	
	// the user's device id
	public static String deviceID;
	
	// the user's session token
	public static String sessionToken;

	// facebook access token
	public static String fbAccessToken;
	
	// the user's picture url
	public static String picUrl;
	
	// push token
	public static String pushToken = "";
	
	// chatting
	public static List<String> chattingMsg = new ArrayList<String>();

	// payment state
	public static int payState = 1;
}
