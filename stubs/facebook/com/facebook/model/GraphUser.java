/*
 * Stand-in for Facebook SDK 3 sign-in, which cannot be had here: the graph answer about a user.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return getInnerJSONObject().optString("id", null);
	}

	public String getFirstName() {
		return getInnerJSONObject().optString("first_name", null);
	}

	public String getLastName() {
		return getInnerJSONObject().optString("last_name", null);
	}

	/**
	 * @return MM/dd/yyyy
	 */
	public String getBirthday() {
		return getInnerJSONObject().optString("birthday", null);
	}
}
