/*
 * Checks FileUtils' HTTP helpers against a fresh LocalServer, and its SD-card and asset helpers
 * under Robolectric. The expected strings pin the formats: downloads land under syb.ren plus the
 * URL's path, bodies come back with a newline after every line, and asset lines are joined with
 * none.
 */
package com.zalrilin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
	/** A 2 by 3 PNG. */
	private static final String PNG_BASE64 =
			"iVBORw0KGgoAAAANSUhEUgAAAAIAAAADCAIAAAA2iEnWAAAAEElEQVR42mM4IScHRAwoFABEDQYZ/CfO7AAAAABJRU5ErkJggg==";
	private LocalServer server;
	private FileUtils files;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = new LocalServer();
		files = new FileUtils();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void downFileSavesUnderTheUrlsPathOrTheGivenOneAndAnswersMinus1WhenItFails() {
		server.files.put("/static/a/page.html", "page");

		// The query and fragment are dropped when the save path is built, so this lands at
		// syb.ren/static/a/page.html.
		assertEquals(0, files.downFile(server.url + "/static/a/page.html?2#top"));
		assertEquals("page", files.readSDFile("syb.ren/static/a/page.html"));
		// With a directory and a name the file goes to their concatenation, mine/copy.html, not
		// under syb.ren.
		assertEquals(0, files.downFile(server.url + "/static/a/page.html", "mine/", "copy.html"));
		assertEquals("page", files.readSDFile("mine/copy.html"));

		server.stop();
		// With the server stopped the connection fails, and downFile answers -1 instead of
		// throwing.
		assertEquals(-1, files.downFile(server.url + "/static/a/page.html"));
	}

	@Test
	public void getStringFromUrlReturnsTheBody() throws Exception {
		server.files.put("/text", "one\ntwo");
		// Every line gets a newline appended, so a body without a final newline gains one.
		assertEquals("one\ntwo\n", files.getStringFromUrl(server.url + "/text"));
		assertEquals("GET /text", server.requests.get(0));
	}

	@Test
	public void getStringFromUrlPostsTheParams() throws Exception {
		server.files.put("/form", "done");
		assertEquals("done\n", files.getStringFromUrl(server.url + "/form", "k=v"));
		// Passing params turns the request into a POST with them as the body, which LocalServer
		// keeps.
		assertEquals("POST /form", server.requests.get(0));
		assertEquals("k=v", server.body);
	}

	@Test
	public void aGzipAnswerComesBackAsPlainText() throws Exception {
		// A more specific context than LocalServer's "/", so /gzip is routed here; length 0 makes
		// the response chunked, and closing the GZIP stream writes its trailer and ends the body.
		server.server.createContext("/gzip", exchange -> {
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
				out.write("unzipped".getBytes());
			}
		});
		assertEquals("unzipped\n", files.getStringFromUrl(server.url + "/gzip"));
	}

	@Test
	public void testDownSendsItsRangeHeader() {
		files.testDown(server.url + "/file");
		// /file isn't served, so the 404 doesn't matter; only the request headers LocalServer kept
		// are checked.
		assertEquals("bytes=0-0,-1", server.headers.getFirst("Range"));
	}

	@Test
	public void sdCardFilesAreWrittenReadAndRemoved() throws Exception {
		assertNull(files.readSDFile("dir/missing.txt"));
		assertEquals(Long.valueOf(0), files.getLastTime("dir/missing.txt"));

		files.creatSDDir("dir");
		files.creatSDFile("dir/empty.txt");
		assertTrue(files.isFileExist("dir/empty.txt"));
		files.write2SDFromString("dir/one.txt", "one");
		// The directory has no trailing slash, yet two.txt still lands inside it.
		files.write2SDFromString("dir/sub", "two.txt", "two");
		files.write2SDFromInput("dir/in/", "three.txt", new ByteArrayInputStream("three".getBytes()));
		assertEquals("one", files.readSDFile("dir/one.txt"));
		assertEquals("two", files.readSDFile("dir/sub/two.txt"));
		assertEquals("three", files.readSDFile("dir/in/three.txt"));
		assertTrue(files.getLastTime("dir/one.txt") > 0);

		files.removeSDFile("dir/one.txt");
		assertFalse(files.isFileExist("dir/one.txt"));
	}

	@Test
	public void getStrFromAssetsJoinsTheLinesOrGivesEmpty() {
		// sample.txt's two lines come back with no separator, and a missing asset gives an empty
		// string.
		assertEquals("line oneline two", files.getStrFromAssets(RuntimeEnvironment.getApplication(), "sample.txt"));
		assertEquals("", files.getStrFromAssets(RuntimeEnvironment.getApplication(), "missing.txt"));
	}

	@Test
	public void stringToBitmapDecodesAndZoomImageScales() {
		Bitmap bitmap = FileUtils.stringToBitmap(PNG_BASE64);
		assertEquals(2, bitmap.getWidth());
		assertEquals(3, bitmap.getHeight());
		Bitmap zoomed = FileUtils.zoomImage(bitmap, 2);
		assertEquals(4, zoomed.getWidth());
		assertEquals(6, zoomed.getHeight());

		// Text that isn't valid Base64 gives null instead of throwing.
		assertNull(FileUtils.stringToBitmap("=not Base64"));
	}
}
