package com.quanetor.jo.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.quanetor.jo.widget.wheel.adapters.WheelViewAdapter;

/**
 * Base of the wheels: the adapter, the current item and the scrolling from item to item.
 * A subclass measures and places the item views along its axis and turns the user's drags into scrolling.
 */
public abstract class AbstractWheel extends ViewGroup {

	/** Items shown: the current one and two on each side */
	protected static final int VISIBLE_ITEMS = 5;

	protected WheelViewAdapter mViewAdapter;
	protected int mCurrentItem;
	/** Index of the item the first child shows */
	protected int mFirstItem;
	/** Pixels the items are moved from the places where the current item is centered */
	protected int mOffset;
	/** Size of an item along the axis */
	protected int mItemDimension;

	private Scroller mScroller;
	private int mLastScroll;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		mViewAdapter = viewAdapter;
		setCurrentItem(0);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		mScroller.forceFinished(true);
		mCurrentItem = index;
		mOffset = 0;
		requestLayout();
	}

	/**
	 * Binds the children, reusing their views, to the items around the current one and measures them.
	 */
	protected void buildItems(int widthMeasureSpec, int heightMeasureSpec) {
		View[] cachedViews = new View[getChildCount()];
		for (int i = 0; i < cachedViews.length; i++) {
			cachedViews[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		if (mViewAdapter == null) {
			return;
		}

		// one more item on each side shows while the items are moved
		mFirstItem = Math.max(0, mCurrentItem - VISIBLE_ITEMS / 2 - 1);
		int lastItem = Math.min(mViewAdapter.getItemsCount() - 1, mCurrentItem + VISIBLE_ITEMS / 2 + 1);
		for (int i = mFirstItem; i <= lastItem; i++) {
			int n = i - mFirstItem;
			View item = mViewAdapter.getItem(i, n < cachedViews.length ? cachedViews[n] : null, this);
			addViewInLayout(item, -1, item.getLayoutParams(), true);
			measureChild(item, widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Moves the items by delta pixels; the item nearest the centre becomes the current one.
	 */
	protected void doScroll(int delta) {
		int count = mViewAdapter.getItemsCount();
		mOffset += delta;
		while (mOffset > mItemDimension / 2 && mCurrentItem > 0) {
			mCurrentItem--;
			mOffset -= mItemDimension;
		}
		while (mOffset < -mItemDimension / 2 && mCurrentItem < count - 1) {
			mCurrentItem++;
			mOffset += mItemDimension;
		}
		// no moving past the first or the last item
		if (mCurrentItem == 0 && mOffset > 0 || mCurrentItem == count - 1 && mOffset < 0) {
			mOffset = 0;
		}
		requestLayout();
	}

	protected void stopScrolling() {
		mScroller.forceFinished(true);
	}

	/**
	 * Keeps the items moving at the given speed (pixels per second) until they slow down, at most to the first or last item.
	 */
	protected void fling(int velocity) {
		int position = mCurrentItem * mItemDimension - mOffset;
		mLastScroll = 0;
		mScroller.fling(0, 0, 0, velocity, 0, 0, position - (mViewAdapter.getItemsCount() - 1) * mItemDimension, position);
		invalidate();
	}

	/**
	 * Moves the current item back to the centre.
	 */
	protected void snap() {
		if (mOffset != 0) {
			mLastScroll = 0;
			mScroller.startScroll(0, 0, 0, -mOffset);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			doScroll(mScroller.getCurrY() - mLastScroll);
			mLastScroll = mScroller.getCurrY();
			if (mScroller.isFinished()) {
				snap();
			} else {
				invalidate();
			}
		}
	}
}
