package com.normevia.veggielove.self;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.normevia.veggielove.activity.SelfSettingActivity;

public abstract class BaseSelfFragment extends Fragment {

	// the setup wizard this page belongs to
	protected SelfSettingActivity parent;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parent = (SelfSettingActivity) activity;
	}

	/**
	 * Continue: puts this page's values into the wizard
	 */
	public abstract void updateInfo();
}
