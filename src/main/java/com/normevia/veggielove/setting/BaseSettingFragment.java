package com.normevia.veggielove.setting;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanetor.jo.network.RequestManager;
import com.normevia.veggielove.base.BaseFragment;

public class BaseSettingFragment extends BaseFragment implements View.OnClickListener {

	protected int mRequestNum = 0;

	/**
	 * Save of the setting screen; pages without Save keep this one
	 */
	public void updateInfo() {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * hide soft keyboard when click outside the EditText Control
	 * @param view
	 */
	public void onClickOutsideEditText(View view) {
		parent.onClickOutsideEditText(view);
	}

	/**
	 * Error callback: retries the request up to five times, then gives up
	 */
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
				if (mRequestNum < 5) {
					mRequestNum++;
					RequestManager.refreshRequest(BaseSettingFragment.this);
				} else {
					mRequestNum = 0;
					RequestManager.dismissProgressDlg();
					Toast.makeText(parent, "Failed!!! Please check your Network.", Toast.LENGTH_LONG).show();
				}
			}
		};
	}
}
