package com.quatevio.easyphotoslidesfree.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Horizontally scrolling list. Only on-screen children exist; they are laid out left to right at
 * the full height of this view. A tap on a child is reported to the item click listener.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {
	ListAdapter mAdapter;
	// Adapter positions just outside the visible children, on the left and on the right
	int mLeftIndex;
	int mRightIndex;
	// Left edge of the first child
	int mDisplayOffset;
	// Scroll offset shown now, the one the next layout moves to, and the largest one, known once
	// the last item has been laid out
	int mCurrentX;
	int mNextX;
	int mMaxX;
	int mSelection = INVALID_POSITION;
	boolean mDataChanged;
	Scroller mScroller;
	GestureDetector mGesture;
	Runnable mRelayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Children are rebuilt from the same first position, so the scroll offset is kept.
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			requestLayout();
		}
	};

	GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			mNextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Rect hit = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).getHitRect(hit);
				if (hit.contains((int) e.getX(), (int) e.getY())) {
					int position = mLeftIndex + 1 + i;
					return performItemClick(getChildAt(i), position, mAdapter.getItemId(position));
				}
			}
			return false;
		}
	};

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mGestureListener);
		reset();
	}

	/** Forgets all children and scrolls back to the start. */
	void reset() {
		removeAllViewsInLayout();
		mLeftIndex = -1;
		mRightIndex = 0;
		mDisplayOffset = mCurrentX = mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mDataChanged = false;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		reset();
		requestLayout();
	}

	/** @return the child showing the selected position, or null when it is not on screen */
	@Override
	public View getSelectedView() {
		return getChildAt(mSelection - mLeftIndex - 1);
	}

	@Override
	public void setSelection(int position) {
		mSelection = position;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			mDataChanged = false;
			if (mLeftIndex + 1 >= mAdapter.getCount()) {
				reset();
			} else {
				removeAllViewsInLayout();
				mRightIndex = mLeftIndex + 1;
				mMaxX = Integer.MAX_VALUE;
			}
		}

		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		if (mNextX < 0 || mNextX > mMaxX) {
			mNextX = Math.max(0, Math.min(mNextX, mMaxX));
			mScroller.forceFinished(true);
		}

		int dx = mCurrentX - mNextX;
		fillList(dx);
		positionItems(dx);
		removeHiddenItems();
		mCurrentX = mNextX;

		// When fewer items now end before the old offset, scroll back within range.
		mNextX = Math.min(mNextX, mMaxX);
		if (!mScroller.isFinished() || mNextX != mCurrentX) {
			post(mRelayout);
		}
	}

	/** Adds children on both sides until the view's width is covered after moving by dx. */
	void fillList(int dx) {
		int count = mAdapter.getCount();
		int rightEdge = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : mDisplayOffset;
		while (rightEdge + dx < getWidth() && mRightIndex < count) {
			rightEdge += addItem(mRightIndex, -1).getMeasuredWidth();
			if (mRightIndex == count - 1) {
				mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
			}
			mRightIndex++;
		}
		if (count == 0)
			mMaxX = 0;

		int leftEdge = mDisplayOffset;
		while (leftEdge + dx > 0 && mLeftIndex >= 0) {
			int width = addItem(mLeftIndex, 0).getMeasuredWidth();
			leftEdge -= width;
			mDisplayOffset -= width;
			mLeftIndex--;
		}
	}

	/** Adds the adapter's view for position at index, measured at full height and its own width. */
	View addItem(int position, int index) {
		View child = mAdapter.getView(position, null, this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, index, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		return child;
	}

	void positionItems(int dx) {
		mDisplayOffset += dx;
		int left = mDisplayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	/** Drops children that lie entirely outside the view. */
	void removeHiddenItems() {
		View child;
		while ((child = getChildAt(0)) != null && child.getRight() <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			removeViewInLayout(child);
			mLeftIndex++;
		}
		while ((child = getChildAt(getChildCount() - 1)) != null && child.getLeft() >= getWidth()) {
			removeViewInLayout(child);
			mRightIndex--;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event, even those a clickable child consumes.
		boolean handled = mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || handled;
	}
}
