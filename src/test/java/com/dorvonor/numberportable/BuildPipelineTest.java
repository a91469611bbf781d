package com.dorvonor.numberportable;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The manifest and aapt's R reach the app under Robolectric, with the ids of the given R. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until AndroidApplication compiles
public class BuildPipelineTest {
	@Test
	public void readsResourcesThroughAaptR() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("com.dorvonor.numberportable", app.getPackageName());
		assertEquals(0x7f090075, R.string.app_name);
		ApplicationInfo info = app.getApplicationInfo();
		assertEquals(app.getString(R.string.app_name), info.loadLabel(app.getPackageManager()).toString());
	}
}
