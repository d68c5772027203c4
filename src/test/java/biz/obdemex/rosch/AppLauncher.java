/*
 * Runs the app in Robolectric as a launcher would: points preferences at a local stories server,
 * registers the store billing binder, starts the manifest's launcher activity, moves the main
 * looper's clock past the splash, then builds the activity the splash asked for.
 */
package biz.obdemex.rosch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appstore.StoreBillingBinder;
import biz.obdemex.rosch.preferences.SuccessStoriesPreferences;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import storyserver.StoriesServer;

/**
 * The start: does the host's part (stories server and store stand-ins, the launcher intent, the
 * splash's 5 s), then prints what the opened screen shows and saves target/screenshot.png.
 * Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StoriesServer server = StoriesServer.start(0);
		// Set before any activity starts, because the client builds each request URL from this
		// preference.
		SuccessStoriesPreferences.setServerUrl(app, server.url());
		StoreBillingBinder.register(app);

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Takes the first match; if no launcher activity is declared, get(0) throws and the run
		// fails.
		ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
		// setup() drives create, start, postCreate, resume and visible, so the splash is running
		// before time moves.
		Activity splash = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
		System.out.println("Started " + splash.getLocalClassName());
		// Runs every main-looper task due within the next 5 s of fake time, such as the splash's
		// delayed start of the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		Intent next = shadowOf(app).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// Runs the tasks posted so far, such as callbacks of fetches that have finished, before
		// the screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Splash finished: " + splash.isFinishing() + "; now showing " + screen.getLocalClassName());
		printTexts(screen.getWindow().getDecorView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
					+ "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
		}

		View root = screen.getWindow().getDecorView();
		// An unmeasured view reports 0 width or height, which createBitmap rejects, so each side
		// is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
		server.stop();
	}

	/**
	 * Depth-first walk: an invisible view hides its whole subtree, and a TextView with text is
	 * printed without looking further.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
