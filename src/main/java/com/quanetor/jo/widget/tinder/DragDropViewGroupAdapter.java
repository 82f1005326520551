/*
 * Provides DragDropViewGroup's child views by position, bounds which slots can swap, and receives
 * each swap.
 */
package com.quanetor.jo.widget.tinder;

import android.view.View;

public interface DragDropViewGroupAdapter {

	int AUTOMATIC = -1;

	public void onViewSwipe(int positionFrom, int positionTo);

	public int getRealItemCounts();

	public void setDragDropViewGroup(DragDropViewGroup dragDropViewGroup);

	public View getView(int position);
}
