package com.sina.aiditu.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.sina.aiditu.utils.DimensionPixelUtil;

/**
 * Shows the adapter's current item in a highlighted middle row with its neighbours above and
 * below. Dragging up or down moves the current item.
 */
public class WheelView extends View {

	/** Rows shown: the current one and two on each side. */
	private static final int VISIBLE_ITEMS = 5;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private int itemHeight;
	/** How far the rows are dragged from their rest place, less than half a row. */
	private float offset;
	private float lastY;
	private Paint itemPaint;
	private Paint currentPaint;
	private Paint bandPaint;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 36, context);
		float textSize = DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_SP, 18, context);
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(0xFF888888);
		currentPaint = new Paint(itemPaint);
		currentPaint.setColor(0xFF000000);
		currentPaint.setFakeBoldText(true);
		bandPaint = new Paint();
		bandPaint.setColor(0xFFCCE0FF);
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		currentItem = 0;
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
		if (adapter == null) {
			return;
		}
		float baseline = -(itemPaint.ascent() + itemPaint.descent()) / 2;
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index >= 0 && index < adapter.getItemsCount()) {
				canvas.drawText(adapter.getItem(index), getWidth() / 2f,
						centerY + i * itemHeight + offset + baseline, i == 0 ? currentPaint : itemPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Rows dragged down bring the previous item to the middle, rows dragged up the next.
			while (offset > itemHeight / 2f && currentItem > 0) {
				currentItem--;
				offset -= itemHeight;
			}
			while (offset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
				currentItem++;
				offset += itemHeight;
			}
			offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			break;
		}
		invalidate();
		return true;
	}
}
