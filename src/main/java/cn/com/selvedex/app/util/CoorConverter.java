/*
 * Converts a point with pure arithmetic and keeps no state; the offset is removed first, then the
 * radius and angle are adjusted and turned back into coordinates.
 */
package cn.com.selvedex.app.util;

import com.baidu.mapapi.model.LatLng;

/**
 * 坐标转换
 */
public class CoorConverter {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * 百度坐标（BD-09）转为国测局坐标（GCJ-02）
	 */
	public static LatLng gcj02FromBd09(double lat, double lng) {
		double x = lng - 0.0065;
		double y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		// LatLng takes latitude first, so the sine term, built from the latitude offset y, comes
		// before the cosine term.
		return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
	}
}
