package com.quatevio.easyphotoslidesfree;

import android.app.Activity;

/**
 * Common base of the app's photo screens (MainScreenActivity, CameraRollActivity). It adds no
 * behaviour of its own yet; shared screen code belongs here.
 */
public class BasicActivity extends Activity {
}
