/*
 * Arranges six child views in a fixed grid and lets the user long-press one and drag it onto
 * another slot, swapping the two. The grid is one large square at the top left, two small squares
 * down its right side, and three small squares along the bottom. onMeasure derives the square
 * sizes from the width and rebuilds the regions table. onLayout places each child by its
 * DragAndDropElement index rather than by child order. A touch-down records the screen point, a
 * long-click starts a platform drag on the child under it, drag-location events swap indices with
 * the slot underneath, and drag-end animates the dragged view back into its slot.
 */
package com.quanetor.jo.widget.tinder;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class DragDropViewGroup extends ViewGroup implements View.OnLongClickListener, View.OnTouchListener, View.OnDragListener, View.OnClickListener {

	private static final int ANIMATION_DURATION = 300;

	/**
	 * Region the drag was last over, or -1 when it was outside every region; this is how a new
	 * slot is told apart from staying over the same one.
	 */
	private int mLastOverlapIndex = -1;

	private DragDropViewGroupAdapter mAdapter;

	/**
	 * Rebuilt on every measure pass, so onLayout, indexWithPoint and the animations depend on
	 * onMeasure having run first.
	 */
	private Rect regions[] = new Rect[6];

	/**
	 * Non-null from the start of a drag until its return animation ends; onLayout does nothing
	 * during that time so the hand-placed positions are not overwritten.
	 */
	private View mDraggingView;

	/**
	 * View-local coordinates of the latest touch, which the shadow builder uses to work out where
	 * inside the view it was grabbed.
	 */
	private int mLastTouchX;
	private int mLastTouchY;

	/**
	 * Side lengths of the small and large squares, set in onMeasure; both are 0 until the first
	 * measure.
	 */
	private int width;
	private int xWidth;

	int margin = 30;

	/**
	 * Grab offset inside the dragged view, filled by the shadow builder; moveDraggedView keeps
	 * that point under the finger.
	 */
	private Point mLastTouchPoint;

	public DragDropViewGroup(Context context) {
		super(context);
		init();
	}

	public DragDropViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The group registers itself for its own events, so each listener receives this group
		// rather than a child.
		setOnDragListener(this);
		setOnTouchListener(this);
		setOnLongClickListener(this);
		setOnClickListener(this);

	}

	public void setAdapter(DragDropViewGroupAdapter adapter) {
		mAdapter = adapter;
		// The adapter is given this group before any views are requested from it.
		mAdapter.setDragDropViewGroup(this);
		addChildView();
	}

	/**
	 * Requests adapter positions 0 to 5 only; position 0 gets the large size. Each returned view
	 * must implement DragAndDropElement with a distinct index 0 to 5, because measuring casts
	 * every child and layout looks children up by index.
	 */
	private void addChildView() {
		removeAllViews();

		View childView;
		childView = mAdapter.getView(0);
		childView.setLayoutParams(new ViewGroup.LayoutParams(xWidth, xWidth));
		addView(childView);

		childView = mAdapter.getView(1);
		childView.setLayoutParams(new ViewGroup.LayoutParams(width, width));
		addView(childView);

		childView = mAdapter.getView(2);
		childView.setLayoutParams(new ViewGroup.LayoutParams(width, width));
		addView(childView);

		childView = mAdapter.getView(3);
		childView.setLayoutParams(new ViewGroup.LayoutParams(width, width));
		addView(childView);

		childView = mAdapter.getView(4);
		childView.setLayoutParams(new ViewGroup.LayoutParams(width, width));
		addView(childView);

		childView = mAdapter.getView(5);
		childView.setLayoutParams(new ViewGroup.LayoutParams(width, width));
		addView(childView);

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mDraggingView != null) {
			return;
		}
		viewWithIndex(0).layout(regions[0].left, regions[0].top, regions[0].right, regions[0].bottom);
		viewWithIndex(1).layout(regions[1].left, regions[1].top, regions[1].right, regions[1].bottom);
		viewWithIndex(2).layout(regions[2].left, regions[2].top, regions[2].right, regions[2].bottom);
		viewWithIndex(3).layout(regions[3].left, regions[3].top, regions[3].right, regions[3].bottom);
		viewWithIndex(4).layout(regions[4].left, regions[4].top, regions[4].right, regions[4].bottom);
		viewWithIndex(5).layout(regions[5].left, regions[5].top, regions[5].right, regions[5].bottom);
	}

	/**
	 * Returns the first region that contains the point, checking only as many regions as there are
	 * children. Rect.contains includes the left and top edges but not the right and bottom ones,
	 * so a point in a margin gives -1.
	 */
	private int indexWithPoint(int x, int y) {
		int childViewCount = getDragAndDropElementCount();
		for (int i = 0; i < childViewCount; i++) {
			if (regions[i].contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	public int getDragAndDropElementCount() {
		return getChildCount();
	}

	public interface DragAndDropElement {
		int getIndex();

		void setIndex(int index);

		boolean isPicture();
	}

	/**
	 * Looks children up by their stored index rather than child order, because bringToFront
	 * reorders children and swaps change indices; returns null when no child carries the index.
	 */
	private View viewWithIndex(int index) {
		for (View v : getChildViews()) {
			if (v instanceof DragAndDropElement) {
				if (index == ((DragAndDropElement) v).getIndex()) {
					return v;
				}
			}
		}
		return null;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// An UNSPECIFIED width falls back to the display width.
		widthSize = acknowledgeWidthSize(widthMode, widthSize, display);

		// Example with width 1080 and margin 30: xWidth = 990*2/3 = 660, width = 630/2 = 315, and
		// height = 660+315+90 = 1065. Region 0 is then (30,30,690,690), region 1 is
		// (720,30,1035,345), and region 5 is (30,720,345,1035).
		xWidth = (widthSize - margin * 3) * 2 / 3;
		width = (xWidth - margin) / 2;
		heightSize = xWidth + width + margin * 3;
		for (View v : getChildViews()) {
			int size = ((DragAndDropElement) v).getIndex() == 0 ? xWidth : width;
			v.getLayoutParams().width = v.getLayoutParams().height = size;
		}
		adaptChildrenMeasuresToViewSize(widthSize, heightSize);

		setMeasuredDimension(widthSize, heightSize);

		regions[0] = new Rect(margin, margin, xWidth + margin, xWidth + margin);
		regions[1] = new Rect(xWidth + margin * 2, margin, xWidth + margin * 2 + width, width + margin);
		regions[2] = new Rect(xWidth + margin * 2, width + margin * 2, xWidth + margin * 2 + width, width * 2 + margin * 2);
		regions[3] = new Rect(xWidth + margin * 2, width * 2 + margin * 3, xWidth + margin * 2 + width, width * 3 + margin * 3);
		regions[4] = new Rect(width + margin * 2, width * 2 + margin * 3, width * 2 + margin * 2, width * 3 + margin * 3);
		regions[5] = new Rect(margin, width * 2 + margin * 3, margin + width, width * 3 + margin * 3);

	}

	private int getItemViewCount() {
		return getChildCount();
	}

	private int acknowledgeWidthSize(int widthMode, int widthSize, Display display) {
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			widthSize = display.getWidth();
		}
		return widthSize;
	}

	private void adaptChildrenMeasuresToViewSize(int widthSize, int heightSize) {
		// The height spec 0 makes each child's height UNSPECIFIED.
		measureChildren(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchDown(ev);
			break;
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mLastTouchX = (int) event.getX();
		mLastTouchY = (int) event.getY();
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchDown(event);
			break;
		}
		return false;
	}

	private int initialX;
	private int initialY;

	private void touchDown(MotionEvent event) {
		initialX = (int) event.getRawX();
		initialY = (int) event.getRawY();

	}

	/**
	 * The argument is ignored. The result is the child-order position of the first child
	 * containing the last raw touch-down point, or -1.
	 */
	private int positionForView(View v) {

		for (int index = 0; index < getItemViewCount(); index++) {
			View child = getChildView(index);
			if (isPointInsideView(initialX, initialY, child)) {
				return index;
			}
		}
		return -1;
	}

	private View getChildView(int index) {
		return getChildAt(index);
	}

	/**
	 * Both the touch point and getLocationOnScreen are in screen coordinates, which is why
	 * touchDown stores raw values.
	 */
	private boolean isPointInsideView(float x, float y, View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int viewX = location[0];
		int viewY = location[1];

		return pointIsInsideViewBounds(x, y, view, viewX, viewY);
	}

	private boolean pointIsInsideViewBounds(float x, float y, View view, int viewX, int viewY) {
		// The comparisons are strict, so a point exactly on an edge counts as outside.
		return x > viewX && x < (viewX + view.getWidth()) && y > viewY && y < (viewY + view.getHeight());
	}

	@Override
	public boolean onLongClick(View v) {
		int index = positionForView(v);

		// getChildAt returns null for -1, so a long-press outside every child starts no drag.
		View view = getChildAt(index);
		if (view != null && view instanceof DragAndDropElement) {
			startDrag(view);
		}
		return false;
	}

	@Override
	public void onClick(View v) {

	}

	private void startDrag(View v) {
		mDraggingView = v;
		// bringToFront makes the dragged view draw above the others. The shadow builder draws
		// nothing, so the visible motion comes from moveDraggedView moving the real view.
		mDraggingView.bringToFront();

		ClipData data = ClipData.newPlainText("text", "text : " + v.toString());
		mDraggingView.startDrag(data, new TabDragShadowBuilder(mDraggingView), mDraggingView, 0);

	}

	public List<View> getChildViews() {
		List<View> views = new ArrayList<View>();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			views.add(getChildAt(i));
		}

		return views;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		int action = event.getAction();
		switch (action) {
		// When the animation back into the slot ends, mDraggingView is cleared and normal layout
		// resumes.
		case DragEvent.ACTION_DRAG_ENDED: {
			returnDraggingViewPosition(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mDraggingView = null;
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
		}
			break;
		case DragEvent.ACTION_DRAG_LOCATION:
			if (mDraggingView != null) {

				int x = (int) event.getX();
				int y = (int) event.getY();

				// Leaving one region for another first calls exit on the old one and then enter on
				// the new one. Staying in the same region calls over, and going outside every
				// region calls only exit.
				int index = indexWithPoint(x, y);

				if (index != -1) {
					if (mLastOverlapIndex == index) {
						onDragOver(index);
					} else {
						if (mLastOverlapIndex != -1) {
							onDragExit(mLastOverlapIndex);
						}
						onDragEnter(index);
					}

				} else {
					if (mLastOverlapIndex != -1) {
						onDragExit(mLastOverlapIndex);
					}
				}
				moveDraggedView(x, y);
				mLastOverlapIndex = index;
			}
			break;
		}
		// Returning true keeps this group receiving the rest of the drag's events.
		return true;
	}

	private void moveDraggedView(int x, int y) {
		int width = mDraggingView.getWidth();
		int height = mDraggingView.getHeight();

		// Centres the view on the point until a grab offset is known. For example, with a grab
		// offset of (40,50) and a point of (300,400), the view's left is 260 and its top is 350.
		int l = x - width * 1 / 2;
		int t = y - height * 1 / 2;

		if (mLastTouchPoint != null) {
			l = x - mLastTouchPoint.x;
			t = y - mLastTouchPoint.y;
		}

		mDraggingView.layout(l, t, l + width, t + height);
	}

	private void transferAnimation(final View v, final int index) {
		// Any animator still stored in the view's tag is cancelled first, so two animations never
		// move the same view.
		animationCancel(v);
		final float fromX = v.getX();
		final float fromY = v.getY();

		final float toX = regions[index].left;
		final float toY = regions[index].top;

		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
		valueAnimator.setDuration(ANIMATION_DURATION);
		valueAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float r = (Float) animation.getAnimatedValue();

				int l = (int) (toX * r + (1 - r) * fromX);
				int t = (int) (toY * r + (1 - r) * fromY);

				// The region's width is used for both sides because every region is square.
				v.layout(l, t, l + regions[index].width(), t + regions[index].width());
			}
		});
		valueAnimator.start();
		v.setTag(valueAnimator);
	}

	private void animationCancel(View v) {
		// Relies on the tag holding either a ValueAnimator or null.
		ValueAnimator animator = (ValueAnimator) v.getTag();
		if (animator != null) {
			animator.cancel();
		}
		v.setTag(null);
	}

	private void onDragEnter(int index) {
		// Swaps happen only when both the target slot and the dragged view's slot are below the
		// adapter's real item count, so slots beyond that count neither accept nor give up a view.
		if (index < mAdapter.getRealItemCounts()
				&& ((DragAndDropElement) mDraggingView).getIndex() < mAdapter.getRealItemCounts()) {
			transferChildView(index);
		}
	}

	private void onDragExit(int index) {

	}

	private void onDragOver(int index) {
	}

	public View getDraggingView() {
		return mDraggingView;
	}

	/**
	 * When no drag is active, a bare placeholder view is created; the given string is stored as
	 * its tag.
	 */
	public View getDraggingView(String to) {
		if (mDraggingView == null) {
			mDraggingView = new View(getContext());
		}
		mDraggingView.setTag(to);
		return mDraggingView;
	}

	private class TabDragShadowBuilder extends DragShadowBuilder {
		private View mView;
		private int width, height;

		public TabDragShadowBuilder(View v) {
			super(v);
			mView = v;
		}

		@Override
		public void onProvideShadowMetrics(Point size, Point touch) {
			// The shadow is the same size as the view.
			width = getView().getWidth();
			height = getView().getHeight();
			size.set(width, height);
			Rect r = new Rect();
			// Offsetting an empty rect gives the view's top-left corner in this group's
			// coordinates. For example, a view at (720,30) touched at (760,80) is grabbed at
			// (40,50); negative values are clamped to 0.
			offsetDescendantRectToMyCoords(mView, r);
			int x = mLastTouchX - r.left;
			if (x < 0) {
				x = 0;
			}
			int y = mLastTouchY - r.top;
			if (y < 0) {
				y = 0;
			}
			touch.set(x, y);

			mLastTouchPoint = touch;
		}

		@Override
		public void onDrawShadow(Canvas canvas) {
		}
	}

	/**
	 * Moves the view back to the region of its current index, which swaps may have changed, over
	 * 390 ms. With no active drag nothing runs and the listener is never called.
	 */
	private void returnDraggingViewPosition(Animator.AnimatorListener animatorListener) {
		if (mDraggingView != null) {
			final View draggedView = mDraggingView;
			final int index = ((DragAndDropElement) draggedView).getIndex();
			final float fromX = draggedView.getX();
			final float fromY = draggedView.getY();

			final float toX = regions[index].left;
			final float toY = regions[index].top;

			ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
			valueAnimator.setDuration(ANIMATION_DURATION + 90);
			valueAnimator.addListener(animatorListener);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float r = (Float) animation.getAnimatedValue();

					int l = (int) (toX * r + (1 - r) * fromX);
					int t = (int) (toY * r + (1 - r) * fromY);

					draggedView.layout(l, t, l + regions[index].width(), t + regions[index].width());

				}
			});
			valueAnimator.start();
		}
	}

	private void transferChildView(int toIndex) {

		// The view under the drag takes the dragged view's old slot, and the dragged view takes
		// the target slot.
		int fromIndex = ((DragAndDropElement) mDraggingView).getIndex();
		if (fromIndex != toIndex) {

			final View targetView = viewWithIndex(toIndex);
			((DragAndDropElement) targetView).setIndex(fromIndex);

			int x = (int) targetView.getX();
			int y = (int) targetView.getY();

			// When the large view shrinks, it restarts as a small square in the quarter of the
			// large slot nearest its destination. For example, with width 315 and a move toward
			// slot 1, it is placed at (345,30,660,345) before animating.
			if (toIndex == 0) {
				if (fromIndex == 1) {
					x += width;
				} else if (fromIndex == 5) {
					y += width;
				} else {
					x += width;
					y += width;
				}
				targetView.layout(x, y, x + width, y + width);
				targetView.setLayoutParams(new ViewGroup.LayoutParams(width, width));
			}
			// When a small view grows into slot 0, it is first drawn full-size anchored on one of
			// its own corners: top-right toward slot 1, bottom-left toward slot 5, and
			// bottom-right otherwise.
			if (fromIndex == 0) {
				if (toIndex == 1) {
					x += width;
					y += xWidth;
				} else if (toIndex == 5) {
					x += xWidth;
					y += width;
				} else {
					x += width;
					y += width;
				}
				targetView.layout(x - xWidth, y - xWidth, x, y);
				targetView.setLayoutParams(new ViewGroup.LayoutParams(xWidth, xWidth));
			}
			transferAnimation(targetView, fromIndex);
		}

		((DragAndDropElement) mDraggingView).setIndex(toIndex);
		// The dragged view snaps straight into its new slot. If the indices were equal, it only
		// snaps and the adapter is told about a move to the same position.
		mDraggingView.setLayoutParams(new ViewGroup.LayoutParams(regions[toIndex].width(), regions[toIndex].width()));
		mDraggingView.layout(regions[toIndex].left, regions[toIndex].top, regions[toIndex].right, regions[toIndex].bottom);
		mAdapter.onViewSwipe(fromIndex, toIndex);

	}

}
