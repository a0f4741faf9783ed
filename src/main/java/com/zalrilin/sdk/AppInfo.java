/*
 * Plain holder pairing a package name with its version name.
 */
package com.zalrilin.sdk;

public class AppInfo {
	public String packageName;
	public String versionName;
}
