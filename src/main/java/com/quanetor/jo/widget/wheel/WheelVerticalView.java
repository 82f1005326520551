package com.quanetor.jo.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Wheel whose items are stacked from top to bottom, the current one in the middle.
 * The user drags or flings it up and down; when the finger is lifted it snaps to the nearest item.
 */
public class WheelVerticalView extends AbstractWheel {

	private GestureDetector mGestureDetector;

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling, so the wheel stays where the finger caught it.
				stopScrolling();
				// keep a scrolling parent from taking the drag
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the old position minus the new one. A finger moving down 2.6 px
				// gives -2.6, so doScroll(3).
				doScroll(Math.round(-distanceY));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				fling((int) velocityY);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// a wheel without items has nothing to move
		if (mViewAdapter == null) {
			return false;
		}
		int action = event.getAction();
		// The detector returns true on an up that ended in a fling, and the fling then moves the
		// wheel. Any other up or cancel snaps to the nearest item.
		if (!mGestureDetector.onTouchEvent(event)
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			snap();
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Items are measured with unspecified height, so each takes its natural height.
		buildItems(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		int width = 0;
		mItemDimension = 0;
		for (int i = 0; i < getChildCount(); i++) {
			width = Math.max(width, getChildAt(i).getMeasuredWidth());
			mItemDimension = Math.max(mItemDimension, getChildAt(i).getMeasuredHeight());
		}
		// The height asks for VISIBLE_ITEMS rows of the tallest item, e.g. 5 rows of 40 px give
		// 200 px.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(mItemDimension * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View item = getChildAt(i);
			int left = (getWidth() - item.getMeasuredWidth()) / 2;
			// Centred on the current item. Height 200, items of 40, mFirstItem 3, current 5, i 0
			// and offset 0 give top = 80 - 80 = 0.
			int top = (getHeight() - mItemDimension) / 2 + (mFirstItem + i - mCurrentItem) * mItemDimension + mOffset;
			item.layout(left, top, left + item.getMeasuredWidth(), top + mItemDimension);
			// the current item stands out
			item.setAlpha(mFirstItem + i == mCurrentItem ? 1f : 0.4f);
		}
	}
}
