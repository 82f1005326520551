/*
 * Fetches the user's match list from the server when the screen is created, stores each match's
 * fields in Matches, then moves on to MatchActivity, either after a short heart-and-text animation
 * or at once. onCreate saves preferences, starts VeggieLoveService and posts the findMatches
 * request. findMatchesListener parses the reply and calls startAnimation, which either posts the
 * delayed runnable or navigates directly. onDestroy shares the handler and runnable so it can
 * cancel a pending navigation. Some server error codes route to NoUsersActivity or LoginActivity
 * instead.
 */
package com.normevia.veggielove.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.quanetor.jo.network.JSONPostRequest;
import com.quanetor.jo.network.RequestManager;
import com.normevia.veggielove.R;
import com.normevia.veggielove.base.BaseFragmentActivity;
import com.normevia.veggielove.base.GlobalValue;
import com.normevia.veggielove.base.Matches;
import com.normevia.veggielove.service.VeggieLoveService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseFragmentActivity {

	private ImageView m_ivHeart;
	private ImageView m_ivText;
	private int nAnimation = 0;
	/**
	 * Created with no arguments while the activity is constructed on the main thread, so posted
	 * runnables run on the UI thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);
		
		// Sets IsRemembered to 2 and stores the current profile picture URL each time this screen
		// is created, replacing the 1 that LoginActivity writes before opening it.
		setAppPreference();
		startService(new Intent(this, VeggieLoveService.class));
		
		m_ivHeart = (ImageView) findViewById(R.id.iv_heart);
		m_ivText = (ImageView) findViewById(R.id.iv_text);

		// The starting intent must carry extras. A missing "animation" key reads as 0, which later
		// skips the animation; LoginActivity passes 1 to play it.
		nAnimation = getIntent().getExtras().getInt("animation");
		
		String url = "https://node01.datingservice.example/veggie_app/service.php/MyApi/findMatches";
		Map<String, String> params = new HashMap<String, String>();
		params.put("ent_dev_id", GlobalValue.deviceID);
		params.put("ent_sess_token", GlobalValue.sessionToken);
		JSONPostRequest jsObjRequest = new JSONPostRequest(Method.POST, url,
				params, findMatchesListener(), errorListener());
		// The device ID and session token are read from GlobalValue, so they must already be set;
		// LoginActivity stores the session token from its login reply before opening this screen.
		RequestManager.addRequest(jsObjRequest, this);
	}

	/**
	 * Delayed navigation for the animated path: replaces this screen with MatchActivity with no
	 * transition and finishes it, so Back does not return here.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Intent intent = new Intent(HomeActivity.this, MatchActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
		}
	};
	
	@Override
	protected void onDestroy() {
		// Drops a still-pending navigation so MatchActivity is not started from an activity that
		// has already been destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
	private void startAnimation() {
		// Only the value 1 animates, with veggielove_down on the heart and veggielove_up on the
		// text, and navigation waits for the runnable; any other value navigates immediately.
		if (nAnimation == 1) {
			AnimationSet animHeart = new AnimationSet(true);
			AnimationSet animText = new AnimationSet(true);

			animHeart.addAnimation(AnimationUtils.loadAnimation(this,
					R.anim.veggielove_down));
			animText.addAnimation(AnimationUtils.loadAnimation(this,
					R.anim.veggielove_up));
			m_ivHeart.setAnimation(animHeart);
			m_ivText.setAnimation(animText);

			// The 1900 ms delay is a fixed timer, not tied to the end of the animations, so
			// changing their durations does not move the navigation.
			handler.postDelayed(runnable, 1900);

			m_ivHeart.startAnimation(animHeart);
			m_ivText.startAnimation(animText);
			// Reset so a second call takes the immediate branch instead of replaying the
			// animation.
			nAnimation = 0;
		} else {
			Intent intent = new Intent(this, MatchActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
		}
	}
	
	/**
	 * Callback of the "findMatches" request
	 */
	private Response.Listener<JSONObject> findMatchesListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				mRequestNum = 0;
				RequestManager.dismissProgressDlg();
				
				try {
					JSONObject jobj = response;

					// errFlag 1 means success. Old Matches contents are cleared first so repeated
					// fetches do not pile up entries.
					if (jobj.getInt("errFlag") == 1) {
						// Succeeded.

						Matches.clearAll();
						
						// Get "matches" data
						JSONArray jarray = jobj.getJSONArray("matches");

						// Each pass appends one value per field, so entries are added one per
						// match in array order. A missing or mistyped field throws JSONException,
						// which leaves earlier matches added and skips startAnimation.
						for (int i = 0; i < jarray.length(); i++) {
							jobj = jarray.getJSONObject(i);
							
							Matches.addID(jobj.getString("entId"));
							Matches.addImageUrl(jobj.getString("pPic"));
							Matches.addName(jobj.getString("firstName"));
							Matches.addAge(jobj.getString("age"));
							Matches.addInterest(jobj.getString("like_count"));
							Matches.addFriend(jobj.getString("friend_count"));
							Matches.addCheckLikeMe(jobj.getInt("like_me"));

							String strAgo = "";
							int ago = jobj.getInt("ago");
							// ago is bucketed as minutes using integer division: 45 gives "45min
							// Ago", 150 gives 150/60 = "2hr Ago", and 10080 falls to the weeks
							// branch as "1weeks Ago".
							if (ago == 0)
								strAgo += "Just Ago";
							else if (ago < 60)
								strAgo += Integer.toString(ago) + "min Ago";
							else if (ago < 24 * 60)
								strAgo += Integer.toString(ago / 60) + "hr Ago";
							else if (ago < 24 * 60 * 7)
								strAgo += Integer.toString(ago / (24 * 60))
										+ "days Ago";
							else if (ago < 24 * 60 * 30)
								strAgo += Integer.toString(ago / (24 * 60 * 7))
										+ "weeks Ago";
							else if (ago < 24 * 60 * 365)
								strAgo += Integer.toString(ago / (24 * 60 * 30))
										+ "months Ago";
							else
								strAgo += Integer.toString(ago / (24 * 60 * 365))
										+ "years Ago";
							Matches.addAgo(strAgo);

							// Values under 0.1 are converted from miles to metres, so 0.05 becomes
							// 80.467 with unit m; negative values also take this branch.
							Double dis = jobj.getDouble("distance");
							String unit = "mile";
							if (dis < 0.1) {
								dis *= 1609.34;
								unit = "m";
							}
							// Truncates rather than rounds to two decimals: 80.467 becomes (int)
							// 8046.7 = 8046, then 80.46, shown as "80.46m". String.valueOf keeps
							// at least one decimal, so 3 miles shows as "3.0mile".
							dis = (int) (dis * 100) / 100.0;
							Matches.addDistance(String.valueOf(dis) + unit);
						}
						
						startAnimation();
					} else {
						
						// errNum is read only on failure. Code 21 replaces this screen with
						// NoUsersActivity and shows no toast.
						if ( jobj.getInt("errNum") == 21 ){
							Intent intent = new Intent(HomeActivity.this, NoUsersActivity.class);
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(HomeActivity.this,
									jobj.getString("errMsg"), Toast.LENGTH_SHORT)
									.show();
							
							// After the toast, codes 31 and 9 reopen LoginActivity with CLEAR_TOP.
							// Other codes leave the user here with only the toast.
							if ( jobj.getInt("errNum") == 31 || jobj.getInt("errNum") == 9 ) {
								Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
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
	
	/**
	 * Writes to the same VeggieLove preferences file that LoginActivity fills, changing only these
	 * two keys; commit() writes synchronously on the calling thread.
	 */
	private void setAppPreference(){
		SharedPreferences pref = getSharedPreferences("VeggieLove", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("IsRemembered", 2);
		editor.putString("ProfilePic", GlobalValue.picUrl);
		editor.commit();
	}
}
