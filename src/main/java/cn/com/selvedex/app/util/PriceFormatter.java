/*
 * Turns a whole-yuan price into plain decimal digits with no separators or currency sign, e.g. 120
 * gives "120".
 */
package cn.com.selvedex.app.util;

public class PriceFormatter {

	/**
	 * Prices are whole yuan and are shown as such, so the bike form sends back what it showed
	 * (the deposit goes out as its text).
	 */
	public static String formatPrice(long price) {
		return String.valueOf(price);
	}
}
