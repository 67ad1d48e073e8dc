package cn.com.selvedex.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：微信打开此界面并带来支付结果，以 PayActivity 等待的广播转发后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleIntent reads the result WeChat sent in the launching intent and calls onResp with
		// this activity as the handler; the app id is passed as null.
		WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		// 0 成功，-2 用户取消
		Intent intent = new Intent("cn.com.selvedex.app.wxpay.success");
		// The action name says success, but it is sent for every result with errCode unchanged, so
		// the receiver must read the code.
		intent.putExtra("WechatPayErrorCode", resp.errCode);
		sendBroadcast(intent);
		// The activity sets no layout, so finishing at once leaves nothing on screen.
		finish();
	}
}
