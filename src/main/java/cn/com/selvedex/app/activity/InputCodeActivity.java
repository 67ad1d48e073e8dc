/*
 * Runs the phone-and-code step of registration on one screen. getCode sends the trimmed
 * 11-character number to /user/send_code, and when the server accepts it a 60-second MyCount
 * replaces the get-code button with a countdown label. onNextClick sends the number and a
 * 4-character code to /user/verify_code; if the server accepts them, it opens
 * InputPasswordActivity with both as extras. The request callbacks, the timer and onPause all
 * change getCodeBtn, count and myCount, so whichever runs last decides which of the button and the
 * label is visible. A layout listener hides the hotline icon while the soft keyboard is open.
 */
package cn.com.selvedex.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selvedex.app.R;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.BaseResponse;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.HighlightButton;

public class InputCodeActivity extends BaseActivity {

	boolean canSendCode = true;
	/**
	 * The single resend countdown, replaced after every successful send and cancelled in
	 * onDestroy.
	 */
	MyCount myCount;
	HighlightButton getCodeBtn;
	TextView count;
	private EditText mobile, verify_code;
	String verifyCodeText;
	/**
	 * Set from the trimmed input just before each request, so the verify callback forwards the
	 * number that was checked.
	 */
	private String phoneNumber = "";

