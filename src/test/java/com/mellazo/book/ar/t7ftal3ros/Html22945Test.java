/*
 * Robolectric tests of the launched Html22945 screen, driven through its WebViewClient,
 * WebChromeClient, download listener, menu and keys. Each test starts from the launcher intent via
 * Launch, sometimes restarting with a page extra, and reads results from the shadow WebView,
 * started intents, toasts and dialogs. Link handling is checked through tap, which insists the
 * client consumed the URL and returns the next started activity or null. Ad, interstitial, audio
 * and layout helpers are checked through their static state.
 */
package com.mellazo.book.ar.t7ftal3ros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Html22945Test {
	/**
	 * Same extra key that UrlHandler.handleInternalLink sets for the page; the screen reads it
	 * when it starts.
	 */
	private static final String PAGE = "com.mellazo.book.ar.t7ftal3ros.NAVIGATION_PAGE";
	/**
	 * The page loaded when no usable page extra is given.
	 */
	private static final String FIRST = "file:///android_asset/Html22945/index.html";
	private static final String CHAPTER = "file:///android_asset/Html22945/chapter1.html";
	private static final String WEB = "https://example.com/";

	private ActivityController<? extends Activity> controller;
	private Html22945 activity;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void start() throws Exception {
		start(Launch.launchIntent());
	}

	private void start(Intent intent) throws Exception {
		// setup() runs create through resume, so the page is loaded and the analytics line logged
		// before any assertion.
		controller = Launch.launcher(intent).setup();
		activity = (Html22945) controller.get();
		webView = activity.webView;
		// Taken from the shadow so tests can call the screen's own client as the WebView would.
		client = shadowOf(webView).getWebViewClient();
	}

	private String lastLoaded() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** Follows a link as the WebView would; returns what it started. */
	private Intent tap(String url) {
		assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertIntent(String action, String data, Intent intent) {
		assertEquals(action, intent.getAction());
		assertEquals(data, intent.getDataString());
	}

	private void back() {
		// Both halves are sent because Activity tracks Back on key down and acts on it at key up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void idle() {
		// Runs tasks posted to the main looper, such as work queued by a dialog button or a
		// broadcast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsTheFirstPageUnderItsTitleWithOneBanner() {
		assertEquals(activity.getString(R.string.Html22945_activity_title), activity.getTitle().toString());
		assertEquals(FIRST, lastLoaded());
		LinearLayout ads = activity.findViewById(R.id.contentAdLayout);
		// Exactly one child: loadBanner clears the layout before adding, so repeated loads do not
		// stack.
		assertEquals(1, ads.getChildCount());
		assertEquals(View.VISIBLE, ads.getChildAt(0).getVisibility());
	}

	@Test
	public void pageExtraLoadsThatPage() throws Exception {
		// The page is given with its leading slash, as handleInternalLink passes a URI path, and
		// resolves under the archive's folder.
		start(Launch.launchIntent().putExtra(PAGE, "/chapter1.html"));
		assertEquals(CHAPTER, lastLoaded());
	}

	@Test
	public void pageWithDotDotSegmentLoadsTheFirstPage() throws Exception {
		// A parent-folder segment with either slash style must fall back to the first page rather
		// than load outside the folder.
		for (String page : new String[] {"/../secret.html", "\\..\\secret.html"}) {
			start(Launch.launchIntent().putExtra(PAGE, page));
			assertEquals(page, FIRST, lastLoaded());
		}
	}

	@Test
	public void recreatedScreenRestoresTheWebViewInsteadOfTheFirstPage() {
		// With history present, recreation must restore the WebView's state rather than start over
		// at FIRST.
		shadowOf(webView).pushEntryToHistory(CHAPTER);
		controller.recreate();
		assertEquals(CHAPTER, shadowOf(((Html22945) controller.get()).webView).getLastLoadedUrl());
	}

	@Test
	public void appLinksStartTheirApps() {
		// A tel link with or without // yields the same dial URI, as UriUtils.toDialUri trims the
		// slashes.
		assertIntent(Intent.ACTION_DIAL, "tel:555-0100", tap("tel:555-0100"));
		assertIntent(Intent.ACTION_DIAL, "tel:555-0100", tap("tel://555-0100"));
		// The sms query's body travels as the sms_body extra, not in the data URI.
		Intent sms = tap("sms:555-0101?body=Hi");
		assertIntent(Intent.ACTION_SENDTO, "sms:555-0101", sms);
		assertEquals("Hi", sms.getStringExtra("sms_body"));
		for (String url : new String[] {"mailto:a@example.com", "geo:1,2", "market://details?id=x", "vnd.youtube:v1"}) {
			assertIntent(Intent.ACTION_VIEW, url, tap(url));
		}
	}

	@Test
	public void appLinksWithNoAppToTakeThemToastTheirOwnString() {
		// Makes startActivity throw when nothing resolves, so each scheme's fallback toast is
		// reached; urls and toasts pair up by index.
		shadowOf(activity.getApplication()).checkActivities(true);
		String[] urls = {"tel:1", "sms:1", "mailto:a@example.com", "geo:1,2", "market://details?id=x", "vnd.youtube:v1"};
		int[] toasts = {R.string.dialer_not_available, R.string.no_app_found_to_open_url, R.string.no_email_clients_configured,
				R.string.no_app_found_to_open_map_location, R.string.no_app_found_to_open_market_link, R.string.no_app_found_to_open_url};
		for (int i = 0; i < urls.length; i++) {
			assertNull(tap(urls[i]));
			assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void webAndAssetLinksLoadInTheWebView() {
		// False means the WebView loads the URL itself, both for web pages and for archive assets.
		assertFalse(client.shouldOverrideUrlLoading(webView, WEB));
		assertFalse(client.shouldOverrideUrlLoading(webView, CHAPTER));
	}

	@Test
	public void aboutBlankRepeatsTheLastLink() {
		tap("tel:555-0100");
		// about:blank repeats the last link followed, here the dial, so a second intent starts.
		assertIntent(Intent.ACTION_DIAL, "tel:555-0100", tap("about:blank"));
		client.shouldOverrideUrlLoading(webView, WEB);
		// After a web link, about:blank starts nothing and the web URL is loaded in the WebView
		// instead.
		assertNull(tap("about:blank"));
		assertEquals(WEB, lastLoaded());
	}

	@Test
	public void emptyUrlIsConsumed() {
		// An empty URL is consumed without starting anything or leaving the first page.
		assertNull(tap(""));
		assertEquals(FIRST, lastLoaded());
	}

	@Test
	public void appLinkOpensTheScreenOnItsPageOncePerTap() {
		for (int i = 0; i < 3; i++) {
			// The host names a screen class in this package and the path becomes the page extra.
			Intent screen = tap("andromo://Html22945/chapter1.html");
			assertEquals(Html22945.class.getName(), screen.getComponent().getClassName());
			assertEquals("/chapter1.html", screen.getStringExtra(PAGE));
			// Null here shows each tap started just one activity.
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
		// The later taps waited for the stand-in interstitial to show and close.
		assertEquals(AudioStatus.FINISHED, AdLoader.interstitial.getState());
	}

	@Test
	public void appLinkToNoScreenToastsFailedToOpen() {
		// No activity named NoSuchScreen resolves, so nothing starts and the failure toast names
		// the whole URL.
		assertNull(tap("andromo://NoSuchScreen/x"));
		assertEquals(activity.getString(R.string.failed_to_open_url, "andromo://NoSuchScreen/x"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rendererCrashDropsTheWebViewAndBackStillLeaves() {
		// Returning true tells the WebView the crash was handled; the screen then drops its
		// WebView reference.
		assertTrue(client.onRenderProcessGone(webView, null));
		assertNull(activity.webView);
		// Back must still finish the screen though no WebView remains to go back in.
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void upShowsAndOpensTheFirstParentScreenOnTop() {
		assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// Home finishes the screen and, as it is not a detail screen, starts the first parent
		// class with CLEAR_TOP.
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		Intent up = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.getResources().getStringArray(R.array.activity_000_classes)[0], up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loadErrorOfThePageShowsTheDialogAndRetryReloads() {
		client.onPageStarted(webView, CHAPTER, null);
		// An error on a URL other than the page just started, here a script, leaves the page as it
		// is and shows no dialog.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "file:///android_asset/Html22945/script.js");
		assertEquals(FIRST, lastLoaded());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The same error on the started page blanks the WebView and opens the offline dialog.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", CHAPTER);
		assertEquals("about:blank", lastLoaded());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Internet connection", shadowOf(dialog).getTitle().toString());
		// Retry's reload is posted, so the looper must idle before the page is back.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(CHAPTER, lastLoaded());

		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", CHAPTER);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button closes the dialog and leaves the blank page.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals("about:blank", lastLoaded());
	}

	@Test
	public void refreshShowsProgressWhileLoadingAndReloadsThePage() {
		MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);
		client.onPageStarted(webView, CHAPTER, null);
		// The refresh item's action view stays expanded between page start and page finish.
		assertTrue(refresh.isActionViewExpanded());
		client.onPageFinished(webView, CHAPTER);
		assertFalse(refresh.isActionViewExpanded());
		// Selecting refresh is consumed and loads the current page again.
		assertTrue(activity.onOptionsItemSelected(refresh));
		assertEquals(CHAPTER, lastLoaded());
	}

	@Test
	public void backWalksTheWebViewHistoryThenLeaves() {
		shadowOf(webView).pushEntryToHistory(FIRST);
		shadowOf(webView).pushEntryToHistory(CHAPTER);
		back();
		// With two history entries the first Back goes back in the WebView once and keeps the
		// screen open.
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadOpensInAnAppForItsTypeElseInTheBrowser() throws Exception {
		DownloadListener download = shadowOf(webView).getDownloadListener();
		// While unresolved intents are still accepted, the file opens as a VIEW intent typed with
		// its MIME type.
		download.onDownloadStart(WEB + "a.pdf", "", "", "application/pdf", 1);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertIntent(Intent.ACTION_VIEW, WEB + "a.pdf", viewer);
		assertEquals("application/pdf", viewer.getType());

		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
		packages.addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		packages.addIntentFilterForActivity(browser, web);
		// Now only a browser for https resolves, so the typed intent fails and an untyped VIEW of
		// the same URL is started.
		shadowOf(activity.getApplication()).checkActivities(true);
		download.onDownloadStart(WEB + "a.pdf", "", "", "application/pdf", 1);
		Intent browsing = shadowOf(activity).getNextStartedActivity();
		assertIntent(Intent.ACTION_VIEW, WEB + "a.pdf", browsing);
		assertNull(browsing.getType());
	}

	@Test
	public void locationIsDeniedAtOnceAndDatabaseQuotaIsTwiceTheEstimate() {
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		List<Object> answers = new ArrayList<>();
		// Both callbacks append what they are told: location is refused without a prompt, and the
		// quota granted is twice the 5000000 estimate, 10000000.
		chrome.onGeolocationPermissionsShowPrompt(WEB, (origin, allow, retain) -> answers.add(allow));
		chrome.onExceededDatabaseQuota(WEB, "db", 0, 5000000L, 0, answers::add);
		assertEquals(Arrays.asList(false, 10000000L), answers);
	}

	@Test
	public void audioReceiverIsDeclaredAndHandlesAPausedEvent() {
		// Set first so that the receiver clearing it can be seen.
		InterstitialHelperBase.awaitingPlayback = true;
		// Sent explicitly to the receiver class; delivery depends on the app declaring that
		// receiver.
		activity.sendBroadcast(new Intent("").setClass(activity, InterstitialHelperBase.AudioServiceReceiver.class)
				.putExtra("", AudioEvents.AudioEvent.Paused.name()));
		idle();
		assertFalse(InterstitialHelperBase.awaitingPlayback);
	}

	@Test
	public void layoutRecordsHardwareCanvasLimitsOnFirstDrawThenStops() {
		View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The layout starts able to draw, so onDraw runs on the first frame.
		assertFalse(root.willNotDraw());
		// A canvas that claims hardware acceleration, so the layout reads its bitmap limits.
		Canvas canvas = new Canvas() {
			@Override
			public boolean isHardwareAccelerated() {
				return true;
			}
		};
		((MaxTextureSizeLinearLayout) root).onDraw(canvas);
		assertEquals(canvas.getMaximumBitmapWidth(), TextureLimits.maxWidth);
		assertEquals(canvas.getMaximumBitmapHeight(), TextureLimits.maxHeight);
		// After recording the limits the layout turns drawing off, so later frames skip onDraw.
		assertTrue(root.willNotDraw());
	}

	@Test
	public void resumeReportsTypeAndTitleToAnalytics() {
		// AndromoActivity.onResume logs type then title; setup resumed the screen, so the latest
		// line is the one checked.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Analytics");
		assertEquals("HTML Archive: " + activity.getString(R.string.Html22945_activity_title), logs.get(logs.size() - 1).msg);
	}
}
