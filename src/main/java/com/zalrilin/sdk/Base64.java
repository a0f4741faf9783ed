/*
 * Decodes Base64 text through Android's decoder using its default flags.
 */
package com.zalrilin.sdk;

public class Base64 {
	public static byte[] decode(String string) {
		return android.util.Base64.decode(string, android.util.Base64.DEFAULT);
	}
}
