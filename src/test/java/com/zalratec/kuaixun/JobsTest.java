/*
 * Robolectric tests that drive the app's screens against the local news server and check what each
 * job shows or starts. Before each test, start builds the list screen and waits until its adapter
 * holds rows, leaving main and list for the test to use. Rows, previews, thumbnails and report
 * pages arrive from background loads, so each check that depends on them goes through
 * Host.waitFor, which also runs what those loads post to the UI thread. openReport chains the row
 * tap, the captured intent and a ReportScreen built from it, and returns the controller so that a
 * test can drive the report's lifecycle.
 */
package com.zalratec.kuaixun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import newssite.NewsSite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** One test a job of the app, run as the app joins its parts, against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	/**
	 * Address of the first row's article; the row's thumbnail address is this with " IMG"
	 * appended, as the first test checks.
	 */
	static final String ARTICLE = "http://cankaoa.com/Article/cankaobao/112.html";
	static final String TITLE = "外媒:\"新丝路\"货运班列 开行突破一万列";
	mainscreen main;
	ListView list;

	@Before
	public void start() throws Exception {
		// The server is kept in a static field and later calls return at once, so one server
		// serves every test run in this class loader.
		NewsSite.start();
		// setup() runs create, start and resume; the index load it begins is still running when
		// this returns.
		main = Robolectric.buildActivity(mainscreen.class).setup().get();
		list = (ListView) main.findViewById(R.id.reportlist);
		// Rows exist only after the background index load posts its list, and the thumbnail test
		// needs a second row, hence more than one child.
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1));
	}

	ImageAndText item(int position) {
		return (ImageAndText) list.getAdapter().getItem(position);
	}

	TextView text(View view, int id) {
		return (TextView) view.findViewById(id);
	}

	@Test
	public void startListsTenRowsOfTheFirstCategory() {
		// The test reads isShowing on the latest dialog, so the load is expected to have shown
		// one, and it must be dismissed once the rows are in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(TITLE, item(0).getTitle());
		assertEquals(ARTICLE, item(0).getContent());
		assertEquals(ARTICLE + " IMG", item(0).getImageUrl());
		assertEquals("澳媒评论铁矿石出口前景", item(9).getTitle());
	}

	@Test
	public void rowsShowTitlePreviewAndThumbnail() throws Exception {
		View row0 = list.getChildAt(0);
		View row1 = list.getChildAt(1);
		assertEquals(TITLE, text(row0, R.id.title).getText().toString());
		// The default image is 64 pixels wide, so an intrinsic width of 80 means the downloaded
		// thumbnail has replaced the placeholder in row 0.
		assertTrue(Host.waitFor(() -> text(row1, R.id.info).getText().length() > 0
				&& ((ImageView) row0.findViewById(R.id.img)).getDrawable().getIntrinsicWidth() == 80));
		// Row 0's preview is checked only at its start; row 1's full text below ends in a newline,
		// one per paragraph.
		assertTrue(text(row0, R.id.info).getText().toString().startsWith("　　多家外国媒体报道，连接东西方的货运班列"));
		assertEquals("　　外媒称，今年前十个月中国新能源汽车出口量同比增长三成。\n", text(row1, R.id.info).getText().toString());
		Drawable thumbnail = ((ImageView) row0.findViewById(R.id.img)).getDrawable();
		assertEquals(80, ((BitmapDrawable) thumbnail).getBitmap().getWidth());
		assertEquals(80, ((BitmapDrawable) thumbnail).getBitmap().getHeight());
		// The delta of 4 allows for small colour shifts from JPEG decoding; green is not checked.
		int pixel = ((BitmapDrawable) thumbnail).getBitmap().getPixel(40, 40); // train.jpg is #8D6E63
		assertEquals(0x8D, Color.red(pixel), 4);
		assertEquals(0x63, Color.blue(pixel), 4);
		// Row 1 keeps the 64-pixel default image, since the adapter's callback sets an image only
		// when the download gives a drawable.
		assertEquals(64, ((ImageView) row1.findViewById(R.id.img)).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void categoryButtonsSetTheTitleAndLoadTheirRows() throws Exception {
		// A category click replaces the adapter rather than refilling it, so the waits compare
		// adapter identity.
		ListAdapter first = list.getAdapter();
		main.findViewById(R.id.buttonjsck).performClick();
		// The header text changes on the click itself, before the rows load, so it is checked
		// without waiting.
		assertEquals("军事快讯", ((TextView) main.findViewById(R.id.cankaonavi)).getText().toString());
		assertTrue(Host.waitFor(() -> list.getAdapter() != first));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("外媒关注多国联合海上搜救演练", item(0).getTitle());
		ListAdapter second = list.getAdapter();
		main.findViewById(R.id.buttonlwkzz2).performClick();
		assertEquals("老外看中国", ((TextView) main.findViewById(R.id.cankaonavi)).getText().toString());
		assertTrue(Host.waitFor(() -> list.getAdapter() != second));
		assertEquals("http://cankaoa.com/Article/waiguoren/802.html", item(0).getContent());
	}

	/**
	 * Taps row 0 and waits, since the report screen is started only after work that the tap
	 * starts. Robolectric records the intent without starting the activity, so the test builds
	 * ReportScreen from it and waits until the page text has arrived.
	 */
	ActivityController<ReportScreen> openReport() throws Exception {
		assertTrue(list.performItemClick(list.getChildAt(0), 0, 0));
		assertTrue(Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
		// peekNextStartedActivity leaves the intent in place; getNextStartedActivity takes it.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ReportScreen.class.getName(), started.getComponent().getClassName());
		ActivityController<ReportScreen> report = Robolectric.buildActivity(ReportScreen.class, started).setup();
		assertTrue(Host.waitFor(() -> text(report.get().getWindow().getDecorView(), R.id.reportcontent).getText().length() > 0));
		return report;
	}

	@Test
	public void tappingARowOpensItsReport() throws Exception {
		ReportScreen report = openReport().get();
		assertEquals(TITLE, ((TextView) report.findViewById(R.id.reporttitle)).getText().toString());
		assertEquals("　　多家外国媒体报道，连接东西方的货运班列今年累计开行已突破一万列，运输货物品类不断丰富。\n"
				+ "报道说，班列运行时间比海运缩短一半以上（降幅>50%），受到沿线企业欢迎。\n",
				((TextView) report.findViewById(R.id.reportcontent)).getText().toString());
		// On page one of a multi-page report only the next-page control is shown.
		assertEquals(View.VISIBLE, report.findViewById(R.id.nextpage).getVisibility());
		assertEquals(View.INVISIBLE, report.findViewById(R.id.prepage).getVisibility());
	}

	@Test
	public void nextAndPreviousPageThroughTheReport() throws Exception {
		ReportScreen report = openReport().get();
		TextView content = (TextView) report.findViewById(R.id.reportcontent);
		View next = report.findViewById(R.id.nextpage);
		View previous = report.findViewById(R.id.prepage);
		next.performClick();
		assertTrue(Host.waitFor(() -> content.getText().toString().startsWith("　　第二页")));
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(View.VISIBLE, previous.getVisibility());
		next.performClick();
		assertTrue(Host.waitFor(() -> content.getText().toString().startsWith("　　第三页")));
		assertEquals(View.INVISIBLE, next.getVisibility());
		previous.performClick();
		assertTrue(Host.waitFor(() -> content.getText().toString().startsWith("　　第二页")));
		previous.performClick();
		assertTrue(Host.waitFor(() -> content.getText().toString().startsWith("　　多家外国媒体报道")));
		assertEquals(View.INVISIBLE, previous.getVisibility());
	}

	@Test
	public void leavingAndComingBackWhileAPageLoadsLeavesNoDialogShowing() throws Exception {
		ActivityController<ReportScreen> report = openReport();
		TextView content = (TextView) report.get().findViewById(R.id.reportcontent);
		report.get().findViewById(R.id.nextpage).performClick();
		// The screen is paused, stopped, restarted and resumed while page two is still loading;
		// once it arrives, every dialog shown so far, including one for the page load, must be
		// closed.
		report.pause().stop().restart().resume();
		assertTrue(Host.waitFor(() -> content.getText().toString().startsWith("　　第二页")));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void menuAboutShowsItsDialog() {
		// Menu item ids 1, 2 and 3 are about, suggestion and exit in the list screen's menu.
		shadowOf(main).clickMenuItem(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("关于外媒快讯", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("外媒快讯旨在以最简单的方式整合"));
	}

	@Test
	public void menuSuggestionStartsAnEmailChooser() {
		shadowOf(main).clickMenuItem(2);
		// The mail intent is wrapped in a chooser; the message/rfc822 type limits the choice to
		// mail apps.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		assertArrayEquals(new String[] {"feedback@newsreader.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("关于软件‘外媒快讯’的建议", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("具体的建议请写在这里", email.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void menuExitFinishesTheListScreen() {
		assertFalse(main.isFinishing());
		// Exit calls finish on the list screen, which is what isFinishing reports.
		shadowOf(main).clickMenuItem(3);
		assertTrue(main.isFinishing());
	}
}
