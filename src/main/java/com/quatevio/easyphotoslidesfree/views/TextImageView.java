/*
 * Lets the user drag a TextItem's text over the image while keeping it within the image area.
 * Scroll gestures shift the item's coordinates, updateTextPosition clamps them, and onDraw paints
 * the text at that baseline. getFinalTextItem then rewrites the same item into image-relative
 * coordinates, and setTextItem must be called before the view draws or takes touches.
 */
package com.quatevio.easyphotoslidesfree.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quatevio.easyphotoslidesfree.Engine.TextItem;

public class TextImageView extends ImageView {
	Paint mPaint;
	
	TextItem mTextItem;

	public TextItem getTextItem() {
		return mTextItem;
	}
	
	/**
	 * Mutates the held item, so a second call shifts it again; mY becomes the text's top rather
	 * than its baseline, and both are floored at 0.
	 */
	public TextItem getFinalTextItem(){

		//Converts the text coordinates to be relative to the image.
		RectF mRect = new RectF();
		// Mapping the empty rect at the origin yields only the matrix translation, so left equals
		// right and top equals bottom. For a scale-and-translate matrix, subtracting both from the
		// view size then gives the image size when the image is centered.
		getImageMatrix().mapRect(mRect);
		Rect bounds = new Rect();
	
		mPaint.getTextBounds(mTextItem.mString, 0, mTextItem.mString.length(), bounds);
		
		int imageWidth  = (int) (getWidth() - mRect.left - mRect.right);
		int imageHeight = (int) (getHeight() - mRect.top - mRect.bottom);
		
		mTextItem.mX -=  (mRect.left);
		mTextItem.mY -= (mRect.top + bounds.height());
		
		mTextItem.mX = Math.max(0, mTextItem.mX);
		mTextItem.mY = Math.max(0, mTextItem.mY);
		
		mTextItem.setImageHeight(imageHeight);
		mTextItem.setImageWidth(imageWidth);
		
		return mTextItem;
	}
	
	GestureDetector.SimpleOnGestureListener MyListener = new GestureDetector.SimpleOnGestureListener(){
		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			// Distances are old minus new position, so subtracting them moves the text with the
			// finger.
			mTextItem.mX = (int) (mTextItem.mX - distanceX);
			mTextItem.mY = (int) (mTextItem.mY - distanceY);
			updateTextPosition();
			postInvalidate();
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}
		
	};
	
	public void setTextItem(TextItem item){
		mTextItem=  item;
		
		mPaint.setTextSize(item.mSize);
		mPaint.setColor(item.mColor);
	
	}
	
	GestureDetector mDetector = new GestureDetector(MyListener);
	
	public TextImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDetector.onTouchEvent(event);
		// Returning true keeps the view receiving the rest of the gesture.
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(!isInEditMode())
		{
			updateTextPosition();
			canvas.save();
			Rect bounds = new Rect();
			mPaint.getTextBounds(mTextItem.mString, 0, mTextItem.mString.length(), bounds);
			canvas.drawText(mTextItem.mString, mTextItem.mX, mTextItem.mY,mPaint );
			canvas.restore();
		}

	}
	
	// Keeps the text inside the image area
	private void updateTextPosition(){
		RectF mRect = new RectF();
		getImageMatrix().mapRect(mRect);
		
		Rect bounds = new Rect();
		mPaint.getTextBounds(mTextItem.mString, 0, mTextItem.mString.length(), bounds);
	
		// Max is applied last, so when the range is empty the lower bound wins. Example: view 400
		// wide, offset 50, text 60 wide gives x in 50..290. The y value is a baseline, kept
		// between offset plus text height and view height minus offset.
		mTextItem.mX = (int) Math.max((  mRect.left), Math.min(mTextItem.mX,  getMeasuredWidth() - (  mRect.right) - (bounds.width())));
		mTextItem.mY = (int) Math.max(( mRect.top) + (bounds.height() ), Math.min(mTextItem.mY, getMeasuredHeight()- (  mRect.bottom)));
	}
}
