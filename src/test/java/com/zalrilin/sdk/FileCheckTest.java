/*
 * Drives FileCheck.checkFile end to end against a LocalServer serving a three-file skin and its
 * manifest, collecting each handler message's what. The manifest's first line carries the version,
 * and each later line names a file, optionally followed by its own version after ?. Tests chain
 * runs, so the record syb.ren/app.blue written by one run decides what the next run fetches, skips
 * or reports.
 */
package com.zalrilin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileCheckTest {
	private static final String SKIN = "/static/blue/skin/";
	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		// Marks external storage mounted before checkFile reads or writes the SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = new LocalServer();
		server.files.put(SKIN + "index.html", "<p>index</p>");
		server.files.put(SKIN + "app.js", "var app;");
		server.files.put(SKIN + "logo.png", "png");
		manifest("7", "3");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * index.html carries no per-file version, so the record stores the manifest version for it, as
	 * the first test's "7" shows.
	 */
	private void manifest(String version, String jsVersion) {
		server.files.put(SKIN + "sdk.manifest", "version=" + version + "\n" + SKIN + "index.html\n"
				+ SKIN + "app.js?" + jsVersion + "\n" + SKIN + "logo.png?1\n");
	}

	/** Runs checkFile as an app does and gives the what of each message that the handler got. */
	private List<Integer> check(String cdnVersion) {
		final List<Integer> whats = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper(), msg -> whats.add(msg.what));
		new FileCheck(handler).checkFile(server.url, cdnVersion, "blue");
		// Runs the messages queued on the main looper so they are in whats before it is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return whats;
	}

	@Test
	public void checkFileDownloadsTheManifestsFilesAndWritesTheRecord() throws Exception {
		assertEquals(Arrays.asList(0, 1, 2), check("7"));

		FileUtils files = new FileUtils();
		assertEquals("<p>index</p>", files.readSDFile("syb.ren" + SKIN + "index.html"));
		assertEquals("var app;", files.readSDFile("syb.ren" + SKIN + "app.js"));
		JSONObject record = new JSONObject(files.readSDFile("syb.ren/app.blue"));
		assertEquals("7", record.get("version"));
		assertEquals("7", record.get(SKIN + "index.html"));
		assertEquals("3", record.get(SKIN + "app.js"));
	}

	@Test
	public void checkFileAtTheRecordedVersionAnswers3AndAsksNothingMore() {
		assertEquals(Arrays.asList(0, 1, 2), check("7"));
		// Counts requests after the first run so the second run, at the same version, can be shown
		// to send none.
		int asked = server.requests.size();

		assertEquals(Arrays.asList(0, 3), check("7"));
		assertEquals(asked, server.requests.size());
	}

	@Test
	public void checkFileAtANewVersionDownloadsOnlyTheChangedFiles() {
		check("7");
		server.requests.clear();
		manifest("8", "4");

		assertEquals(Arrays.asList(0, 1, 2), check("8"));
		// The new manifest version becomes the query for index.html, which lists none, while
		// app.js uses its own 4; logo.png, still at 1, is not fetched.
		assertTrue(server.requests.contains("GET " + SKIN + "app.js?4"));
		assertTrue(server.requests.contains("GET " + SKIN + "index.html?8"));
		assertFalse(server.requests.toString().contains("logo.png"));
	}

	@Test
	public void checkFileLeavesAFailedDownloadOutOfTheRecordAndFetchesItNextTime() throws Exception {
		server.files.remove(SKIN + "logo.png");
		// The 404 for logo.png turns the last message into -1 and leaves its key out of the
		// record.
		assertEquals(Arrays.asList(0, 1, -1), check("7"));
		assertTrue(new JSONObject(new FileUtils().readSDFile("syb.ren/app.blue")).isNull(SKIN + "logo.png"));

		server.files.put(SKIN + "logo.png", "png");
		server.requests.clear();
		assertEquals(Arrays.asList(0, 1, 2), check("7"));
		assertEquals(Arrays.asList("GET " + SKIN + "sdk.manifest?7", "GET " + SKIN + "logo.png?1"), server.requests);
	}

	@Test
	public void checkFileAnswersMinus1ForAManifestThatCantBeReadOrHasNoVersion() {
		server.files.remove(SKIN + "sdk.manifest");
		assertEquals(Arrays.asList(0, -1), check("7"));

		// A manifest with no version= line fails the same way as a missing one.
		server.files.put(SKIN + "sdk.manifest", SKIN + "app.js?3\n");
		assertEquals(Arrays.asList(0, -1), check("7"));
	}
}
