/*
 * Checks the number given at construction: 11 digits starting with 1 pass; ten digits, a leading
 * 2, or null fail.
 */
package totem.util;

/**
 * 手机号码校验
 */
public class PhoneUtils {
	private final String number;

	public PhoneUtils(String number) {
		this.number = number;
	}

	/**
	 * @return 是 1 开头的 11 位大陆手机号时为 true
	 */
	public boolean isMobile() {
		return number != null && number.matches("^1\\d{10}$");
	}
}
