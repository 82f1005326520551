/*
 * Settings page offering two ways to pay: the fragment listens to its back button and to two text
 * options, each option opens a USDonateFragment in layout_fragment with the matching pay type, and
 * Save closes the activity.
 */
package com.normevia.veggielove.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normevia.veggielove.R;

public class UpgradeSubscriptionFragment extends BaseSettingFragment {

	// pay types sent with inappPayment
	private static final String PAY_TYPE_SUBSCRIPTION = "1";
	private static final String PAY_TYPE_MONEY = "2";

	public static UpgradeSubscriptionFragment newInstance() {
		UpgradeSubscriptionFragment fragment = new UpgradeSubscriptionFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_subcription, container, false);

		rootview.findViewById(R.id.btn_back).setOnClickListener(this);
		rootview.findViewById(R.id.tv_subcription).setOnClickListener(this);
		rootview.findViewById(R.id.tv_money).setOnClickListener(this);

		return rootview;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Back is left to the activity's goBack, so the page does not remove itself.
			case R.id.btn_back:
				parent.goBack();
				break;

			case R.id.tv_subcription:
				// The two options differ only in the pay type string they pass.
				parent.showFragment(R.id.layout_fragment, USDonateFragment.newInstance(PAY_TYPE_SUBSCRIPTION), true);
				break;

			case R.id.tv_money:
				parent.showFragment(R.id.layout_fragment, USDonateFragment.newInstance(PAY_TYPE_MONEY), true);
				break;

			default:
				break;
		}
	}

	@Override
	public void updateInfo() {
		parent.finish();
	}
}
