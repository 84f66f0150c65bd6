package com.mellazo.book.ar.t7ftal3ros;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UrlHandler {
	/**
	 * andromo://Screen/page opens the screen of that name behind the interstitial, on that page.
	 * False when the manifest has no such screen.
	 */
	public static boolean handleInternalLink(final Activity activity, Uri uri) {
		final Intent intent = new Intent().setClassName(activity, activity.getPackageName() + "." + uri.getHost());
		if (intent.resolveActivityInfo(activity.getPackageManager(), 0) == null) {
			return false;
		}
		String page = uri.getPath();
		if (page != null && !page.equals("")) {
			intent.putExtra("com.mellazo.book.ar.t7ftal3ros.NAVIGATION_PAGE", page);
		}
		AdLoader.showInterstitial(new Runnable() {
			@Override
			public void run() {
				activity.startActivity(intent);
			}
		});
		return true;
	}

	/** Throws ActivityNotFoundException when no app views the URL. */
	public static void openInBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** sms:555-0101?body=Hi gives ACTION_SENDTO on sms:555-0101 with sms_body "Hi". */
	public static Intent createSmsIntent(Uri uri, String scheme) {
		String text = uri.getEncodedSchemeSpecificPart();
		int query = text.indexOf('?');
		String number = (query < 0 ? text : text.substring(0, query)).replaceFirst("^//", "");
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(scheme + ":" + number));
		if (query >= 0) {
			String body = Uri.parse(text.substring(query)).getQueryParameter("body");
			if (body != null) {
				intent.putExtra("sms_body", body);
			}
		}
		return intent;
	}
}
