/*
 * Passes the connectivity check on to totem's NetworkUtils.hasInternet unchanged.
 */
package cn.com.selvedex.app.util;

import android.content.Context;

/**
 * 网络状态
 */
public class NetworkUtils {

	public static boolean isNetworkConnected(Context context) {
		return totem.util.NetworkUtils.hasInternet(context);
	}
}
