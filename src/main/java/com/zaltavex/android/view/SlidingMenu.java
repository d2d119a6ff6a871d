/*
 * Keeps the menus fixed at the edges and slides only the centre view, through its translationX.
 * The translation is 0 when closed, plus the menu width when the left menu is shown and minus it
 * when the right menu is shown. The two show flags plus mDragging decide everything update sets. A
 * drag writes the translation directly until release, and then the flags take over again.
 */
package com.zaltavex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Holds a left and a right menu under a centre view. Showing a side moves the centre aside by
 * the menu width (90% of this view's width, as wide as IhealthFragmentLeft makes itself); a
 * horizontal drag on the centre opens or closes the left menu, and while a side is shown a touch
 * on the centre only closes it.
 */
public class SlidingMenu extends RelativeLayout {
	private View mLeftView, mRightView, mCenterView;
	private boolean mShowLeft, mShowRight, mDragging, mCloseOnUp;
	private int mMenuWidth, mTouchSlop;
	private float mDownX, mDownY;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Only a starting value; onMeasure replaces it with 90% of the measured width.
		mMenuWidth = (int) (240 * getResources().getDisplayMetrics().density);
	}

	public void setLeftView(View view) {
		LayoutParams lp = new LayoutParams(mMenuWidth, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		// Children draw in the order they were added, so the view set last draws over the others.
		addView(view, lp);
		mLeftView = view;
		update();
	}

	public void setRightView(View view) {
		LayoutParams lp = new LayoutParams(mMenuWidth, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		addView(view, lp);
		mRightView = view;
		update();
	}

	public void setCenterView(View view) {
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mCenterView = view;
		update();
	}

	public void showLeftView() {
		// Toggles, so a second call hides the left menu again.
		mShowLeft = !mShowLeft;
		mShowRight = false;
		update();
	}

	public void showRightView() {
		mShowRight = !mShowRight;
		mShowLeft = false;
		update();
	}

	public boolean getIsShowLeft() {
		return mShowLeft;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// For example, a width of 1080 px gives 972; the comparison skips the work when the width
		// has not changed.
		if (width > 0 && width * 9 / 10 != mMenuWidth) {
			mMenuWidth = width * 9 / 10;
			if (mLeftView != null) {
				mLeftView.getLayoutParams().width = mMenuWidth;
			}
			if (mRightView != null) {
				mRightView.getLayoutParams().width = mMenuWidth;
			}
			update();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void update() {
		if (mLeftView != null) {
			// The left menu must be visible during a drag, so that it shows behind the moving
			// centre.
			mLeftView.setVisibility(mShowLeft || mDragging ? VISIBLE : INVISIBLE);
		}
		if (mRightView != null) {
			mRightView.setVisibility(mShowRight ? VISIBLE : INVISIBLE);
		}
		if (mCenterView != null) {
			mCenterView.setTranslationX(mShowLeft ? mMenuWidth : mShowRight ? -mMenuWidth : 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = e.getX();
			mDownY = e.getY();
			mDragging = false;
			// while a side is shown, the centre gets no touches
			mCloseOnUp = onCenter(mDownX);
			return mCloseOnUp;
		case MotionEvent.ACTION_MOVE:
			return startDrag(e);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging || startDrag(e)) {
				// Follows the finger from where the drag began, clamped between closed and fully
				// open. With the left menu closed and a menu width of 900, a 300 px drag gives
				// 300.
				float x = (mShowLeft ? mMenuWidth : 0) + e.getX() - mDownX;
				mCenterView.setTranslationX(Math.max(0, Math.min(mMenuWidth, x)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging || startDrag(e)) {
				// Direction alone decides the outcome: any net move right opens the left menu, and
				// any net move left closes it.
				mShowLeft = e.getX() > mDownX;
				mShowRight = false;
			} else if (mCloseOnUp) {
				mShowLeft = false;
				mShowRight = false;
			}
			mDragging = false;
			mCloseOnUp = false;
			update();
			return true;
		}
		return super.onTouchEvent(e);
	}

	private boolean onCenter(float x) {
		// The part of the centre still in sight. With a width of 1000 and a menu of 900, that is x
		// ≥ 900 when the left menu is shown and x ≤ 100 when the right menu is shown.
		return mShowLeft && x >= mMenuWidth || mShowRight && x <= getWidth() - mMenuWidth;
	}

	private boolean startDrag(MotionEvent e) {
		float dx = e.getX() - mDownX;
		// A drag starts only for a mostly horizontal move past the slop that would open a closed
		// left menu or close an open one, and never while the right menu is shown.
		if (!mShowRight && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(e.getY() - mDownY)
				&& (dx > 0 && !mShowLeft || dx < 0 && mShowLeft)) {
			mDragging = true;
			mLeftView.setVisibility(VISIBLE);
		}
		return mDragging;
	}
}
