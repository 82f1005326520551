/*
 * Shows a gender wheel and a seeking wheel filled from fixed option lists, and updateInfo writes
 * the chosen rows into parent as numeric codes. onCreateView must run before updateInfo, which
 * reads both wheels.
 */
package com.normevia.veggielove.self;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetor.jo.widget.wheel.WheelVerticalView;
import com.normevia.veggielove.R;
import com.normevia.veggielove.adapter.WVDataAdapter;

public class PrefFragment extends BaseSelfFragment {

	private WheelVerticalView m_wvGender, m_wvSeeking;
	
	public static PrefFragment newInstance() {
		PrefFragment fragment = new PrefFragment();
	
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_self_pref, container, false);
		
		m_wvGender = (WheelVerticalView)rootview.findViewById(R.id.wheel_view_gender);
		m_wvSeeking = (WheelVerticalView)rootview.findViewById(R.id.wheel_view_seeking_for);
	
		// Array order sets the codes that updateInfo produces, so reordering these entries changes
		// the stored values.
		String[] gender = new String[]{"Male", "Female"};
		String[] seeking = new String[]{"Male", "Female", "Male & Female"};
		
		m_wvGender.setViewAdapter(new WVDataAdapter(parent, gender));
		m_wvSeeking.setViewAdapter(new WVDataAdapter(parent, seeking));
		
		return rootview;
	}

	@Override
	public void updateInfo() {
		// Codes are row indexes plus one: Male is 1 and Female is 2, and for seeking Male & Female
		// is 3.
		parent.m_nGender = m_wvGender.getCurrentItem()+1;
		parent.m_nSeeking = m_wvSeeking.getCurrentItem()+1;
	}
}
