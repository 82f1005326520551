/*
 * Adds a centred grey-on-white detail text at the top of the action sheet's button column, and
 * accepts a listener typed to this subclass. Its Builder stores the detail in the shared
 * arguments. Its createSheet hands the typed listener to the new sheet, and the base show() then
 * sets the base listener and the arguments. Each notification goes to the typed listener when one
 * is set and otherwise falls back to the base one.
 */
package com.quanetor.jo.widget.actionsheet;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * An action sheet with a detail text above its buttons.
 */
public class ActionSheetWithText extends ActionSheet {

	private static final String ARG_DETAIL = "detail";

	/**
	 * Separate from the base class's listener field; when both are set, this one takes precedence.
	 */
	private ActionSheetWithTextListener mListener;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

		// The base view's only child is the button panel; the detail is inserted there at index 0
		// so it sits above every button.
		TextView detail = new TextView(getActivity());
		detail.setText(getArguments().getString(ARG_DETAIL));
		detail.setBackgroundColor(0xFFFFFFFF);
		detail.setTextColor(0xFF808080);
		detail.setGravity(Gravity.CENTER);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		detail.setPadding(padding, padding, padding, padding);
		((ViewGroup) root.getChildAt(0)).addView(detail, 0);
		return root;
	}

	// the listener of either type that the builder was given
	@Override
	protected void notifyOtherButtonClick(int index) {
		if (mListener != null) {
			mListener.onOtherButtonClick(this, index);
		} else {
			super.notifyOtherButtonClick(index);
		}
	}

	@Override
	protected void notifyDismiss(boolean isCancel) {
		if (mListener != null) {
			mListener.onDismiss(this, isCancel);
		} else {
			super.notifyDismiss(isCancel);
		}
	}

	public static class Builder extends ActionSheet.Builder {

		/**
		 * Filled by the overload below; the inherited setListener still fills the base builder's
		 * own listener.
		 */
		private ActionSheetWithTextListener mListener;

		protected Builder(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		public Builder setDetail(String detail) {
			mArguments.putString(ARG_DETAIL, detail);
			return this;
		}

		public Builder setListener(ActionSheetWithTextListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * Each setter is overridden only to return this subclass's Builder, so setDetail can still
		 * be chained after it.
		 */
		@Override
		public Builder setCancelButtonTitle(String title) {
			super.setCancelButtonTitle(title);
			return this;
		}

		@Override
		public Builder setOtherButtonTitles(String... titles) {
			super.setOtherButtonTitles(titles);
			return this;
		}

		@Override
		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			super.setCancelableOnTouchOutside(cancelable);
			return this;
		}

		@Override
		protected ActionSheet createSheet() {
			ActionSheetWithText sheet = new ActionSheetWithText();
			sheet.mListener = mListener;
			return sheet;
		}
	}

	public static interface ActionSheetWithTextListener {

		void onDismiss(ActionSheetWithText actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheetWithText actionSheet, int index);
	}
}
