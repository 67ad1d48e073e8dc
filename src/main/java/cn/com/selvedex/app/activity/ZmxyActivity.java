/*
 * Fetches an authorization page address from /user/authorize_zmxy and shows that page in an in-app
 * WebView. The request sends the logged-in user's id plus the name and id number passed as intent
 * extras. It starts in onCreate, and only its success callback calls initData, which sets up and
 * loads the WebView; on failure a toast and a background image are shown instead. The page reports
 * back through the selvedex_android JavaScript interface, which opens CreditLimitActivity or
 * MainActivity or just closes the screen. Back presses step through the WebView history before
 * closing.
 */
package cn.com.selvedex.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.User;
import cn.com.selvedex.app.net.ZmxyResponse;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.JSONParser;

/**
 * Desc 芝麻信用认证跳转
 */
 
public class ZmxyActivity extends BaseActivity implements View.OnClickListener {
	private WebView wb_zmxy;// 浏览器
	private String url;// 认证

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zmxy);
		// The request starts before initView. Its callbacks only run after onCreate returns, and
		// by then wb_zmxy has been looked up.
		requestAuthorizeUrl();
		initView();// 初始化UI
	}

	private void initData() {
		WebSettings webSettings = wb_zmxy.getSettings();
		webSettings.setJavaScriptEnabled(true);// 启用JavaScript
		// File access stays on, but both file-URL options are off, so script in a file: page
		// cannot read other files or other origins.
		webSettings.setAllowFileAccess(true);// 设置可以访问文件
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setBuiltInZoomControls(true);// 设置支持缩放
		wb_zmxy.loadUrl(url);

		// 调用客户端
		wb_zmxy.setWebViewClient(new webViewClient()); // 调用客户端
		wb_zmxy.setWebChromeClient(new webChromeClient());

		// 与js交互
		wb_zmxy.addJavascriptInterface(new DemoJavaScriptInterface(), "selvedex_android");

	}

	@Override
	public void onClick(View v) {
		finish();
	}

	private TextView tv_title;
	private void initView() {
		tv_title = (TextView) findView(R.id.navi_title);
		tv_title.setText("芝麻信用认证");
		findView(R.id.bike_list_navi_right).setVisibility(View.GONE);
		findViewById(R.id.navi_back).setOnClickListener(this);

		wb_zmxy = (WebView) findViewById(R.id.wb_zmxy);
	}

	/**
	 *  加载认证页
	 */
	public void requestAuthorizeUrl() {
		String name = getIntent().getStringExtra("name");
		String idnum = getIntent().getStringExtra("idnum");
		
		RequestParams params = new RequestParams();
		params.put("user_id", (Application.getInstance().getUser(User.class)).getUser_id());
		params.put("real_name", name);//认证姓名
		params.put("id_no", idnum);//身份证号
		params.put("page_type", "h5");//固定值

		HttpClient.post("/user/authorize_zmxy", params, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Toast.makeText(context, "亲,您的网络不给力哦!!!", Toast.LENGTH_LONG).show();
						wb_zmxy.setBackgroundResource(R.drawable.logo_douban);
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						ZmxyResponse response = JSONParser.fromJson(responseString, ZmxyResponse.class);
						if (response.isSuccess()) {
							url = response.data.url;
						    initData(); //加载获取到的认证地址
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page history, and other keys get the default handling. Back
		// with no history left closes the screen and returns false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wb_zmxy.canGoBack()) {
			wb_zmxy.goBack(); // goBack()表示返回webView的上一页面
			return true;
		}
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		finish();
		return false;
	}

	// 判断浏览器处理
	private class webViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only http and https links load inside this WebView. Because true is returned for
			// every URL, a link with any other scheme is dropped rather than passed to another
			// app.
			if (isWebUrl(url)) {
				view.loadUrl(url);// 使用当前webview处理跳转
			}
			return true;// true表示此事件在此处被处理，不需要再广播
		}

		// 网页加载完成
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		// 接收错误
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String url) {
			super.onReceivedError(view, errorCode, description, url);
		}

	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	// 判断js时弹出框
	private class webChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			//提示框禁用掉
			result.cancel();
			return true;
		}
	}
	
	
	/**
	 * JS handler定义类
	 *
	 */
	public final class DemoJavaScriptInterface {
		
		@JavascriptInterface
		public void fromJsToQueryUserTrack(String command){
			
			// js回调返回数据: "gotoRent" 或 "gotoCredit"
			
			Log.i("Selvedex_log", "收到js回传:" + command);
			
			// Only the two known commands navigate, and each one replaces this screen. A null or
			// empty command closes the screen, and any other string is logged and ignored.
			if(command!=null && !TextUtils.isEmpty(command) ){
				if(command.equals("gotoRent")){
					Intent intent = new Intent(ZmxyActivity.this, CreditLimitActivity.class);
					startActivity(intent);
					finish();
				}else if(command.equals("gotoCredit")){  
					Intent intent = new Intent(ZmxyActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			} else {
				finish();
			}
		}
	}

}
