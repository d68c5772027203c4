/*
 * Routes log calls to Android logcat and, when enabled, to a per-day file on external storage.
 * Static fields hold the active level, the file flag and a logger cache, while the lazily created
 * singleton owns the open file writer. The level and flag load from shared preferences once a
 * non-null Context reaches getInstance. initPreferences and onPreferenceChange then overwrite them
 * from the settings screen.
 */
package biz.obdemex.rosch.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;

import biz.obdemex.rosch.R;
import biz.obdemex.rosch.preferences.SuccessStoriesPreferenceProvider;
import biz.obdemex.rosch.preferences.SuccessStoriesPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ETBLogService implements Preference.OnPreferenceChangeListener, SuccessStoriesPreferenceProvider{
	public static final String SETTING_LOGGING_LOG_LEVEL = "SETTING_LOGGING_LOG_LEVEL";
	public static final String SETTING_LOGGING_FILE_LOGGING = "SETTING_LOGGING_FILE_LOGGING";

	private static final String SD_CARD_LOGGING_DIRECTORY = "/SuccessStoriesApp/logs";
	/**
	 * With 7, deletion starts seven days back, so today's file and the six before it survive.
	 */
	private static final int SD_CARD_LOGGING_FILE_BACKLOG_NUMBER = 7;
	private static final SimpleDateFormat SD_CARD_LOGGING_FILE_NAME_FORMATTER = new SimpleDateFormat("yyyyMMdd");

	private static ETBLogService instance;
	private static Map<String, ETBLogger> loggers = new HashMap<String, ETBLogger>();
	private static boolean isInitializedWithSharedPreferences = false;
	private static ETBLogLevel logLevel = ETBLogLevel.WARN;
	private static boolean fileLogging = false;

	/**
	 * Both null means no file is open; the next fileLog call opens one.
	 */
	private PrintWriter logWriter = null;
	private String currentLogFilename = null;

	private ETBLogService() {
	}

	/**
	 * Never loads preferences itself, so without an earlier Context or settings screen the
	 * defaults apply: WARN and no file output.
	 */
	static synchronized ETBLogService getInstance() {
		return getInstance(null);
	}

	/**
	 * Retries the preference load on each call until one with a non-null context succeeds.
	 */
	public static synchronized ETBLogService getInstance(Context context) {
		if (instance == null) {
			instance = new ETBLogService();
			initializeWithSharedPreferences(context);
			return instance;
		} else {
			initializeWithSharedPreferences(context);
			return instance;
		}
	}

	private static void initializeWithSharedPreferences(Context context) {
		if (!isInitializedWithSharedPreferences && context != null) {
			Log.d(ETBLogService.class.getName(), "initializing log service with shared preferences");
			SharedPreferences sp = SuccessStoriesPreferences.getSharedPreferences(context);
			// A missing key gives "5", i.e. TRACE; a non-numeric string makes Integer.valueOf
			// throw.
			logLevel = ETBLogLevel.fromValue(Integer.valueOf(sp.getString(ETBLogService.SETTING_LOGGING_LOG_LEVEL,
					String.valueOf(ETBLogLevel.TRACE.toValue()))));
			fileLogging = sp.getBoolean(ETBLogService.SETTING_LOGGING_FILE_LOGGING, false);
			isInitializedWithSharedPreferences = true;
		}
	}

	/**
	 * One cached logger per name; synchronized so the check and the put stay together.
	 */
	static synchronized ETBLogger getLogger(String name) {
		if (loggers.containsKey(name)) {
			return loggers.get(name);
		} else {
			ETBLogger logger = new ETBLogger(name);
			loggers.put(name, logger);
			return logger;
		}
	}

	static boolean isLogLevelEnabled(ETBLogLevel level, ETBLogger logger) {
		// Lower is more severe: at WARN (2), ERROR (1) passes and INFO (3) is dropped.
		return level.toValue() <= logLevel.toValue();
	}

	void trace(ETBLogger logger, String formatted, Object... args) {
		log(ETBLogLevel.TRACE, logger, null, formatted, args);
	}

	void debug(ETBLogger logger, String formatted, Object... args) {
		log(ETBLogLevel.DEBUG, logger, null, formatted, args);
	}

	void info(ETBLogger logger, String formatted, Object... args) {
		log(ETBLogLevel.INFO, logger, null, formatted, args);
	}

	void warn(ETBLogger logger, String formatted, Object... args) {
		log(ETBLogLevel.WARN, logger, null, formatted, args);
	}

	void error(ETBLogger logger, String formatted, Object... args) {
		log(ETBLogLevel.ERROR, logger, null, formatted, args);
	}

	void error(ETBLogger logger, Throwable throwable, String formatted, Object... args) {
		log(ETBLogLevel.ERROR, logger, throwable, formatted, args);
	}

	/**
	 * The logLevel parameter shadows the static field here; the filter in isLogLevelEnabled still
	 * reads the static field.
	 */
	private void log(ETBLogLevel logLevel, ETBLogger logger, Throwable throwable, String formatted, Object... args) {
		if (isLogLevelEnabled(logLevel, logger)) {
			String logMessage;
			// Without arguments the text is used verbatim, so a percent sign needs no escaping.
			if (args.length > 0) {
				logMessage = String.format(formatted, args);
			} else {
				logMessage = formatted;
			}
			// Only the ERROR branch passes the throwable to logcat; the file log receives it at
			// any level.
			switch (logLevel) {
			case TRACE:
				Log.v(logger.getName(), logMessage);
				break;
			case DEBUG:
				Log.d(logger.getName(), logMessage);
				break;
			case INFO:
				Log.i(logger.getName(), logMessage);
				break;
			case WARN:
				Log.w(logger.getName(), logMessage);
				break;
			case ERROR:
				if (throwable == null) {
					Log.e(logger.getName(), logMessage);
				} else {
					Log.e(logger.getName(), logMessage, throwable);
				}
				break;
			}
			if (fileLogging) {
				fileLog(logLevel, logger.getName(), logMessage, throwable);
			}
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true lets the preference store the value; an unknown key returns false and
		// rejects it.
		if (ETBLogService.SETTING_LOGGING_LOG_LEVEL.equals(preference.getKey())) {
			ListPreference loggingLogLevel = (ListPreference) preference;
			int valLogLevel = Integer.valueOf((String) newValue);
			// Labels are indexed by value minus one, so they must be listed for levels 1 to 5 in
			// order: "2" selects index 1, WARN.
			String loglevelName = loggingLogLevel.getContext().getResources()
					.getStringArray(R.array.settings_logging_log_level_labels)[valLogLevel - 1];
			loggingLogLevel.setSummary(loglevelName);
			logLevel = ETBLogLevel.fromValue(valLogLevel);
			return true;
		} else if (ETBLogService.SETTING_LOGGING_FILE_LOGGING.equals(preference.getKey())) {
			// Disabling only clears the flag, after which log stops calling fileLog.
			fileLogging = (Boolean) newValue;
			if (fileLogging) {
				try {
					initFileLogging();
				} catch (Exception e) {
					Log.e(this.getClass().getName(), "error during initialization of file logging", e);
				}
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void initPreferences(PreferenceScreen preferenceScreen) {
		// Both keys must exist on this screen with these preference types, or the cast or the
		// listener call fails.
		ListPreference loggingLogLevel = (ListPreference) preferenceScreen
				.findPreference(ETBLogService.SETTING_LOGGING_LOG_LEVEL);
		CheckBoxPreference loggingFileLogging = (CheckBoxPreference) preferenceScreen
				.findPreference(ETBLogService.SETTING_LOGGING_FILE_LOGGING);
		loggingLogLevel.setOnPreferenceChangeListener(this);
		loggingFileLogging.setOnPreferenceChangeListener(this);
		int valLogLevel = Integer.valueOf(loggingLogLevel.getValue());
		String loglevelName = loggingLogLevel.getContext().getResources()
				.getStringArray(R.array.settings_logging_log_level_labels)[valLogLevel - 1];
		loggingLogLevel.setSummary(loglevelName);
		logLevel = ETBLogLevel.fromValue(valLogLevel);
		fileLogging = loggingFileLogging.isChecked();
		if (fileLogging) {
			try {
				initFileLogging();
			} catch (Exception e) {
				Log.e(this.getClass().getName(), "error during initialization of file logging", e);
			}
		}
	}

	private synchronized void initFileLogging() throws Exception {
		String fileName = SD_CARD_LOGGING_FILE_NAME_FORMATTER.format(new Date()) + ".log";
		// Reopens, closing any old writer, when no file is open or the day's name has changed.
		if (logWriter == null || currentLogFilename == null || !fileName.equals(currentLogFilename)) {
			if (logWriter != null) {
				logWriter.close();
				logWriter = null;
			}
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard.getAbsolutePath() + SD_CARD_LOGGING_DIRECTORY);
			dir.mkdirs();
			// Runs only when a file is opened: on first use, at a day change, or after a write
			// failure.
			deleteOldFiles(dir);
			File file = new File(dir, fileName);
			// Append mode, so a restart on the same day adds to that day's file.
			FileOutputStream f = new FileOutputStream(file, true);
			logWriter = new PrintWriter(f);
			currentLogFilename = fileName;
		}
	}

	/**
	 * Walks back from seven days ago, deleting one day's file at a time; it stops at the first
	 * failed delete, such as a missing file, or after 100 days, so files past a gap remain.
	 */
	private static void deleteOldFiles(File dir) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -SD_CARD_LOGGING_FILE_BACKLOG_NUMBER);
		boolean deleted = true;
		int cnt = 0;
		while (deleted && cnt++ < 100) {
			String deleteFileName = SD_CARD_LOGGING_FILE_NAME_FORMATTER.format(cal.getTime()) + ".log";
			Log.d(ETBLogService.class.getSimpleName(), "delete file name: " + deleteFileName);
			File deleteFile = new File(dir, deleteFileName);
			deleted = deleteFile.delete();
			cal.add(Calendar.DATE, -1);
		}
	}

	private synchronized void fileLog(ETBLogLevel logLevel, String tag, String logMessage, Throwable throwable) {
		try {
			// Called for every line, so the file rolls over when the date changes mid-run.
			initFileLogging();
			logWriter.println(buildFileLogMessage(logLevel, tag, logMessage));
			if (throwable != null) {
				throwable.printStackTrace(logWriter);
			}
			logWriter.flush();
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "error during logging to file", e);
			// Clearing both makes the next call reopen the file.
			logWriter = null;
			currentLogFilename = null;
		}
	}

	private String buildFileLogMessage(ETBLogLevel logLevel, String tag, String logMessage) {
		// Line layout: timestamp to milliseconds, level name, tag and message, as in "... WARN
		// MyTag: text".
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
		StringBuilder logBuilder = new StringBuilder();
		logBuilder.append(df.format(new Date())).append(" ");
		logBuilder.append(logLevel).append(" ");
		logBuilder.append(tag).append(": ");
		logBuilder.append(logMessage);
		return logBuilder.toString();
	}
}
