/*
 * Asks the system connectivity service whether any active network is available and whether Wi-Fi
 * is connected; both checks need the network-state permission.
 */
package totem.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 * 
 * 说明：需要在manifest文件中添加权限：这里的检测网络属于最基本的就完全不需要使用handler机制去检测了。
 * <uses-permission android:name= "android.permission.ACCESS_NETWORK_STATE" /> <br/>
 */
public class NetworkUtils {

	/**
	 * 判断当前网络,无论是wifi还是gprs 时候可用
	 * 
	 * @param context
	 *            上下文
	 * @return 网络是否可用
	 */
	public static boolean hasInternet(Context context) {
		// Stays false when the context is null, when no network is active, or when the lookup
		// throws.
		boolean isAvailable = false;
		if (context != null) {
			try {
				// 获取手机所有连接管理对象，包括Wi-Fi,net等连接的管理
				ConnectivityManager mConnectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// 获取当前活动的网络信息
				NetworkInfo mNetworkInfo = mConnectivityManager
						.getActiveNetworkInfo();
				// 判断网络是否可用
				if (mNetworkInfo != null) {
					isAvailable = mNetworkInfo.isAvailable();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isAvailable;
	}

	// WIFI连接
	public static boolean isWifiConnected(Context context) {
		// There is no null check or catch here, so a null context or null Wi-Fi info propagates as
		// an exception.
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobile = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Only the Wi-Fi state decides the result, so a connected mobile network still yields
		// false.
		if (mWifi.isConnected())
			return true;

		return false;
	}
}
