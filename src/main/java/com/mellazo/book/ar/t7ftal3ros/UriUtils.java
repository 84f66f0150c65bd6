/*
 * Scheme checks and rewrites of URIs, for dialing and for showing links to the user.
 */
package com.mellazo.book.ar.t7ftal3ros;

import android.net.Uri;

public class UriUtils {
	/** andromo://Screen/page links open a screen of this app. */
	public static boolean isInternalLink(Uri uri) {
		return "andromo".equals(uri.getScheme());
	}

	public static boolean isWebUri(Uri uri) {
		return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
	}

	/** tel://555-0100 and tel:555-0100 both give tel:555-0100. */
	public static Uri toDialUri(Uri uri) {
		return Uri.parse("tel:" + uri.getEncodedSchemeSpecificPart().replaceFirst("^//", ""));
	}

	/**
	 * Percent escapes are decoded for display.
	 */
	public static String getDisplayUrl(Uri uri) {
		return Uri.decode(uri.toString());
	}

	public static String trimForDisplay(String url) {
		return url.replaceFirst("^https?://", "").replaceFirst("/$", "");
	}
}
