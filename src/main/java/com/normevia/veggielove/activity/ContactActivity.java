/*
 * Lists the signed-in user's matches fetched from the server, and opens a chat with the tapped
 * match when GlobalValue.payState is 1; otherwise it shows a subscription notice. The list is
 * emptied and fetched again in every onResume, so returning from a chat, for instance after an
 * unmatch, shows the server's current set. Replies follow the errFlag, errMsg and errNum
 * convention, and on error the list is left empty.
 */
package com.normevia.veggielove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.quanetor.jo.network.JSONPostRequest;
import com.quanetor.jo.network.RequestManager;
import com.quanetor.jo.widget.dialogs.ExAlertDlg;
import com.normevia.veggielove.R;
import com.normevia.veggielove.adapter.ContactListAdapter;
import com.normevia.veggielove.base.BaseFragmentActivity;
import com.normevia.veggielove.base.GlobalValue;
import com.normevia.veggielove.infos.ContactInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends BaseFragmentActivity {
	private ContactListAdapter m_adapterContacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);

		ListView listView = (ListView) findViewById(R.id.list_view);
		m_adapterContacts = new ContactListAdapter(this);
		listView.setAdapter(m_adapterContacts);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only payState 1 opens a chat; every other value shows the subscribe dialog
				// instead.
				if (GlobalValue.payState == 1) {
					ContactInfo contactInfo = (ContactInfo)m_adapterContacts.getItem(position);
					Intent intent = new Intent(ContactActivity.this, ChattingActivity.class);
					// These extra keys are exactly the ones ChattingActivity reads in onCreate,
					// and they must all be present.
					intent.putExtra("id", contactInfo.getId());
					intent.putExtra("name", contactInfo.getName());
					intent.putExtra("url", contactInfo.getImageUrl());
					startActivity(intent);
				} else {
					ExAlertDlg.createBuilder(ContactActivity.this, getSupportFragmentManager())
					.setDialogTitle("Notifications")
					.setMessage("Please subscribe in order to continue talking with your matches.").setOkButtonTitle("OK")
					.show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Clearing before the fetch keeps stale rows off the screen while the request is in
		// flight.
		m_adapterContacts.clearFeedList();
		m_adapterContacts.notifyDataSetChanged();
		getProfileMatches();
	}

	private void getProfileMatches() {
		String url = "https://node01.api-host.example/app_server/service.php/MyApi/getProfileMatches";

		Map<String, String> params = new HashMap();
		params.put("ent_dev_id", GlobalValue.deviceID);
		params.put("ent_sess_token", GlobalValue.sessionToken);

		RequestManager.showProgressDlg(this);
		JSONPostRequest jsObjRequest = new JSONPostRequest(Method.POST, url, params, getProfileMatchesListener(),
				errorListener());
		RequestManager.addRequest(jsObjRequest, this);
	}

	private Response.Listener<JSONObject> getProfileMatchesListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mRequestNum = 0;
				RequestManager.dismissProgressDlg();
				try {
					if (response.getInt("errFlag") == 1) {
						// Clearing again on each successful reply means that if two fetches
						// overlap, the list holds only the rows of the reply processed last, not
						// both sets appended.
						m_adapterContacts.clearFeedList();

						JSONArray jarray = response.getJSONArray("users");

						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jobj = jarray.getJSONObject(i);

							ContactInfo contactInfo = new ContactInfo();
							// Each user object needs entId, pPic, fName and msg; a missing key
							// throws JSONException, which ends the loop and is only logged.
							contactInfo.setId(jobj.getString("entId"));
							contactInfo.setImageUrl(jobj.getString("pPic"));
							contactInfo.setName(jobj.getString("fName"));
							contactInfo.setMessage(jobj.getString("msg"));

							m_adapterContacts.addFeedList(contactInfo);
						}

						m_adapterContacts.notifyDataSetChanged();
					} else {
						Toast.makeText(ContactActivity.this, response.getString("errMsg"), Toast.LENGTH_SHORT).show();

						// Codes 31 and 9 send the user back to LoginActivity, clearing the
						// activities above it.
						if (response.getInt("errNum") == 31 || response.getInt("errNum") == 9) {
							Intent intent = new Intent(ContactActivity.this, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}

						// On any error reply the list is emptied, so no rows from an earlier fetch
						// remain.
						m_adapterContacts.clearFeedList();
						m_adapterContacts.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
