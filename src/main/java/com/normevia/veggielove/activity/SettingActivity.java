/*
 * The account settings menu. It shows the profile picture from GlobalValue and routes each menu
 * row. The picture opens ProfileActivity. Back, sign-out and delete are handled here, and
 * contact-us opens a mail chooser. Every other row opens SettingFragmentActivity with a numeric
 * SettingType. Sign-out and delete first ask for confirmation in an action sheet, then post the
 * device id and session token; their listeners send the user to LoginActivity and reset stored
 * preferences to different degrees.
 */
package com.normevia.veggielove.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quanetor.jo.network.JSONPostRequest;
import com.quanetor.jo.network.RequestManager;
import com.quanetor.jo.widget.actionsheet.ActionSheetWithText;
import com.quanetor.jo.widget.actionsheet.ActionSheetWithText.ActionSheetWithTextListener;
import com.normevia.veggielove.R;
import com.normevia.veggielove.base.BaseFragmentActivity;
import com.normevia.veggielove.base.GlobalValue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseFragmentActivity {

	private NetworkImageView m_ivProfilePic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		m_ivProfilePic = (NetworkImageView) findViewById(R.id.iv_profile);
		m_ivProfilePic.setOnClickListener(this);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_edit_profile).setOnClickListener(this);
		findViewById(R.id.tv_discovery_pref).setOnClickListener(this);
		findViewById(R.id.tv_contact_us).setOnClickListener(this);
		findViewById(R.id.tv_notification).setOnClickListener(this);
		findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
		findViewById(R.id.tv_terms_use).setOnClickListener(this);
		findViewById(R.id.tv_upgrades_subcriptions).setOnClickListener(this);
		findViewById(R.id.tv_sign_out).setOnClickListener(this);
		findViewById(R.id.tv_delete_account).setOnClickListener(this);

		ImageLoader imageLoader = RequestManager.getImageLoader();
		m_ivProfilePic.setImageUrl(GlobalValue.picUrl, imageLoader);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ImageLoader imageLoader = RequestManager.getImageLoader();
		// The image is set again on every start, so a picture URL changed on another screen
		// appears when the user returns here.
		m_ivProfilePic.setImageUrl(GlobalValue.picUrl, imageLoader);
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		// A click that matches none of the rows below reaches the launch at the end with -1, and
		// SettingFragmentActivity has no case for -1.
		int nType = -1;

		int nResID = v.getId();
		if (nResID == R.id.iv_profile) {
			intent = new Intent(SettingActivity.this, ProfileActivity.class);
			// ProfileActivity receives the string "0" for id and 0 for isLike. These are passed as
			// given.
			intent.putExtra("id", "0");
			intent.putExtra("isLike", 0);
			startActivity(intent);

			return;
		}

		if (nResID == R.id.btn_back || nResID == R.id.tv_sign_out || nResID == R.id.tv_delete_account) {
			switch (nResID) {
			case R.id.btn_back:
				finish();
				return;
			case R.id.tv_sign_out:
				signOut();
				return;
			case R.id.tv_delete_account:
				deleteAccount();
				return;
			default:
				return;
			}
		}

		// Each code chosen here matches a case in SettingFragmentActivity.initActivity. Code 2 is
		// never sent from this menu, because contact-us is handled below with a mail intent.
		if (nResID == R.id.tv_edit_profile) {
			nType = 0;
		} else if (nResID == R.id.tv_discovery_pref) {
			nType = 1;
		} else if (nResID == R.id.tv_contact_us) {
			Intent i = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type limits the chooser to apps that can send mail.
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
			i.putExtra(Intent.EXTRA_SUBJECT, "Contact you!!!");
			i.putExtra(Intent.EXTRA_TEXT, "Input your message.");
			startActivity(Intent.createChooser(i, "Send mail..."));

			return;
		} else if (nResID == R.id.tv_notification) {
			nType = 3;
		} else if (nResID == R.id.tv_privacy_policy) {
			nType = 4;
		} else if (nResID == R.id.tv_terms_use) {
			nType = 5;
		} else if (nResID == R.id.tv_upgrades_subcriptions) {
			nType = 6;
		}

		intent = new Intent(this, SettingFragmentActivity.class);
		intent.putExtra("SettingType", nType);
		startActivity(intent);
	}

	private void signOut() {
		// for signing out
		String detail = "Are you sure you want to signout?";
		// The action-sheet style is applied to this activity's theme before the sheet is built and
		// shown.
		setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheetWithText.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("Cancel").setOtherButtonTitles("Sign Out").setDetail(detail).setCancelableOnTouchOutside(true).setListener(new ActionSheetWithTextListener() {
			@Override
			public void onDismiss(ActionSheetWithText actionSheet, boolean isCancel) {
			}

			@Override
			public void onOtherButtonClick(ActionSheetWithText actionSheet, int index) {
				// "Sign Out" is the only non-cancel button, so index 0 is the confirmation. Cancel
				// or a touch outside sends nothing.
				if (index == 0) {
					String url = "https://node01.api.example/veggie_app/service.php/MyApi/logout";

					Map<String, String> params = new HashMap<String, String>();
					params.put("ent_dev_id", GlobalValue.deviceID);
					params.put("ent_sess_token", GlobalValue.sessionToken);

					RequestManager.showProgressDlg(SettingActivity.this);
					JSONPostRequest jsObjRequest = new JSONPostRequest(Method.POST, url, params, logOutListener(), errorListener());

					RequestManager.showProgressDlg(SettingActivity.this);
					RequestManager.addRequest(jsObjRequest, this);
				}
			}
		}).show();
	}

	private void deleteAccount() {
		// for delete account
		String detail = "Deleting your account will permanently" + "\ndelete your profile, message, photos, etc.\n" + "\nIf you'd rather keep your account but" + "\nsimply hide your VeggieLove you can edit your visibility in settings." + "\n\nAre you sure you wan to delete your account?";

		setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheetWithText.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("Cancel").setOtherButtonTitles("Delete Account").setDetail(detail).setCancelableOnTouchOutside(true).setListener(new ActionSheetWithTextListener() {
			@Override
			public void onDismiss(ActionSheetWithText actionSheet, boolean isCancel) {
			}

			@Override
			public void onOtherButtonClick(ActionSheetWithText actionSheet, int index) {
				// Index 0 is the single "Delete Account" button. Nothing is sent unless the user
				// confirms.
				if (index == 0) {
					String url = "https://node01.api.example/veggie_app/service.php/MyApi/deleteAccount";

					Map<String, String> params = new HashMap<String, String>();
					params.put("ent_dev_id", GlobalValue.deviceID);
					params.put("ent_sess_token", GlobalValue.sessionToken);

					RequestManager.showProgressDlg(SettingActivity.this);
					JSONPostRequest jsObjRequest = new JSONPostRequest(Method.POST, url, params, deleteAccountListener(), errorListener());

					RequestManager.showProgressDlg(SettingActivity.this);
					RequestManager.addRequest(jsObjRequest, this);
				}
			}
		}).show();
	}

	private Response.Listener<JSONObject> deleteAccountListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mRequestNum = 0;
				RequestManager.dismissProgressDlg();

				try {
					// On failure the error text is shown, and only error numbers 31 and 9 return
					// the user to login.
					if (response.getInt("errFlag") != 1) {
						Toast.makeText(SettingActivity.this, response.getString("errMsg"), Toast.LENGTH_SHORT).show();

						if (response.getInt("errNum") == 31 || response.getInt("errNum") == 9) {
							Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					} else {
						// On success the user goes to LoginActivity and this screen finishes.
						Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();

						// delete init values of SharedPreferences
						SharedPreferences pref = getSharedPreferences("VeggieLove", MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.clear();
						editor.commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private Response.Listener<JSONObject> logOutListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mRequestNum = 0;
				RequestManager.dismissProgressDlg();

				try {
					// Unlike delete, any failed logout still sends the user to LoginActivity after
					// the error toast.
					if (response.getInt("errFlag") != 1) {
						Toast.makeText(SettingActivity.this, response.getString("errMsg"), Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();

						SharedPreferences pref = getSharedPreferences("VeggieLove", MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						// Only IsRemembered is set to 0. Other stored preferences survive
						// sign-out, unlike account deletion, which clears them all.
						editor.putInt("IsRemembered", 0);
						editor.commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
