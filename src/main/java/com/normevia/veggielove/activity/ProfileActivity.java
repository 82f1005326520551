/*
 * Shows one user's profile, fetched by the "id" extra of the starting intent, and lets the viewer
 * like or dislike that user. onCreate sends getProfile and binds the views. getProfileListener
 * fills the photo pager, the friends and likes strips and the text fields, and hides unused page
 * indicators. Like and dislike call inviteAction with "1" or "2". On a successful reply the like
 * bar is hidden, and ItsMatchActivity opens when errNum is 55. The "isLike" extra sets the layout:
 * 2 shows the like bar, and 0 renames the list titles and hides distance.
 */
package com.normevia.veggielove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quanetor.jo.network.JSONPostRequest;
import com.quanetor.jo.network.RequestManager;
import com.normevia.veggielove.R;
import com.normevia.veggielove.base.BaseFragmentActivity;
import com.normevia.veggielove.base.GlobalValue;
import com.normevia.veggielove.profile.ProfilePicFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseFragmentActivity {

	/**
	 * Six page indicators, one per possible photo; indicator i belongs to pager page i.
	 */
	private View m_viewImages[];
	private ViewPager m_viewPager;
	private TextView m_tvName, m_tvAge, m_tvInterests, m_tvFriends, m_tvHeight;
	private TextView m_tvDistance, m_tvAgo, m_tvKind, m_tvAboutName, m_tvAbout;
	private LinearLayout m_lyInterests, m_lyFriends;
	private View m_viewLike;
	
	/**
	 * Profile id from the intent; inviteAction sends it again as ent_invite_id.
	 */
	private String id;
	/**
	 * Photo count from the last profile reply. It bounds which indicators are deselected on a page
	 * change and which ones are hidden.
	 */
	private int m_nPicCount = 0;
	/**
	 * Value of the isLike extra. getInt returns 0 when the extra is absent, which selects the
	 * retitled layout.
	 */
	private int m_nProfileType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		
		id = getIntent().getExtras().getString("id");
		m_nProfileType = getIntent().getExtras().getInt("isLike");
		// The request is sent before the views below are looked up. Its listener writes into those
		// fields when the reply arrives.
		getProfile(id);
		
		m_viewImages = new View[6];
		m_viewImages[0] = findViewById(R.id.view_image1);
		m_viewImages[1] = findViewById(R.id.view_image2);
		m_viewImages[2] = findViewById(R.id.view_image3);
		m_viewImages[3] = findViewById(R.id.view_image4);
		m_viewImages[4] = findViewById(R.id.view_image5);
		m_viewImages[5] = findViewById(R.id.view_image6);

		m_viewPager = (ViewPager) findViewById(R.id.pager);
		m_tvName = (TextView) findViewById(R.id.tv_name);
		m_tvAge = (TextView) findViewById(R.id.tv_age);
		m_tvDistance = (TextView) findViewById(R.id.tv_distance);
		m_tvAgo = (TextView) findViewById(R.id.tv_ago);
		m_tvKind = (TextView) findViewById(R.id.tv_kind);
		m_tvAboutName = (TextView) findViewById(R.id.tv_about_name);
		m_tvAbout = (TextView) findViewById(R.id.tv_about);
		m_tvInterests = (TextView) findViewById(R.id.tv_interests);
		m_tvFriends = (TextView) findViewById(R.id.tv_friends);
		m_tvHeight = (TextView) findViewById(R.id.tv_height);
		m_lyInterests = (LinearLayout) findViewById(R.id.layout_interests);
		m_lyFriends = (LinearLayout) findViewById(R.id.layout_friends);
		
		m_viewPager.setOnPageChangeListener(imageChangeListener);
		
		findViewById(R.id.tv_dislike).setOnClickListener(this);
		findViewById(R.id.btn_like).setOnClickListener(this);
		findViewById(R.id.tv_done).setOnClickListener(this);
		m_viewLike = findViewById(R.id.layout_like);
		
		// Only type 2 keeps the like/dislike bar visible.
		if(m_nProfileType != 2) {
			m_viewLike.setVisibility(View.GONE);
		}
		
		if(m_nProfileType == 0) { // Retitle sections and hide distance
			((TextView) findViewById(R.id.tv_interests_title)).setText("Interests ");
			((TextView) findViewById(R.id.tv_friend_title)).setText("Friends ");
			findViewById(R.id.layout_distance).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_like: {
			inviteAction("1"); // Like
		}
			break;
		case R.id.tv_done: {
			finish();
		}
			break;
		case R.id.tv_dislike: {
			inviteAction("2"); // Dislike
		}
			break;
		default: 
			break;
		}
	}
	
	/**
	 * Marks the selected page's indicator and deselects only its direct neighbours. For example,
	 * selecting page 2 of 4 marks indicator 2 and clears 1 and 3.
	 */
	private ViewPager.OnPageChangeListener imageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			m_viewImages[position].setBackgroundResource(R.drawable.profile_image_viewer_sel);
			if(position > 0) {
				m_viewImages[position - 1].setBackgroundResource(R.drawable.profile_image_viewer_desel);
			}
			// The bound uses m_nPicCount so no indicator past the last photo is changed.
			if(position < m_nPicCount - 1) {
				m_viewImages[position + 1].setBackgroundResource(R.drawable.profile_image_viewer_desel);
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

    /**
     * Posts device id, session token and the profile id. getProfileListener handles the reply, and
     * the shared errorListener handles transport failures.
     */
    private void getProfile(String id) {
    	String url = "https://node01.dating-api.example/app/service.php/MyApi/getProfile";
		Map<String, String> params = new HashMap<String, String>();
		params.put("ent_dev_id", GlobalValue.deviceID);		
		params.put("ent_sess_token", GlobalValue.sessionToken);
		params.put("ent_id", id);
		
		RequestManager.showProgressDlg(this);
		JSONPostRequest jsObjRequest = new JSONPostRequest(Request.Method.POST,
				url, params, getProfileListener(), errorListener());
		RequestManager.addRequest(jsObjRequest, this);
	}
    
    /**
     * Fills the whole screen from the getProfile reply. When errFlag is not 1 it toasts errMsg
     * and, for errNum 31 or 9, opens LoginActivity with CLEAR_TOP.
     */
    private Response.Listener<JSONObject> getProfileListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {				
				mRequestNum = 0;
				RequestManager.dismissProgressDlg();

				try {
					if (response.getInt("errFlag") == 1) {
						List<String> picUrls = new ArrayList<String>();
						JSONArray jarray = response.getJSONArray("images");
						// Kept in a field so the page listener and the indicator-hiding loop use
						// the same count.
						m_nPicCount = jarray.length(); 
						for(int i = 0; i < m_nPicCount; i ++) {
							String url = jarray.getString(i);
							picUrls.add(url);
						}
						
						ImageLoader imageLoader = RequestManager.getImageLoader();

						// Friends
						jarray = response.getJSONArray("friends");
						int nLen = jarray.length();
						for (int i = 0; i < nLen; i++) {
							JSONObject jobjTmp = jarray.getJSONObject(i);
						    // Each friend's item is inflated without attaching it and then
						    // appended to the strip. The number shown is the array length.
						    View subjectView = getLayoutInflater().inflate(R.layout.item_image_view, m_lyFriends, false);
						    m_lyFriends.addView(subjectView);
						    NetworkImageView iv = (NetworkImageView) subjectView.findViewById(R.id.iv_pic);
						    iv.setImageUrl(jobjTmp.getString("url"), imageLoader);
						    TextView tv = (TextView) subjectView.findViewById(R.id.tv_name);
						    tv.setText(jobjTmp.getString("name"));
						}
						m_tvFriends.setText(Integer.toString(nLen));
						
						// Likes
						jarray = response.getJSONArray("likes");
						nLen = jarray.length();
						for (int i = 0; i < nLen; i++) {
							JSONObject jobjTmp = jarray.getJSONObject(i);
							// Like pictures are not taken from the reply; each URL is built from
							// the like's id on the Graph picture endpoint.
							StringBuilder url = new StringBuilder();
							url.append("http://graph.facebook.com/");
							url.append(jobjTmp.getString("id"));  
							url.append("/picture?type=large");
						    View subjectView = getLayoutInflater().inflate(R.layout.item_image_view, m_lyInterests, false);
						    m_lyInterests.addView(subjectView);
						    NetworkImageView iv = (NetworkImageView) subjectView.findViewById(R.id.iv_pic);
						    iv.setImageUrl(url.toString(), imageLoader);
						    TextView tv = (TextView) subjectView.findViewById(R.id.tv_name);
						    tv.setText(jobjTmp.getString("name"));
						}
						m_tvInterests.setText(Integer.toString(nLen));
						
						// Page count equals the number of image URLs collected above.
						m_viewPager.setAdapter(new ImagesPagerAdapter(getSupportFragmentManager(), picUrls));
						
						m_tvName.setText(response.getString("firstName"));
						m_tvAge.setText(response.getString("age"));
						m_tvKind.setText(response.getString("kind"));
						m_tvAboutName.setText(response.getString("firstName"));
						m_tvAbout.setText(response.getString("about"));
						
						// Same conversion as the match list. Under 0.1 miles the value becomes
						// metres, and both units are truncated to two decimals; for example, 0.05
						// shows "80.46m".
						Double dis = response.getDouble("distance");
						String unit = "mile";
						if(dis < 0.1) {
							dis *= 1609.34;
							unit = "m";
						}
						dis = (int) (dis * 100) / 100.0;
						m_tvDistance.setText(String.valueOf(dis) + unit);
						
						// ago is bucketed as minutes with integer division and prefixed with
						// "Actived ". For example, 3000 gives "Actived 2days Ago" and 90 gives
						// "Actived 1hr Ago".
						String strAgo = "Actived ";
						int ago = response.getInt("ago");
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
						m_tvAgo.setText(strAgo);
						
						// Hides indicators beyond the photo count; with 4 photos, indices 4 and 5
						// are hidden.
						for(int i = m_nPicCount; i < 6; i ++) {
							m_viewImages[i].setVisibility(View.GONE);
						}
						
						String heightData[] = getResources().
								getStringArray(R.array.heights);
						// height is an index into the heights string array, not a measurement.
						m_tvHeight.setText(heightData[response.getInt("height")]);
					} else {
						Toast.makeText(ProfileActivity.this, response.getString("errMsg"),
								Toast.LENGTH_SHORT).show();
						// Redirect to login page on these error codes
						if(response.getInt("errNum") == 31 || response.getInt("errNum") == 9) {
							Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
    
    // Invite 
    
    private void inviteAction(String action) {
		// Sends the viewer's choice about this profile: "1" from the like button, "2" from
		// dislike.
		String url = "https://node01.dating-api.example/app/service.php/MyApi/inviteAction";
		Map<String, String> params = new HashMap<String, String>();
		params.put("ent_dev_id", GlobalValue.deviceID);		
		params.put("ent_sess_token", GlobalValue.sessionToken);
		params.put("ent_invite_id", id);		
		params.put("ent_action", action);		
		
		RequestManager.showProgressDlg(this);
		JSONPostRequest jsObjRequest = new JSONPostRequest(Request.Method.POST,
				url, params, inviteActionListener(), errorListener());
		RequestManager.addRequest(jsObjRequest, this);
	}
    
    /**
     * Handles the invite reply. Success hides the like bar and either opens ItsMatchActivity or
     * toasts errMsg; failure toasts errMsg and may redirect to login.
     */
    private Response.Listener<JSONObject> inviteActionListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {				
				mRequestNum = 0;
				RequestManager.dismissProgressDlg();

				try {
					if (response.getInt("errFlag") == 1) {
						// Hidden after any successful reply, so no second like or dislike can be
						// sent from this screen.
						m_viewLike.setVisibility(View.GONE);
						if(response.getInt("errNum") == 55) { // It's match
							// Passes the matched user's id, name and picture URL from the reply's
							// uentId, uName and upPic fields.
							Intent intent = new Intent(ProfileActivity.this, ItsMatchActivity.class);
							intent.putExtra("id", response.getString("uentId"));
							intent.putExtra("name", response.getString("uName"));
							intent.putExtra("url", response.getString("upPic"));
							startActivity(intent);
						} else {
							Toast.makeText(ProfileActivity.this, response.getString("errMsg"),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ProfileActivity.this, response.getString("errMsg"),
								Toast.LENGTH_SHORT).show();
						// Redirect to login page on these error codes
						if(response.getInt("errNum") == 31 || response.getInt("errNum") == 9) {
							Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
    
	/**
	 * Fragment adapter for images pager
	 */
	public class ImagesPagerAdapter extends FragmentPagerAdapter {
		/**
		 * One ProfilePicFragment per URL, all created in the constructor; getItem returns the
		 * stored instance for a position.
		 */
		private Fragment[] fragmentCards;
		private int m_nCount = 0;

		public ImagesPagerAdapter(FragmentManager fm, List<String> urls) {
			super(fm);
			m_nCount = urls.size();
			fragmentCards = new Fragment[m_nCount];
            for(int i = 0; i < m_nCount; i ++) {
            	fragmentCards[i] = ProfilePicFragment.newInstance(urls.get(i));
            }
		}

		@Override
		public int getCount() {
			return m_nCount;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentCards[position];
		}
	}
}
