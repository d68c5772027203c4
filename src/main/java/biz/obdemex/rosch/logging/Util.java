/*
 * Joins array elements with ", "; a null element prints as "null" and an empty array yields an
 * empty string.
 */
package biz.obdemex.rosch.logging;

public final class Util {

	private Util() {
	}

	public static String toString(Object[] objs) {
		StringBuilder builder = new StringBuilder();
		boolean isFirst = true;
		for (Object object : objs) {
			if (!isFirst) {
				builder.append(", ");
			}
			isFirst = false;
			builder.append(object);
		}
		return builder.toString();
	}
}
