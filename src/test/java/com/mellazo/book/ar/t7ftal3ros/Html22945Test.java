package com.mellazo.book.ar.t7ftal3ros;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Html22945Test {
	private static final String FIRST = "file:///android_asset/Html22945/index.html";

	private ActivityController<? extends Activity> controller;
	private Html22945 activity;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void start() throws Exception {
		start(Launch.launchIntent());
	}

	private void start(Intent intent) throws Exception {
		controller = Launch.launcher(intent).setup();
		activity = (Html22945) controller.get();
		webView = activity.webView;
		client = shadowOf(webView).getWebViewClient();
	}

	private String lastLoaded() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void startShowsTheFirstPageUnderItsTitleWithOneBanner() {
		assertEquals(activity.getString(R.string.Html22945_activity_title), activity.getTitle().toString());
		assertEquals(FIRST, lastLoaded());
		LinearLayout ads = activity.findViewById(R.id.contentAdLayout);
		assertEquals(1, ads.getChildCount());
		assertEquals(View.VISIBLE, ads.getChildAt(0).getVisibility());
	}
}
