/*
 * Stand-in for Facebook SDK 3 sign-in, which cannot be had here: a graph request. It answers its
 * graph path ("me", "/me/friends", ...) from the signed-in account, on the main thread as the SDK does.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Callback callback;

	/**
	 * @param parameters the fields asked for; the account holds just those
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject me = response.getGraphObject();
				callback.onCompleted(me == null ? null : new GraphUser(me.getInnerJSONObject()), response);
			}
		});
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(new Response(answer()));
			}
		});
	}

	/**
	 * Walks the path below "me" through the account
	 */
	private GraphObject answer() {
		String[] segments = graphPath.replaceFirst("^/", "").split("/");
		JSONObject json = session.account;
		try {
			for (int i = 1; i < segments.length; i++) {
				json = json.getJSONObject(segments[i]);
			}
		} catch (JSONException e) {
			return null;
		}
		return new GraphObject(json);
	}
}
