/*
 * A dialog fragment made through its Builder: the builder collects the texts in an arguments
 * Bundle and keeps a listener, and show creates the dialog, hands both over and adds it to the
 * FragmentManager. onCreateView fills the layout from the arguments and hides the Cancel button
 * and its divider line when no cancel title was given. A click on either button dismisses the
 * dialog; the listener hears about OK first, then learns from onDismiss whether the dialog ended
 * without OK.
 */
package com.quanetor.jo.widget.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normevia.veggielove.R;

/**
 * Alert dialog with a title, a message, an OK button and, when its title is set, a Cancel button.
 */
public class ExAlertDlg extends DialogFragment implements View.OnClickListener {

	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OK_BUTTON_TITLE = "ok_button_title";

	private AlertDlgListener mListener;
	/**
	 * Starts true, so every dismissal except by OK, such as Cancel or the back key, reports
	 * isCancel as true.
	 */
	private boolean mIsCancel = true;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_TITLE drops the platform title bar, since the layout shows its own title in
		// tv_title.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.fragment_alert_dialog, container, false);

		((TextView) view.findViewById(R.id.tv_title)).setText(args.getString(ARG_TITLE));
		((TextView) view.findViewById(R.id.tv_message)).setText(args.getString(ARG_MESSAGE));

		TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
		tvOk.setText(args.getString(ARG_OK_BUTTON_TITLE));
		tvOk.setOnClickListener(this);

		TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		if (args.getString(ARG_CANCEL_BUTTON_TITLE) != null) {
			tvCancel.setText(args.getString(ARG_CANCEL_BUTTON_TITLE));
			tvCancel.setOnClickListener(this);
		} else {
			tvCancel.setVisibility(View.GONE);
			view.findViewById(R.id.view_line).setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_ok) {
			// Set before dismiss, because dismiss leads to onDismiss, which reads it.
			mIsCancel = false;
			if (mListener != null) {
				mListener.onOKButtonClick(this);
			}
		}
		// Runs for both buttons; for OK the listener gets onOKButtonClick and then onDismiss with
		// isCancel false.
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mListener != null) {
			mListener.onDismiss(this, mIsCancel);
		}
	}

	public static class Builder {

		private FragmentManager mFragmentManager;
		private AlertDlgListener mListener;
		private Bundle mArguments = new Bundle();

		private Builder(FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public Builder setDialogTitle(String title) {
			mArguments.putString(ARG_TITLE, title);
			return this;
		}

		public Builder setMessage(String message) {
			mArguments.putString(ARG_MESSAGE, message);
			return this;
		}

		public Builder setCancelButtonTitle(String title) {
			mArguments.putString(ARG_CANCEL_BUTTON_TITLE, title);
			return this;
		}

		public Builder setOkButtonTitle(String title) {
			mArguments.putString(ARG_OK_BUTTON_TITLE, title);
			return this;
		}

		public Builder setListener(AlertDlgListener listener) {
			mListener = listener;
			return this;
		}

		public void show() {
			ExAlertDlg dlg = new ExAlertDlg();
			dlg.setArguments(mArguments);
			// The listener is put in a field, not in the arguments Bundle, so the arguments hold
			// only the texts.
			dlg.mListener = mListener;
			dlg.show(mFragmentManager, "ExAlertDlg");
		}
	}

	public static interface AlertDlgListener {

		void onDismiss(ExAlertDlg alertDlg, boolean isCancel);

		void onOKButtonClick(ExAlertDlg alertDlg);
	}
}
