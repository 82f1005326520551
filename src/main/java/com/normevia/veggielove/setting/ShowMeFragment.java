/*
 * Lets the user choose who is shown, men, women or both, and stores the choice in the host
 * SettingFragmentActivity. Each of the three rows is its own click target; a click restyles all
 * three rows and writes the matching value: 1 for men, 2 for women, 3 for both. initFragment reads
 * the stored value when the view is created and highlights only that row.
 */
package com.normevia.veggielove.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normevia.veggielove.R;
import com.normevia.veggielove.activity.SettingFragmentActivity;

public class ShowMeFragment extends BaseSettingFragment {

	/**
	 * Row containers whose clicks reach onClick; the text views and check markers below are
	 * restyled together with them.
	 */
	private View m_viewWomen, m_viewMen, m_viewBoth;
	private TextView m_tvMen, m_tvWomen, m_tvBoth;
	private View m_viewWomenCheck, m_viewMenCheck, m_viewBothCheck;
		
	public static ShowMeFragment newInstance() {
		
		ShowMeFragment fragment = new ShowMeFragment();
		
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootview = inflater.inflate(R.layout.fragment_setting_discovery_showme, container, false);

		m_viewWomen = rootview.findViewById(R.id.layout_women);
		m_viewMen = rootview.findViewById(R.id.layout_men);
		m_viewBoth = rootview.findViewById(R.id.layout_both);
		
		m_tvMen = (TextView)rootview.findViewById(R.id.tv_men);
		m_tvWomen = (TextView)rootview.findViewById(R.id.tv_women);
		m_tvBoth = (TextView)rootview.findViewById(R.id.tv_both);
		
		m_viewWomenCheck = rootview.findViewById(R.id.view_women_check);
		m_viewMenCheck = rootview.findViewById(R.id.view_men_check);
		m_viewBothCheck = rootview.findViewById(R.id.view_both_check);

		// Passing this works because the fragment is a View.OnClickListener through
		// BaseSettingFragment, whose onClick is overridden below.
		m_viewWomen.setOnClickListener(this);
		m_viewMen.setOnClickListener(this);
		m_viewBoth.setOnClickListener(this);
		
		initFragment();
		
		return rootview;
	}
	
	@Override
	public void onClick(View v) {
		// Each case sets all three rows, not only the clicked one, so an earlier pick is cleared:
		// white background, visible check and main text color for the choice, and transparent,
		// hidden and font_color for the others.
		switch (v.getId()) {
			case R.id.layout_women:
				
				// Women maps to show value 2, men to 1 and both to 3, matching the cases in
				// initFragment.
				m_viewWomen.setBackgroundColor(getResources().getColor(R.color.white));
				m_viewMen.setBackgroundColor(getResources().getColor(R.color.transparent));
				m_viewBoth.setBackgroundColor(getResources().getColor(R.color.transparent));
				
				m_viewWomenCheck.setVisibility(View.VISIBLE);
				m_viewMenCheck.setVisibility(View.INVISIBLE);
				m_viewBothCheck.setVisibility(View.INVISIBLE);
				
				m_tvWomen.setTextColor(getResources().getColor(R.color.main));
				m_tvMen.setTextColor(getResources().getColor(R.color.font_color));
				m_tvBoth.setTextColor(getResources().getColor(R.color.font_color));
				
				
				((SettingFragmentActivity) parent).setShowValue(2);
				break;
				
			case R.id.layout_men:
				
				m_viewWomen.setBackgroundColor(getResources().getColor(R.color.transparent));
				m_viewMen.setBackgroundColor(getResources().getColor(R.color.white));
				m_viewBoth.setBackgroundColor(getResources().getColor(R.color.transparent));
				
				m_viewWomenCheck.setVisibility(View.INVISIBLE);
				m_viewMenCheck.setVisibility(View.VISIBLE);
				m_viewBothCheck.setVisibility(View.INVISIBLE);
				
				m_tvWomen.setTextColor(getResources().getColor(R.color.font_color));
				m_tvMen.setTextColor(getResources().getColor(R.color.main));
				m_tvBoth.setTextColor(getResources().getColor(R.color.font_color));
				
				((SettingFragmentActivity) parent).setShowValue(1);
				break;

			case R.id.layout_both:
				
				m_viewWomen.setBackgroundColor(getResources().getColor(R.color.transparent));
				m_viewMen.setBackgroundColor(getResources().getColor(R.color.transparent));
				m_viewBoth.setBackgroundColor(getResources().getColor(R.color.white));
				
				m_viewWomenCheck.setVisibility(View.INVISIBLE);
				m_viewMenCheck.setVisibility(View.INVISIBLE);
				m_viewBothCheck.setVisibility(View.VISIBLE);
				
				m_tvWomen.setTextColor(getResources().getColor(R.color.font_color));
				m_tvMen.setTextColor(getResources().getColor(R.color.font_color));
				m_tvBoth.setTextColor(getResources().getColor(R.color.main));
				
				((SettingFragmentActivity) parent).setShowValue(3);
				break;
		}
	}
	
	private void initFragment() {
		// The host must be a SettingFragmentActivity, or this cast throws a ClassCastException.
		int nShowValue = ((SettingFragmentActivity) parent).getShowValue();
		// Only the stored row is styled here; the other rows keep their layout styling. Any value
		// other than 1, 2 or 3 leaves every row unselected.
		switch (nShowValue) {
			case 1:
				m_viewMen.setBackgroundColor(getResources().getColor(R.color.white));
				m_viewMenCheck.setVisibility(View.VISIBLE);
				m_tvMen.setTextColor(getResources().getColor(R.color.main));
				break;
				
			case 2:
				m_viewWomen.setBackgroundColor(getResources().getColor(R.color.white));
				m_viewWomenCheck.setVisibility(View.VISIBLE);
				m_tvWomen.setTextColor(getResources().getColor(R.color.main));
				break;
				
			case 3:
				m_viewBoth.setBackgroundColor(getResources().getColor(R.color.white));
				m_viewBothCheck.setVisibility(View.VISIBLE);
				m_tvBoth.setTextColor(getResources().getColor(R.color.main));
				break;

			default:
				break;
		}
	}
	
}
