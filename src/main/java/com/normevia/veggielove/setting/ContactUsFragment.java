/*
 * Settings page that only shows a fixed contact layout; its Save closes the hosting activity.
 */
package com.normevia.veggielove.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normevia.veggielove.R;

public class ContactUsFragment extends BaseSettingFragment {

	public static ContactUsFragment newInstance() {
		ContactUsFragment fragment = new ContactUsFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_setting_contact_us, container, false);

		return rootview;
	}

	@Override
	public void updateInfo() {
		// parent is the BaseFragmentActivity set in BaseFragment.onAttach, so this ends the
		// activity, not just this page.
		parent.finish();
	}
}
