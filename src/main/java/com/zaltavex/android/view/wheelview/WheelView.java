/*
 * Draws a five-row number wheel directly onto a canvas from the adapter and currentItem. Vertical
 * drags turn into single-step setCurrentItem calls, which clamp or wrap the index and notify the
 * listeners of each change. The adapter can be replaced at any time; the current index is then
 * pulled into the new range without notifying anyone.
 */
package com.zaltavex.android.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the current item of its adapter with two items above and below it, and the label beside
 * the current item. A vertical drag moves the current item one row per row height dragged,
 * wrapping round when cyclic.
 */
public class WheelView extends View {
	/** Text size in sp, shared by all wheels. */
	public static int TEXT_SIZE = 24;
	/**
	 * Two rows above the current one and two below it; this also fixes the measured height.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean isCyclic;
	private String label;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// a shorter range (e.g. February's days) keeps the current item inside it
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// A cyclic wheel wraps with a double modulo so that negative values work: a count of 12
		// and an index of -1 give 11. Otherwise the index is clamped to 0..count-1.
		index = isCyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
		// Listeners hear only real changes, and are called in the order they were added.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private float textSize() {
		return (TEXT_SIZE > 0 ? TEXT_SIZE : 24) * getResources().getDisplayMetrics().scaledDensity;
	}

	private int rowHeight() {
		// Twice the text size, and never below 1, so the division in onTouchEvent is never by
		// zero.
		return Math.max(1, (int) (textSize() * 2));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textSize());
		// Makes room for the widest number in digit widths, or for 4 digits when there is no
		// adapter, then adds two text sizes and the label width.
		int length = adapter == null || adapter.getMaximumLength() < 0 ? 4 : adapter.getMaximumLength();
		float width = paint.measureText("0") * length + textSize() * 2;
		if (label != null) {
			width += paint.measureText(label);
		}
		setMeasuredDimension(resolveSize((int) width, widthMeasureSpec),
				resolveSize(rowHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		float size = textSize();
		int row = rowHeight();
		int count = adapter.getItemsCount();
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setTextSize(size);
		paint.setColor(0x3300A0E0);
		canvas.drawRect(0, cy - row / 2f, getWidth(), cy + row / 2f, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % count + count) % count;
			}
			String text = adapter.getItem(index);
			// Rows outside a non-cyclic range get null from NumericWheelAdapter and are left
			// blank.
			if (text != null) {
				paint.setColor(i == 0 ? 0xFF000000 : 0xFF999999);
				// The baseline sits a third of the text size below the row's centre, so the glyphs
				// appear roughly centred in the row.
				canvas.drawText(text, cx, cy + i * row + size / 3, paint);
			}
		}
		String current = adapter.getItem(currentItem);
		if (label != null && current != null) {
			paint.setColor(0xFF000000);
			paint.setTextAlign(Paint.Align.LEFT);
			// The label starts a quarter text size to the right of the current item's text, which
			// is centred on cx.
			canvas.drawText(label, cx + paint.measureText(current) / 2 + size / 4, cy + size / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = e.getY();
			if (getParent() != null) {
				// Stops parents, such as scrolling containers, from taking the vertical drag away.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Counts whole rows only, truncated toward zero. With a 96 px row, a 200 px upward
			// drag gives 2 rows and leaves 8 px carried in lastY. Upward drags move to later
			// items.
			int rows = (int) ((lastY - e.getY()) / rowHeight());
			lastY -= rows * rowHeight();
			for (int i = 0; i < Math.abs(rows); i++) {
				// One step per call, so each step is clamped or wrapped and reported on its own.
				setCurrentItem(currentItem + (rows > 0 ? 1 : -1));
			}
			break;
		}
		return true;
	}
}
