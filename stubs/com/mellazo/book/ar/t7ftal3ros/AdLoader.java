// Stand-in for the ad network: a plain placeholder banner and an interstitial that shows and closes
// at once. No ad is fetched.
package com.mellazo.book.ar.t7ftal3ros;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdLoader {
	static final StandInInterstitial interstitial = new StandInInterstitial();

	/** Puts one placeholder banner in the layout, however often it is called. */
	public static void loadBanner(Activity activity, LinearLayout layout, AdConfigs.AdConfig config) {
		TextView banner = new TextView(activity);
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.DKGRAY);
		banner.setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
		layout.removeAllViews();
		layout.addView(banner);
	}

	public static void requestNextInterstitial() {
		if (!interstitial.isLoaded()) {
			interstitial.load();
		}
	}

	/** Runs the action now, or once the interstitial has shown and closed. */
	public static void showInterstitial(Runnable afterAdAction) {
		if (interstitial.showOrQueue(afterAdAction)) {
			interstitial.show();
		}
	}

	static final class StandInInterstitial extends InterstitialHelperBase {
		private boolean loaded;
		private int state;

		@Override
		protected boolean isAvailableFor(Activity activity) {
			return true;
		}

		@Override
		protected boolean isReady() {
			return loaded;
		}

		@Override
		protected boolean isLoaded() {
			return loaded;
		}

		@Override
		protected int getState() {
			return state;
		}

		@Override
		protected boolean isClosed() {
			return state == AudioStatus.CLOSED || state == AudioStatus.FINISHED;
		}

		@Override
		protected void load() {
			loaded = true;
		}

		void show() {
			state = AudioStatus.SHOWN;
			onShown();
			loaded = false;
			state = AudioStatus.FINISHED;
			onDismissed();
		}
	}
}
