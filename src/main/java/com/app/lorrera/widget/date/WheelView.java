package com.app.lorrera.widget.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical picker wheel: VISIBLE_ITEMS rows of the adapter's items with the current item in the
 * middle row. Dragging scrolls the rows; on release the nearest row becomes the current item.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int DEFAULT_TEXT_SIZE = 24;

	/** Text size of the items in pixels; each row is twice as high. */
	public int itemHeight = DEFAULT_TEXT_SIZE;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private OnWheelChangedListener changedListener;
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private float lastY;
	/** Drag offset in pixels; positive when the rows moved down. */
	private float scrollOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xffdddddd);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * A new adapter keeps the current index where it still exists, else the last item.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setOnWheelChangedListener(OnWheelChangedListener listener) {
		changedListener = listener;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes are ignored; a change is reported to the listener.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		scrollOffset = 0;
		invalidate();
		if (changedListener != null) {
			changedListener.onChanged(this, old, currentItem);
		}
	}

	private int rowHeight() {
		return itemHeight * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemPaint.setTextSize(itemHeight);
		int maxLength = adapter == null ? -1 : adapter.getMaximumLength();
		int wanted = (int) (itemPaint.measureText("0") * (maxLength > 0 ? maxLength + 2 : 8));
		setMeasuredDimension(resolveSize(wanted + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(rowHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		float room = getWidth() - getPaddingLeft() - getPaddingRight();
		int row = rowHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - row / 2f, getWidth(), centerY - row / 2f, linePaint);
		canvas.drawLine(0, centerY + row / 2f, getWidth(), centerY + row / 2f, linePaint);
		int half = VISIBLE_ITEMS / 2 + 1;
		int shift = Math.round(scrollOffset / row);
		for (int i = -half; i <= half; i++) {
			int index = currentItem - shift + i;
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float rowCenter = centerY + i * row + scrollOffset - shift * row;
			// an item wider than the room between the paddings is drawn smaller, so that it shows whole
			itemPaint.setTextSize(itemHeight);
			itemPaint.setTextSize(Math.min(itemHeight, itemHeight * room / Math.max(1, itemPaint.measureText(text))));
			itemPaint.setColor(i == 0 && scrollOffset == 0 ? Color.BLACK : Color.GRAY);
			float baseline = rowCenter - (itemPaint.descent() + itemPaint.ascent()) / 2;
			canvas.drawText(text, centerX, baseline, itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				scrollOffset += event.getY() - lastY;
				lastY = event.getY();
				// the rows stop at the first and last item
				float max = currentItem * rowHeight();
				float min = -(adapter.getItemsCount() - 1 - currentItem) * rowHeight();
				scrollOffset = Math.max(min, Math.min(max, scrollOffset));
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int target = currentItem - Math.round(scrollOffset / rowHeight());
				scrollOffset = 0;
				setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, target)));
				invalidate();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
