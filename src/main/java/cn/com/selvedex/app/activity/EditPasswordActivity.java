/*
 * Lets the user change a password in one of two modes, chosen by the boolean intent extra
 * "showPhoneText". Forgot-password mode asks for a phone number and a 4-digit SMS code; the
 * default mode reuses the code field for the old password and hides the send-code controls.
 * initView must run first, because it stores the mode flag and sets up the fields that judgeInfo
 * and getCode read later. Submitting runs judgeInfo, and sendNewPwd posts only when every check
 * passes, while getCode requests an SMS code and starts a MyCount countdown that hides the send
 * button until it expires.
 */
package cn.com.selvedex.app.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.selvedex.app.R;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.BaseResponse;
import totem.net.HttpClient;
import totem.util.JSONParser;

/**
 * 修改密码页面
 */
public class EditPasswordActivity extends BaseActivity {

	private String phone;

	private EditText edt_code, edt_check, edt_newPwd, edt_phone;
    private TextView input_phone;
	private String code;
	private String pwd;
	private String pwd_check;
	private Button button;
	/**
	 * Mode flag taken from the "showPhoneText" extra, false by default; true means forgot-password
	 * mode.
	 */
	private boolean isForgetPwd;
	
	private TextView count;
	/**
	 * Countdown started after a code is sent; null until the first successful send.
	 */
	private MyCount myCount;

	private boolean canSendCode = true;

