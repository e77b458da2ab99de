/*
 * A vertical letter strip that draws 27 cells, maps each touch position to a cell and reports the
 * letter, highlighting it until the finger lifts. setTextView and the listener are both optional;
 * without them, touches still move the highlight.
 */
package com.renlarex.steward.choosecommunity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条: 竖排 A-Z 和 #. 按下/滑动时在 textView 中显示当前字母并回调, 松开后隐藏.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
			"Z", "#" };

	private OnTouchingLetterChangedListener listener;
	/** 当前选中的字母下标, -1 为无 */
	private int choose = -1;
	private final Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				context.getResources().getDisplayMetrics()));
	}

	/** 显示当前字母的弹出框 */
	public void setTextView(TextView textDialog) {
		this.mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each letter gets an equal slice of the height, e.g. a 540 px view gives 20 px per cell.
		float singleHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			float x = width / 2f;
			// Subtracting half of descent plus ascent moves the baseline so that the glyph sits
			// centred vertically in its cell.
			float y = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		int height = getHeight();
		if (height <= 0) {
			return true;
		}
		// Scales the touch y into a cell index. With height 540, y 300 gives 300/540*27 = 15,
		// which is "P"; touches above or below the view are clamped to the first or last cell.
		int c = (int) (event.getY() / height * LETTERS.length);
		if (c < 0) {
			c = 0;
		} else if (c >= LETTERS.length) {
			c = LETTERS.length - 1;
		}
		// Reports only when the cell changes, except that a fresh ACTION_DOWN always reports, so
		// tapping the current letter again still fires the callback.
		if (c != choose || action == MotionEvent.ACTION_DOWN) {
			choose = c;
			if (mTextDialog != null) {
				mTextDialog.setText(LETTERS[c]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[c]);
			}
			invalidate();
		}
		// Returning true for every event keeps the whole gesture here, so MOVE and UP events keep
		// arriving.
		return true;
	}
}
