/*
 * Lets the user view and change discovery preferences: which sex to show, an age range, a search
 * radius in one of two units, and a discovery toggle. onCreate posts a getPreferences request, and
 * its listener fills the m_n fields from the JSON reply, then calls refreshFragment to push them
 * into the views. onCreateView builds the views and wires listeners that copy slider changes back
 * into the same fields. updateInfo later posts those fields to updatePreferences and closes the
 * hosting activity on success, while a failed reply to either request sends the user to
 * LoginActivity.
 */
package com.normevia.veggielove.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.quanetor.jo.network.JSONPostRequest;
import com.quanetor.jo.network.RequestManager;
import com.quanetor.jo.widget.seekbar.RangeSeekBar;
import com.normevia.veggielove.R;
import com.normevia.veggielove.activity.LoginActivity;
import com.normevia.veggielove.activity.SettingFragmentActivity;
import com.normevia.veggielove.base.GlobalValue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryPrefFragment extends BaseSettingFragment {
	private ToggleButton m_tbDiscovery;
	private TextView m_tvShow;
	private TextView m_tvMeters;
	private TextView m_tvMiles;
	private TextView m_tvDistance;
	private SeekBar m_sbDistance;
	private TextView m_tvLowerAge;
	private TextView m_tvUpperAge;
	private RangeSeekBar<Integer> m_sbAge;

	
	
	
	/**
	 * Sex filter read by refreshFragment: 1 shows "Only Men", 2 shows "Only Women", and any other
	 * value shows the mixed label. onCreateView replaces the -1 with the value held by
	 * SettingFragmentActivity.
	 */
	private int m_nShow = -1;
	/**
	 * Also picks the distance slider's scale: a max of 300 for type 1 and 483 for type 2.
	 */
	private int m_nDistanceType = 1;	// 1 mile, 2 meter
	/**
	 * Radius in the current unit, kept in step with the distance slider by its listener. The top
	 * of each scale (300 or 483) stands for the server values 1000 or 1609.
	 */
	private int m_nDistance = 0;
	private int m_nUpperAge = 80;
	private int m_nLowerAge = 18;
	/**
	 * Server discovery flag: 1 checks the toggle, and anything else leaves it off.
	 */
	private int m_nDiscovery;
	
	public static DiscoveryPrefFragment newInstance() {
		DiscoveryPrefFragment fragment = new DiscoveryPrefFragment();		
		return fragment;
	}
	
	public DiscoveryPrefFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Sends the device ID and session token. The progress dialog opened below is dismissed by
		// the listener from getPreferencesListener.
		String url = "https://node01.service-host.example/veggie_app/service.php/MyApi/getPreferences";

		Map<String, String> params = new HashMap<String, String>();
		params.put("ent_dev_id", GlobalValue.deviceID);
		params.put("ent_sess_token", GlobalValue.sessionToken);

		RequestManager.showProgressDlg(parent);
		
		JSONPostRequest jsObjRequest = new JSONPostRequest(
				Request.Method.POST, url, params, getPreferencesListener(),
				errorListener());

		RequestManager.addRequest(jsObjRequest, this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_setting_discovery, container, false);
		
		m_tbDiscovery = (ToggleButton) rootview.findViewById(R.id.toggle_button);
		m_tvShow = (TextView) rootview.findViewById(R.id.tv_show);
		m_tvMeters = (TextView) rootview.findViewById(R.id.tv_meter);
		m_tvMiles = (TextView) rootview.findViewById(R.id.tv_mile);
		m_tvDistance = (TextView) rootview.findViewById(R.id.tv_distance);
		m_sbDistance = (SeekBar) rootview.findViewById(R.id.seekbar_distance);
		// The age bar is built in code over 18 to 80, the same bounds as the age fields' defaults,
		// and added into the layout_seekbar container.
		m_sbAge = new RangeSeekBar<Integer>(18, 80, parent);
		ViewGroup layout = (ViewGroup) rootview.findViewById(R.id.layout_seekbar);
		layout.addView(m_sbAge);
		m_tvLowerAge = (TextView) rootview.findViewById(R.id.tv_age_lower);
		m_tvUpperAge = (TextView) rootview.findViewById(R.id.tv_age_upper);
		rootview.findViewById(R.id.layout_show_me).setOnClickListener(this);
		
		// Reads the sex filter held by the activity, where the show-me case of onClick stores it
		// before opening ShowMeFragment, so refreshFragment shows the current choice.
		m_nShow = ((SettingFragmentActivity)parent).getShowValue();
		
		// initFragment must run first, because it attaches the listeners that refreshFragment's
		// setProgress call then drives to keep m_nDistance and the distance label in step.
		initFragment();
		refreshFragment();
		
		return rootview;
	}
	
	@Override
	public void onClick(View v) {
		int nDistance;
		switch(v.getId()) {
		case R.id.layout_show_me:
			((SettingFragmentActivity)parent).setShowMeTitle();
			((SettingFragmentActivity)parent).setShowValue(m_nShow);
			parent.showFragment(R.id.layout_fragment, ShowMeFragment.newInstance(),
					true);
			break;
			
		case R.id.tv_meter:
			if (m_nDistanceType != 2) {
				m_nDistanceType = 2;
				
				m_tvMiles.setTextColor(getResources().getColor(R.color.gray1));
				m_tvMeters.setTextColor(getResources().getColor(R.color.main));
				
				// Converts the current miles value to the other unit, rounding up: 100 becomes
				// ceil(160.934) = 161. The max is raised to 483 before setProgress because SeekBar
				// clamps progress to its max, and the slider listener then stores 161 back into
				// m_nDistance.
				nDistance = (int)Math.ceil(m_nDistance * 1.60934);
				m_tvDistance.setText("483");
				m_sbDistance.setMax(483);
				m_sbDistance.setProgress(nDistance);			
			}
			break;
			
		case R.id.tv_mile:
			if (m_nDistanceType != 1) {
				m_nDistanceType = 1;
				m_tvMiles.setTextColor(getResources().getColor(R.color.main));
				m_tvMeters.setTextColor(getResources().getColor(R.color.gray1));
				
				int nMile;
				// nMile is computed from the old value before setMax(300) clamps the slider. For
				// example, 483 gives ceil(300.13) = 301, which setProgress then clamps to 300, the
				// "300+" end.
				nMile = (int)Math.ceil(m_nDistance / 1.60934);
				m_tvDistance.setText("300");
				m_sbDistance.setMax(300);
				m_sbDistance.setProgress(nMile);
			}
			break;
		}
	}
	
	private void	initFragment() {
		m_tvMeters.setOnClickListener(this);
		m_tvMiles.setOnClickListener(this);
		
		m_sbDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {				
				// Progress at the scale's max is shown with a plus. In either unit, the raw
				// progress becomes m_nDistance.
				if (m_nDistanceType == 1) {
					if (progress != 300)
						m_tvDistance.setText(String.valueOf(progress));
					else
						m_tvDistance.setText("300+");
				} else {
					if (progress != 483)
						m_tvDistance.setText(String.valueOf(progress));
					else
						m_tvDistance.setText("483+");
				}
				m_nDistance = progress;
			}
		});
		
		m_sbAge.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue,
					Integer maxValue) {

				m_tvLowerAge.setText(minValue.toString());
				m_tvUpperAge.setText(maxValue.toString());
				
				m_nUpperAge = maxValue;
				m_nLowerAge = minValue;
			}
		});
		// Sets a default upper thumb at 60, which refreshFragment, called right after, moves to
		// m_nUpperAge.
		m_sbAge.setSelectedMaxValue(60);
	}
		
	private void	refreshFragment() {
		if (m_nDiscovery == 1)
			m_tbDiscovery.setChecked(true);
		else
			m_tbDiscovery.setChecked(false);
		
		if (m_nShow == 1)
			m_tvShow.setText("Only Men");
		else if (m_nShow == 2)
			m_tvShow.setText("Only Women");
		else
			m_tvShow.setText("Male & Women");
		
		m_sbAge.setSelectedMinValue(m_nLowerAge);
		m_sbAge.setSelectedMaxValue(m_nUpperAge);
		m_tvLowerAge.setText(Integer.toString(m_nLowerAge));
		m_tvUpperAge.setText(Integer.toString(m_nUpperAge));
		
		// The radius is copied before setMax because setMax can clamp the progress and fire the
		// slider listener, which would overwrite m_nDistance. Setting the max first also keeps a
		// value like 483 from being cut to the previous max.
		int nDistance = m_nDistance;
		if (m_nDistanceType == 1) {
			m_tvMiles.setTextColor(getResources().getColor(R.color.main));
			m_tvMeters.setTextColor(getResources().getColor(R.color.gray1));
			m_tvDistance.setText("300");
			m_sbDistance.setMax(300);
		} else {
			m_tvMiles.setTextColor(getResources().getColor(R.color.gray1));
			m_tvMeters.setTextColor(getResources().getColor(R.color.main));
			m_tvDistance.setText("483");
			m_sbDistance.setMax(483);
			
		}
		m_sbDistance.setProgress(nDistance);
	}
	
	private Response.Listener<JSONObject> getPreferencesListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				// Resets mRequestNum and hides the dialog before parsing, so both happen even when
				// a field is missing and JSONException is thrown.
				mRequestNum = 0;
				RequestManager.dismissProgressDlg();
				
				try {
					// Any errFlag other than 1 counts as failure: the server's errMsg is shown and
					// LoginActivity is started with FLAG_ACTIVITY_CLEAR_TOP.
					if (response.getInt("errFlag") != 1) {	// failed
						Toast.makeText(parent, response.getString("errMsg"), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(parent, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					else {
						m_nShow = response.getInt("prSex");
						m_nLowerAge = response.getInt("prLAge");
						m_nUpperAge = response.getInt("prUAge");
						m_nDistanceType = response.getInt("disType");
						m_nDistance = response.getInt("prRad");
						m_nDiscovery = response.getInt("discovery");
						// The server's radius values 1000 (type 1) and 1609 (type 2) are mapped
						// onto the slider maxima 300 and 483. updateInfo reverses this, so a saved
						// "300+" goes back as 1000.
						if (m_nDistanceType == 1 && m_nDistance == 1000)
							m_nDistance = 300;		//300 miles
						else if (m_nDistanceType == 2 && m_nDistance == 1609)
							m_nDistance = 483;
						refreshFragment();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};	
	}
	
	
	@Override
	public void 	updateInfo() {
		
		int nDistance;
		String strDiscovery;
		
		// The server flag uses 1 for on and 2 for off, not 0.
		if (m_tbDiscovery.isChecked())
			strDiscovery = "1";
		else
			strDiscovery = "2";
		
		nDistance = m_nDistance;
		
		// Reverses the mapping in getPreferencesListener: a slider at its maximum sends 1000 for
		// type 1 or 1609 for type 2, and any other value is sent as is.
		if (m_nDistanceType == 1 && m_nDistance == 300) {	//300 mile
			nDistance = 1000;
		} else if (m_nDistanceType == 2 && m_nDistance == 483){
			nDistance = 1609;
		}
		
		String url = "https://node01.service-host.example/veggie_app/service.php/MyApi/updatePreferences";

		Map<String, String> params = new HashMap<String, String>();
		params.put("ent_dev_id", GlobalValue.deviceID);
		params.put("ent_sess_token", GlobalValue.sessionToken);
		params.put("ent_pref_gender", Integer.toString(m_nShow));
		params.put("ent_pref_lower_age", Integer.toString(m_nLowerAge));
		params.put("ent_pref_upper_age", Integer.toString(m_nUpperAge));
		params.put("ent_distance_type", Integer.toString(m_nDistanceType));
		params.put("ent_pref_radius", Integer.toString(nDistance));
		params.put("ent_discovery", strDiscovery);

		RequestManager.showProgressDlg(parent);
		
		JSONPostRequest jsObjRequest = new JSONPostRequest(
				Request.Method.POST, url, params, updatePreferencesListener(),
				errorListener());

		RequestManager.addRequest(jsObjRequest, this);
	}
	
	private Response.Listener<JSONObject> updatePreferencesListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				
				mRequestNum = 0;
				RequestManager.dismissProgressDlg();
				
				try {
					if (response.getInt("errFlag") != 1) {	// failed
						Toast.makeText(parent, response.getString("errMsg"), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(parent, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						// On success the hosting activity is closed, ending the settings screen
						// once the preferences are stored. The failure path matches
						// getPreferencesListener.
						parent.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

}
