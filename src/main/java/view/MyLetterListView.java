/*
 * Draws 27 labels in equal-height rows and maps the y position of each touch to a row. The chosen
 * label is drawn in red, and the listener is told only when the row changes.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Index bar of "#" and A-Z; the letter under the finger is reported while touching.
 */
public class MyLetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener listener;
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With a height of 540 px each row is 20 px. The baseline sits half of the row plus half
		// of the text size below the row's top, which roughly centres each label.
		float h = getHeight() / (float) letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.RED : Color.GRAY);
			canvas.drawText(letters[i], (getWidth() - paint.measureText(letters[i])) / 2,
					h * i + (h + paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With a height of 540, y = 100 gives 100 / 540 * 27 = 5, the label "E". A y at or past
		// the bottom gives 27, which the range check below ignores.
		int c = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(0x40000000);
			if (c != choose && c >= 0 && c < letters.length) {
				choose = c;
				if (listener != null) {
					listener.onTouchingLetterChanged(letters[c]);
				}
				invalidate();
			}
			break;
		// Up, cancel and any other action clear the highlight, so the next touch reports its first
		// row even when it repeats the last one.
		default:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			break;
		}
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
		listener = l;
	}
}
