/*
 * Ranks log severities from TRACE at 5 down to ERROR at 1; fromValue maps an unknown number, such
 * as 0, to INFO.
 */
package biz.obdemex.rosch.logging;

public enum ETBLogLevel {
	TRACE(5), DEBUG(4), INFO(3), WARN(2), ERROR(1);

	private final int value;

	private ETBLogLevel(int value) {
		this.value = value;
	}

	public int toValue() {
		return value;
	}

	public static ETBLogLevel fromValue(int value) {
		for (ETBLogLevel type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return getDefault();
	}

	public static ETBLogLevel getDefault() {
		return INFO;
	}
}
