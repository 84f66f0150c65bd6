/*
 * Runs a caller's follow-up action around an interstitial ad, depending on the state the subclass
 * reports. showOrQueue stores the action and runs it at once when the ad failed, is not ready or
 * was already shown. onShown and onDismissed run it once the state reaches CLOSED or FINISHED.
 * runPendingAction clears the action after running it, so each queued action runs at most once.
 * Static fields are shared by every instance and the receiver.
 */
package com.mellazo.book.ar.t7ftal3ros;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
	static AudioServiceReceiver receiver;

	static AudioItem lastAudioItem = null;
	static boolean awaitingPlayback = false;

	private Runnable pendingAction = null;

	static Context appContext;
	static android.support.v4.content.LocalBroadcastManager broadcaster;
	boolean enabled = true;

	public String getDefaultId() { return "developer_forgot_about_this_one"; }
	
	protected abstract boolean isAvailableFor(Activity activity);
	protected abstract boolean isReady();
	protected abstract boolean isLoaded();
	protected abstract int getState();
	protected abstract boolean isClosed();
	protected abstract void load();

	private void runPendingAction() {
		if (pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}

	public final boolean showOrQueue(Runnable afterAdAction) {
		pendingAction = afterAdAction;
		if (getState() == AudioStatus.FAILED) {
			runPendingAction();
			AdLoader.requestNextInterstitial();
		}

		boolean success = isReady();

		// This also covers the FAILED case above, where the action has already run and been
		// cleared.
		if (!success || getState() == AudioStatus.SHOWN) {
			runPendingAction();
			AdLoader.requestNextInterstitial();
		}
		return success;
	}

	protected final void onShown() {
		if (getState() == AudioStatus.CLOSED || getState() == AudioStatus.FINISHED) {
			runPendingAction();
		}
		AdLoader.requestNextInterstitial();
	}

	protected final void onDismissed() {
		if (getState() == AudioStatus.FINISHED) {
			runPendingAction();
		}
		AdLoader.requestNextInterstitial();
	}

	public static class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || !"".equals(intent.getAction())) return;
			// A Paused event while playback is awaited stores the item carried by the intent and
			// clears the flag.
			switch (AudioEvents.AudioEvent.valueOf(intent.getStringExtra(""))) {
				case Paused:
					if (awaitingPlayback) {
						lastAudioItem = intent.getParcelableExtra("");
						awaitingPlayback = false;
					}
					break;
			}
		}
	}
}
