/*
 * Finishes registration by checking two password entries and posting the password to
 * /user/register, together with the mobile and verify_code extras supplied by InputCodeActivity.
 * It reuses activity_input_phone, showing only the over_input group and relabelling over_button as
 * the finish button. onNextClick stores the trimmed entries in input and againInputPassword before
 * it calls register, which reads input, so register depends on that order. On success the returned
 * User goes to ProfileActivity with fromRegister set.
 */
package cn.com.selvedex.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.User;
import cn.com.selvedex.app.net.UserResponse;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.JSONParser;

public class InputPasswordActivity extends BaseActivity {

	private EditText inputPasswordEdit;
	private EditText againInputEdit;
	/**
	 * Trimmed entries filled in by onNextClick; register sends input.
	 */
	private String input;
	private String againInputPassword;

	private RelativeLayout activityRootView = null;
	private ImageView hot_line = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.drawable.bg_registe);
		setContentView(R.layout.activity_input_phone);
		initView();
	}

	public void onBackClick(View view) {
		finish();
	}

	public void onNextClick(View view) {
		input = inputPasswordEdit.getText().toString().trim();
		againInputPassword = againInputEdit.getText().toString().trim();
		// Emptiness is checked first, so an empty field gets its own prompt instead of the length
		// toast.
		if (input.length() == 0) {
			showToast(R.string.please_input_password);
			return;
		}
		if (againInputPassword.length() == 0) {
			showToast(R.string.please_input_new_password_again);
			return;
		}

		// both passwords must be 6 to 16 characters long
		if (input.length() < 6
				|| input.length() > 16
				|| !(input.length() > 5 && input.length() < 17 && againInputPassword
						.length() > 5 && againInputPassword.length() < 17)) {
			// Both entries must be 6 to 16 characters. A 5-character first entry or a 17-character
			// second entry stops here. Two valid 8-character entries that differ, such as abcdefgh
			// and abcdefgi, get the mismatch toast instead.
			showToast(R.string.password_illegal);
			return;
		} else if (!input.equals(againInputPassword)) {
			showToast(R.string.password_not_consistency);
			return;
		} else {
			register();// 传递给服务器注册新用户
		}
	}

	public void initView() {
		// Shows only the password group and relabels the shared button for this step.
		LinearLayout passwordInput = (LinearLayout) findViewById(R.id.over_input);
		passwordInput.setVisibility(View.VISIBLE);
		Button overButton = ((Button) findViewById(R.id.over_button));
		overButton.setText(R.string.finish);
		inputPasswordEdit = (EditText) findViewById(R.id.password);
		againInputEdit = (EditText) findViewById(R.id.password_two);
		activityRootView = (RelativeLayout) findView(R.id.main_layout);
		hot_line = (ImageView) findView(R.id.hot_line);
		hot_line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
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
						if (heightDiff > 100) {
							hot_line.setVisibility(View.GONE);
						} else {
							hot_line.setVisibility(View.VISIBLE);
						}
					}
				});
		findView(R.id.version_explain).setVisibility(View.GONE);
	}

	/*
	 * 提交注册
	 */
	public void register() {
		showLoading();
		RequestParams params = new RequestParams();
		params.put("password", input);
		// The number and code come from the intent extras, not from fields on this screen.
		params.put("mobile", getIntent().getStringExtra("mobile"));
		// The code is sent as a base-10 integer, so 0123 is sent as 123. parseInt throws
		// NumberFormatException if the extra is missing or holds a non-digit, because
		// InputCodeActivity checks only its length.
		params.put("verify_code",
				Integer.parseInt(getIntent().getStringExtra("verify_code"), 10));
		params.put("version_type", 0);
		// Disabled until a callback runs, which blocks duplicate registrations.
		findViewById(R.id.over_button).setEnabled(false);
		HttpClient.post("/user/register", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				hiddenLoadingView();
				showToast(R.string.register_failure);
				findViewById(R.id.over_button).setEnabled(true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				UserResponse response = JSONParser.fromJson(responseString,
						UserResponse.class);// 获取Json对象并解析
				if (response.isSuccess(InputPasswordActivity.this)) {
					User user = response.getUser();// 获取user对象
					Log.i("Selvedex_log", "register user:"
							+ user.toString());
					// This activity is not finished, so it stays below ProfileActivity in the back
					// stack.
					Intent intent = new Intent(context, ProfileActivity.class);
					intent.putExtra("user", user);
					intent.putExtra("fromRegister", true);
					startActivity(intent);
				}
				// The loading view and the button are reset after both server success and
				// server-reported failure.
				hiddenLoadingView();
				findViewById(R.id.over_button).setEnabled(true);
			}
		});
	}

	public void hideKeyboard(View v) {
		hiddenKeyboard();
	}
}
