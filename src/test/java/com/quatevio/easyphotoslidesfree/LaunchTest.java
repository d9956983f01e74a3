/*
 * Checks that the launcher intent resolves to MainScreenActivity, and that the first screen shows
 * the start, gallery and camera buttons, single mode on, an empty photo strip and the command bar
 * hidden.
 */
package com.quatevio.easyphotoslidesfree;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ToggleButton;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launcherOpensMainScreenWithButtonsAndEmptyStrip() {
		// Storage is mounted first; otherwise the launch shows the insert-sdcard dialog that
		// PhotosInTest checks for.
		TestSupport.mount();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.quatevio.easyphotoslidesfree");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0);
		assertEquals(MainScreenActivity.class.getName(), info.activityInfo.name);

		MainScreenActivity main = TestSupport.launch();
		for (int id : new int[] { R.id.button_start, R.id.button_gallery, R.id.button_camera })
			assertTrue(main.findViewById(id).isShown());
		assertTrue(((ToggleButton) main.findViewById(R.id.single)).isChecked());
		assertEquals(0, main.mGallery.getAdapter().getCount());
		assertEquals(View.GONE, main.findViewById(R.id.command_layout).getVisibility());
	}
}
