/*
 * Draws a horizontal track with two round thumbs and lets a drag move whichever thumb is nearer.
 * The thumb positions are kept as fractions from 0 to 1 in mNormalizedMin and mNormalizedMax.
 * valueToNormalized and normalizedToValue map these to and from the caller's numbers, and
 * normalizedToScreen maps them to x pixels set in by the thumb radius. Each drag step updates one
 * fraction, redraws the view and reports both values to the listener in the minimum's number type.
 */
package com.quanetor.jo.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar with two thumbs on one track, selecting a range between an absolute minimum and maximum.
 * The lower thumb never passes the upper one.
 */
public class RangeSeekBar<T extends Number> extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final T mAbsoluteMinValue;
	private final double mAbsoluteMin, mAbsoluteMax;
	private final float mThumbRadius;

	/** Thumb positions between 0 (minimum) and 1 (maximum) */
	private double mNormalizedMin = 0d, mNormalizedMax = 1d;
	private boolean mMinThumbPressed;
	private OnRangeSeekBarChangeListener<T> mListener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		mAbsoluteMinValue = absoluteMinValue;
		mAbsoluteMin = absoluteMinValue.doubleValue();
		mAbsoluteMax = absoluteMaxValue.doubleValue();
		// 12 dp in pixels; at a density of 2 this is 24 px, which makes onMeasure ask for a 49 px
		// tall view.
		mThumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
	}

	public void setSelectedMinValue(T value) {
		// Capped at the upper thumb, so a minimum above the current maximum puts both thumbs at
		// the maximum.
		mNormalizedMin = Math.min(valueToNormalized(value), mNormalizedMax);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		mNormalizedMax = Math.max(valueToNormalized(value), mNormalizedMin);
		invalidate();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width fills what the parent offers, or 200 px when the parent sets no bound; the
		// height asks for the thumb diameter plus one.
		int width = 200;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		setMeasuredDimension(width, resolveSize((int) (mThumbRadius * 2 + 1), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		float minX = normalizedToScreen(mNormalizedMin);
		float maxX = normalizedToScreen(mNormalizedMax);

		// the track, then the selected part of it
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(mThumbRadius / 3);
		mPaint.setColor(0xFFCCCCCC);
		// The track runs from one thumb radius in from each edge, so a thumb at 0 or 1 stays fully
		// inside the view.
		canvas.drawLine(mThumbRadius, y, getWidth() - mThumbRadius, y, mPaint);
		mPaint.setColor(0xFF33B5E5);
		canvas.drawLine(minX, y, maxX, y, mPaint);

		drawThumb(canvas, minX, y);
		drawThumb(canvas, maxX, y);
	}

	private void drawThumb(Canvas canvas, float x, float y) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xFFFFFFFF);
		// The radius is one less, so the 2 px outline centred on it reaches just to mThumbRadius.
		canvas.drawCircle(x, y, mThumbRadius - 1, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(0xFF999999);
		canvas.drawCircle(x, y, mThumbRadius - 1, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// the thumb nearer the touch moves; on one place, the lower one moves left and the upper one right
			mMinThumbPressed = x < (normalizedToScreen(mNormalizedMin) + normalizedToScreen(mNormalizedMax)) / 2;
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			trackTouch(x);
			return true;
		case MotionEvent.ACTION_MOVE:
			trackTouch(x);
			return true;
		}
		// Other actions, including the lift, fall through here; the thumb stays where the last
		// move left it.
		return super.onTouchEvent(event);
	}

	private void trackTouch(float x) {
		// Turns screen x into a fraction and clamps it: with width 300 and radius 24, x = 150
		// gives (150 − 24) / 252 = 0.5, and x = 10 gives 0.
		double value = Math.max(0d, Math.min(1d, (x - mThumbRadius) / (getWidth() - 2 * mThumbRadius)));
		if (mMinThumbPressed) {
			mNormalizedMin = Math.min(value, mNormalizedMax);
		} else {
			mNormalizedMax = Math.max(value, mNormalizedMin);
		}
		invalidate();
		if (mListener != null) {
			mListener.onRangeSeekBarValuesChanged(this, normalizedToValue(mNormalizedMin), normalizedToValue(mNormalizedMax));
		}
	}

	private float normalizedToScreen(double normalized) {
		return (float) (mThumbRadius + normalized * (getWidth() - 2 * mThumbRadius));
	}

	private double valueToNormalized(T value) {
		return (value.doubleValue() - mAbsoluteMin) / (mAbsoluteMax - mAbsoluteMin);
	}

	/**
	 * @return the value at the normalized position, of the same number type as the minimum
	 */
	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		double value = mAbsoluteMin + normalized * (mAbsoluteMax - mAbsoluteMin);
		if (mAbsoluteMinValue instanceof Double) {
			return (T) Double.valueOf(value);
		} else if (mAbsoluteMinValue instanceof Float) {
			return (T) Float.valueOf((float) value);
		} else if (mAbsoluteMinValue instanceof Long) {
			return (T) Long.valueOf(Math.round(value));
		}
		// Integer is the fallback for any other type; for example, the range 18 to 80 at 0.5 gives
		// 49.
		return (T) Integer.valueOf((int) Math.round(value));
	}

	public interface OnRangeSeekBarChangeListener<T> {
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}
}
