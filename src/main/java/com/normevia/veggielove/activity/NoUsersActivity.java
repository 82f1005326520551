/*
 * Shows the screen for when no users are left, keeps an unread-message mark in step with
 * GlobalValue.chattingMsg, and asks the server for matches each time the activity resumes.
 * onResume posts the device id and session token to findMatches. The listener refills the shared
 * Matches store from the reply and, on success, opens MatchActivity and finishes this screen. The
 * buttons open contacts or settings, or share the launcher icon as a PNG through the system
 * chooser.
 */
package com.normevia.veggielove.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.quanetor.jo.network.JSONPostRequest;
import com.quanetor.jo.network.RequestManager;
import com.normevia.veggielove.R;
import com.normevia.veggielove.base.BaseFragmentActivity;
import com.normevia.veggielove.base.GlobalValue;
import com.normevia.veggielove.base.Matches;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoUsersActivity extends BaseFragmentActivity {

	/**
	 * Unread-message indicator: visible when GlobalValue.chattingMsg is non-empty at creation or
	 * resume, otherwise invisible but still taking its layout space.
	 */
	private View mViewMsgMark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_more);
		
		findViewById(R.id.btn_contact).setOnClickListener(this);
		findViewById(R.id.btn_setting).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		
		mViewMsgMark  = findViewById(R.id.view_msg_mark);
		if(GlobalValue.chattingMsg.size() > 0) {
			mViewMsgMark.setVisibility(View.VISIBLE);
		}
		else {
			mViewMsgMark.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Checked again here so the mark matches the list each time the screen comes back to the
		// front.
		if(GlobalValue.chattingMsg.size() > 0) {
			mViewMsgMark.setVisibility(View.VISIBLE);
		}
		else {
			mViewMsgMark.setVisibility(View.INVISIBLE);
		}
		
		String url = "https://node01.dating-api.example/app/service.php/MyApi/findMatches";
		Map<String, String> params = new HashMap<String, String>();
		params.put("ent_dev_id", GlobalValue.deviceID);		
		params.put("ent_sess_token", GlobalValue.sessionToken);		
		
		// The dialog is dismissed in findMatchesListener. Because onResume runs on every return to
		// this screen, the request is sent again each time.
		RequestManager.showProgressDlg(this);
		JSONPostRequest jsObjRequest = new JSONPostRequest(Request.Method.POST,
				url, params, findMatchesListener(), errorListener());
		RequestManager.addRequest(jsObjRequest, this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_share: {
			// Writes the launcher icon to VeggieLove/share.png on external storage, replacing any
			// earlier file, and then shares that file's Uri as the stream. Any exception is only
			// printed, and no chooser is shown.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			File filepath = Environment.getExternalStorageDirectory();
			File dir = new File(filepath.getAbsolutePath() + "/VeggieLove/");
			dir.mkdirs();
			File file = new File(dir, "share.png");
			
			try {
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				
				FileOutputStream fOut = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();
				
				Uri bmpUri = Uri.fromFile(file);
				shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
				shareIntent.putExtra(Intent.EXTRA_TITLE, "VeggieLove");
				startActivity(Intent.createChooser(shareIntent, "Share from"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		case R.id.btn_setting: {
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.btn_contact: {
			Intent intent = new Intent(this, ContactActivity.class);
			startActivity(intent);
		}
			break;
		default: 
			break;
		}
	}
	
	@Override
	public void receivedMessage(String fromId, String picUrl, String name,
			String msg) {
		// The check runs after the base handler. The mark is shown only when the list size is
		// exactly 1; at any other size this method leaves the view unchanged.
		super.receivedMessage(fromId, picUrl, name, msg);
		
		if(GlobalValue.chattingMsg.size() == 1) {
			findViewById(R.id.view_msg_mark).setVisibility(View.VISIBLE);
		}
	}
	
    /**
     * Parses the findMatches reply. When errFlag is 1 it fills Matches and moves on to
     * MatchActivity; otherwise it may toast the server message and redirect to login.
     */
    private Response.Listener<JSONObject> findMatchesListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {				
				// Reset and dialog dismissal happen before the reply is inspected, so they occur
				// for success, error flags and parse failures alike.
				mRequestNum = 0;
				RequestManager.dismissProgressDlg();

				JSONObject jobj = response;
				try {
					if (jobj.getInt("errFlag") == 1) {
						// Cleared first so the parallel lists hold only this reply's matches, with
						// entry i in each list belonging to the same match.
						Matches.clearAll();
						JSONArray jarray = jobj.getJSONArray("matches");
						for (int i = 0; i < jarray.length(); i++) {
							// jobj is reassigned to each match, so it no longer refers to the
							// top-level reply after this loop starts.
							jobj = jarray.getJSONObject(i);
							Matches.addID(jobj.getString("entId"));
							Matches.addImageUrl(jobj.getString("pPic"));
							Matches.addName(jobj.getString("firstName"));
							Matches.addAge(jobj.getString("age"));
							Matches.addInterest(jobj.getString("like_count"));
							Matches.addFriend(jobj.getString("friend_count"));
							Matches.addCheckLikeMe(jobj.getInt("like_me"));
							String strAgo = "";
							// ago is bucketed as minutes with integer division. For example, 90
							// gives "1hr Ago", 3000 gives 3000/1440 = "2days Ago", 20160 gives
							// 20160/10080 = "2weeks Ago", and 50000 gives 50000/43200 = "1months
							// Ago".
							int ago = jobj.getInt("ago");
							if (ago == 0) {
								strAgo += "Just Ago"; 
							} else if (ago < 60) {
								strAgo += Integer.toString(ago) + "min Ago";
							} else if (ago < 1440) {
								strAgo += Integer.toString(ago / 60) + "hr Ago";				
							} else if (ago < 1440 * 7) {
								strAgo += Integer.toString(ago / 1440) + "days Ago";
							} else if (ago < 1440 * 30) {
								strAgo += Integer.toString(ago / 10080) + "weeks Ago";
							} else if (ago < 1440 * 365) {
								strAgo += Integer.toString(ago / 43200) + "months Ago";
							} else {
								strAgo += Integer.toString(ago / 525600) + "years Ago";
							}
							Matches.addAgo(strAgo);
							// Below 0.1 the value is converted to metres, otherwise it stays in
							// miles. The cast truncates to two decimals: 0.05 becomes 80.467, then
							// 8046, then "80.46m", and 3.456 becomes "3.45mile".
							Double dis = jobj.getDouble("distance");
							String unit = "mile";
							if(dis < 0.1) {
								dis *= 1609.34;
								unit = "m";
							}
							dis = (int) (dis * 100) / 100.0;
							Matches.addDistance(String.valueOf(dis) + unit);
						}
						
						// Reached only if every match parsed. A JSONException on any field skips
						// navigation and leaves Matches partly filled.
						Intent intent = new Intent(NoUsersActivity.this, MatchActivity.class);
						startActivity(intent);
						finish();
					} else {
						// errNum 21 produces neither a toast nor a redirect.
						if (jobj.getInt("errNum") != 21) {
							Toast.makeText(NoUsersActivity.this, jobj.getString("errMsg"),
									Toast.LENGTH_SHORT).show();
							
				    		// Redirect to login page on these error codes
							if(jobj.getInt("errNum") == 31 || jobj.getInt("errNum") == 9) {
								Intent intent = new Intent(NoUsersActivity.this, LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
