/*
 * Tests the screens and settings that need no stored stories: the splash delay, the buttons of the
 * two info screens, the log level and file logging settings, and the one-day rule for automatic
 * reloads. Time is moved on through Robolectric's main looper shadow, and nextStarted reads the
 * intents the screens launched, one per call, in order.
 */
package biz.obdemex.rosch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.obdemex.rosch.logging.ETBLogService;
import biz.obdemex.rosch.logging.ETBLogger;
import biz.obdemex.rosch.preferences.SuccessStoriesPreferences;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ScreensTest extends AppTestBase {

	/**
	 * ShadowLog counts lines by this tag, so the logging tests rely on the name "ScreensTest".
	 */
	private static final ETBLogger LOG = ETBLogger.getLogger("ScreensTest");

	@Test
	public void splashOpensTheListAfterFiveSeconds() {
		SplashScreenActivity splash = start(SplashScreenActivity.class, new Intent());
		// 4900 ms is just short of five seconds, so nothing may have started yet; the next 100 ms
		// reach 5000 and the list must start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertNull(nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(StoriesListActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void roschInfoUsesTheAppFontAndCloses() {
		RoschInfoActivity info = start(RoschInfoActivity.class, new Intent());
		// The first child of the scroll view holds the text views; assertSame requires the very
		// Typeface object the application hands out.
		ViewGroup texts = (ViewGroup) ((ViewGroup) info.findViewById(R.id.rosch_info_scroll_view)).getChildAt(0);
		assertSame(SuccessStoriesApplication.getFont(app), ((TextView) texts.getChildAt(0)).getTypeface());
		info.findViewById(R.id.btn_cancel_right).performClick();
		assertTrue(info.isFinishing());
		// A new instance is started because the first one is already finishing.
		RoschInfoActivity again = start(RoschInfoActivity.class, new Intent());
		again.findViewById(R.id.btn_grid).performClick();
		assertTrue(again.isFinishing());
		assertEquals(StoriesGridActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void generalInfoOpensFromMenuAndFooterWithOnlyCancel() {
		SuccessStoriesPreferences.setDisclaimerAccepted(app);
		SuccessStoriesPreferences.updateLastAutomaticReload(app);
		StoriesListActivity list = start(StoriesListActivity.class, new Intent());
		// The menu item and the footer button each start an activity; the first intent is kept to
		// launch the screen, and the second is only checked for its target.
		shadowOf(list).clickMenuItem(R.id.general_info);
		Intent fromMenu = nextStarted();
		list.findViewById(R.id.btn_info).performClick();
		assertEquals(GeneralInfoActivity.class.getName(), nextStarted().getComponent().getClassName());

		GeneralInfoActivity info = start(GeneralInfoActivity.class, fromMenu);
		// All five footer buttons must be hidden, which leaves cancel as the only way out.
		for (int id : new int[] { R.id.btn_grid, R.id.btn_list, R.id.btn_rosch, R.id.btn_refresh, R.id.btn_search }) {
			assertEquals(View.GONE, info.findViewById(id).getVisibility());
		}
		info.findViewById(R.id.btn_cancel_right).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void settingsShowLevelLabelAndFilterLogging() {
		SuccessStoriesPreferences settings = start(SuccessStoriesPreferences.class, new Intent());
		Preference level = settings.findPreference(ETBLogService.SETTING_LOGGING_LOG_LEVEL);
		// INFO is the summary before any change.
		assertEquals("INFO", level.getSummary());
		// Value "1" shows as ERROR, and from then on warn is dropped and error kept, so exactly
		// one line carries the tag.
		level.getOnPreferenceChangeListener().onPreferenceChange(level, "1");
		assertEquals("ERROR", level.getSummary());
		LOG.warn("dropped");
		LOG.error("kept");
		assertEquals(1, ShadowLog.getLogsForTag("ScreensTest").size());
		// Value "5" lets even trace through, which brings the count to two.
		level.getOnPreferenceChangeListener().onPreferenceChange(level, "5");
		LOG.trace("traced");
		assertEquals(2, ShadowLog.getLogsForTag("ScreensTest").size());
	}

	@Test
	public void fileLoggingWritesTodaysFileAndRemovesOldOnes() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "SuccessStoriesApp/logs");
		dir.mkdirs();
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		// The file is named by the date seven days back (7 × 24 × 3600 × 1000 = 604,800,000 ms),
		// in the yyyyMMdd form the log files use.
		File old = new File(dir, day.format(new Date(System.currentTimeMillis() - 7L * 24 * 3600 * 1000)) + ".log");
		old.createNewFile();
		SuccessStoriesPreferences settings = start(SuccessStoriesPreferences.class, new Intent());
		Preference fileLogging = settings.findPreference(ETBLogService.SETTING_LOGGING_FILE_LOGGING);
		// File logging is switched on, an error is logged, and it is switched off again;
		// afterwards today's file must hold the line and the week-old file must be gone.
		fileLogging.getOnPreferenceChangeListener().onPreferenceChange(fileLogging, true);
		LOG.error("to the file");
		fileLogging.getOnPreferenceChangeListener().onPreferenceChange(fileLogging, false);
		String today = new String(Files.readAllBytes(new File(dir, day.format(new Date()) + ".log").toPath()));
		assertTrue(today.contains("ERROR ScreensTest: to the file"));
		assertFalse(old.exists());
	}

	@Test
	public void reloadIsDueAfterADayOnly() {
		// 3,600,000 ms per hour; a reload 2 hours ago is not yet due, one 25 hours ago is, which
		// places the limit between the two.
		long hour = 3600 * 1000;
		// The key is written directly so the last reload can be placed in the past.
		SuccessStoriesPreferences.getSharedPreferences(app).edit()
				.putLong("SETTING_LAST_AUTOMATIC_RELOAD", System.currentTimeMillis() - 2 * hour).commit();
		assertFalse(SuccessStoriesPreferences.shouldStartAutomaticReload(app));
		SuccessStoriesPreferences.getSharedPreferences(app).edit()
				.putLong("SETTING_LAST_AUTOMATIC_RELOAD", System.currentTimeMillis() - 25 * hour).commit();
		assertTrue(SuccessStoriesPreferences.shouldStartAutomaticReload(app));
	}
}
