/*
 * Runs FileCheck.checkFile once against the server, version and style given as system properties,
 * printing each message's what. It then prints the record that run left and the installed package
 * list.
 */
package com.zalrilin.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The library's example, under Robolectric as the Android host; the default test run leaves it out:
 * mvn -B -q test -Dtest=SdkExample -Dcdn=http://127.0.0.1:PORT -Dstyle=STYLE -Dversion=VERSION
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
	@Test
	public void run() {
		// the device's part: an SD card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// style also picks the record file, syb.ren/app.<style>, which is read back at the end.
		String style = System.getProperty("style");
		Handler handler = new Handler(Looper.getMainLooper(), msg -> {
			System.out.println("what " + msg.what);
			// Returning true marks each message handled.
			return true;
		});
		new FileCheck(handler).checkFile(System.getProperty("cdn"), System.getProperty("version"), style);
		// Delivers the queued messages so their whats print before the record is read.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("record " + new FileUtils().readSDFile("syb.ren/app." + style));
		System.out.println("apps " + new Package(RuntimeEnvironment.getApplication()).getPackageNameList());
	}
}
