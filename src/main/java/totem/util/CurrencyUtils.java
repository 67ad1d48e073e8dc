/*
 * Converts prices between number and text, giving two-decimal strings for display and whole-number
 * ints parsed from text.
 */
package totem.util;

public class CurrencyUtils {
	/**
	 * 将可能含有小数点的价格规范化，小数点后保留两位
	 * 
	 * @return 规范化的价格字符串
	 */
	public static String formatPrice(double value) {
		return String.format("%.2f", value);
	}

	/**
	 * 将不含小数点或含小数点的价格字符串转换为整型
	 * 
	 * @return 整型价格，无法解析时为0
	 */
	public static int integerPrice(String price) {
		int value = 0;
		if (price != null && price.trim().length() != 0) {
			try {
				double dValue = Double.parseDouble(price);// 可能带小数点的字符串
				// The cast truncates toward zero, so "12.99" becomes 12 and "-3.7" becomes -3.
				value = (int) dValue;
			} catch (Exception e) {
				// nothing
			}
		}
		return value;
	}
}
