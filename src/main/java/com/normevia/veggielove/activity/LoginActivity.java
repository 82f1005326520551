/*
 * Shows a four-card intro pager with dot indicators and a Facebook button, and logs the user in to
 * the server with a Facebook profile and the current GPS position. A tap disables the button and
 * starts FacebookAuth. loginToServer posts a FacebookProfile with the location, and loginListener
 * handles the reply: it stores the session token and profile picture in GlobalValue and the
 * VeggieLove preferences, then opens SelfSettingActivity or HomeActivity. onActivityResult hands
 * activity results to the Facebook Session so its login flow can complete.
 */
package com.normevia.veggielove.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.facebook.Session;
import com.quanetor.jo.network.GPSTracker;
import com.quanetor.jo.network.JSONPostRequest;
import com.quanetor.jo.network.RequestManager;
import com.normevia.veggielove.R;
import com.normevia.veggielove.base.BaseFragmentActivity;
import com.normevia.veggielove.base.FacebookProfile;
import com.normevia.veggielove.base.GlobalValue;
import com.normevia.veggielove.login.IntroCardFragment;
import com.normevia.veggielove.socialauth.FacebookAuth;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseFragmentActivity {

	private View mLayoutFBBtn;

	private CardFragmentPagerAdapter m_pagerAdapter;
	/**
	 * One dot per intro card; the size must match the adapter's m_nCount of 4.
	 */
	private ImageView[] m_ivSplash = new ImageView[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		m_ivSplash[0] = (ImageView) findViewById(R.id.iv_splash1);
		m_ivSplash[1] = (ImageView) findViewById(R.id.iv_splash2);
		m_ivSplash[2] = (ImageView) findViewById(R.id.iv_splash3);
		m_ivSplash[3] = (ImageView) findViewById(R.id.iv_splash4);

		mLayoutFBBtn = findViewById(R.id.layout_facebook);
		// The activity itself is the listener; onClick below handles the tap.
		mLayoutFBBtn.setOnClickListener(this);

		ViewPager m_viewPager = (ViewPager) findViewById(R.id.pager);
		m_pagerAdapter = new CardFragmentPagerAdapter(
				getSupportFragmentManager());
		m_viewPager.setAdapter(m_pagerAdapter);
		m_viewPager.setOnPageChangeListener(pageChangeListener);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.layout_facebook:
			// Disabled to block repeated taps. It is re-enabled in loginToServer when GPS is
			// unusable and in loginListener when the server replies.
			mLayoutFBBtn.setEnabled(false);
			new FacebookAuth(this).facebookLoginStart();
			break;
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		// Only page selection does any work: it recolours the dots to match the new page.
		@Override
		public void onPageSelected(int position) {
			showFragmentCard(position);
		}
	};

	/**
	 * All four IntroCardFragment instances are created up front, and the same instance is returned
	 * for each position. FragmentPagerAdapter calls getItem only when the FragmentManager does not
	 * already hold that page's fragment.
	 */
	public class CardFragmentPagerAdapter extends FragmentPagerAdapter {
		private int m_nCount = 4;
		private Fragment[] fragmentCards = new Fragment[m_nCount];

		public CardFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentCards[0] = IntroCardFragment.newInstance(0);
			fragmentCards[1] = IntroCardFragment.newInstance(1);
			fragmentCards[2] = IntroCardFragment.newInstance(2);
			fragmentCards[3] = IntroCardFragment.newInstance(3);
		}

		@Override
		public int getCount() {
			return m_nCount;
		}

		@Override
		public Fragment getItem(int position) {
			// position stays within 0..3 because getCount reports 4.
			return fragmentCards[position];
		}
	}

	/**
	 * Resets every dot to deselected, then marks the one at position. The pager supplies position,
	 * so it stays within the array's 0..3.
	 */
	private void showFragmentCard(int position) {
		m_ivSplash[0].setBackgroundResource(R.drawable.splash_circle_deselected);
		m_ivSplash[1].setBackgroundResource(R.drawable.splash_circle_deselected);
		m_ivSplash[2].setBackgroundResource(R.drawable.splash_circle_deselected);
		m_ivSplash[3].setBackgroundResource(R.drawable.splash_circle_deselected);
		m_ivSplash[position]
				.setBackgroundResource(R.drawable.splash_circle_selected);
	}

	/**
	 * A usable location is required. Without one, no request is sent, the settings prompt and a
	 * toast are shown, and the button is re-enabled so the user can retry.
	 */
	public void loginToServer(FacebookProfile fb) {
		GPSTracker gps = new GPSTracker(this);
		if (gps.canGetLocation()) {
			String curLat = String.valueOf(gps.getLatitude());
			String curLng = String.valueOf(gps.getLongitude());

			String url = "https://node01.datingservice.example/veggie_app/service.php/MyApi/login";
			Map<String, String> params = new HashMap<String, String>();
			params.put("ent_first_name", fb.getFirstName());
			params.put("ent_email", fb.getEmail());
			params.put("ent_fbid", fb.getFBId());
			params.put("ent_dev_id", GlobalValue.deviceID);
			params.put("ent_device_type", "2");
			params.put("ent_push_token", GlobalValue.pushToken);
			params.put("ent_curr_lat", curLat);
			params.put("ent_curr_long", curLng);
			params.put("ent_last_name", fb.getLastName());
			params.put("ent_birthday", fb.getDob());
			params.put("ent_like_id", fb.getLikeId());
			params.put("ent_like_name", fb.getLikeName());
			params.put("ent_friend_name", fb.getFriendsName());
			params.put("ent_friend_pic", fb.getFriendsUrls());

			// The progress dialog opened here is closed by loginListener through
			// dismissProgressDlg.
			RequestManager.showProgressDlg(this);
			JSONPostRequest jsObjRequest = new JSONPostRequest(Method.POST, url,
					params, loginListener(), errorListener());
			RequestManager.addRequest(jsObjRequest, this);
		} else {
			gps.showSettingsAlert();
			Toast.makeText(this, "Cann't use your GPS. Please check it.",
					Toast.LENGTH_SHORT).show();
			mLayoutFBBtn.setEnabled(true);
		}
	}

	/**
	 * Callback of "LoginToServer" RequestManager
	 */
	private Response.Listener<JSONObject> loginListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				mRequestNum = 0;
				RequestManager.dismissProgressDlg();
				mLayoutFBBtn.setEnabled(true);

				try {
					// Any errFlag other than 1 only shows the server's errMsg. The button was
					// already re-enabled above, so the user can try again.
					if (response.getInt("errFlag") != 1) {
						Toast.makeText(LoginActivity.this,
								response.getString("errMsg"), Toast.LENGTH_SHORT)
								.show();
					} else {
						// The token goes into GlobalValue before navigating, because HomeActivity
						// sends it with findMatches. profilePic is optional: when absent or JSON
						// null, the previous GlobalValue.picUrl is kept.
						GlobalValue.sessionToken = response.getString("token");
						if (!response.isNull("profilePic"))
							GlobalValue.picUrl = response.getString("profilePic");
						// status 0 leads to SelfSettingActivity. Any other status opens
						// HomeActivity with animation set to 1, so it plays its intro animation.
						if (response.getInt("status") == 0) {
							Intent intent = new Intent(LoginActivity.this,
									SelfSettingActivity.class);
							startActivity(intent);
							finish();
						} else {
							Intent intent = new Intent(LoginActivity.this,
									HomeActivity.class);
							intent.putExtra("animation", 1);
							startActivity(intent);
							finish();
						}

						SharedPreferences pref = getSharedPreferences(
								"VeggieLove", MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						// clear() removes every earlier key in the file, so only the five values
						// written below remain; HomeActivity, when opened, later changes
						// IsRemembered to 2.
						editor.clear();
						editor.putInt("IsRemembered", 1);
						editor.putString("PushToken", GlobalValue.pushToken);
						editor.putString("SessionToken", GlobalValue.sessionToken);
						editor.putString("FBAccessToken", GlobalValue.fbAccessToken);
						editor.putString("ProfilePic", GlobalValue.picUrl);

						editor.commit();
					}
				} catch (JSONException e) {
					// A malformed reply is only logged. The dialog is already dismissed and the
					// button re-enabled, so the screen stays usable.
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every activity result to the active Facebook Session, which needs it to finish
		// the login that FacebookAuth started.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}
}
