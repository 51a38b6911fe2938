/*
 * Tests of the parsing and failure paths under the screens, calling the list loader, the report
 * parser and the text and image loaders directly. Each test starts the local news server first;
 * start does nothing after its first call. The failed downloads go to a host under the reserved
 * .invalid domain, which never resolves.
 */
package com.zalratec.kuaixun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.List;

import newssite.NewsSite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The parsing rules and error paths that the jobs rest on, against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	static final String SITE = "http://cankaoa.com/Article/";

	@Before
	public void startSite() throws Exception {
		NewsSite.start();
	}

	@Test
	public void indexThatAnswers404GivesAnEmptyList() throws Exception {
		// getData is private, so it is reached by reflection; without setup() onCreate never runs
		// and no list load of its own starts.
		Method getData = mainscreen.class.getDeclaredMethod("getData", String.class);
		getData.setAccessible(true);
		mainscreen main = Robolectric.buildActivity(mainscreen.class).get();
		// An index answering 404 gives an empty list rather than an exception.
		assertEquals(0, ((List<?>) getData.invoke(main, SITE + "nosuchcategory/Index.html")).size());
	}

	@Test
	public void reportPagesAreCleanedAndTheirLinksFound() {
		// Tags are removed and each paragraph ends in a newline; both page links come back as full
		// addresses.
		ContentImgUrl page = NetAdapter.getReportByUrl(SITE + "cankaobao/112_2.html");
		assertEquals("　　第二页：沿线多个城市新建了物流中心，通关时间大幅缩短。\n"
				+ "分析人士认为，陆路运输正在成为海运和空运之外的重要选择。\n", page.content);
		assertEquals(SITE + "cankaobao/112_3.html", page.nextUrl);
		assertEquals(SITE + "cankaobao/112.html", page.preUrl);

		ContentImgUrl missing = NetAdapter.getReportByUrl(SITE + "cankaobao/999.html");
		// A 404 report puts the status line into content and leaves nextUrl empty instead of
		// throwing.
		assertEquals("Error Response: HTTP/1.1 404 Not Found", missing.content);
		assertEquals("", missing.nextUrl);
	}

	@Test
	public void aFailedDownloadOrAPageWithoutTheMarkersGivesNoTextAndNoImage() {
		String address = "http://nosuchhost.invalid/Article/guoji/1.html";
		assertNull(AsyncImageLoader.loadTextFromUrl(address));
		// containsKey, not get, because the value stored for a failed download is null.
		assertTrue(ImageAndTextListAdapter.myContentHashtable.containsKey(address));
		assertNull(AsyncImageLoader.loadImageFromUrl(address + " IMG"));
		String index = SITE + "cankaobao/Index.html"; // has no <SPAN id=zoom>
		// This page downloads fine but lacks the marker, so text, image and report content all
		// come out empty.
		assertNull(AsyncImageLoader.loadTextFromUrl(index));
		assertNull(AsyncImageLoader.loadImageFromUrl(index + " IMG"));
		assertEquals("", NetAdapter.getReportByUrl(index).content);
	}

	@Test
	public void helpersThatNothingCallsKeepTheirContracts() {
		String url = "http://cankaoa.com/Article/guoji/Index-2.html";
		String name = NetAdapter.prepareUrl(url);
		// The name must hold no slash, dash or dot, and restoreUrl must turn it back into the same
		// address.
		assertFalse(name.contains("/") || name.contains("-") || name.contains("."));
		assertEquals(url, NetAdapter.restoreUrl(name));

		// Both fields are static and keep their values from earlier calls, so they are reset
		// before the check.
		NetAdapter.exception = false;
		NetAdapter.exceptionStr = "";
		NetAdapter.analysisNodes(1, "http://nosuchhost.invalid/paper/");
		assertTrue(NetAdapter.exception);
		assertTrue(NetAdapter.exceptionStr.contains("UnknownHost"));
		// This page lacks the marker that analysisReport looks for; the test asserts nothing, so
		// it only requires that the call does not throw.
		NetAdapter.analysisReport(1, SITE + "cankaobao/112.html"); // has no <founder-content>
	}
}
