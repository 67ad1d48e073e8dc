/*
 * Null-safe string checks; matches() applies each pattern to the whole string.
 */
package totem.util;

import java.util.regex.Pattern;

public class StringUtils {
	/**
	 * A local part of word characters, dots, plus or minus, then at least two dot-separated domain
	 * labels; a domain without a dot fails.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern NUMBER = Pattern.compile("^\\d+$");

	/**
	 * @return null 或空串时为 true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isValidEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	/**
	 * @return 全是数字（至少一位）时为 true
	 */
	public static boolean isNumber(String str) {
		return str != null && NUMBER.matcher(str).matches();
	}
}
