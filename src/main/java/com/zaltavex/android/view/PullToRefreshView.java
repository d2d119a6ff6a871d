/*
 * Moves the whole column by changing one number, the header's top margin. Moving the margin toward
 * 0 slides the header into sight. Making it more negative pushes the list up and brings the
 * footer, which is added last, in from below. Touches reach the list until startPull accepts a
 * drag. onTouchEvent then tracks the drag with pullTo, and on release either starts a refresh or
 * snaps the column back. The owner ends each refresh with the matching complete method.
 */
package com.zaltavex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltavex.android.R;

/**
 * Vertical container around an AdapterView: a header above it (pull down at the top to refresh)
 * and a footer below it (pull up at the end to load more), both kept out of sight by a negative
 * top margin on the header.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * mPullState holds 0 while no pull is under way, or one of these two values.
	 */
	private static final int PULL_DOWN = 1, PULL_UP = 2;
	/**
	 * The header moves half the distance the finger moves; for example, a 120 px drag moves it 60
	 * px.
	 */
	private static final float FRICTION = 0.5f;

	private View mHeaderView, mFooterView;
	private AdapterView<?> mAdapterView;
	private ImageView mHeaderImage, mFooterImage;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private TextView mHeaderText, mFooterText;
	private int mHeaderHeight, mFooterHeight;
	private int mLastY, mPullState;
	/**
	 * While either refresh flag is set, no new pull can start. mFooterGone blocks pulling up.
	 */
	private boolean mHeaderRefreshing, mFooterRefreshing, mFooterGone;
	private int mTouchSlop;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			// If there are several AdapterView children the last one wins; if there is none,
			// startPull never starts a pull.
			if (getChildAt(i) instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderHeight = measuredHeight(mHeaderView);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A header 60 px high gets a margin of -60, which hides it exactly above the top edge.
		lp.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, lp);

		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterHeight = measuredHeight(mFooterView);
		// Appended below the list, the footer only comes into view once the list is pushed up by
		// the footer's height.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
		resetHeader();
		resetFooter();
	}

	private int measuredHeight(View v) {
		// Measured with no limit, so the layout's natural height is read before any layout pass; a
		// zero result falls back to 60 dp.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(spec, spec);
		int h = v.getMeasuredHeight();
		return h > 0 ? h : (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture starts with no pull and takes the finger's y as the reference point.
			mLastY = y;
			mPullState = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture away from the list and sends it to
			// onTouchEvent.
			return startPull(y - mLastY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mPullState = 0;
			// Returning true keeps the later events of the gesture coming here, even when no child
			// took the down event.
			return true;
		case MotionEvent.ACTION_MOVE:
			// When startPull accepts here, pullTo applies the whole distance since the down event,
			// because mLastY still holds the down position.
			if (mPullState == 0 && !startPull(y - mLastY)) {
				return true;
			}
			pullTo(y);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPullState == 0) {
				return true;
			}
			pullTo(y);
			int top = getHeaderTopMargin();
			if (mPullState == PULL_DOWN) {
				// 0 means the header is fully in sight; a shorter pull slides the header back out.
				if (top >= 0) {
					headerRefreshing(true);
				} else {
					setHeaderTopMargin(-mHeaderHeight);
				}
			} else {
				// The footer is fully in sight once the margin is a footer height past
				// -mHeaderHeight. With a 60 px header and a 50 px footer, that happens at -110.
				if (Math.abs(top) >= mHeaderHeight + mFooterHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderHeight);
				}
			}
			mPullState = 0;
			return true;
		}
		return super.onTouchEvent(e);
	}

	private boolean startPull(int deltaY) {
		// Moves shorter than the touch slop stay with the list as taps or small scrolls.
		if (mHeaderRefreshing || mFooterRefreshing || Math.abs(deltaY) < mTouchSlop || mAdapterView == null) {
			return false;
		}
		if (deltaY > 0 && atTop()) {
			mPullState = PULL_DOWN;
		} else if (deltaY < 0 && !mFooterGone && atEnd()) {
			mPullState = PULL_UP;
		}
		return mPullState != 0;
	}

	private boolean atTop() {
		View child = mAdapterView.getChildAt(0);
		// && binds before ||, so an empty list counts as at the top. Otherwise the first item must
		// be showing, with its top not above the padding.
		return child == null || mAdapterView.getFirstVisiblePosition() == 0
				&& child.getTop() >= mAdapterView.getPaddingTop();
	}

	private boolean atEnd() {
		View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		// Likewise, an empty list counts as at the end. Otherwise the last item must be showing,
		// with its bottom within the padding.
		return last == null || mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
	}

	private void pullTo(int y) {
		// Only the change since the last event is added, because mLastY moves on with every call.
		int top = getHeaderTopMargin() + (int) ((y - mLastY) * FRICTION);
		mLastY = y;
		if (mPullState == PULL_DOWN) {
			// Reversing a pull-down stops at the hidden position instead of turning into a
			// pull-up.
			top = Math.max(top, -mHeaderHeight);
			mHeaderText.setText(top >= 0 ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
		} else {
			// Likewise, a pull-up can never reveal the header.
			top = Math.min(top, -mHeaderHeight);
			mFooterText.setText(Math.abs(top) >= mHeaderHeight + mFooterHeight
					? R.string.pull_to_refresh_footer_release_label
					: R.string.pull_to_refresh_footer_pull_label);
		}
		setHeaderTopMargin(top);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int top) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = top;
		mHeaderView.setLayoutParams(lp);
	}

	/**
	 * Shows the header in its refreshing state; with notify the header listener is called too.
	 * The callers pass false and end the first load themselves with onHeaderRefreshComplete.
	 */
	public void headerRefreshing(boolean notify) {
		mHeaderRefreshing = true;
		// A margin of 0 holds the whole header in sight while it refreshes.
		setHeaderTopMargin(0);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
		if (notify && mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterRefreshing = true;
		// Holds the list pushed up by exactly the footer height, so the footer stays in sight.
		setHeaderTopMargin(-(mHeaderHeight + mFooterHeight));
		mFooterImage.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		mHeaderRefreshing = false;
		setHeaderTopMargin(-mHeaderHeight);
		resetHeader();
	}

	public void onFooterRefreshComplete() {
		mFooterRefreshing = false;
		setHeaderTopMargin(-mHeaderHeight);
		resetFooter();
	}

	private void resetHeader() {
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
	}

	private void resetFooter() {
		mFooterImage.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
	}

	public void setFooterViewGone() {
		mFooterGone = true;
		// With this flag set, startPull never enters the pull-up state.
		mFooterView.setVisibility(View.GONE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
