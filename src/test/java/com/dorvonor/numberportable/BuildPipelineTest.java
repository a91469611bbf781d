package com.dorvonor.numberportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest and aapt's R reach the app under Robolectric, with the ids of the given R. */
@RunWith(RobolectricTestRunner.class)
public class BuildPipelineTest {
	@Test
	public void readsResourcesThroughAaptR() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof AndroidApplication);
		assertEquals("com.dorvonor.numberportable", app.getPackageName());
		assertEquals(0x7f090075, R.string.app_name);
		ApplicationInfo info = app.getApplicationInfo();
		assertEquals(app.getString(R.string.app_name), info.loadLabel(app.getPackageManager()).toString());
	}
}
