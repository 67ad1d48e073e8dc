/*
 * Sends a verification code to an entered phone number and then hands off to InputCodeActivity.
 * onNextClick requires a trimmed length of 11 and calls /user/send_code with type 0. Only when the
 * server reports success does it start InputCodeActivity with the number as the mobile extra. The
 * toast texts are inline strings rather than resources.
 */
package cn.com.selvedex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.selvedex.app.R;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.BaseResponse;
import totem.net.HttpClient;
import totem.util.JSONParser;

public class InputPhoneActivity extends BaseActivity {

	private EditText mobile;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_phone);
		initView();
	}

	public void onBackClick(View view) {
		finish();
	}

	public void onNextClick(View view) {

		// Empty and wrong-length input get different toasts, and nothing is sent in either case.
		if (mobile.getText().toString().trim().length() != 11) {
			if (mobile.getText().toString().trim().length() == 0) {
				showToast("请输手机号");
			} else {
				showToast("手机号不合法");
			}
		} else {
			showLoading();
			RequestParams params = new RequestParams();
			params.put("mobile", mobile.getText().toString());
			params.put("type", 0);
			HttpClient.get("/user/send_code", params,
					new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							hiddenLoadingView();
							showToast("验证码发送失败");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							BaseResponse response = JSONParser.fromJson(
									responseString, BaseResponse.class);
							if (response.isSuccess(InputPhoneActivity.this)) {

								showToast("验证码发送成功");
								Intent intent = new Intent();
								intent.putExtra("mobile", mobile.getText()
										.toString());
								// With NO_HISTORY, the started InputCodeActivity drops out of the
								// back stack once the user leaves it.
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								intent.setClass(InputPhoneActivity.this,
										InputCodeActivity.class);
								startActivity(intent);
							}
							// The loading view is hidden whether or not the server accepted the
							// request.
							hiddenLoadingView();
						}
					});
		}
	}

	public void initView() {
		LinearLayout inputPhone = (LinearLayout) findViewById(R.id.input_phone);
		inputPhone.setVisibility(View.VISIBLE);
		mobile = (EditText) findViewById(R.id.mobile);
	}

	public void hideKeyboard(View v) {
		// Uses the focused view's window token; if nothing has focus, the keyboard is left as it
		// is.
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
