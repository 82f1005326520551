/*
 * A four-page profile setup wizard. A ViewPager shows the info, preference, picture and about
 * pages. Continue calls updateInfo on the current page's fragment and then moves to the next page;
 * on the last page it instead posts this activity's public profile fields to the completeProfile
 * service. Back steps one page left and is hidden on the first page. A successful reply stores the
 * returned profile picture URL in GlobalValue and replaces this screen with HomeActivity.
 */
package com.normevia.veggielove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.quanetor.jo.network.JSONPostRequest;
import com.quanetor.jo.network.RequestManager;
import com.normevia.veggielove.R;
import com.normevia.veggielove.base.BaseFragmentActivity;
import com.normevia.veggielove.base.GlobalValue;
import com.normevia.veggielove.self.AboutFragment;
import com.normevia.veggielove.self.BaseSelfFragment;
import com.normevia.veggielove.self.InfoFragment;
import com.normevia.veggielove.self.PictureFragment;
import com.normevia.veggielove.self.PrefFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfSettingActivity extends BaseFragmentActivity {
	
	private SelfFragmentPagerAdapter m_pagerAdapter;
	private ViewPager m_viewPager;
	
	private TextView m_tvBack;
	
	/**
	 * completeProfile sends these public values. The defaults go out unchanged unless something
	 * assigns these fields first.
	 */
	public int m_nGender = 1;
	public int m_nSeeking = 1;
	public String m_strKind = "Vegetarian";
	public String m_strHeight = "154";
	public String m_strAbout = "";
	public String m_strUrls = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_self_setting);
		
		m_tvBack = (TextView) findViewById(R.id.tv_back);
		m_tvBack.setOnClickListener(this);
		
		findViewById(R.id.btn_continue).setOnClickListener(this);
		
		m_viewPager = (ViewPager) findViewById(R.id.pager);
		m_pagerAdapter = new SelfFragmentPagerAdapter(getSupportFragmentManager());
		m_viewPager.setAdapter(m_pagerAdapter);
		// With four pages, a limit of 3 keeps every other page within range of any selected page.
		// Once created, no page is torn down while the user moves through the wizard.
		m_viewPager.setOffscreenPageLimit(3);
		
		m_viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int pos) {
				// Page 0 has no previous page, so Back is hidden. INVISIBLE rather than GONE keeps
				// the header layout from shifting.
				if (pos != 0)
					m_tvBack.setVisibility(View.VISIBLE);
				else
					m_tvBack.setVisibility(View.INVISIBLE);
			}
			
		});
	}	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.tv_back:
			m_viewPager.setCurrentItem(m_viewPager.getCurrentItem() - 1);
			break;

		case R.id.btn_continue:
			int nCurrentItem = m_viewPager.getCurrentItem();
			// getItem reads the adapter's array, which instantiateItem keeps pointing at the
			// fragment actually attached. updateInfo therefore runs on the visible page.
			BaseSelfFragment fragment = m_pagerAdapter.getItem(nCurrentItem);
			fragment.updateInfo();
			
			// Index 3 is the last of the adapter's four pages. For example, Continue on page 2
			// moves to page 3, and Continue on page 3 submits the profile.
			if (nCurrentItem == 3) {
				completeProfile();
			} else
				m_viewPager.setCurrentItem(nCurrentItem + 1);
			
			break;
		}
	}
	
	private void completeProfile() {
		String url = "https://node01.api.example/veggie_app/service.php/MyApi/completeProfile";
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("ent_dev_id", GlobalValue.deviceID);
		params.put("ent_sess_token", GlobalValue.sessionToken);
		params.put("ent_kind_veggie", m_strKind);
		params.put("ent_height", m_strHeight);
		params.put("ent_gender", String.valueOf(m_nGender));
		params.put("ent_pref_gender", String.valueOf(m_nSeeking));
		params.put("ent_image_urls", m_strUrls);
		params.put("ent_about", m_strAbout);
		
		RequestManager.showProgressDlg(this);
		JSONPostRequest jsObjRequest = new JSONPostRequest(Method.POST, url, params, completeProfileListener(), errorListener());

		RequestManager.addRequest(jsObjRequest, this);
	}
	
	private Response.Listener<JSONObject> completeProfileListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Resets the inherited request counter before handling the reply, whether it
				// reports success or failure.
				mRequestNum = 0;
				RequestManager.dismissProgressDlg();
				
				try {
					// The code treats errFlag 1 as success. Any other value shows the server's
					// errMsg.
					if (response.getInt("errFlag") != 1) {
						Toast.makeText(SelfSettingActivity.this, response.getString("errMsg"), Toast.LENGTH_SHORT).show();
						// Only error numbers 31 and 9 send the user back to LoginActivity,
						// clearing activities above it. Other errors leave the wizard open so the
						// user can retry.
						if (response.getInt("errNum") == 31 || response.getInt("errNum") == 9) {
							Intent intent = new Intent(SelfSettingActivity.this, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					} else {
						// SettingActivity later loads the profile image from this shared value.
						GlobalValue.picUrl = response.getString("profilePic");
						
						Intent intent = new Intent(SelfSettingActivity.this, HomeActivity.class);
						intent.putExtra("animation", 1);
						startActivity(intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	public class SelfFragmentPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The page count is fixed at 4 and also sizes the fragment array, so adding a page means
		 * changing both this value and the constructor.
		 */
		private int m_nCount = 4;
		private BaseSelfFragment[] fragmentCards = new BaseSelfFragment[m_nCount];
	
		public SelfFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			// All four fragments are created eagerly, so getItem never returns null for indexes 0
			// to 3.
			fragmentCards[0] = InfoFragment.newInstance();
			fragmentCards[1] = PrefFragment.newInstance();
			fragmentCards[2] = PictureFragment.newInstance();
			fragmentCards[3] = AboutFragment.newInstance();
		}
	
		@Override
		public int getCount() {
			return m_nCount;
		}
	
		@Override
		public BaseSelfFragment getItem(int position) {
			return fragmentCards[position];
		}
	
		// the page shown may be one the fragment manager restored, not the one made here
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Storing the returned fragment replaces the eagerly made one. After a restore, later
			// getItem calls then reach the fragment the pager actually shows.
			fragmentCards[position] = (BaseSelfFragment) super.instantiateItem(container, position);
			return fragmentCards[position];
		}
	}
}
