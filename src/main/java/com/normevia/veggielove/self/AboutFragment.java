/*
 * One page of the SelfSettingActivity wizard: the user types some text about themselves, and
 * updateInfo copies it into the activity's m_strAbout when the wizard moves on.
 */
package com.normevia.veggielove.self;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.normevia.veggielove.R;

public class AboutFragment extends BaseSelfFragment {

	private EditText m_etAbout;

	public static AboutFragment newInstance() {
		AboutFragment fragment = new AboutFragment();

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_self_about, container, false);

		m_etAbout = (EditText)rootview.findViewById(R.id.et_about);

		return rootview;
	}

	@Override
	public void updateInfo() {
		// Needs the view already built, since m_etAbout is only set in onCreateView.
		parent.m_strAbout = m_etAbout.getText().toString();
	}
}
