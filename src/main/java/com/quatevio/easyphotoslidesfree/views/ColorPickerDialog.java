package com.quatevio.easyphotoslidesfree.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dialog with a grid of colour swatches above a bar showing the chosen colour. Touching a swatch
 * chooses it; touching the bar reports the chosen colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	// Grid size: one row each of bright, pale and dark hues, then a row of grays
	static final int COLUMNS = 12;
	static final int ROWS = 4;
	// Swatch side in dp
	static final int CELL_DP = 26;

	OnColorChangedListener mListener;
	int mInitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Pick a colour");
		setContentView(new ColorView(getContext(), mInitialColor));
	}

	/**
	 * Colour of the swatch at column, row.
	 */
	static int swatchColor(int column, int row) {
		if (row == ROWS - 1) {
			// White to black
			int gray = 255 - column * 255 / (COLUMNS - 1);
			return Color.rgb(gray, gray, gray);
		}
		float hue = column * 360f / COLUMNS;
		float saturation = (row == 1) ? 0.45f : 1f;
		float value = (row == 2) ? 0.55f : 1f;
		return Color.HSVToColor(new float[] { hue, saturation, value });
	}

	class ColorView extends View {
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int mColor;
		// Swatch side and gap between grid and bar, in pixels
		int mCell;
		int mGap;

		ColorView(Context context, int color) {
			super(context);
			mColor = color;
			float density = context.getResources().getDisplayMetrics().density;
			mCell = (int) (CELL_DP * density);
			mGap = mCell / 3;
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setTextSize(mCell * 0.6f);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// A narrow screen shrinks the swatches to fit.
			int width = resolveSize(COLUMNS * mCell, widthMeasureSpec);
			mCell = Math.max(1, width / COLUMNS);
			mGap = mCell / 3;
			setMeasuredDimension(COLUMNS * mCell, ROWS * mCell + mGap + barHeight());
		}

		int barHeight() {
			return mCell * 3 / 2;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			mPaint.setStrokeWidth(Math.max(2, mCell / 10));
			for (int row = 0; row < ROWS; row++) {
				for (int column = 0; column < COLUMNS; column++) {
					int color = swatchColor(column, row);
					int left = column * mCell;
					int top = row * mCell;
					mPaint.setStyle(Paint.Style.FILL);
					mPaint.setColor(color);
					canvas.drawRect(left, top, left + mCell, top + mCell, mPaint);
					if (color == mColor) {
						// Outline the chosen swatch in a colour that stands out against it.
						mPaint.setStyle(Paint.Style.STROKE);
						mPaint.setColor(contrast(color));
						canvas.drawRect(left + 2, top + 2, left + mCell - 2, top + mCell - 2, mPaint);
					}
				}
			}

			int barTop = ROWS * mCell + mGap;
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mColor);
			canvas.drawRect(0, barTop, getWidth(), barTop + barHeight(), mPaint);
			// Outlined so a colour close to the dialog background still shows as a bar.
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.GRAY);
			canvas.drawRect(1, barTop + 1, getWidth() - 1, barTop + barHeight() - 1, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(contrast(mColor));
			canvas.drawText("OK", getWidth() / 2f, barTop + (barHeight() + mPaint.getTextSize() * 0.7f) / 2f, mPaint);
		}

		/**
		 * Black on light colours, white on dark ones.
		 */
		int contrast(int color) {
			int lum = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
			return lum > 140 ? Color.BLACK : Color.WHITE;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() != MotionEvent.ACTION_UP) {
				return true;
			}
			int column = (int) (event.getX() / mCell);
			int row = (int) (event.getY() / mCell);
			if (event.getY() >= ROWS * mCell + mGap) {
				mListener.colorChanged(mColor);
				dismiss();
			} else if (row < ROWS && column >= 0 && column < COLUMNS && event.getY() >= 0) {
				mColor = swatchColor(column, row);
				invalidate();
			}
			return true;
		}
	}
}
