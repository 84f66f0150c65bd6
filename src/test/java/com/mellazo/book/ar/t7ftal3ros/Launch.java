/*
 * Finds and builds the app's launcher activity under Robolectric and, as a test, starts it and
 * prints its screen class, title, loaded WebView URL and view tree. Html22945Test reuses
 * launchIntent and launcher to start the same screen with its own extras.
 */
package com.mellazo.book.ar.t7ftal3ros;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start: Robolectric is the host that starts the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** The intent the package manager gives to launch the app. */
	static Intent launchIntent() {
		Context app = RuntimeEnvironment.getApplication();
		// Read from the manifest's launcher entry; null when the package declares none.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** The activity that the intent names. */
	static ActivityController<? extends Activity> launcher(Intent intent) throws ClassNotFoundException {
		// The component's class is loaded by name, so the caller gets a controller for whichever
		// activity the manifest launches.
		Class<?> screen = Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen.asSubclass(Activity.class), intent);
	}

	@Test
	public void start() throws Exception {
		Activity activity = launcher(launchIntent()).setup().get();
		System.out.println("Screen: " + activity.getClass().getName());
		System.out.println("Title: " + activity.getTitle());
		WebView webView = activity.findViewById(R.id.webView1);
		System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
		print(activity.findViewById(android.R.id.content), "");
	}

	private static void print(View view, String indent) {
		// Views without an id print only their class; others add their resource entry name.
		String id = view.getId() == View.NO_ID ? "" : " @" + view.getResources().getResourceEntryName(view.getId());
		System.out.println(indent + view.getClass().getSimpleName() + id);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each level of depth adds two spaces of indent.
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
