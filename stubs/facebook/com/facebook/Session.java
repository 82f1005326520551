/*
 * Stand-in for Facebook SDK 3 sign-in, which cannot be had here. openForRead signs in at once as
 * the account whose graph JSON lies in the file that the system property facebook.account names.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		/**
		 * The account grants every permission asked for
		 */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private StatusCallback callback;
	private String accessToken;
	JSONObject account;

	private Session() {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void openForRead(OpenRequest openRequest) {
		callback = openRequest.callback;
		try {
			String file = System.getProperty("facebook.account");
			account = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
			accessToken = UUID.randomUUID().toString().replace("-", "");
			setState(SessionState.OPENED, null);
		} catch (IOException | JSONException e) {
			setState(SessionState.CLOSED_LOGIN_FAILED, e);
		}
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		setState(SessionState.CLOSED, null);
	}

	/**
	 * No sign-in screen is shown, so no result is ever this session's
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		if (callback != null) {
			callback.call(this, state, exception);
		}
	}
}
