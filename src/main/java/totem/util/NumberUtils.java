package totem.util;

public class NumberUtils {
	/**
	 * Whole values print without a decimal point. Others use the Double.toString form.
	 */
	public static String prettyPrint(double d1) {
		/*
		 * e.g. 1.0 --> "1", 1.00 --> "1", 1.1 --> "1.1", 1.123 --> "1.123"
		 */
		if (d1 == (long) d1)
			return String.format("%d", (long) d1);
		else
			return String.format("%s", d1);
	}
}
