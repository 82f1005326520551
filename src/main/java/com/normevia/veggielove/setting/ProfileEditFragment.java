/*
 * Loads a profile into an editing screen and posts the edited profile back to the server. onCreate
 * sends a getProfile request with the global device ID and session token. Its listener fills the
 * about, kind, height, gender and seeking fields and the picture adapter, then initData pushes
 * those values into the widgets. updateInfo reads the widgets back into the same fields and posts
 * completeProfile, whose listener saves the returned picture URL and closes the host activity.
 * Gender and seeking are held as zero-based wheel indexes and shifted by one at each server
 * boundary.
 */
package com.normevia.veggielove.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.quanetor.jo.network.JSONPostRequest;
import com.quanetor.jo.network.RequestManager;
import com.quanetor.jo.widget.tinder.DragDropViewGroup;
import com.quanetor.jo.widget.wheel.WheelVerticalView;
import com.normevia.veggielove.R;
import com.normevia.veggielove.activity.LoginActivity;
import com.normevia.veggielove.adapter.TinderViewGroupAdapter;
import com.normevia.veggielove.adapter.WVDataAdapter;
import com.normevia.veggielove.base.GlobalValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditFragment extends BaseSettingFragment {

	/**
	 * Holds the picture URLs shown in the drag-and-drop group; updateInfo reads its list and
	 * onActivityResult forwards results to it.
	 */
	private TinderViewGroupAdapter m_tinderAdapter;
	private DragDropViewGroup m_ddPictureGroup;
	private EditText m_etAbout;
	
	private WheelVerticalView m_wvKind, m_wvHeight, m_wvGender, m_wvSeeking;
	
	/**
	 * These fields are shared between the getProfile response and updateInfo; gender, seeking and
	 * height hold wheel indexes, not server values.
	 */
	private String m_strAbout = "";
	private int m_nGender;
	private int m_nSeeking;
	private String m_strKind;
	private int m_nHeight;
	/**
	 * Kind labels from R.array.kinds; a kind string and a wheel index are mapped to each other
	 * through this array in both directions.
	 */
	private String[] allKinds;
	private ScrollView mScrollView;
	
	public static ProfileEditFragment newInstance() {
		ProfileEditFragment fragment = new ProfileEditFragment();
		
		return fragment;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The request goes out before onCreateView runs; the progress dialog opened here is
		// dismissed when getProfileListener receives a response.
		String url = "https://node01.service.example/api_app/service.php/MyApi/getProfile";

		Map<String, String> params;
		params = new HashMap<String, String>();

		params.put("ent_dev_id", GlobalValue.deviceID);
		params.put("ent_sess_token", GlobalValue.sessionToken);
		params.put("ent_id", "0");
		
		RequestManager.showProgressDlg(parent);
		JSONPostRequest jsObjRequest = new JSONPostRequest(Request.Method.POST, url,
				params, getProfileListener(), errorListener());
		RequestManager.addRequest(jsObjRequest, this);
    }
    	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootview = inflater.inflate(R.layout.fragment_setting_edit_profile, container, false);

		m_ddPictureGroup = (DragDropViewGroup)rootview.findViewById(R.id.drag_drop_grop);
		m_etAbout = (EditText)rootview.findViewById(R.id.et_about);
		m_wvKind = (WheelVerticalView)rootview.findViewById(R.id.wheel_view_kind);
		m_wvHeight = (WheelVerticalView)rootview.findViewById(R.id.wheel_view_height);
		m_wvGender = (WheelVerticalView)rootview.findViewById(R.id.wheel_view_gender);
		m_wvSeeking = (WheelVerticalView)rootview.findViewById(R.id.wheel_view_seeking_for);
		mScrollView = (ScrollView)rootview.findViewById(R.id.layout_root_edit);

		// initFragment must run after the views above are bound, since it attaches adapters to the
		// drag group and all four wheels.
		initFragment();
		
		onClickOutsideEditText(rootview.findViewById(R.id.layout_root_edit));
		
		return rootview;
	}

	@Override
	public void updateInfo() {
		// Joins the picture URLs with commas and no spaces, so [a, b, c] becomes "a,b,c"; an empty
		// list sends an empty string.
		List<String> urls = m_tinderAdapter.getItems();
		String imgUrls = "";
		if(urls.size() > 0){
			imgUrls = urls.get(0);
			for (int i=1; i<urls.size();i++) {
				imgUrls += ","+urls.get(i);
			}
		}
		m_strAbout = m_etAbout.getText().toString();		
	
		// Wheel indexes are turned back into server values: kind by its label, height as the raw
		// index, and gender and seeking shifted up by one, so gender index 1 goes out as 2.
		m_strKind = allKinds[m_wvKind.getCurrentItem()];
		m_nHeight = m_wvHeight.getCurrentItem();
		m_nGender = m_wvGender.getCurrentItem() + 1;
		m_nSeeking = m_wvSeeking.getCurrentItem() + 1;
		
		String url = "https://node01.service.example/api_app/service.php/MyApi/completeProfile";

		Map<String, String> params;
		params = new HashMap<String, String>();

		params.put("ent_dev_id", GlobalValue.deviceID);
		params.put("ent_sess_token", GlobalValue.sessionToken);
		params.put("ent_kind_veggie", m_strKind);
		params.put("ent_height", Integer.toString(m_nHeight));
		params.put("ent_gender", String.valueOf(m_nGender));
		params.put("ent_pref_gender", String.valueOf(m_nSeeking));
		params.put("ent_image_urls", imgUrls);
		params.put("ent_about", m_strAbout);
		
		RequestManager.showProgressDlg(parent);
		JSONPostRequest jsObjRequest = new JSONPostRequest(Request.Method.POST, url,
				params, completeProfileListener(), errorListener());
		RequestManager.addRequest(jsObjRequest, this);
	}
	
	private void initFragment() {
		// The adapter is built with this fragment, and the same instance later receives picture
		// URLs from the profile response and activity results.
		m_tinderAdapter = new TinderViewGroupAdapter(this);
		m_ddPictureGroup.setAdapter(m_tinderAdapter);
				
		allKinds = getResources().getStringArray(R.array.kinds);

		m_wvKind.setViewAdapter(new WVDataAdapter(parent, allKinds));
		
		String[] heightData = getResources().getStringArray(R.array.heights);
		m_wvHeight.setViewAdapter(new WVDataAdapter(parent, heightData));

		// Array order fixes the index mapping: gender index 0 is Male and 1 is Female; seeking
		// index 2 is Male & Female.
		String[] gender = {"Male", "Female"};
		String[] seeking = {"Male", "Female", "Male & Female"};
		
		m_wvGender.setViewAdapter(new WVDataAdapter(parent, gender));
		m_wvSeeking.setViewAdapter(new WVDataAdapter(parent, seeking));
	}

	private void initData() {
		m_etAbout.setText(m_strAbout);
		
		// Selects the first kind that matches case-insensitively; if none matches, the kind wheel
		// keeps its current item.
		for (int i=0; i<allKinds.length; i++) {
			if(m_strKind.equalsIgnoreCase(allKinds[i])) {
				m_wvKind.setCurrentItem(i);
				break;
			}
		}
		// These fields already hold zero-based indexes from the response, so they are set without
		// conversion.
		m_wvHeight.setCurrentItem(m_nHeight);
		m_wvGender.setCurrentItem(m_nGender);
		m_wvSeeking.setCurrentItem(m_nSeeking);
		// Scrolls back to the top once the fields are filled.
		mScrollView.fullScroll(ScrollView.FOCUS_UP);
	}
	
	private Response.Listener<JSONObject> getProfileListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				RequestManager.dismissProgressDlg();
				
				try {
					// An errFlag of 1 is the only branch that loads data; any other value shows
					// errMsg instead.
					if (response.getInt("errFlag") == 1) {
						m_strAbout = response.getString("about");
						m_strKind = response.getString("kind");
						// Server gender and seeker are one-based; a server gender of 2 becomes
						// index 1, which is Female on the gender wheel.
						m_nGender = response.getInt("gender") - 1;
						m_nSeeking = response.getInt("seeker") - 1;
						m_nHeight = response.getInt("height");
						JSONArray jarray = response.getJSONArray("images");
						for (int i = 0; i < jarray.length(); i++) {
							m_tinderAdapter.addPicUrls(jarray.getString(i));
						}
						// The adapter is set again after the URLs are added so the group rebuilds
						// with the loaded pictures.
						m_ddPictureGroup.setAdapter(m_tinderAdapter);
						
						initData();
					} else {
						Toast.makeText(parent, response.getString("errMsg"),
								Toast.LENGTH_SHORT).show();

						// Flush current session
						if (response.getInt("errNum") == 31
								|| response.getInt("errNum") == 9) {
							// Error numbers 31 or 9 open LoginActivity with CLEAR_TOP, which
							// closes activities above an existing LoginActivity in the task.
							Intent intent = new Intent(parent,
									LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				} catch (JSONException e) {
					// A missing or mistyped key ends handling here with only a logged stack trace;
					// the dialog is already dismissed but no message is shown.
					e.printStackTrace();
				}
			}
		};
	}
	
	private Response.Listener<JSONObject> completeProfileListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				RequestManager.dismissProgressDlg();
				try {
					if (response.getInt("errFlag") == 1) {
						
						
						// The returned picture URL is kept both in GlobalValue and in the private
						// VeggieLove preferences, with IsRemembered set to 2.
						GlobalValue.picUrl = response.getString("profilePic");
						SharedPreferences pref = parent.getSharedPreferences("VeggieLove", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putInt("IsRemembered", 2);
						editor.putString("ProfilePic", GlobalValue.picUrl);						
						// commit writes synchronously, so the values are stored before the host
						// activity finishes.
						editor.commit();
						parent.finish();
						
					} else {
						Toast.makeText(parent, response.getString("errMsg"),
								Toast.LENGTH_SHORT).show();

						// Flush current session
						if (response.getInt("errNum") == 31
								|| response.getInt("errNum") == 9) {
							Intent intent = new Intent(parent,
									LoginActivity.class);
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
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is passed on to the picture adapter as well, which decides what to
		// do with it.
		m_tinderAdapter.onActivityResult(requestCode, resultCode, data);
	}
}
