/*
 * Launch screen that restores the saved login state and sends the user on to login, self-settings
 * or home. With no saved state it waits for a GCM registration id, either cached or delivered
 * later by broadcast. With state 1 it moves on at once. With state 2 it first fetches
 * notifications and then checks availability, starting the second request from the first one's
 * success listener before calling finishPreparation. The GlobalValue and MatchPushs statics carry
 * tokens, chat ids and pay state to later screens, and a screen wake lock is held from onCreate
 * until onDestroy.
 */
package com.normevia.veggielove.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gcm.GCMRegistrar;
import com.quanetor.jo.network.JSONPostRequest;
import com.quanetor.jo.network.RequestManager;
import com.normevia.veggielove.GCMCommonUtilities;
import com.normevia.veggielove.Manifest;
import com.normevia.veggielove.R;
import com.normevia.veggielove.base.GlobalValue;
import com.normevia.veggielove.base.MatchPushs;
import com.normevia.veggielove.push.WakeLocker;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	/**
	 * Routing state read from preferences: 0 leads to login, 1 to self-settings and 2 to home; any
	 * other value makes finishPreparation start nothing.
	 */
	private int m_nRememberState;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Retry counter shared by both requests through errorListener; each success listener resets it
	 * to 0, so each request in the chain gets its own full set of retries.
	 */
	private int mRequestNum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		// Taken before any network work so the screen stays on while the splash waits.
		acquireWakeLock(this);
		
        // Checks GCM support and the manifest setup before any registration call below.
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);

		// Sent as ent_dev_id with both requests.
		GlobalValue.deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        
		SharedPreferences pref = getSharedPreferences("VeggieLove", MODE_PRIVATE);
		// Defaults to 0 when nothing was saved, so a fresh install takes the login path.
		m_nRememberState = pref.getInt("IsRemembered", 0);
		
		if(m_nRememberState != 0) { // Remember
			// Each missing key leaves the matching global null.
			GlobalValue.pushToken = pref.getString("PushToken", null);
			GlobalValue.sessionToken = pref.getString("SessionToken", null);
			GlobalValue.fbAccessToken = pref.getString("FBAccessToken", null);
			GlobalValue.picUrl = pref.getString("ProfilePic", null);
			if(m_nRememberState == 2) { // Go to Home  
				getNotifications();
			} else {
				finishPreparation();
			}
		} else { // Not Remember, Go to Login;
			getGCMRegisterId();
		}
	}
	
	 @Override
	 protected void onResume() {
		 super.onResume();
		 // Registered with the C2D_MESSAGE permission, so only broadcasters holding it reach the
		 // receiver; it is paired with onPause, so it listens only while the activity is resumed.
		 registerReceiver(mHandleMessageReceiver, new IntentFilter(GCMCommonUtilities.DISPLAY_MESSAGE_ACTION), Manifest.permission.C2D_MESSAGE, null);
	 }

	 @Override
	 protected void onPause() {
		super.onPause();
		unregisterReceiver(mHandleMessageReceiver);
	 }

	 @Override
	 protected void onDestroy() {
		// releaseWakeLock checks for null, so this also works when no lock is held.
		releaseWakeLock();
		super.onDestroy();
	 }
	 
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
	 	public void onReceive(Context context, Intent intent) {
			 // Only broadcasts whose "BUNDLE" extra holds __regId move preparation on; others just
			 // take and drop the wake lock.
			 Bundle push = intent.getExtras().getBundle("BUNDLE");
			 WakeLocker.acquire(getApplicationContext());
			 // A registration id arrived, so preparation can go on
			 if(push.containsKey("__regId")) {
			   GlobalValue.pushToken = push.getString("__regId");
			   finishPreparation();
			 }
			 WakeLocker.release();
		 }
	 };

	/**
	 * Every branch calls finish() so the splash leaves the back stack; the home branch overrides
	 * the transition both before and after finish to suppress both animations.
	 */
	private void finishPreparation()
	{
		if(m_nRememberState == 0) { // Login Activity
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else if(m_nRememberState == 1) { // Me Setting Activity
			Intent intent = new Intent(this, SelfSettingActivity.class);
			startActivity(intent);
			finish();
		} else if(m_nRememberState == 2) { // Home Activity
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("animation", 0);
			startActivity(intent);
			overridePendingTransition(0,0);
			finish();
			overridePendingTransition(0,0);
		}
	}
	
	private void getGCMRegisterId() {
		// An empty string means no cached id; register is asynchronous and its id comes back
		// through mHandleMessageReceiver, which then calls finishPreparation.
		final String regId = GCMRegistrar.getRegistrationId(this);
        if (regId.equals("")) {
        	GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        } else {
            // The toast is only informative; either way the cached id is stored and preparation
            // finishes.
            if (GCMRegistrar.isRegisteredOnServer(this)) {
                Toast.makeText(getApplicationContext(), "Already registered with GCM", Toast.LENGTH_LONG).show();
            }
            GlobalValue.pushToken = regId;
            
            finishPreparation();
        }
	}
	
	/**
	 * First step of the state-2 chain: posts device id and session token, with success going to
	 * getNotificationsListener and failure to errorListener.
	 */
	private void getNotifications() {
		String url = "https://node01.app.example/api/service.php/MyApi/getNotifications";
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("ent_dev_id", GlobalValue.deviceID);
		params.put("ent_sess_token", GlobalValue.sessionToken);
		
		JSONPostRequest jsObjRequest = new JSONPostRequest(Request.Method.POST, url, params, getNotificationsListener(), errorListener());
		
		RequestManager.addRequest(jsObjRequest, this);
	}
	
	/**
	 * Second step of the chain, with the same parameters; its response decides payState before
	 * routing.
	 */
	private void checkAvailable() {
		String url = "http://node01.app.example/api/service.php/MyApi/checkAvailable";
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("ent_dev_id", GlobalValue.deviceID);
		params.put("ent_sess_token", GlobalValue.sessionToken);
		
		JSONPostRequest jsObjRequest = new JSONPostRequest(Request.Method.POST, url, params, checkAvailableListener(), errorListener());
		RequestManager.addRequest(jsObjRequest, this);
	}
	
	private Response.Listener<JSONObject> getNotificationsListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JSONObject jobj = null;
				try {
					// Clears the retry count so the next request in the chain starts from zero.
					mRequestNum = 0;

					RequestManager.dismissProgressDlg();
					jobj = response;
					if(jobj.getInt("errFlag") == 1)
					{
						// This is the case that the request was succeeded.

						// Get Chatting State from server and save this to local
						MatchPushs.clearAll();
						// Both lists are emptied before refilling, so entries from an earlier load
						// do not remain.
						GlobalValue.chattingMsg.clear();

						JSONArray jarray = jobj.getJSONArray("notifications");
						// Type 2 adds the sender id to chattingMsg, which ContactListAdapter reads
						// to show a marker; type 3 appends id, name and picture to MatchPushs in
						// step, so index i in each refers to the same match. For example, [type 2
						// sid 7, type 3 sid 9] gives chattingMsg [7] and one match entry for 9.
						// Other types are ignored.
						for(int i = 0; i<jarray.length(); i++) {
							jobj = jarray.getJSONObject(i);
							if (jobj.getInt("notifType") == 2) {
								GlobalValue.chattingMsg.add(jobj.getString("sid"));
							}
							if (jobj.getInt("notifType") == 3) {
								MatchPushs.addID(jobj.getString("sid"));
								MatchPushs.addName(jobj.getString("sname"));
								MatchPushs.addImageUrl(jobj.getString("pic_url"));
							}
						}

					}  else {
						// Only errNum 31 or 9 goes to login and stops the chain; any other failure
						// still falls through to checkAvailable.
						if (jobj.getInt("errNum") == 31 || jobj.getInt("errNum") == 9) {
							// Session Expired
							// Go to Login Page;
							Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							return;
						}
					}

					// Started only after notifications are handled, so routing waits for both
					// responses.
					checkAvailable();
				} catch(JSONException e) {
					// A parse error stops the chain here, so no screen is started.
					e.printStackTrace();
				}
			}
		};
	}

	private Response.Listener<JSONObject> checkAvailableListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JSONObject jobj = null;
				try {
					mRequestNum = 0;

					RequestManager.dismissProgressDlg();
					jobj = response;
					// With errFlag 1, errNum 74, 75 or 76 sets payState to 1, 2 or 3; any other
					// errNum leaves payState unchanged.
					if (jobj.getInt("errFlag") == 1) {
						if (jobj.getInt("errNum") == 74) {
							GlobalValue.payState = 1;
						}
						else if (jobj.getInt("errNum") == 75) {
							GlobalValue.payState = 2;
						}
						else if (jobj.getInt("errNum") == 76) {
							GlobalValue.payState = 3;
						}
					} else {
						// Same session check as the notifications step; any other failure still
						// proceeds to routing.
						if (jobj.getInt("errNum") == 31 || jobj.getInt("errNum") == 9) {
							// Session Expired
							// Go to Login Page;
							Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							return;
						}
					}
					finishPreparation();
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	@SuppressLint("Wakelock")
	public void acquireWakeLock( Context context ) {
	    if (wakeLock != null) wakeLock.release();

	    PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
	    wakeLock = pm.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP |
	                               PowerManager.ON_AFTER_RELEASE, "WakeLock");
	    wakeLock.acquire();
	}
	
	/**
	 * The field is cleared after release, so a later call does not release the same lock twice.
	 */
	public void releaseWakeLock()
	{ 
		if (wakeLock != null) 
			wakeLock.release(); wakeLock = null ; 
	}

	/**
	 * Retries through RequestManager.refreshRequest while the count is under 5: errors one to five
	 * raise it from 0 to 5 and retry, and the sixth error finds 5, resets it, closes the progress
	 * dialog and shows a toast.
	 */
	protected Response.ErrorListener errorListener()
	{
		return new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				if(mRequestNum < 5) {
					mRequestNum++;
					RequestManager.refreshRequest(SplashActivity.this);
				}
				else {
					mRequestNum = 0;

					RequestManager.dismissProgressDlg();
					Toast.makeText(SplashActivity.this, "Failed!!! Please check your Network.", Toast.LENGTH_LONG).show();
				}
			}
		};
	}
	
	/**
	 * Hashes each signing certificate with SHA-1, Base64-encodes the digest, then logs it and
	 * shows it in a dialog, one dialog per signature; lookup failures are ignored.
	 */
	public void getHashKey_Release() {
        try {
            PackageInfo info;
            String packageName = getApplicationContext().getPackageName();
            info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String strHashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("Testing:", "Hi key ::  " + strHashKey);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setTitle("HashKey");
                builder.setMessage("App Hashkey is " + strHashKey);
                builder.setCancelable(true);
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int id) {
                         }
                        });

                AlertDialog alert = builder.create();
                alert.show();

            }
        } catch (PackageManager.NameNotFoundException e1) {

        } catch (NoSuchAlgorithmException e) {

        }
    }
    
	/**
	 * Computes the same digest, but looks up a fixed package name and only logs the result.
	 */
	public void getHashKey_Debug() {
      try {
          PackageInfo info = getPackageManager().getPackageInfo("com.normevia.veggielove", PackageManager.GET_SIGNATURES);
          for (Signature signature : info.signatures) {
              MessageDigest md = MessageDigest.getInstance("SHA");
              md.update(signature.toByteArray());
              String strHashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
              Log.d("Testing:", "Hi key ::" + strHashKey);
          }
      } catch (PackageManager.NameNotFoundException e) {
      } catch (NoSuchAlgorithmException e) {
      }
    }
}
