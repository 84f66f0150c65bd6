package com.mellazo.book.ar.t7ftal3ros;

/** States of an interstitial, as InterstitialHelperBase reads them. */
public class AudioStatus {
	public static final int FAILED = 1;
	public static final int SHOWN = 2;
	public static final int CLOSED = 3;
	public static final int FINISHED = 4;
}
