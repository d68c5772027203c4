package biz.obdemex.rosch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import biz.obdemex.rosch.connection.SuccessStoriesClient;
import biz.obdemex.rosch.model.SuccessStoriesDatabase;
import biz.obdemex.rosch.preferences.SuccessStoriesPreferences;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import storyserver.StoriesServer;

/** Each test gets the stories stand-in and a database of its own. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;
	protected StoriesServer server;

	@Before
	public void setUpAppAndServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StoriesServer.start(0);
		SuccessStoriesPreferences.setServerUrl(app, server.url());
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		closeDatabase();
	}

	/** The database handle is static: the next application must open its own. */
	protected void closeDatabase() throws Exception {
		SuccessStoriesDatabase.getInstance(app).close();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most 5 s. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Lets a request that is not awaited end. */
	protected static void settle() throws InterruptedException {
		for (int i = 0; i < 25; i++) {
			idle();
			Thread.sleep(20);
		}
	}

	/** Stories sync as the screens start it, waited for. */
	protected void syncStories() throws InterruptedException {
		boolean[] done = { false };
		SuccessStoriesClient.updateStories(app, () -> done[0] = true);
		await(() -> done[0]);
	}

	/** Disclaimer accepted and stories stored, with no automatic reload due. */
	protected void acceptAndSync() throws InterruptedException {
		SuccessStoriesPreferences.setDisclaimerAccepted(app);
		syncStories();
		SuccessStoriesPreferences.updateLastAutomaticReload(app);
	}

	protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}
}
