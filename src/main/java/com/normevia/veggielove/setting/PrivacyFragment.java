/*
 * Shows the privacy policy in a WebView loaded from a fixed remote address when the view is
 * created; updateInfo only closes the parent screen, since nothing is edited here.
 */
package com.normevia.veggielove.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.normevia.veggielove.R;

public class PrivacyFragment extends BaseSettingFragment {

	public static PrivacyFragment newInstance() {
		PrivacyFragment fragment = new PrivacyFragment();		
		return fragment;
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_setting_privacy, container, false);
		
		WebView webview = (WebView) rootview.findViewById(R.id.web_view);
		WebSettings webSettings = webview.getSettings();
		// JavaScript and built-in zoom are turned on before loadUrl so they apply to the page as
		// it loads.
		webview.getSettings().setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webview.loadUrl("http://node01.service-host.example/veggie_app/privacy_policy.php");
		
		return rootview;
	}
	
	@Override
	public void 	updateInfo() {
		parent.finish();
	}
}
