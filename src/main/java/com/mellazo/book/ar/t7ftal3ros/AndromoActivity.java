package com.mellazo.book.ar.t7ftal3ros;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import java.util.Locale;

/**
 * Base of the app's screens: lays out the content, shows Up, reports to analytics and loads the
 * ads once the screen is laid out.
 */
public abstract class AndromoActivity extends Activity {

	public static class ThemeChecker {
		/** True when the name of the application's theme contains the word, ignoring case. */
		public boolean isTheme(Context context, String word) {
			String name = context.getResources().getResourceEntryName(Themes.getThemeId(context));
			return name.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT));
		}
	}

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isParentReachable();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean isDetailActivity();

	protected abstract void setContentView();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		ActionBar actionBar = getActionBar();
		if (actionBar != null && isParentReachable()) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// Runs once the decor view is attached and laid out.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				onDelayedAdLoad();
			}
		});
	}

	public void onDelayedAdLoad() {
	}

	protected void setToolbarTitle(int titleId) {
		setTitle(titleId);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics stand-in: the report is a log line.
		Log.i("Analytics", getActivityTypeForAnalytics() + ": " + getActivityTitleForAnalytics());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (!isDetailActivity()) {
				Intent intent = new Intent().setClassName(this, getParentClassNamesArray()[0]);
				startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
