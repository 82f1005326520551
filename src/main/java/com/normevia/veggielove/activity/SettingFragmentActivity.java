/*
 * Hosts one settings page chosen by the SettingType extra that SettingActivity sends. initActivity
 * picks the title icon and shows the matching fragment in layout_fragment. It hides Save on the
 * read-only privacy and terms pages and removes the title bar for subscriptions. Save calls
 * updateInfo on whichever fragment occupies layout_fragment. goBack pops the fragment back stack
 * and restores the header that setShowMeTitle changes, and it finishes the activity when the stack
 * is empty.
 */
package com.normevia.veggielove.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.normevia.veggielove.R;
import com.normevia.veggielove.base.BaseFragmentActivity;
import com.normevia.veggielove.setting.BaseSettingFragment;
import com.normevia.veggielove.setting.ContactUsFragment;
import com.normevia.veggielove.setting.DiscoveryPrefFragment;
import com.normevia.veggielove.setting.NotificationsFragment;
import com.normevia.veggielove.setting.PrivacyFragment;
import com.normevia.veggielove.setting.ProfileEditFragment;
import com.normevia.veggielove.setting.TermsOfUseFragment;
import com.normevia.veggielove.setting.UpgradeSubscriptionFragment;

public class SettingFragmentActivity extends BaseFragmentActivity {

	/**
	 * Starts at -1. This class only stores and returns the value through setShowValue and
	 * getShowValue and never reads it itself.
	 */
	private int m_nShowValue = -1;
	
	private ImageView m_ivTitle;
	private TextView m_tvSave;
	
	private TextView m_tvTitle;
	private View m_viewTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_fragment);

		m_ivTitle = (ImageView) findViewById(R.id.iv_title);
		m_tvSave = (TextView) findViewById(R.id.tv_save);
		
		m_tvTitle = (TextView) findViewById(R.id.tv_title);
		m_viewTitle = findViewById(R.id.layout_categories);
		
		m_tvSave.setOnClickListener(this);
		findViewById(R.id.tv_back).setOnClickListener(this);

		initActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			goBack();
			break;
		case R.id.tv_save:
			// The lookup uses the container id, so Save acts on whatever fragment is showing now,
			// including one pushed onto the back stack.
			BaseSettingFragment fragment = (BaseSettingFragment) fragmentManager.findFragmentById(R.id.layout_fragment);
			fragment.updateInfo();
			break;
		}
	}
	
	private void initActivity()
	{
		// get setting type from setting activity
		int nType = getIntent().getExtras().getInt("SettingType");

		switch (nType) {
		case 0:
			m_ivTitle.setBackgroundResource(R.drawable.icon_user);
			showFragment(R.id.layout_fragment, ProfileEditFragment.newInstance(), false, false);
			break;
		case 1:
			m_ivTitle.setBackgroundResource(R.drawable.icon_setting_discovery);
			showFragment(R.id.layout_fragment, DiscoveryPrefFragment.newInstance(), false, false);
			break;
		case 2:
			m_ivTitle.setBackgroundResource(R.drawable.icon_setting_contactus);
			showFragment(R.id.layout_fragment, ContactUsFragment.newInstance(), false, false);
			break;
		case 3:
			m_ivTitle.setBackgroundResource(R.drawable.icon_setting_notification);
			showFragment(R.id.layout_fragment, NotificationsFragment.newInstance(), false, false);
			break;
		case 4:
			m_ivTitle.setBackgroundResource(R.drawable.icon_setting_privacy);
			// Privacy and terms pages have nothing to save, so the Save button is hidden.
			m_tvSave.setVisibility(View.INVISIBLE);
			showFragment(R.id.layout_fragment, PrivacyFragment.newInstance(), false, false);
			break;
		case 5:
			m_ivTitle.setBackgroundResource(R.drawable.icon_setting_privacy);
			m_tvSave.setVisibility(View.INVISIBLE);
			showFragment(R.id.layout_fragment, TermsOfUseFragment.newInstance(), false, false);
			break;
		case 6:
			// GONE removes the title bar's space entirely, giving the subscription page the full
			// height.
			m_viewTitle.setVisibility(View.GONE);
			showFragment(R.id.layout_fragment, UpgradeSubscriptionFragment.newInstance(), false, false);
			break;
		}
	}

	@Override
	public void goBack() {
		// With a pushed page on the stack, the header returns to its icon-and-Save state before
		// the pop. With an empty stack, Back closes the activity.
		if (fragmentManager.getBackStackEntryCount() > 0) {
			m_ivTitle.setVisibility(View.VISIBLE);
			m_tvTitle.setVisibility(View.INVISIBLE);
			m_tvSave.setVisibility(View.VISIBLE);
			
			fragmentManager.popBackStack();
		} else
			finish();
	}
	
	public void setShowMeTitle() {
		m_ivTitle.setVisibility(View.INVISIBLE);
		m_tvTitle.setVisibility(View.VISIBLE);
		m_tvSave.setVisibility(View.INVISIBLE);
	}
	
	public void setShowValue(int value) {
		m_nShowValue = value;
	}
	
	public int getShowValue() {
		return m_nShowValue;
	}
}
