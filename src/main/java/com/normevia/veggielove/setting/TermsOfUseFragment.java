/*
 * Shows the terms of use as a remote web page inside a WebView with JavaScript and built-in zoom
 * on. The page loads once when the view is created, and updateInfo closes the parent instead of
 * refreshing anything.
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

public class TermsOfUseFragment extends BaseSettingFragment {

	public static TermsOfUseFragment newInstance() {
		
		TermsOfUseFragment fragment = new TermsOfUseFragment();
		return fragment;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootview = inflater.inflate(R.layout.fragment_setting_terms, container, false);
		WebView webview = (WebView)rootview.findViewById(R.id.web_view);
		WebSettings webSettings = webview.getSettings();
		// JavaScript is enabled through a second getSettings call, which returns the same settings
		// object the zoom line uses.
		webview.getSettings().setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
		webview.loadUrl("http://node01.service.example/api_app/terms_of_use.php");
        
		return rootview;
	}
	
	@Override
	public void updateInfo() {
		parent.finish();
	}
}
