package biz.obdemex.rosch.logging;

/**
 * Named handle that forwards every call to the shared ETBLogService. Instances are cached per
 * name, so fetching one repeatedly returns the same object.
 */
public class ETBLogger {

	private String name;

	public static ETBLogger getLogger(Class<?> aClass) {
		return getLogger(aClass.getName());
	}

	public static ETBLogger getLogger(String name) {
		return ETBLogService.getLogger(name);
	}

	ETBLogger(String name) {
		this.name = name;
	}

	String getName() {
		return name;
	}

	/**
	 * Send a {@link android.util.Log#VERBOSE} log message.
	 */
	public void trace(String formatted, Object... args) {
		// Uses the instance without a Context, so stored settings apply only after a Context has
		// been passed elsewhere.
		ETBLogService.getInstance().trace(this, formatted, args);
	}

	/**
	 * Send a {@link android.util.Log#DEBUG} log message.
	 */
	public void debug(String formatted, Object... args) {
		ETBLogService.getInstance().debug(this, formatted, args);
	}

	/**
	 * Send a {@link android.util.Log#INFO} log message.
	 */
	public void info(String formatted, Object... args) {
		ETBLogService.getInstance().info(this, formatted, args);
	}

	/**
	 * Send a {@link android.util.Log#WARN} log message.
	 */
	public void warn(String formatted, Object... args) {
		ETBLogService.getInstance().warn(this, formatted, args);
	}

	/**
	 * Send an {@link android.util.Log#ERROR} log message.
	 */
	public void error(String formatted, Object... args) {
		ETBLogService.getInstance().error(this, formatted, args);
	}

	/**
	 * Send a {@link android.util.Log#ERROR} log message and log the exception.
	 * 
	 * @param throwable
	 *            An exception to log
	 */
	public void error(Throwable throwable, String formatted, Object... args) {
		ETBLogService.getInstance().error(this, throwable, formatted, args);
	}
}