	private RelativeLayout activityRootView = null;
	private ImageView hot_line = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceStat) {
		super.onCreate(savedInstanceStat);
		getWindow().setBackgroundDrawableResource(R.drawable.bg_registe);
		setContentView(R.layout.activity_input_phone);
		initView();
	}

	public void onBackClick(View view) {
		finish();
	}

	public void onNextClick(View view) {
		verifyCode();
	}

	public void getCode(View view) {
		sendRegister();
	}

	/**
	 * The shared layout holds several input groups; this screen shows the phone and code groups
	 * and hides version_explain.
	 */
	public void initView() {
		LinearLayout inputPhone = (LinearLayout) findViewById(R.id.input_phone);
		inputPhone.setVisibility(View.VISIBLE);
		mobile = (EditText) findViewById(R.id.mobile);
		LinearLayout inputCode = (LinearLayout) findViewById(R.id.input_code);
		inputCode.setVisibility(View.VISIBLE);
		verify_code = (EditText) findViewById(R.id.code);
		count = (TextView) findViewById(R.id.count_down);
		getCodeBtn = (HighlightButton) findViewById(R.id.input_code_get_code_btn);
		activityRootView = (RelativeLayout) findView(R.id.main_layout);
		hot_line = (ImageView) findView(R.id.hot_line);
		hot_line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dials the hotline number from the string resources with ACTION_CALL.
				startActivity(new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + getString(R.string.company_phone))));
			}
		});
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// a large height difference means the soft keyboard is shown
						int heightDiff = activityRootView.getRootView()
								.getHeight() - activityRootView.getHeight();
						// The heights are in pixels. With a root height of 1920 and a layout
						// height of 1100 the difference is 820, so the icon hides. When the two
						// heights are equal the difference is 0 and the icon shows.
						if (heightDiff > 100) {
							hot_line.setVisibility(View.GONE);
						} else {
							hot_line.setVisibility(View.VISIBLE);
						}
					}
				});
		findView(R.id.version_explain).setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Leaving the screen always brings back the get-code button and clears the label. myCount
		// is not cancelled here, so its ticks keep writing into the hidden label until it
		// finishes.
		getCodeBtn.setVisibility(View.VISIBLE);
		count.setVisibility(View.GONE);
		count.setText("");
		canSendCode = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so its tick and finish callbacks do not run after the activity is
		// destroyed.
		if (myCount != null) {
			myCount.cancel();
		}
		super.onDestroy();
	}

	public void sendRegister() {

		// Only the trimmed length is checked. Empty input gets the enter-number prompt, any other
		// length but 11, such as 10, gets the illegal-number toast, and the characters themselves
		// are not checked.
		if (mobile.getText().toString().trim().length() != 11) {
			if (mobile.getText().toString().trim().length() == 0) {
				showToast(R.string.please_input_phone_number);
			} else {
				showToast(R.string.phone_number_illegal);
			}
		} else {

			phoneNumber = mobile.getText().toString().trim();
			RequestParams params = new RequestParams();
			params.put("mobile", phoneNumber);
			params.put("type", 0);
			// Disabled while the request runs so it cannot be sent twice. Both callbacks enable it
			// again, including when the server replies with an error.
			getCodeBtn.setEnabled(false);
			HttpClient.get("/user/send_code", params,
					new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							showToast(R.string.send_verify_code_failure);
							getCodeBtn.setEnabled(true);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							BaseResponse response = JSONParser.fromJson(
									responseString, BaseResponse.class);
							if (response.isSuccess(InputCodeActivity.this)) {
								showToast(R.string.send_verify_code_success);

								canSendCode = false;

								// Cancelling any earlier timer keeps two countdowns from writing
								// to the same label.
								if (myCount != null) {
									myCount.cancel();
								}
								// 60000 ms in total with a tick every 1000 ms, so the label counts
								// down through about sixty seconds.
								myCount = new MyCount(60000, 1000);
								myCount.start();
								getCodeBtn.setVisibility(View.GONE);
								count.setVisibility(View.VISIBLE);
							}
							getCodeBtn.setEnabled(true);
						}
					});

		}
	}

	public void hideKeyboard(View v) {
		hiddenKeyboard();
	}

	/*
	 * 
	 * Step2 : 验证验证码
	 */
	public void verifyCode() {
		// Each failed check shows a toast and sends nothing.
		RequestParams params = new RequestParams();
		if (mobile.getText().toString().trim().length() != 11) {
			if (mobile.getText().toString().trim().length() == 0) {
				showToast(R.string.please_input_phone_number);
			} else {
				showToast(R.string.phone_number_illegal);
			}

		} else {
			phoneNumber = mobile.getText().toString().trim();

			verifyCodeText = verify_code.getText().toString().trim();

			// 如果验证码为空
			if (verifyCodeText == null || "".equals(verifyCodeText)) {
				showToast(R.string.please_input_verify_code);
				return;
			} else if (verifyCodeText.length() != 4) {

				// Only the length is checked, so any four characters go to the server.
				showToast(R.string.please_input_4_verify_code);
				return;
			}
			params.put("type", 0);
			params.put("mobile", phoneNumber);
			params.put("verify_code", verifyCodeText);
			// The button stays disabled and the loading view stays up until either callback runs;
			// both undo them.
			findViewById(R.id.over_button).setEnabled(false);
			showLoading(R.string.verifying);
			HttpClient.get("/user/verify_code", params,
					new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							hiddenLoadingView();
							findViewById(R.id.over_button).setEnabled(true);
							showToast(R.string.network_or_server_error);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							BaseResponse response = JSONParser.fromJson(
									responseString, BaseResponse.class);
							// Navigation happens only when the server reports success; the loading
							// view and button are reset in every case.
							if (response.isSuccess(InputCodeActivity.this)) {
								Intent intent = new Intent();
								// InputPasswordActivity.register reads these two extras.
								intent.putExtra("mobile", phoneNumber);
								intent.putExtra("verify_code",
										verifyCodeText.trim());
								intent.setClass(InputCodeActivity.this,
										InputPasswordActivity.class);
								startActivity(intent);
							}
							hiddenLoadingView();
							findViewById(R.id.over_button).setEnabled(true);
						}
					});
		}
	}

	/* 定义一个倒计时的内部类 */
	class MyCount extends CountDownTimer {
		/**
		 * The format resource is read once per timer, and onTick fills in its placeholder with
		 * whole seconds.
		 */
		String resendCodeHint = getResources().getString(
				R.string.waiting_seconds);

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the get-code button comes back and the label is blanked.
			canSendCode = true;
			getCodeBtn.setVisibility(View.VISIBLE);
			count.setVisibility(View.GONE);
			count.setText("  ");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the remainder: 59400 ms left shows 59, and 999 ms shows 0.
			count.setText(String.format(resendCodeHint,
					millisUntilFinished / 1000));
		}
	}
}
