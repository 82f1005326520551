/*
 * Builds a sheet of buttons as a fragment laid over the activity's content. A Builder puts the
 * titles and the outside-touch flag into the fragment's arguments, keeps the listener apart, and
 * then show() adds the sheet. onCreateView reads the arguments back to build a dimmed full-screen
 * frame with a padded column of buttons, Cancel last. A button, or an allowed tap outside the
 * column, removes the fragment and reports to the listener: other buttons pass their index, while
 * Cancel and outside taps set isCancel.
 */
package com.quanetor.jo.widget.actionsheet;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A sheet of buttons at the bottom of the screen, over a dimmed activity, with a Cancel button last.
 */
public class ActionSheet extends Fragment {

	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";

	private ActionSheetListener mListener;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();

		FrameLayout root = new FrameLayout(getActivity());
		// Half-transparent black in ARGB dims the activity underneath; taps that land on it count
		// as touches outside the panel.
		root.setBackgroundColor(0x80000000);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag reads as false when the builder never set it, so outside taps are then
				// ignored.
				if (getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
					dismiss(true);
				}
			}
		});

		LinearLayout panel = new LinearLayout(getActivity());
		panel.setOrientation(LinearLayout.VERTICAL);
		// Ten dp converted to pixels and truncated: at density 2 this gives 20.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		panel.setPadding(padding, padding, padding, padding);
		// a touch on the panel is not outside
		panel.setClickable(true);

		String[] titles = args.getStringArray(ARG_OTHER_BUTTON_TITLES);
		// Titles are null when setOtherButtonTitles was never called, which leaves only the Cancel
		// button.
		for (int i = 0; titles != null && i < titles.length; i++) {
			panel.addView(createButton(titles[i], i));
		}
		panel.addView(createButton(args.getString(ARG_CANCEL_BUTTON_TITLE), -1));

		root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return root;
	}

	/**
	 * @param index the index among the other buttons, -1 for Cancel
	 */
	private Button createButton(String title, final int index) {
		Button button = new Button(getActivity());
		button.setText(title);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Another button reports its index first and then dismisses with isCancel false;
				// Cancel, with index -1, only dismisses, with isCancel true.
				if (index >= 0) {
					notifyOtherButtonClick(index);
				}
				dismiss(index < 0);
			}
		});
		return button;
	}

	private void dismiss(boolean isCancel) {
		// commit only schedules the removal, so the listener is told before the view is actually
		// gone.
		getFragmentManager().beginTransaction().remove(this).commit();
		notifyDismiss(isCancel);
	}

	// a sheet that the fragment manager made again, after a restart, has no listener
	protected void notifyOtherButtonClick(int index) {
		if (mListener != null) {
			mListener.onOtherButtonClick(this, index);
		}
	}

	protected void notifyDismiss(boolean isCancel) {
		if (mListener != null) {
			mListener.onDismiss(this, isCancel);
		}
	}

	public static class Builder {

		private FragmentManager mFragmentManager;
		private ActionSheetListener mListener;
		/**
		 * Protected so a subclass builder can add its own entries to the same arguments.
		 */
		protected Bundle mArguments = new Bundle();

		protected Builder(FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mArguments.putString(ARG_CANCEL_BUTTON_TITLE, title);
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mArguments.putStringArray(ARG_OTHER_BUTTON_TITLES, titles);
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mArguments.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, cancelable);
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * Subclasses override this to supply their own sheet type; show() then sets the base
		 * listener and the arguments on whatever it returns.
		 */
		protected ActionSheet createSheet() {
			return new ActionSheet();
		}

		/**
		 * Puts the sheet over the activity's content.
		 */
		public void show() {
			ActionSheet sheet = createSheet();
			sheet.mListener = mListener;
			sheet.setArguments(mArguments);
			mFragmentManager.beginTransaction().add(android.R.id.content, sheet).commit();
		}
	}

	public static interface ActionSheetListener {

		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}
}
