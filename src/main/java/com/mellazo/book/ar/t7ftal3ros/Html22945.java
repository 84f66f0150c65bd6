/*
 * Shows bundled HTML content in a WebView and decides where each link goes. HtmlWebViewClient
 * checks every navigation in order. Internal links go to UrlHandler, and tel, sms, mailto, geo,
 * market and vnd.youtube URIs launch intents. Any other URI either loads in the WebView or, when
 * externalHandling is set, opens in a browser. A failed main-page load is replaced with
 * about:blank and a retry dialog. HtmlChromeClient keeps a pending geolocation prompt in
 * geoCallback and geoOrigin until onRequestPermissionsResult answers it. onCreate configures the
 * view, then loads a navigation page from the intent, the saved state or the default content.
 */
package com.mellazo.book.ar.t7ftal3ros;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html22945 extends AndromoActivity {

	/**
	 * Both location permissions are requested together under request code 1, and
	 * onRequestPermissionsResult grants only if every result is granted.
	 */
	private static String[] locationPermissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();

	private int lastRequestCode = -1;
	/**
	 * Set in onResume and cleared in onPause; handleLoadError shows its dialog only while this is
	 * true.
	 */
	private boolean resumed;
	/**
	 * Last URL a page started loading, never about:blank. Refresh and Retry reload it, and
	 * handleLoadError compares against it so that errors on other resources show no dialog.
	 */
	private String pageUrl;
	private boolean externalHandling = false;
	/**
	 * True between onPageStarted and onPageFinished, so a menu built mid-load can still expand the
	 * refresh item.
	 */
	private boolean loading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	MenuItem refreshItem;
	int themeId = -1;
	/**
	 * Set to null by onRenderProcessGone, so every later use checks for null first.
	 */
	WebView webView;
	/**
	 * Holds the pending geolocation prompt between the permission request and its result; null
	 * when nothing is pending.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	final class HtmlWebViewClient extends WebViewClient {
		/**
		 * Last URL handled or loaded; the about:blank branch of handleUri replays it.
		 */
		String lastUrl = "";

		@TargetApi(24)
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
			return handleUri(webView, webResourceRequest.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is recorded and consumed, so the WebView loads nothing.
			if (url != null && !url.equals("")) {
				return handleUri(view, Uri.parse(url));
			}
			else {
				lastUrl = url;
				return true;
			}
		}

		/**
		 * Returns true to consume the navigation and false to let the WebView load it. Checks run
		 * in order: internal link, then scheme, then externalHandling. For example, "tel:123"
		 * launches the dialer, while an https URL with externalHandling false reaches the final
		 * branch and loads in place.
		 */
		private boolean handleUri(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();
			if (UriUtils.isInternalLink(uri)) {
				if (!UrlHandler.handleInternalLink(Html22945.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				// The URI is recorded even when it could not be handled, so a later about:blank
				// does not replay an older one.
				lastUrl = uri.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				launchIntentOrToast(Intent.ACTION_DIAL, UriSanitizer.sanitize(UriUtils.toDialUri(uri),5432), R.string.dialer_not_available);
				return true;
			} else if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				openInApp(UriSanitizer.sanitize(uri,5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				launchIntentOrToast(Intent.ACTION_VIEW, UriSanitizer.sanitize(uri,5418), R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				launchIntentOrToast(Intent.ACTION_VIEW, UriSanitizer.sanitize(uri,5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				launchIntentOrToast(Intent.ACTION_VIEW, UriSanitizer.sanitize(uri,5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchIntentOrToast(Intent.ACTION_VIEW, UriSanitizer.sanitize(uri,5383), R.string.no_app_found_to_open_url);
				return true;
			} else if (externalHandling) {
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = url;
						// Let the WebView load it
						return false;
					}

					Uri fixedUri = UriSanitizer.normalize(uri);
					String fixedUrl = fixedUri.toString();
					try {
						try {
							UrlHandler.openInBrowser(view.getContext(), fixedUrl);
						}
						catch (ActivityNotFoundException ex) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						lastUrl = fixedUrl;
						return true;
					}
					catch (Exception ex) {
						if (UriUtils.isWebUri(uri)) {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
							lastUrl = url;
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(fixedUri)), Toast.LENGTH_SHORT).show();
							lastUrl = fixedUrl;
						}
						return true;
					}
				}
				catch (Exception ex) {
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
						lastUrl = url;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
						lastUrl = url;
					}
					return true;
				}
			}
			else if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}
			else if ("about:blank".equalsIgnoreCase(url)) {
				// Go back to the previous URL instead of showing a blank page
				Uri lastUri = Uri.parse(lastUrl);
				// If the last URL had one of these schemes, it is routed through handleUri again,
				// so the matching intent is launched again. Otherwise the last URL is loaded into
				// the view. In both cases the blank page itself is consumed.
				boolean handled = false;
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					handled = "andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
				}
				if (handled) {
					handleUri(view, lastUri);
				}
				else {
					view.loadUrl(lastUrl);
				}
				return true;
			} else {
				// Anything else is recorded and loaded by the WebView.
				lastUrl = url;
				return false;
			}
		}

		/**
		 * Records the URI before launching so a later about:blank can repeat it. The scheme
		 * is passed straight to createSmsIntent.
		 */
		private boolean openInApp(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent inappIntent = UrlHandler.createSmsIntent(uri, scheme);
				startActivity(inappIntent);
			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				// handleUri returns true whatever this returns, so a failed launch still keeps the
				// URI out of the WebView.
				return false;
			}
			return true;
		}

		/**
		 * Records the URI, then starts an Intent with the given action. An onError of 0 suppresses
		 * the toast; handleUri ignores the boolean result.
		 */
		private boolean launchIntentOrToast(String action, Uri uri, int onError) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
			} catch (Exception ex) {
				if (onError != 0) {
					Toast.makeText(getApplicationContext(), onError, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Skipping about:blank keeps pageUrl on the real page while the error placeholder
			// shows, which is what Retry and refresh reload.
			if (!url.equals("about:blank")) {
				pageUrl = url;
			}
			loading = true;
			// The refresh item's action view stays expanded while loading and is collapsed again
			// in onPageFinished.
			refreshMenuItem();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			if (refreshItem != null) {
				refreshItem.collapseActionView();
			}
			// Flushes cookies from this load to storage.
			CookieSyncManager.getInstance().sync();

			// Clearing history once the blank placeholder loads leaves canGoBack false, so the
			// back key leaves the activity.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		/**
		 * Acts only when the failing URL is the page itself. It swaps in about:blank and offers
		 * Retry only if the activity is resumed and not finishing. pageUrl still holds the failed
		 * page at that point, so Retry reloads it.
		 */
		private void handleLoadError(final WebView view, String failingUrl) {
			if (pageUrl != null && pageUrl.equals(failingUrl)) {
				view.loadUrl("about:blank");
				if (resumed && !isFinishing()) {
					AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(Html22945.this);
					dlgBuilder.setTitle("No Internet connection");
					dlgBuilder.setMessage("Please check your connection and try again.");
					dlgBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (pageUrl != null) {
								view.loadUrl(pageUrl);
							}
						}
					});
					dlgBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dlgBuilder.create().show();
				}
			}
		}

		@Override
		@TargetApi(24)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Both error callbacks reduce to the failing URL and share one handler.
			handleLoadError(view, request.getUrl().toString());
		}

		@Override
		public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
			handleLoadError(view, failingUrl);
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Returning true reports the crash as handled so the app process survives. The
			// destroyed view is dropped, and later code sees null.
			if (webView != null) {
				// Prevent a crash
				webView.destroy();
				webView = null;
			}
			return true;
		}
	}

	/**
	 * Answers page requests for geolocation. The callback's arguments are origin, allow and
	 * retain; retain is always false here, so each answer covers only the current prompt.
	 */
	final class HtmlChromeClient extends WebChromeClient {

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// With geolocationEnabled false as initialized, every prompt is denied at once.
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}
			else if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				callback.invoke(origin, true, false);
				return;
			}

			// Stored so the permission result or the dialog can answer the page later.
			geoCallback = callback;
			geoOrigin = origin;
			// With no rationale needed for either permission, the request goes straight out;
			// otherwise the dialog below explains it first.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(Html22945.this, Manifest.permission.ACCESS_FINE_LOCATION)
				&& !ActivityCompat.shouldShowRequestPermissionRationale(Html22945.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				// Request permission
				ActivityCompat.requestPermissions(Html22945.this, locationPermissions, 1);
				return;
			}

			String message = getString(R.string.location_permission_request);
			DialogInterface.OnClickListener dialogOnClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK starts the permission request, and Cancel denies the page.
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Html22945.this, locationPermissions, 1);
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							geoCallback.invoke(geoOrigin, false, false);
							break;
					}
				}
			};

			DialogInterface.OnCancelListener dialogOnCancel = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Dismissing the dialog without a button also denies the page.
					geoCallback.invoke(geoOrigin, false, false);
				}
			};

			new AlertDialog.Builder(Html22945.this)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, dialogOnClick)
					.setNegativeButton(android.R.string.cancel, dialogOnClick)
					.setOnCancelListener(dialogOnCancel)
					.create().show();
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, for example 10 MB when the estimate is 5 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		// The parent screen counts as reachable only under the material theme.
		return themeChecker.isTheme(this, "material");
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Html22945_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "HTML Archive";
	}

	/**
	 * Splits the path on both slash kinds and rejects any ".." segment or a null path. For
	 * example, "/Html22945/../x.html" gives a ".." segment and returns false.
	 */
	private static boolean isWithinAssetFolder(String url) {
		String path = Uri.parse(url).getPath();
		if (path == null) {
			return false;
		}
		for (String segment : path.split("[/\\\\]")) {
			if ("..".equals(segment)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it. A missing method or a
	 * failed call is ignored, and nothing happens when webView is null.
	 */
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			try {
				Method mInvoke = WebView.class.getMethod(name);
				mInvoke.invoke(webView);
			} catch (NoSuchMethodException exc) {
				// Ignore -- method may not exist
			} catch (InvocationTargetException | IllegalAccessException e) {
				// Ignore all reflection errors
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		// Cookie syncing runs only while resumed; onPause stops it.
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Request code 1 matches the requests made by HtmlChromeClient. An empty result array
		// counts as denied, and any denied entry denies all. The pending fields are then cleared
		// so a later result cannot answer the page twice.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
			boolean granted = false;
			if (grantResults.length > 0) {
				granted = true;
				for (int r : grantResults) {
					if (r != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}
				}
			}
			geoCallback.invoke(geoOrigin, granted, false);
			geoCallback = null;
			geoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// The refresh item is remembered so page callbacks can expand and collapse it.
		refreshItem = menu.findItem(R.id.refresh);
	    if (loading) {
	    	refreshMenuItem();
	    }
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	  public void onStart() {
	    super.onStart();
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	  }

	protected boolean isToolbarEnabled() {
		return true;
	}

	protected boolean getHandleCustomWindowColor() { return false; }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Loading pageUrl rather than reloading returns from the about:blank placeholder to the
		// real page; reload is used only when no page has started.
		case R.id.refresh:
			if (webView != null) {
				if (pageUrl != null) {
					webView.loadUrl(pageUrl);
				}
				else {
					webView.reload();
				}
			}
			return true;
		default:
	        return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	protected final void refreshMenuItem() {
		if (refreshItem != null) {
			refreshItem.expandActionView();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first and leaves the activity only when there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Saves the WebView's history into the bundle so onCreate can restore it.
			webView.saveState(outState);
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout),
				AdConfigs.AdConfig.DEFAULT);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(themeId == -1){
			themeId = Themes.getThemeId(this);
		}
		
		setToolbarTitle(R.string.Html22945_activity_title);
		// Must exist before onResume and onPageFinished call getInstance.
		CookieSyncManager.createInstance(this);
		
		webView = findViewById(R.id.webView1); 
		webView.setWebChromeClient(new HtmlChromeClient());
		// Geolocation is enabled in the WebView only when the flag is set.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		
		webView.setWebViewClient(new HtmlWebViewClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From Lollipop, mixed HTTP content loads in compatibility mode and third-party
			// cookies are accepted.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			// Enable plugins
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// Hides the "+" controls on zoom
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		// With zoomEnabled true, pinch zoom, the wide viewport and overview mode are all on.
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		webView.setDownloadListener(new DownloadListener()
		{
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength)
			{
				// Tries to open the download with an app for its MIME type and falls back to the
				// browser when none exists.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException missingViewer) {
					UrlHandler.openInBrowser(webView.getContext(), url);
				}
			}
		});
		
		String navPage = "";
		Intent intent = getIntent();
		if (intent != null) {
			// getStringExtra may give null; the check below covers both null and empty.
			navPage = intent.getStringExtra("com.mellazo.book.ar.t7ftal3ros.NAVIGATION_PAGE");
		}

		// The extra is appended to the asset prefix and used only if the result has no ".."
		// segment. Otherwise saved state is restored, or the default content URL is loaded.
		if (navPage != null && !navPage.equals("") && isWithinAssetFolder("file:///android_asset/Html22945" + navPage)) {
			webView.loadUrl("file:///android_asset/Html22945" + navPage);
		}
		else {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			}
			else {
				webView.loadUrl(getString(R.string.Html22945_webview_content));
			}
		}
				AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout),
				AdConfigs.AdConfig.DEFAULT);
	}
}
