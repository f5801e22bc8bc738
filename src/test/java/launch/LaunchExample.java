/*
 * Walks the app from its launcher activity through every screen it opens by itself, printing each
 * screen's visible text and web page addresses. Each activity is built from the intent the
 * previous one started. The loop stops when a screen starts nothing within six seconds.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import contactsstub.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would, against the running back-end stand-in (README), and prints what
 * each screen shows until the app waits for the user. Run alone: mvn -B test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
	@Test
	public void launch() throws Exception {
		// Registers the contacts provider under the system authority, so the app's contact queries
		// resolve.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		Application app = RuntimeEnvironment.getApplication();
		// The same intent the launcher would send. It seeds the loop, which ends once next stays
		// null.
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (next != null) {
			// The class named in the intent's component is built and taken through setup, that is
			// create, start and resume.
			Activity screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// Cleared so the wait below can tell whether this screen started another.
			next = null;
			// Idles the main looper every 50 ms for up to 6 s, polling for a newly started
			// activity. The screen is printed after this wait, so content loaded in the background
			// also shows.
			for (long end = System.currentTimeMillis() + 6000; next == null && System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
				next = shadowOf(app).getNextStartedActivity();
			}
			System.out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
			print(screen.getWindow().getDecorView());
		}
		System.out.println("== the app waits for the user");
	}

	/**
	 * Walks the view tree depth first and skips hidden subtrees. A WebView prints its last loaded
	 * URL, and a TextView (buttons included) prints its text only when non-empty. Only ViewGroups
	 * are descended into.
	 */
	private static void print(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof WebView) {
			System.out.println("   [page] " + shadowOf((WebView) v).getLastLoadedUrl());
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("   " + ((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
