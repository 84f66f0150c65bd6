package com.mellazo.book.ar.t7ftal3ros;

import android.net.Uri;

public class UriSanitizer {
	/** The URI with its text cut to at most maxLength characters. */
	public static Uri sanitize(Uri uri, int maxLength) {
		String text = uri.toString();
		return text.length() <= maxLength ? uri : Uri.parse(text.substring(0, maxLength));
	}

	public static Uri normalize(Uri uri) {
		return uri.normalizeScheme();
	}
}
