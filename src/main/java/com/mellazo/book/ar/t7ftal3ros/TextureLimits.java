package com.mellazo.book.ar.t7ftal3ros;

/** The largest bitmap a hardware-accelerated canvas takes, as MaxTextureSizeLinearLayout found it. */
public class TextureLimits {
	public static int maxWidth;
	public static int maxHeight;
}
