package com.mellazo.book.ar.t7ftal3ros;

import android.content.Context;

public class Themes {
	/** The theme that the manifest gives the application. */
	public static int getThemeId(Context context) {
		return context.getApplicationInfo().theme;
	}
}
