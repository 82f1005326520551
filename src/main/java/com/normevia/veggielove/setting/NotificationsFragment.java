/*
 * Shows toggles for match, message and vibration notifications, fills them from the private
 * "VeggieLove" preferences when the view is created, and writes them back when updateInfo is
 * called. Each setting is stored as an int, 1 for on and 0 for off, and a missing key counts as
 * on. updateInfo then finishes the parent screen, so it is the save-and-close step.
 */
package com.normevia.veggielove.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.normevia.veggielove.R;

public class NotificationsFragment extends BaseSettingFragment {
	
	private ToggleButton	m_tbMatch;
	private ToggleButton	m_tbMessages;
	private ToggleButton	m_tbVibrations;

	public static NotificationsFragment newInstance() {
		NotificationsFragment fragment = new NotificationsFragment();		
		return fragment;
	}
	
	public NotificationsFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_setting_notification, container, false);

		m_tbMatch = (ToggleButton) rootview.findViewById(R.id.toggle_match);
		m_tbMessages = (ToggleButton) rootview.findViewById(R.id.toggle_message);
		m_tbVibrations = (ToggleButton) rootview.findViewById(R.id.toggle_vibration);
		
		// initFragment must run after the three findViewById calls, because it sets the toggles
		// found there.
		initFragment();
		
		return rootview;
	}
	
	@Override
	public void 		updateInfo() {
		int match, message, vibration;
		SharedPreferences pref;
		SharedPreferences.Editor editor;
		
		match = m_tbMatch.isChecked() ? 1 : 0;
		message = m_tbMessages.isChecked() ? 1 : 0;
		vibration = m_tbVibrations.isChecked() ? 1 : 0;
		
		pref = parent.getSharedPreferences("VeggieLove", Activity.MODE_PRIVATE);
		editor = pref.edit();
		
		editor.putInt("noti_match", match);
		editor.putInt("noti_message", message);
		editor.putInt("noti_vibration", vibration);
		
		// commit writes synchronously, so the values are stored before the parent is finished
		// below.
		editor.commit();
		
		parent.finish();
	}
	
	private void	initFragment() {
		SharedPreferences pref;
		int match, message, vibration;
		
		pref = parent.getSharedPreferences("VeggieLove", Activity.MODE_PRIVATE);
		
		// A default of 1 shows every toggle on when nothing is saved yet; any stored value other
		// than 1 shows off.
		match = pref.getInt("noti_match", 1);
		message = pref.getInt("noti_message", 1);
		vibration = pref.getInt("noti_vibration", 1);
		
		m_tbMatch.setChecked((match == 1) ? true : false);
		m_tbMessages.setChecked((message == 1) ? true : false);
		m_tbVibrations.setChecked((vibration == 1) ? true : false);
		
	}
	
}
