/*
 * Shows a one-to-one conversation with the user whose id, picture URL and name arrive as intent
 * extras. It loads past messages from the server on creation and appends new ones as they are sent
 * or received. Outgoing text is added to the list at once and then posted, while incoming pushes
 * reach receivedMessage, which keeps only those from the open contact. An action sheet leads to
 * the contact's profile, to an unmatch request that closes the screen on success, or to an email
 * report. Every server reply is read as JSON where errFlag 1 means success; otherwise errMsg is
 * toasted, and errNum 31 or 9 returns to LoginActivity.
 */
package com.normevia.veggielove.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.quanetor.jo.network.JSONPostRequest;
import com.quanetor.jo.network.RequestManager;
import com.quanetor.jo.widget.actionsheet.ActionSheet;
import com.quanetor.jo.widget.dialogs.ExAlertDlg;
import com.normevia.veggielove.R;
import com.normevia.veggielove.adapter.ChattingListAdapter;
import com.normevia.veggielove.base.BaseFragmentActivity;
import com.normevia.veggielove.base.GlobalValue;
import com.normevia.veggielove.infos.ChattingInfo;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChattingActivity extends BaseFragmentActivity {
	private TextView			m_tvName;
	private EditText			m_etMessage;
	private ChattingListAdapter m_adapterChattingList;
	ListView    				m_listView;

	/**
	 * Identity of the other user, read once from the intent in onCreate; m_strOtherId also filters
	 * incoming pushes and decides which history entries are drawn as theirs.
	 */
	private String				m_strOtherId;
	private String				m_strOtherPicUrl;
	private String				m_strName;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatting);

		m_tvName  	  = (TextView) findViewById(R.id.tv_name);
		m_etMessage   = (EditText) findViewById(R.id.et_message);

		findViewById(R.id.tv_send).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_info).setOnClickListener(this);

		m_listView				= (ListView) findViewById(R.id.list_chatting);
		m_adapterChattingList  	= new ChattingListAdapter(this);
		m_listView.setAdapter(m_adapterChattingList);

		// getExtras() must be non-null, so the caller has to supply the id, url and name extras,
		// as ContactActivity does; a missing key yields null here, and a null id would throw at
		// the later m_strOtherId.equals calls.
		m_strOtherId			= getIntent().getExtras().getString("id");
		m_strOtherPicUrl		= getIntent().getExtras().getString("url");
		m_strName				= getIntent().getExtras().getString("name");
		m_tvName.setText(m_strName);
		// The history request is asynchronous, so its entries are appended when the reply arrives,
		// after anything already added to the adapter.
		getChatHistory(m_strOtherId);

		onClickOutsideEditText(findViewById(R.id.layout_categories));
		onClickOutsideEditText(findViewById(R.id.list_chatting));

		// Drops the entry keyed by this contact's id from GlobalValue.chattingMsg once the
		// conversation is on screen.
		GlobalValue.chattingMsg.remove(m_strOtherId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_info:
		{
			// Applies ActionSheetStyleIOS7 to the activity theme before the sheet is built.
			setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet.createBuilder(this, getSupportFragmentManager())
			.setCancelButtonTitle("Cancel")
			.setOtherButtonTitles("Show " + m_strName + "'s Profile", "Unmatch " + m_strName, "Report " + m_strName)
			.setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
				@Override
				public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
				}

				@Override
				public void onOtherButtonClick(ActionSheet actionSheet, int index) {
					// Indices follow the order of the titles passed to setOtherButtonTitles: 0
					// profile, 1 unmatch, 2 report; cancel goes to onDismiss, which does nothing.
					if (index == 0) {
						Intent intent = new Intent(ChattingActivity.this, ProfileActivity.class);
						intent.putExtra("id", m_strOtherId);
						// The profile screen is opened with isLike set to 1.
						intent.putExtra("isLike", 1);
						startActivity(intent);
					} else if (index == 1) {
						onUnmatchItemClick();
					} else if (index == 2) {
						onReportItemClick();
					}
				}
			}).show();
		}
		break;
		case R.id.tv_send:
		{
			String strMsg = m_etMessage.getText().toString();
			// Whitespace-only input is ignored, and the keyboard is hidden only when a message is
			// actually sent.
			if (!strMsg.trim().equals("")) {
				sendMessage(strMsg);
				InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
		break;
		}
	}

	private void onUnmatchItemClick() {
		ExAlertDlg.createBuilder(this, getSupportFragmentManager()).setDialogTitle("Unmatch " + m_strName)
		.setMessage("Are you sure you want to unmatch\n" + m_strName).setCancelButtonTitle("NO").setOkButtonTitle("YES")
		.setListener(new ExAlertDlg.AlertDlgListener() {
			@Override
			public void onDismiss(ExAlertDlg alertDlg, boolean isCancel) {
			}

			@Override
			public void onOKButtonClick(ExAlertDlg alertDlg) {
				String url = "https://node01.api-host.example/app_server/service.php/MyApi/unmatchUser";

				Map<String, String> params = new HashMap();
				params.put("ent_dev_id", GlobalValue.deviceID);
				params.put("ent_sess_token", GlobalValue.sessionToken);
				params.put("ent_id", m_strOtherId);

				// The progress dialog is dismissed by unmatchUserListener; failed requests go to
				// the inherited errorListener.
				RequestManager.showProgressDlg(ChattingActivity.this);
				JSONPostRequest jsObjRequest = new JSONPostRequest(Method.POST, url, params, unmatchUserListener(),
						errorListener());
				RequestManager.addRequest(jsObjRequest, this);
			}
		}).show();
	}
	
	private void onReportItemClick() {
        ExAlertDlg.createBuilder(this, getSupportFragmentManager())
        .setDialogTitle("Report " + m_strName)
        .setMessage("Are you sure you want to report\n" + m_strName)
        .setCancelButtonTitle("NO")
        .setOkButtonTitle("YES")
        .setListener(new ExAlertDlg.AlertDlgListener() {
                         @Override
                         public void onDismiss(ExAlertDlg alertDlg, boolean isCancel) {
                         }

                         @Override
                         public void onOKButtonClick(ExAlertDlg alertDlg) {
                             // The report is a plain email chooser with a fixed recipient, subject
                             // and body; it carries no id of the reported user.
                             Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                             emailIntent.setType("message/rfc822");
                             emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail-host.example"});
                             emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "User Report");
                             emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Sent from my Android Phone");
                             startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                         }
                     }
        ).show();
    }

	private void getChatHistory(String id) {
		String url = "https://node01.api-host.example/app_server/service.php/MyApi/getChatHistory";

		Map<String, String> params = new HashMap();
		params.put("ent_dev_id", GlobalValue.deviceID);
		params.put("ent_sess_token", GlobalValue.sessionToken);
		params.put("ent_id", id);

		RequestManager.showProgressDlg(this);
		JSONPostRequest jsObjRequest = new JSONPostRequest(Method.POST, url, params, getChatHistoryListener(),
				errorListener());
		RequestManager.addRequest(jsObjRequest, this);
	}

	private void sendMessage(String strMsg) {
		// Locale.US keeps the digits of the yyyy-MM-dd HH:mm:ss timestamp in ASCII whatever the
		// device language.
		SimpleDateFormat curDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		String curTime = curDateFormat.format(new java.sql.Date(System.currentTimeMillis()));
		ChattingInfo chattingInfo = new ChattingInfo();
		// Type 0 marks the signed-in user's own message, shown with their own picture from
		// GlobalValue.picUrl.
		chattingInfo.setType(0);
		chattingInfo.setImageUrl(GlobalValue.picUrl);
		chattingInfo.setMessage(strMsg);
		chattingInfo.setDateTime(curTime);
		m_adapterChattingList.addFeedList(chattingInfo);
		m_adapterChattingList.notifyDataSetChanged();
		// Selecting the last index, count minus one, scrolls the list to the newest message.
		m_listView.setSelection(m_adapterChattingList.getCount() - 1);
		
		// The field can be cleared here because strMsg already holds the text that is posted
		// below.
		m_etMessage.setText("");

		String url = "https://node01.api-host.example/app_server/service.php/MyApi/sendMessage";

		Map<String, String> params = new HashMap();
		params.put("ent_dev_id", GlobalValue.deviceID);
		params.put("ent_sess_token", GlobalValue.sessionToken);
		params.put("ent_id", m_strOtherId);
		params.put("ent_message", strMsg);

		// No progress dialog is shown for sending; a successful reply changes nothing, and an
		// error only toasts, leaving the local bubble in place.
		JSONPostRequest jsObjRequest = new JSONPostRequest(Method.POST, url, params, sendMessageListener(),
				errorListener());
		RequestManager.addRequest(jsObjRequest, this);
	}

	@Override
	public void receivedMessage(String fromId, String picUrl, String name, String msg) {
		// Pushes from anyone other than the open contact go to the base class's handling instead
		// of into this list.
		if (!m_strOtherId.equals(fromId)) {
			super.receivedMessage(fromId, picUrl, name, msg);
			return;
		}

		SimpleDateFormat curDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		String curTime = curDateFormat.format(new java.sql.Date(System.currentTimeMillis()));
		ChattingInfo chattingInfo = new ChattingInfo();
		// Type 10 marks a message from the other user, shown with the picture URL passed in the
		// intent.
		chattingInfo.setType(10);
		chattingInfo.setImageUrl(m_strOtherPicUrl);
		chattingInfo.setMessage(msg);
		chattingInfo.setDateTime(curTime);
		m_adapterChattingList.addFeedList(chattingInfo);
		m_adapterChattingList.notifyDataSetChanged();
		m_listView.setSelection(m_adapterChattingList.getCount() - 1);
	}

	private Response.Listener<JSONObject> getChatHistoryListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Each listener resets the inherited mRequestNum to 0 and dismisses the progress
				// dialog before parsing.
				mRequestNum = 0;
				RequestManager.dismissProgressDlg();
				try {
					if (response.getInt("errFlag") == 1) {
						JSONArray jarray = response.getJSONArray("chat");
						// The chat array is read from the end, so the list shows it in reverse
						// server order: a reply of [A, B, C] is appended as C, B, A.
						for (int i = jarray.length() - 1; i >= 0; i--) {
							JSONObject jobj = jarray.getJSONObject(i);
							ChattingInfo chattingInfo = new ChattingInfo();
							// Only entries whose sid equals the open contact's id are drawn as
							// theirs; every other entry is treated as the user's own.
							if (m_strOtherId.equals(jobj.get("sid"))) {
								chattingInfo.setType(10);
								chattingInfo.setImageUrl(m_strOtherPicUrl);
							} else {
								chattingInfo.setType(0);
								chattingInfo.setImageUrl(GlobalValue.picUrl);
							}
							chattingInfo.setMessage(jobj.getString("msg"));
							chattingInfo.setDateTime(jobj.getString("dt"));
							m_adapterChattingList.addFeedList(chattingInfo);
						}
						m_adapterChattingList.notifyDataSetChanged();
						m_listView.setSelection(m_adapterChattingList.getCount() - 1);
					} else {
						Toast.makeText(ChattingActivity.this, response.getString("errMsg"), Toast.LENGTH_SHORT).show();

						// Error numbers 31 and 9 send the user to LoginActivity with
						// FLAG_ACTIVITY_CLEAR_TOP; other errors only show the toast.
						if (response.getInt("errNum") == 31 || response.getInt("errNum") == 9) {
							Intent intent = new Intent(ChattingActivity.this, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, because the dialog has already been
					// dismissed above.
					e.printStackTrace();
				}
			}
		};
	}

	private Response.Listener<JSONObject> sendMessageListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mRequestNum = 0;
				RequestManager.dismissProgressDlg();
				try {
					if (response.getInt("errFlag") != 1) {
						Toast.makeText(ChattingActivity.this, response.getString("errMsg"), Toast.LENGTH_SHORT).show();

						if (response.getInt("errNum") == 31 || response.getInt("errNum") == 9) {
							Intent intent = new Intent(ChattingActivity.this, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private Response.Listener<JSONObject> unmatchUserListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mRequestNum = 0;
				RequestManager.dismissProgressDlg();
				try {
					if (response.getInt("errFlag") != 1) {
						Toast.makeText(ChattingActivity.this, response.getString("errMsg"), Toast.LENGTH_SHORT).show();

						if (response.getInt("errNum") == 31 || response.getInt("errNum") == 9) {
							Intent intent = new Intent(ChattingActivity.this, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					} else {
						// A successful unmatch closes the chat, so the caller's screen comes back
						// into view.
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
