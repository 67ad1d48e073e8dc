/*
 * Signs a user in with a phone number and password. login checks that the trimmed number has 11
 * characters and the password 6 to 20, then posts them to /user/login. On success it stores the
 * returned User in Application, initialises GeituiPushReceiver, opens MainActivity and finishes
 * this screen. Other buttons lead to registration through InputCodeActivity and to
 * EditPasswordActivity for a forgotten password. As on the registration screens, a layout listener
 * hides the hotline icon while the soft keyboard is open.
 */
package cn.com.selvedex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.User;
import cn.com.selvedex.app.net.UserResponse;
import cn.com.selvedex.app.push.GeituiPushReceiver;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.JSONParser;

@SuppressWarnings("deprecation")
public class LoginActivity extends BaseActivity {
	private EditText InputMobile, InputPassword;
	private RelativeLayout activityRootView;
	private ImageView hot_line;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.drawable.bg_selvedex_login);
		setContentView(R.layout.activity_login);
		initView();
	}

	public void initView() {
		InputMobile = (EditText) findViewById(R.id.mobile);
		InputPassword = (EditText) findViewById(R.id.password);

		// The login_back button only closes this screen.
		Button lookAround = (Button)findViewById(R.id.login_back);
		lookAround.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}
		);
		hot_line = (ImageView) findView(R.id.hot_line);
		hot_line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+getString(R.string.company_phone))));
			}
		});
		activityRootView = (RelativeLayout) findView(R.id.main_layout);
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
							// Unlike the other screens, version_explain is hidden only here, on a
							// layout pass with the keyboard closed, and nothing here shows it
							// again.
							findView(R.id.version_explain).setVisibility(View.GONE);
						}
					}
				});
	}

	public void loginButton(View v) {
		// login only starts the asynchronous request, so the keyboard is hidden at once using the
		// tapped button's window token.
		login();
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public void login() {

		// The checks run in order, phone length and then password length, and the first failure
		// shows a toast and sends nothing.
		if (InputMobile.getText().toString().trim().length() != 11) {
			if (InputMobile.getText().toString().trim().length() == 0) {
				showToast(R.string.please_input_phone_number);
			} else {
				showToast(R.string.phone_number_illegal);
			}
		} else if(InputPassword.getText().toString().trim().length() < 6
				|| InputPassword.getText().toString().trim().length() > 20){
			
			// Empty input gets the enter-password prompt. A length of 1 to 5, or over 20 such as a
			// 21-character entry, gets the illegal-password toast.
			if(InputPassword.getText().toString().trim().length() == 0){
				showToast(R.string.please_input_password);
			}else{
				showToast(R.string.password_illegal);
			}

		}else {

			showLoading(R.string.sign_in);
			RequestParams params = new RequestParams();
			// login_type and version_type are both sent as 0, next to the trimmed number and
			// password.
			params.put("mobile", InputMobile.getText().toString().trim());
			params.put("login_type",0);
			params.put("password", InputPassword.getText().toString().trim());
			params.put("version_type", 0);

			HttpClient.post("/user/login", params,
					new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							hiddenLoadingView();
							showToast(R.string.network_or_server_error);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							UserResponse response = JSONParser.fromJson(
									responseString, UserResponse.class);
							// The message is logged for every parsed reply, before the success
							// check.
							Log.i("response", response.getMessage());
							if (response.isSuccess(context)) {
								User user = response.getUser();
								Log.i("response user", "" + user.getUser_id());
								// The user is stored on the Application before the push receiver
								// is initialised and before MainActivity starts.
								Application.getInstance().setUser(
										user);

								GeituiPushReceiver.init(getApplicationContext());
								Intent intent = new Intent();
								intent.setClass(context, MainActivity.class);
								// With CLEAR_TOP, if MainActivity is already in the task, the
								// activities above it are removed. finish then removes this screen
								// as well.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
							// The loading view is hidden after both outcomes.
							hiddenLoadingView();
						}
					});
		}

	}

	@Override
	protected void onStop() {
		// Logs the process id each time the screen stops.
		Log.i("Selvedex_log",
				"login activity current pid:"+android.os.Process.myPid());
		super.onStop();
	}

	public void register(View view) {
		// Registration starts at InputCodeActivity, which asks for the number and the code on one
		// screen.
		startActivity(new Intent(this, InputCodeActivity.class));
	}

	public void hideKeyboard(View v) {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void forgetPwdClick(View view) {
		Intent intent = new Intent(this, EditPasswordActivity.class);
		// Opens EditPasswordActivity for the forgotten-password flow with showPhoneText set to
		// true.
		intent.putExtra("showPhoneText", true);
		startActivity(intent);
	}
}
