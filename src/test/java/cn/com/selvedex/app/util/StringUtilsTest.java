/*
 * Checks StringUtils.hasSpecialChar on RequestParams: letters, digits, underscore and Chinese
 * characters pass, while "@", "." and a space are flagged.
 */
package cn.com.selvedex.app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.RequestParams;

import org.junit.Test;

public class StringUtilsTest {

	private static RequestParams params(String key, String value) {
		RequestParams params = new RequestParams();
		params.put(key, value);
		return params;
	}

	@Test
	public void hasSpecialCharAllowsOnlyLettersDigitsUnderscoreAndChinese() {
		assertFalse(StringUtils.hasSpecialChar(params("real_name", "张三_Zhang3")));
		assertTrue(StringUtils.hasSpecialChar(params("email", "a@b.com")));
		// Even a space between Chinese words counts as a special character.
		assertTrue(StringUtils.hasSpecialChar(params("desc", "红色 山地车")));
	}
}
