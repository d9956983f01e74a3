package com.quatevio.easyphotoslidesfree.Engine;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores and reads the default slide time in the app's private preferences file, named after the
 * package.
 */
public class Utils {

    final static String TIME = "time";

    public static int getDefaultTime(Context context) {

	SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
		Context.MODE_PRIVATE);

	// Gives 3 when no default has been saved yet.
	return prefs.getInt(TIME, 3);

    }

    public static void putDefaultTime(Context context, int time) {

	SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
		Context.MODE_PRIVATE);

	SharedPreferences.Editor e = prefs.edit();

	e.putInt(TIME, time);

	// commit writes the value before returning; its boolean result is ignored.
	e.commit();

    }
}
