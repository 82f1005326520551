/*
 * A started service that sends the device's location to the server about once a second, for as
 * long as it runs. A Timer thread reads the location through GPSTracker on each tick and posts it
 * through the shared Volley request queue. When no location is available, it shows a settings
 * prompt and a toast on the main thread instead. Server replies and network errors are reported
 * back as toasts.
 */
package com.normevia.veggielove.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanetor.jo.network.GPSTracker;
import com.quanetor.jo.network.JSONPostRequest;
import com.quanetor.jo.network.RequestManager;
import com.normevia.veggielove.base.GlobalValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VeggieLoveService extends Service{

	private Timer mTimer = new Timer();
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	@Override
	public void onCreate() {
		
		// The first tick runs after 10 ms, then one runs every 1000 ms on the Timer's own thread.
		mTimer.schedule(mLocationUpdateTask, 10, 1000);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		
	}
	
	@Override
	public void onDestroy() {
		// Stops further ticks; requests already queued can still call back after this.
		mTimer.cancel();
	}
	
	TimerTask mLocationUpdateTask = new TimerTask() {
		
		@Override
		public void run() {

			// A new tracker is made on every tick, so each update reads the current provider
			// state.
			final GPSTracker gps = new GPSTracker(VeggieLoveService.this);

			// check if GPS enabled		
			if(gps.canGetLocation()){
				
				String curLat = String.valueOf(gps.getLatitude());
				String curLng = String.valueOf(gps.getLongitude());
				
				String url = "https://node01.dating.example/app/service.php/MyApi/updateLocation";
				Map<String, String> params = new HashMap<String, String>();
				// The server ties the update to this device and session through GlobalValue.
				params.put("ent_dev_id", GlobalValue.deviceID);
				params.put("ent_sess_token", GlobalValue.sessionToken);
				params.put("ent_curr_lat", curLat);
				params.put("ent_curr_long", curLng);
				
				JSONPostRequest jsObjRequest = new JSONPostRequest(Request.Method.POST, url, params,
						updateLocationListener(), errorListener());
				RequestManager.getRequestQueue().add(jsObjRequest);
			}else{
				// The tick runs on the Timer thread, so the dialog and the toast are posted to the
				// main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						gps.showSettingsAlert();
						Toast.makeText(VeggieLoveService.this, "Cann't use your GPS. Please check it.", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};
	
	private Response.Listener<JSONObject> updateLocationListener() {
		return new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				
				RequestManager.dismissProgressDlg();

				try {
					
					// An errFlag of 1 counts as success and nothing is shown; any other value
					// shows the server's errMsg.
					if(response.getInt("errFlag") == 1) {// Successfully updated.
					}else {
						Toast.makeText(VeggieLoveService.this, response.getString("errMsg"), Toast.LENGTH_SHORT).show();
					}	
				} catch (JSONException e) {
					// A reply missing errFlag or errMsg is only logged.
					e.printStackTrace();
				}
			}
		};
	}
	
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				RequestManager.dismissProgressDlg();
				Toast.makeText(VeggieLoveService.this, "VeggieLove Failed to Update Your Location", Toast.LENGTH_LONG).show();
			}
		};
	}

}
