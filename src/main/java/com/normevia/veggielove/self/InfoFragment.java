/*
 * Shows two vertical wheels, one filled from the kinds string array and one from the heights
 * array, and updateInfo copies the chosen values into fields of parent. onCreateView must run
 * before updateInfo, since it sets the wheels and allKinds that updateInfo reads.
 */
package com.normevia.veggielove.self;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetor.jo.widget.wheel.WheelVerticalView;
import com.normevia.veggielove.R;
import com.normevia.veggielove.adapter.WVDataAdapter;

public class InfoFragment extends BaseSelfFragment{
	
	private WheelVerticalView m_wvKind, m_wvHeight;
	private String[] allKinds;
	
	public static InfoFragment newInstance() {
		InfoFragment fragment = new InfoFragment();
	
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_self_info, container, false);
		
		m_wvKind = (WheelVerticalView)rootview.findViewById(R.id.wheel_view_kind);
		m_wvHeight = (WheelVerticalView)rootview.findViewById(R.id.wheel_view_height);
		
		// Kept in a field so updateInfo can map the kind wheel's index back to its text.
		allKinds = getResources().getStringArray(R.array.kinds);
		
		m_wvKind.setViewAdapter(new WVDataAdapter(parent, allKinds));
		String[] heightData = getResources().getStringArray(R.array.heights);
		m_wvHeight.setViewAdapter(new WVDataAdapter(parent, heightData));
		
		return rootview;
	}

	@Override
	public void updateInfo() {
		parent.m_strKind = allKinds[m_wvKind.getCurrentItem()];
		// Stores the wheel's row index rather than the heights array entry as the height string;
		// for example, the third row gives "2".
		parent.m_strHeight = Integer.toString(m_wvHeight.getCurrentItem());
	}
}