	private TextView verifyCodeLabel;
	private TextView settingPasswordLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_password);
		initView();
	}
	@Override
	protected void onDestroy() {
		// Cancelling keeps onTick and onFinish from touching the views of a destroyed activity;
		// myCount is null if no code was ever sent.
		if (myCount != null) {
			myCount.cancel();
		}
		super.onDestroy();
	}
	public void onBackClick(View view){
		finish();
	}
	public void onOverClick(View view){
		if(judgeInfo() == true){
			sendNewPwd();
		}
	}

	/**
	 * Copies the four inputs into the fields that sendNewPwd sends, then checks them in order and
	 * stops at the first failure with a toast. Only the phone is left untrimmed, and it is checked
	 * only in forgot-password mode, where exactly 11 characters are required.
	 */
	private Boolean judgeInfo() {

        phone = edt_phone.getText().toString();
		code = edt_code.getText().toString().trim();
		pwd = edt_newPwd.getText().toString().trim();
		pwd_check = edt_check.getText().toString().trim();

        if (isForgetPwd == true) {
            if (phone.equals("")) {
                showToast(R.string.please_input_phone_number);
                return false;
            }

            if (phone.length() != 11) {
                showToast(R.string.phone_number_illegal);
                return false;
            }
        }

		// In the default mode this field holds the old password, so the empty-field message
		// depends on the mode.
		if(code.equals("")){
            if (isForgetPwd) {
                showToast(R.string.please_input_verify_code);
            } else {
                showToast(R.string.please_input_old_password);
            }

			return false;
		}
		if(pwd.equals("")){
            showToast(R.string.please_input_new_password);
			return false;
		}
		if(pwd_check.equals("")){
            showToast(R.string.please_input_new_password_again);
			return false;
		}
		// Both entries must be 6 to 16 characters after trimming; a 5-character password fails
		// here even when both entries match.
		if(pwd.length() < 6 || pwd.length() > 16 || pwd_check.length() < 6 || pwd_check.length() > 16){
			Log.i("Selvedex_log", "judgeInfo()password's length is too short");
            showToast(R.string.password_illegal);
            return false;
		}

		if(pwd.equals(pwd_check) == false){
			showToast(R.string.password_not_consistency);
			return false;
		}
		Log.i("Selvedex_log", "judgeInfo()password is coordinate");

		return true;
	}

	private void sendNewPwd() {
		RequestParams params = new RequestParams();
		// Reads the mode from the intent again, which gives the same value initView stored.
		isForgetPwd = getIntent().getBooleanExtra("showPhoneText", false);

		// Forgot-password mode identifies the user by SMS code and phone; the default mode sends
		// the code field's text as the old password.
		if(isForgetPwd){
            params.put("verify_code",code);
			params.put("mobile", phone);
		} else {
			params.put("old_password", code);
		}
		params.put("new_password", pwd);

		// Disabled to block duplicate submissions; both callbacks enable it again.
		findViewById(R.id.over_button).setEnabled(false);
		Log.i("Selvedex_log", "sendNewPwd()");
		HttpClient.post("/user/change_password", params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				findViewById(R.id.over_button).setEnabled(true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
                BaseResponse response = JSONParser.fromJson(responseString, BaseResponse.class);

				// A rejected response leaves the screen open with the button enabled so the user
				// can retry.
				if (response.isSuccess(EditPasswordActivity.this)) {
					showToast(R.string.change_password_ok);
					EditPasswordActivity.this.finish();
				}

				findViewById(R.id.over_button).setEnabled(true);
			}
		});
	}

	public void initView() {
		findViewById(R.id.navi_right).setVisibility(View.GONE);
		final TextView title = (TextView) findViewById(R.id.navi_title);
		title.setText(R.string.change_password);
		findView(R.id.navi_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditPasswordActivity.this.finish();
			}
		});

        count = (TextView) findViewById(R.id.count_down);
		edt_code = (EditText) findView(R.id.code);
		edt_check = (EditText) findView(R.id.password_two);
		edt_newPwd = (EditText) findView(R.id.password);
		button = (Button) findView(R.id.edt_pwd);

		edt_phone = (EditText) findView(R.id.mobile);
		input_phone = (TextView) findView(R.id.input_phone);
		isForgetPwd = getIntent().getBooleanExtra("showPhoneText", false);
		// Forgot-password mode limits the code field to 4 digits and shows the phone row. The
		// default mode turns it into a masked text field of up to 16 characters, relabels it and
		// hides the send-code container.
		if(isForgetPwd){
			title.setText(R.string.forget_password);

			edt_code.setInputType(InputType.TYPE_CLASS_NUMBER);
			InputFilter[] filters = {new InputFilter.LengthFilter(4)};
			edt_code.setFilters(filters);

			edt_phone.setVisibility(View.VISIBLE);
			input_phone.setVisibility(View.VISIBLE);
		} else {
			edt_code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			InputFilter[] filters = {new InputFilter.LengthFilter(16)};
			edt_code.setFilters(filters);
			edt_code.setTransformationMethod(PasswordTransformationMethod.getInstance());

			edt_code.setBackgroundResource(R.drawable.edt_bg_big);

			verifyCodeLabel = (TextView)findViewById(R.id.verify_code_label);
			verifyCodeLabel.setText(R.string.please_input_old_password);
			settingPasswordLabel = (TextView)findViewById(R.id.setting_password_label);
			settingPasswordLabel.setText(R.string.set_new_password);

			findViewById(R.id.send_code_bt_container).setVisibility(View.GONE);
		}
	}

	/**
	 * Validates the phone only in forgot-password mode, then posts it with type 1 to request an
	 * SMS code.
	 */
	public void getCode(View view) {
        count = (TextView) findViewById(R.id.count_down);
		if(isForgetPwd){
			phone = edt_phone.getText().toString();
			if (phone.equals("")) {
                showToast(R.string.please_input_phone_number);
				return;
			}

			if (phone.length() != 11) {
                showToast(R.string.phone_number_illegal);
                return;
			}
		}

        RequestParams params = new RequestParams();
        params.put("type", 1);
        params.put("mobile", phone);

        // Disabled so repeated taps cannot start several requests; both callbacks enable it again.
        button.setEnabled(false);
        HttpClient.post("/user/send_code", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                button.setEnabled(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                BaseResponse response = JSONParser.fromJson(responseString, BaseResponse.class);

                if (response.isSuccess(context)) {

					// On success the send button is hidden and the countdown is shown for 60000
					// ms, ticking every 1000 ms. MyCount.onFinish swaps them back. canSendCode stays
					// false while the countdown runs.
					canSendCode = false;
					count.setVisibility(View.VISIBLE);
					button.setVisibility(View.GONE);
					myCount = new MyCount(60000, 1000);
					myCount.start();
                    showToast(R.string.send_verify_code_success);
                }

				button.setEnabled(true);
            }
        });
	}

	class MyCount extends CountDownTimer {

		/**
		 * Format string read once, when the timer is created, from the enclosing activity's
		 * resources.
		 */
		String resendCodeHint = getResources().getString(R.string.waiting_seconds);

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			count.setVisibility(View.GONE);
			canSendCode = true;
			button.setVisibility(View.VISIBLE);
			count.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division gives whole seconds left, so 59500 ms shows as 59.
			count.setText(String.format(resendCodeHint, millisUntilFinished/1000));
		}
	}

}
