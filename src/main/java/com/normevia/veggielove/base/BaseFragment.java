package com.normevia.veggielove.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	// the activity this fragment is attached to
	protected BaseFragmentActivity parent;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parent = (BaseFragmentActivity) activity;
	}
}
