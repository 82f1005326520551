/*
 * Signs a user in with Facebook through the Facebook Android SDK session, gathers their profile,
 * friends and likes, and hands the result to the login activity. Starting a login opens a fresh
 * session, and its status callback reacts to the opened state by firing three asynchronous Graph
 * requests. All three callbacks write into one shared FacebookProfile and one shared counter.
 * Whichever callback finishes last calls loginToServer. The activity reference is static and is
 * set by the constructor before any login starts.
 */
package com.normevia.veggielove.socialauth;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.normevia.veggielove.activity.LoginActivity;
import com.normevia.veggielove.base.FacebookProfile;
import com.normevia.veggielove.base.GlobalValue;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuth {
	
	/**
	 * Forwards every session state change to onSessionStateChange, so opening the session is what
	 * starts the data requests.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	/**
	 * Filled in piece by piece by the three request callbacks and passed whole to loginToServer
	 * once the last one completes.
	 */
	private FacebookProfile socialProfile = new FacebookProfile();
	/**
	 * Static, so the activity from the most recently constructed instance is the one every
	 * instance calls back into.
	 */
	private static LoginActivity m_actLogin = null;
	public FacebookAuth(LoginActivity act) {
		m_actLogin = act;
	}
	
	// counts finished graph requests; the third one triggers the server login
	private int nRequestState = 0;
	/**
	 * Clears the token of any already-open active session first, so each start goes through a new
	 * open with the permissions listed below. Exceptions from opening are only printed.
	 */
	public void facebookLoginStart() {
		Session session = Session.getActiveSession(); 
		if (session != null && session.isOpened()) {
			session.closeAndClearTokenInformation();
		}
		try {
			openActiveSession(m_actLogin, true, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns null only when no cached token was loaded and login UI is not allowed.
	 * facebookLoginStart always passes true, so from there the session is always made active and
	 * opened.
	 */
	private static Session openActiveSession(Activity activity, boolean allowLoginUI, Session.StatusCallback statusCallback) {
	    Session.OpenRequest openRequest = new Session.OpenRequest(activity);
	    openRequest.setPermissions(Arrays.asList("public_profile",  "basic_info", "email", "user_likes", "user_friends", "user_birthday"));
	    openRequest.setCallback(statusCallback);
	    Session session = new Session.Builder(activity).build();
	    if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
	        Session.setActiveSession(session);
	        session.openForRead(openRequest);
	        return session;
	    }
	    return null;
	}
	
	private void onSessionStateChange(final Session session, SessionState state,
			Exception exception) {
		// Each opened state change resets the counter and starts a new round of three requests.
		// Closed states do nothing.
		if(state.isOpened()) {
			nRequestState = 0;
			Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
				//if session is open, user's facebook information; a failed request gives no user
					if (user != null) {
						String accessToken = session.getAccessToken();
						String id = user.getId();
						String firstName = user.getFirstName();
						String lastName =  user.getLastName();
						String email = "";
						String gender = "";
						String birthday = user.getBirthday();
						// getString throws when a key is absent, and both reads share one try. A
						// missing email therefore also leaves gender as the empty string.
						try {
							email = user.getInnerJSONObject().getString("email");
							gender = user.getInnerJSONObject().getString("gender");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						GlobalValue.fbAccessToken = accessToken;
						socialProfile.setFirstName(firstName);
						socialProfile.setLastName(lastName);
						socialProfile.setFBId(id);
						socialProfile.setEmail(email);
						socialProfile.setSex(gender);
						socialProfile.setDob(birthday);
					}
					// Completions advance the counter 0→1→2, and the completion that finds 2 logs
					// in. This works whatever order the three responses arrive in. This callback
					// advances even when user is null.
					if(nRequestState == 2)
						m_actLogin.loginToServer(socialProfile);
					else
						nRequestState++;
				}								//end of onCompleted method
			}).executeAsync();
			
			//get friend information 
			Bundle params = new Bundle();
			// Requests each friend's first name and the URL of a large picture.
			params.putString("fields", "first_name,picture.type(large)");
			Request friendsRequest=new Request(session,"/me/friends", params, HttpMethod.GET, new Request.Callback(){
				@Override
				public void onCompleted(Response response) {
					try {
						String friendsName = null;
						String friendsPicUrl = null;
						GraphObject graphObject = response.getGraphObject();
                        if (graphObject !=null){
                            JSONObject jsonobj=graphObject.getInnerJSONObject();
                            JSONArray jsonArray = jsonobj.getJSONArray("data");
                            int nLen = jsonArray.length();
                            // Builds parallel comma-joined lists. For example, friends "Ann" and
                            // "Bo, Jr" give names "Ann,Bo. Jr". Commas inside names become periods
                            // so the lists split cleanly, and picture URLs are joined as they are.
                            // An empty list leaves the profile's friend fields unset.
                            if(nLen > 0){
	                            JSONObject friendsList = jsonArray.getJSONObject(0);
	                            friendsName = friendsList.getString("first_name").replaceAll(",", ".");
	                            friendsPicUrl = friendsList.getJSONObject("picture").getJSONObject("data").getString("url");
	                            for(int i=1; i < nLen; i++){
	                            		friendsList = jsonArray.getJSONObject(i);
	                                friendsName += "," + friendsList.getString("first_name").replaceAll(",", ".");
	                                friendsPicUrl += "," + friendsList.getJSONObject("picture").getJSONObject("data").getString("url");
	                            }
	                            socialProfile.setFriendsName(friendsName);
	                            socialProfile.setFriendsPicUrls(friendsPicUrl);
                            }
                        }
                        // A null graph object still advances the counter. A JSONException while
                        // parsing jumps past this step, so the counter does not advance for that
                        // response.
                        if(nRequestState == 2)
        					m_actLogin.loginToServer(socialProfile);
        				else
        					nRequestState++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
				}
			});
			
			friendsRequest.executeAsync();
			
			// No parameters are passed, so the Graph API returns its default fields for each like.
			Request likeRequest = new Request(session,"/me/likes",null,HttpMethod. GET,new Request.Callback( ){
			    @Override
			    public void onCompleted(Response response) {
			        try {
			        	String likeId = null;
						String likeName = null;
			            GraphObject graphObject = response.getGraphObject();
			            if ( graphObject != null) { 
			                JSONObject jsonobj=graphObject.getInnerJSONObject();
			                JSONArray jsonArray = jsonobj.getJSONArray("data");
			                int nLen = jsonArray.length();
			                // Joins like ids and names into comma-separated lists without
			                // replacing commas inside names. An empty list leaves both profile
			                // fields unset.
			                if(nLen > 0){
				                JSONObject likeList = jsonArray.getJSONObject(0);
				                likeId = likeList.getString("id");
				                likeName = likeList.getString("name");
				                for(int i=1; i < nLen; i++){
				                    likeList = jsonArray.getJSONObject(i);
				                    likeId += ("," + likeList.getString("id"));
				                    likeName += ("," + likeList.getString("name"));
				                }
				                socialProfile.setLikeId(likeId);
				                socialProfile.setLikeName(likeName);
			                }
			            }
			            // Same three-completion count as the other callbacks, and skipped in the
			            // same way when parsing throws.
			            if(nRequestState == 2)
        					m_actLogin.loginToServer(socialProfile);
        				else
        					nRequestState++;
			        } catch (JSONException e) {
			            e.printStackTrace();
			        }
			    }
			});
			likeRequest.executeAsync();	
		} else if (state.isClosed()) {
			
		}
	}
	
}
