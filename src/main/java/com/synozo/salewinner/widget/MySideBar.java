/*
 * Draws the letters in equal rows down the view's height and maps a touch's y position to a row. A
 * touch reports a letter only when the row changes, and the touched row is drawn bold until the
 * finger lifts or the gesture is cancelled.
 */
package com.synozo.salewinner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar beside a list: touching or sliding over a letter reports it, so the list can jump
 * to that letter's group. "#" (the block before the letters) and A to Z unless other letters are set.
 */
public class MySideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Index of the touched row, or -1 when no row is bold.
	 */
	private int choose = -1;

	public MySideBar(Context context) {
		this(context, null);
	}

	public MySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(0x66, 0x66, 0x66));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setIndex(String[] letters) {
		this.letters = letters;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: height 540, 27 letters and y 100 give 100 / 540 * 27 = 5, the row of E; y at or
		// beyond the bottom gives an index past the end, which the check below drops.
		int index = (int) (event.getY() / getHeight() * letters.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
		} else if (index != choose && index >= 0 && index < letters.length) {
			choose = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(letters[index]);
			}
		}
		invalidate();
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float rowHeight = (float) getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setFakeBoldText(i == choose);
			// The baseline sits three quarters of the way down each row.
			canvas.drawText(letters[i], getWidth() / 2f, rowHeight * (i + 1) - rowHeight / 4, paint);
		}
	}
}
