/*
 * Checks Package.getPackageNameList against packages added to Robolectric's package manager,
 * expecting one name|version, entry per package.
 */
package com.zalrilin.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageTest {
	/**
	 * Only the name and version name are set, the two fields the list shows.
	 */
	private static void install(Context context, String name, String version) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionName = version;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	@Test
	public void getPackageNameListNamesEachInstalledPackage() {
		Context context = RuntimeEnvironment.getApplication();
		install(context, "com.example.one", "1.0");
		install(context, "com.example.two", "2.1");

		String list = new Package(context).getPackageNameList();
		// The assertions use contains rather than equals because the order and any other installed
		// entries are left open; the list itself is the failure message.
		assertTrue(list, list.contains("com.example.one|1.0,"));
		assertTrue(list, list.contains("com.example.two|2.1,"));
	}
}
