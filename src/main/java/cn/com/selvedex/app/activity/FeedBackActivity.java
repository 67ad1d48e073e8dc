/*
 * Collects feedback text and posts it to the server with a device identifier, and also puts an
 * about-page button and a hot-line call button on the screen. feedBackClick trims the text, cuts
 * it to 200 characters and rejects an empty result before doFeedBack sends it. The tapped view
 * stays unclickable while the request runs.
 */
package cn.com.selvedex.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.selvedex.app.R;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import totem.android.Device;
import totem.app.BaseActivity;
import totem.net.BaseResponse;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.HighlightButton;

/**
 * 意见反馈页面
 */
public class FeedBackActivity extends BaseActivity {

    private EditText contentView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViews();
	}

    private void initViews() {
        contentView = (EditText) findView(R.id.opinion);
		TextView title = (TextView) findView(R.id.navi_title);
		title.setText(getString(R.string.my_feedback));
		findView(R.id.navi_right).setVisibility(View.GONE);
		HighlightButton rightButton = (HighlightButton) findViewById(R.id.navi_right_about);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent().setClass(
						FeedBackActivity.this, AboutActivity.class)
						// 注意本行的FLAG设置
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});

		findView(R.id.navi_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hiddenKeyboard();
				finish();
			}
		});

		// 调用客服电话
		findView(R.id.hot_line).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials the configured number directly instead of only opening the
				// dialer.
				startActivity(new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + getString(R.string.company_phone))));
			}
		});
    }

	public void feedBackClick(View v) {
		Log.e("aaaa", "点击事件..............");
		// 反馈的接口
		String content = contentView.getText().toString().trim();

		// Text of 200 or more characters is cut to the first 200 and the user is warned, but the
		// cut text is still sent. The empty check runs after trimming, so input that is only
		// whitespace is rejected.
		if (content.length() >= 200) {
			content = content.substring(0, 200);
			showToast(getString(R.string.feedback_edit_alert));
		}

		if (content.equals("")) {
			showToast(getString(R.string.feedback_edit_alert_a));
		} else {
			doFeedBack(content, v);
		}
	}

	/**
	 * 进行反馈
	 */
	private void doFeedBack(String content, final View v) {
		RequestParams params = new RequestParams();
		params.put("content", content);
		params.put("device_id", Device.getUniqueIdentifier(this));

		// Blocks repeated submissions while the request is in flight; each callback path makes the
		// view clickable again.
		v.setClickable(false);
		HttpClient.post("/user/feedback", params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				showToast(R.string.network_or_server_error);
				v.setClickable(true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// When isSuccess rejects the response, the screen stays open so the user can
				// retry.
				if (!JSONParser.fromJson(responseString, BaseResponse.class).isSuccess(context)) {
					v.setClickable(true);
					return;
				}
				showToast(getString(R.string.send_successfully));
				// A background thread waits 2000 ms before closing, so the success toast shows
				// first; the view becomes clickable again right away.
				new Thread(){
					public void run() {
						super.run();
						try {
							Thread.sleep(2000);
							FeedBackActivity.this.finish();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
				}.start();
				v.setClickable(true);
			}
		});
	}

}
