/*
 * Initializes RequestManager with the Application instance when the app process starts, before any
 * activity is created.
 */
package com.normevia.veggielove;

import android.app.Application;

import com.quanetor.jo.network.RequestManager;

public class VeggieLoveApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		
		RequestManager.init(this);
	}
}
