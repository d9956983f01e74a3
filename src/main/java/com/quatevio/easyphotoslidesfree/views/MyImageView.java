/*
 * Draws the image, then overlays the integer set by setTime as a label at the displayed image's
 * top-left. The label sits over a strip of tiled background drawable that runs from the view's
 * left edge to the label's right end. Text size, color, paddings and background come from XML
 * attributes, which only the two-argument constructor reads.
 */
package com.quatevio.easyphotoslidesfree.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quatevio.easyphotoslidesfree.R;

public class MyImageView extends ImageView{

	Paint mPaint;
	int mTime;
	private Drawable mTextBackground;
	private int mTextPaddingLeft;
	private int mTextPaddingRight;
	private int mTextPaddingTop;
	private int mTextPaddingBottom;
	private int mTextColor;
	private int mTextSize;
	/**
	 * Only stores the value; the label changes on the next draw.
	 */
	public void setTime(int time){
		mTime = time;
	}
		
	/**
	 * Must run after the attributes are read; the other constructors leave size and color at 0.
	 */
	void init(){
		
		mPaint = new Paint();
		mPaint.setColor(mTextColor);
		mPaint.setTextSize(mTextSize);
	}
	
	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyImageView);
		mTextPaddingLeft = a.getDimensionPixelSize(R.styleable.MyImageView_textPaddingLeft, 0);
		mTextPaddingRight = a.getDimensionPixelSize(R.styleable.MyImageView_textPaddingRight, 0);
		mTextPaddingTop = a.getDimensionPixelSize(R.styleable.MyImageView_textPaddingTop, 0);
		mTextPaddingBottom = a.getDimensionPixelSize(R.styleable.MyImageView_textPaddingBottom, 0);
		mTextBackground = a.getDrawable(R.styleable.MyImageView_textBackground);
		mTextSize = a.getDimensionPixelSize(R.styleable.MyImageView_textSize, 20);
		mTextColor = a.getColor(R.styleable.MyImageView_textColor, 0xffffffff);
		a.recycle();
		init();
	}

	public MyImageView(Context context) {
		super(context);
		init();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
				
		canvas.save();
		
		Matrix mDrawMatrix;
		mDrawMatrix = getImageMatrix();
		
		// Maps the drawable's bounds through the image matrix to find where the image sits in the
		// view; getDrawable() must not be null.
		RectF mRect = new RectF(getDrawable().getBounds());
		mDrawMatrix.mapRect(mRect);
		
		Rect mTextRect = new Rect();
		
		String time = Integer.toString(mTime);
		mPaint.getTextBounds(time, 0, time.length(), mTextRect);
		
		float l = mRect.left;
		float t = mRect.top ;
		// Text bounds top is negative (ascent above the baseline), so a top of -15 on an image at
		// y=10 puts the baseline at 25, aligning the text's top with the image's top.
		float textTop = mRect.top - mTextRect.top ;
	
		float textWidth = mTextRect.width()+mTextPaddingLeft+mTextPaddingRight;
		float textHeight = mTextRect.height()+mTextPaddingTop+mTextPaddingBottom;
		if (mTextBackground != null)
			mTextBackground.setBounds(new Rect(0,0,(int)textWidth,(int)textHeight));
		
		
		canvas.translate(0, t);
		
		// Tile the background behind the time label
		if (mTextBackground != null ){
			float x = l+mTextPaddingLeft+mTextPaddingRight+mTextRect.width();
			float bwidth = mTextBackground.getBounds().width();
						
			// Example: l=40, paddings 4+4 and text width 32 give x=80; with tiles 40 wide, two
			// tiles cover 0..80.
			for(int i = 0 ; i < x; i+=bwidth){
				mTextBackground.draw(canvas);
				canvas.translate(bwidth, 0);
			}
		}
		// Undoes the translations so the text is drawn in view coordinates.
		canvas.restore();
		
		canvas.drawText(time, l + mTextPaddingLeft, textTop+mTextPaddingTop, mPaint);
	}
}
