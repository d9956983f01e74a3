/*
 * Loads typefaces from assets by path and remembers each path under the typeface's hash code, so
 * getPath can turn a typeface back into its asset path.
 */
package com.quatevio.easyphotoslidesfree;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypeFaceFactory {
	public static TypeFaceFactory singleton = new TypeFaceFactory();

	protected static AssetManager mManager;
	protected static HashMap<Integer, String> mTypefaces = new HashMap<Integer, String>();

	public static void setAssets(AssetManager mngr) {
		mManager = mngr;
	}

	/**
	 * A null or empty path returns null. setAssets must have been called beforehand.
	 */
	public static Typeface getTypeFace(String path) {
		if (path == null || path.equals(""))
			return null;
		Typeface tp = Typeface.createFromAsset(mManager, path);
		int hc = tp.hashCode();
		mTypefaces.put(hc, path);
		return tp;
	}

	public static String getPath(Typeface tp) {
		if (tp == null)
			return "";
		// Gives null for a typeface that was never loaded here, but an empty string for a null
		// typeface.
		return mTypefaces.get(tp.hashCode());
	}
}
