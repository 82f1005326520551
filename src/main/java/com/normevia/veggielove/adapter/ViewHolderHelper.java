package com.normevia.veggielove.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewHolderHelper {

	/**
	 * Finds a child view of a list row, keeping the views found in the row's tag
	 * so a recycled row is not searched again
	 * @param view the row
	 * @param id the child's id
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}

		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
