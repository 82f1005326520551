/*
 * Lets the user pick a donation amount from a wheel and posts it as an in-app payment request,
 * together with the device id, session token and payment type. newInstance stores the payment type
 * in a static field, so every instance shares it and the latest call wins. onCreateView must run
 * before a donate tap, because it fills the amount array and the wheel that the tap reads. The
 * JSON reply either sets the global payment state or sends the user back to login.
 */
package com.normevia.veggielove.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.quanetor.jo.network.JSONPostRequest;
import com.quanetor.jo.network.RequestManager;
import com.quanetor.jo.widget.wheel.WheelVerticalView;
import com.normevia.veggielove.R;
import com.normevia.veggielove.activity.LoginActivity;
import com.normevia.veggielove.adapter.WVDataAdapter;
import com.normevia.veggielove.base.GlobalValue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class USDonateFragment extends BaseSettingFragment {

	private WheelVerticalView m_wvDonates;
	private String[] m_arrayDonates;
	
	private static String m_strPaytype;
	
	public static USDonateFragment newInstance(String paytype) {
		USDonateFragment fragment = new USDonateFragment();
		
		m_strPaytype = paytype;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootview = inflater.inflate(R.layout.fragment_subcription_donation, container, false);

		rootview.findViewById(R.id.btn_back).setOnClickListener(this);

		m_wvDonates = (WheelVerticalView)rootview.findViewById(R.id.wheel_view_donate);
		
		// The wheel shows the same array that the request reads later, so the selected index maps
		// straight to the string that is sent.
		m_arrayDonates = getResources().getStringArray(R.array.donations);
		
		m_wvDonates.setViewAdapter(new WVDataAdapter(parent, m_arrayDonates));

		rootview.findViewById(R.id.btn_back).setOnClickListener(this);
		rootview.findViewById(R.id.tv_donate).setOnClickListener(this);

		return rootview;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				parent.goBack();
				break;
				
			case R.id.tv_donate:
				onClickDonateMoney();
				break;
				
			default:
				break;
		}
	}
	
	private void onClickDonateMoney() {
		
		// The current wheel index picks the amount: for example, index 2 sends the third entry of
		// the donations array.
		String donate = m_arrayDonates[m_wvDonates.getCurrentItem()];
		
		String url = "http://node01.service.example/api_app/service.php/MyApi/inappPayment";

		Map<String, String> params;
		params = new HashMap<String, String>();

		params.put("ent_dev_id", GlobalValue.deviceID);
		params.put("ent_sess_token", GlobalValue.sessionToken);
		params.put("pay_type", m_strPaytype);
		params.put("donation", donate);

		JSONPostRequest jsObjRequest = new JSONPostRequest(Request.Method.POST, url,
				params, inappPaymentListener(), errorListener());
		RequestManager.addRequest(jsObjRequest, this);
	}

	private Response.Listener<JSONObject> inappPaymentListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The counter and the progress dialog are reset before parsing, so they are
				// cleared even when the reply lacks a field and throws.
				mRequestNum = 0;
				RequestManager.dismissProgressDlg();
				
				JSONObject jobj;
				try {
					jobj = response;
					// Only an errFlag of 1 sets payState to 1. Any other value shows errMsg and
					// opens login with the activities above it cleared.
					if (jobj.getInt("errFlag") == 1) {
						GlobalValue.payState = 1;
					} else {
						Toast.makeText(parent, jobj.getString("errMsg"),
								Toast.LENGTH_SHORT).show();
						
						// Flush current session
						Intent intent = new Intent(parent,
								LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}


}
