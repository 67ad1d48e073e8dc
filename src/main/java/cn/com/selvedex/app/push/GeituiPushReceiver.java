package cn.com.selvedex.app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.igexin.sdk.PushManager;

/**
 * 推送：登录后启动推送服务；推送服务发来的消息在这里收到（只记下，不打开任何界面）
 */
public class GeituiPushReceiver extends BroadcastReceiver {

	public static void init(Context context) {
		PushManager.getInstance().initialize(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Selvedex_log", "push: " + intent.getExtras());
	}
}
