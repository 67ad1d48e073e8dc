/*
 * Formats whole doubles without a trailing ".0" and all other doubles with Java's default text.
 */
package totem.util;

public class NumberUtils {
	public static String prettyPrint(double value) {
		/*
		 * e.g. 1.0 --> "1", 1.00 --> "1", 1.1 --> "1.1", 1.123 --> "1.123"
		 */
		if (value == (long) value)
			return String.format("%d", (long) value);
		else
			return String.format("%s", value);
	}
}
