/*
 * Formats frame sizes by delegating to totem's NumberUtils.prettyPrint.
 */
package cn.com.selvedex.app.util;

public class NumberUtils {

	/**
	 * 车架尺寸：26.0 → "26"，26.5 → "26.5"
	 */
	public static String formatFrameSize(double frameSize) {
		return totem.util.NumberUtils.prettyPrint(frameSize);
	}
}
