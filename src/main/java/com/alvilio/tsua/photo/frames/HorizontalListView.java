/*
 * Builds every item view at once in setAdapter, measures each as a square the height of the strip,
 * and places them left to right. Touches go only to a GestureDetector. It scrolls on drags and
 * maps a tap to an item through the scroll offset. Selection is not supported.
 */
package com.alvilio.tsua.photo.frames;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A strip that lays out all of its adapter's item views side by side, each as wide as the strip
 * is high, and scrolls sideways on a drag. A tap on an item goes to the OnItemClickListener with
 * that item's position.
 */
public class HorizontalListView extends AdapterView<android.widget.ListAdapter> {
	private android.widget.ListAdapter mAdapter;
	private final GestureDetector mGesture;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector receive the rest of the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				int last = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
				// The scroll stays between 0 and the amount the last child overflows. With four
				// 100 px items in a 250 px strip, the last right edge is 400, so the scroll stays
				// within 0 to 150.
				int max = Math.max(0, last - getWidth());
				scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) distanceX)), 0);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Children keep their laid-out positions while the view scrolls, so the scroll
				// offset turns a tap into child coordinates.
				float x = e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public android.widget.ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(android.widget.ListAdapter adapter) {
		mAdapter = adapter;
		removeAllViewsInLayout();
		scrollTo(0, 0);
		for (int i = 0; i < adapter.getCount(); i++) {
			// No views are recycled; each position gets a fresh view from the adapter.
			addViewInLayout(adapter.getView(i, null, this), -1, generateDefaultLayoutParams(), true);
		}
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child gets the strip's measured height as both width and height.
		int size = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(size, size);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}
}
