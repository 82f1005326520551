/*
 * Feeds a fixed array of strings to a wheel picker, one row per element, each drawn in the asset
 * font Roboto Medium at 18 sp.
 */
package com.normevia.veggielove.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanetor.jo.widget.wheel.adapters.AbstractWheelTextAdapter;
import com.normevia.veggielove.R;

public class WVDataAdapter extends AbstractWheelTextAdapter {
	private String[] mData;
	private Typeface typeFace;
	public WVDataAdapter(Context ctx, String[] data) {
		// Rows are inflated from item_wheel_view; the 0 passed here is replaced right away by the
		// text view id set on the next line.
		super(ctx, R.layout.item_wheel_view, 0);
		mData = data;
		setItemTextResource(R.id.item_wheel_view);
		// Loaded once here and reused for every row, rather than read from assets again each time
		// a row is drawn.
		typeFace = Typeface.createFromAsset(ctx.getAssets(),
	              "fonts/Roboto-Medium.ttf");
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		TextView tvItem = (TextView) view.findViewById(R.id.item_wheel_view);
		// Text, font and size are set again even on a recycled row, so a reused view never keeps
		// another entry's label.
		tvItem.setText(mData[index]);
		tvItem.setTypeface(typeFace);
		tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		
		return view;
	}

	@Override
	public int getItemsCount() {
		return mData.length;
	}

	@Override
	protected String getItemText(int index) {
		return mData[index];
	}

}
