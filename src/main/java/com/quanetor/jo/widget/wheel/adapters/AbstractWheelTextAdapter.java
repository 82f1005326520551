package com.quanetor.jo.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are inflated from a layout, with the item's text put into one of its text views.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private LayoutInflater mInflater;
	private int mItemResourceId;
	private int mItemTextResourceId;
	private DataSetObservable mDataSetObservable = new DataSetObservable();

	/**
	 * @param itemResource the layout of an item
	 * @param itemTextResource the id of the item's text view
	 */
	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		mInflater = LayoutInflater.from(context);
		mItemResourceId = itemResource;
		mItemTextResourceId = itemTextResource;
	}

	public void setItemTextResource(int itemTextResourceId) {
		mItemTextResourceId = itemTextResourceId;
	}

	/**
	 * @return the text of the item at index
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		return getView(getItemText(index), cachedView, parent);
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		return getView("", cachedView, parent);
	}

	private View getView(CharSequence text, View cachedView, ViewGroup parent) {
		if (cachedView == null) {
			cachedView = mInflater.inflate(mItemResourceId, parent, false);
		}
		((TextView) cachedView.findViewById(mItemTextResourceId)).setText(text);
		return cachedView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.unregisterObserver(observer);
	}
}
