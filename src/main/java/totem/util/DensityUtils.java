/*
 * Converts between dp and px using the application's display density, and returns the unscaled
 * input when the density lookup throws.
 */
package totem.util;

import totem.app.BaseApplication;

/**
 * 根据屏幕密度在 dp 与 px 之间换算
 */
public class DensityUtils {
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(float dpValue) {
		int result = 0;
		try {
			final float scale = BaseApplication.getInstance().getResources()
					.getDisplayMetrics().density;
			// Adding 0.5 before the cast rounds positive values to the nearest int: 3dp at density
			// 1.5 gives 4.5 + 0.5, so 5.
			result = (int) (dpValue * scale + 0.5f);

		} catch (Exception e) {
			e.printStackTrace();
			result = (int) (dpValue);
		}

		return result;
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(float pxValue) {
		int result = 0;
		try {
			final float scale = BaseApplication.getInstance().getResources()
					.getDisplayMetrics().density;
			result = (int) (pxValue / scale + 0.5f);

		} catch (Exception e) {
			e.printStackTrace();
			result = (int) (pxValue);
		}

		return result;
	}
}
