/*
 * Names the ad setup that AdLoader.loadBanner takes; DEFAULT only.
 */
package com.mellazo.book.ar.t7ftal3ros;

public class AdConfigs {
	public enum AdConfig { DEFAULT }
}
