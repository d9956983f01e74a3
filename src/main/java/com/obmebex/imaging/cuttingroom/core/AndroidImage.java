package com.obmebex.imaging.cuttingroom.core;

import android.graphics.Bitmap;

/**
 * Pixel access to a bitmap for filters. The pixels are read once into a buffer; changes made with
 * setPixelColour reach the bitmap when getImage is called.
 */
public class AndroidImage {
	private Bitmap mBitmap;
	private final int mWidth;
	private final int mHeight;
	// ARGB pixels, row by row
	private final int[] mPixels;

	/**
	 * The bitmap should be mutable; an immutable one is replaced by a mutable copy.
	 */
	public AndroidImage(Bitmap image) {
		mBitmap = image.isMutable() ? image : image.copy(Bitmap.Config.ARGB_8888, true);
		mWidth = mBitmap.getWidth();
		mHeight = mBitmap.getHeight();
		mPixels = new int[mWidth * mHeight];
		mBitmap.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public int getRComponent(int x, int y) {
		return (mPixels[y * mWidth + x] >> 16) & 0xff;
	}

	public int getGComponent(int x, int y) {
		return (mPixels[y * mWidth + x] >> 8) & 0xff;
	}

	public int getBComponent(int x, int y) {
		return mPixels[y * mWidth + x] & 0xff;
	}

	public void setPixelColour(int x, int y, int colour) {
		mPixels[y * mWidth + x] = colour;
	}

	/**
	 * @return the bitmap with every change written back
	 */
	public Bitmap getImage() {
		mBitmap.setPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
		return mBitmap;
	}
}
