/*
 * Stores the app's flags, counters, timestamps and server address in one shared preferences file
 * through static getters and setters, and shows the settings screen. Each setter opens an editor
 * and commits at once. Each getter returns a fixed default (false, 0 or the local server address)
 * when its key is absent. updateLastAutomaticReload and shouldStartAutomaticReload work as a pair
 * around one stored time and a one-day threshold. onCreate loads the settings XML and then passes
 * the resulting screen to the log service, so that it can add its own entries.
 */
package biz.obdemex.rosch.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import biz.obdemex.rosch.R;
import biz.obdemex.rosch.logging.ETBLogService;

import java.util.Calendar;

public class SuccessStoriesPreferences extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds; the l suffixes make the product a long.
	 */
	private static final long ONE_DAY_IN_MILLIS = 24l * 60l * 60l * 1000l;

	private static final String SETTING_DISCLAIMER_ACCEPTED = "SETTING_DISCLAIMER_ACCEPTED";

	private static final String SETTING_PURCHASES_RESTORED = "SETTING_PURCHASES_RESTORED";
	private static final String SETTING_LAST_AUTOMATIC_RELOAD = "SETTING_LAST_AUTOMATIC_RELOAD";

	private static final String SETTING_NUMBER_AVAILABLE_STORIES_ON_SERVER = "SETTING_NUMBER_AVAILABLE_STORIES_ON_SERVER";

	private static final String SETTING_SYNC_TIMESTAMP = "SETTING_SYNC_TIMESTAMP";
	
	private static final String SETTING_INFO_SYNC_TIMESTAMP = "SETTING_INFO_SYNC_TIMESTAMP";

	private static final String SETTING_SERVER_URL = "SETTING_SERVER_URL";

	private static final String DEFAULT_SERVER_URL = "http://localhost:8080";

	public static final SharedPreferences getSharedPreferences(Context ctxt) {
		// Android's default preference manager also uses the package name plus "_preferences", so
		// these helpers and the settings screen read and write the same store.
		return ctxt.getSharedPreferences(ctxt.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	public static final void setDisclaimerAccepted(Context ctxt) {
		final SharedPreferences sp = getSharedPreferences(ctxt);
		// The flag is only ever set to true here, and no method in this class clears it.
		sp.edit().putBoolean(SETTING_DISCLAIMER_ACCEPTED, true).commit();
	}

	public static final boolean isDisclaimerAccepted(Context ctxt) {
		final SharedPreferences sp = getSharedPreferences(ctxt);
		return sp.getBoolean(SETTING_DISCLAIMER_ACCEPTED, false);
	}

	public static final void setLastSyncTimestamp(Context ctxt, long timestamp) {
		final SharedPreferences sp = getSharedPreferences(ctxt);
		sp.edit().putLong(SETTING_SYNC_TIMESTAMP, timestamp).commit();
	}

	public static final long getLastSyncTimestamp(Context ctxt) {
		final SharedPreferences sp = getSharedPreferences(ctxt);
		// A result of 0 means no sync timestamp has been stored yet.
		return sp.getLong(SETTING_SYNC_TIMESTAMP, 0L);
	}
	
	public static final void setLastInfoSyncTimestamp(Context ctxt, long timestamp) {
		final SharedPreferences sp = getSharedPreferences(ctxt);
		sp.edit().putLong(SETTING_INFO_SYNC_TIMESTAMP, timestamp).commit();
	}
	
	public static final long getLastInfoSyncTimestamp(Context ctxt) {
		final SharedPreferences sp = getSharedPreferences(ctxt);
		return sp.getLong(SETTING_INFO_SYNC_TIMESTAMP, 0L);
	}

	/**
	 * Base URL of the stories server, without a trailing slash.
	 */
	public static final String getServerUrl(Context ctxt) {
		// The default applies only while no URL has been stored through setServerUrl.
		return getSharedPreferences(ctxt).getString(SETTING_SERVER_URL, DEFAULT_SERVER_URL);
	}

	public static final void setServerUrl(Context ctxt, String url) {
		getSharedPreferences(ctxt).edit().putString(SETTING_SERVER_URL, url).commit();
	}

	public static final void setPurchasesRestored(Context ctxt, boolean restored) {
		final SharedPreferences sp = getSharedPreferences(ctxt);
		sp.edit().putBoolean(SETTING_PURCHASES_RESTORED, restored).commit();
	}

	public static final boolean getPurchasesRestored(Context ctxt) {
		final SharedPreferences sp = getSharedPreferences(ctxt);
		return sp.getBoolean(SETTING_PURCHASES_RESTORED, false);
	}

	public static final void setNumberAvailableStoriesOnServer(Context ctxt, long count) {
		final SharedPreferences sp = getSharedPreferences(ctxt);
		sp.edit().putLong(SETTING_NUMBER_AVAILABLE_STORIES_ON_SERVER, count).commit();
	}

	public static final long getNumberAvailableStoriesOnServer(Context ctxt) {
		final SharedPreferences sp = getSharedPreferences(ctxt);
		return sp.getLong(SETTING_NUMBER_AVAILABLE_STORIES_ON_SERVER, 0);
	}

	public static final void updateLastAutomaticReload(Context ctxt) {
		final SharedPreferences sp = getSharedPreferences(ctxt);
		// Stores the current wall-clock time in epoch milliseconds, the value that
		// shouldStartAutomaticReload later compares against.
		sp.edit().putLong(SETTING_LAST_AUTOMATIC_RELOAD, Calendar.getInstance().getTimeInMillis()).commit();
	}

	public static final boolean shouldStartAutomaticReload(Context ctxt) {
		final SharedPreferences sp = getSharedPreferences(ctxt);
		// If no reload was ever recorded, the default of 0 makes the difference larger than a day,
		// so the first call returns true.
		final long lastReloadTime = sp.getLong(SETTING_LAST_AUTOMATIC_RELOAD, 0L);
		final long now = Calendar.getInstance().getTimeInMillis();

		// The comparison is strict. For a reload stamped at 1,000,000 ms, a check at 87,400,000
		// gives exactly 86,400,000 and returns false; a check one millisecond later returns true.
		// A clock set back gives a negative difference and false.
		return ((now - lastReloadTime) > ONE_DAY_IN_MILLIS);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The XML has to be loaded first, so that getPreferenceScreen returns a screen the log
		// service can extend.
		addPreferencesFromResource(R.xml.settings);

		final PreferenceScreen prefs = getPreferenceScreen();
		final ETBLogService logService = ETBLogService.getInstance(this);
		logService.initPreferences(prefs);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true lets every new value be stored unchanged.
		return true;
	}
}
