/*
 * Checks a request's parameters for characters outside a small allowed set by matching a pattern
 * against the text RequestParams produces.
 */
package cn.com.selvedex.app.util;

import com.loopj.android.http.RequestParams;

import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * Anything but letters, digits, '_' and Chinese characters, besides the '=' and '&' that join
	 * the parameters.
	 */
	private static final Pattern SPECIAL_CHAR = Pattern.compile("[^=&_a-zA-Z0-9\u4E00-\u9FA5]");

	/**
	 * 请求参数中是否含有特殊字符
	 */
	public static boolean hasSpecialChar(RequestParams params) {
		// find stops at the first disallowed character anywhere in that text, so a single space
		// returns true.
		return SPECIAL_CHAR.matcher(params.toString()).find();
	}
}
