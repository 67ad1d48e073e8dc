/*
 * Confirms an order action. The confirm button posts the action and order_id intent extras to
 * /order/verify_code. On a reply code of 1 it shows a success toast, returns RESULT_OK and closes.
 * Any other code shows the server's message, or a generic error for code 0, and the confirm button
 * is enabled again so the user can retry. A countdown timer class writes a formatted count of
 * seconds into a text view and hides that view when it finishes. onPause blanks the same view.
 */
package cn.com.selvedex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selvedex.app.R;
import cn.com.selvedex.app.util.CommentUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.BaseResponse;
import totem.net.HttpClient;
import totem.util.JSONParser;

public class DealConfirmActivity extends BaseActivity {
	private EditText edt;
	DealConfirmCountDown myCount;
	private TextView dealConfirmCountDownContent;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm);
		dealConfirmCountDownContent = (TextView) findViewById(R.id.deal_confirm_count_down_text_view);
	}

	public void cancleClick(View view) {
		finish();
	}

	public void sendClick(View view) {
		// Disabled to stop repeat submissions until the server answers or the request fails.
		findViewById(R.id.btn_confirm).setEnabled(false);
		verifyCode(view);
	}

	private void verifyCode(final View v) {

		// A missing extra defaults to 0, and that 0 is sent to the server unchanged.
		int action = getIntent().getIntExtra("action", 0);
		long order_id = getIntent().getLongExtra("order_id", 0);

		RequestParams params = new RequestParams();
		params.put("action", action);
		params.put("order_id", order_id);
		HttpClient.post("/order/verify_code", params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						v.setEnabled(true);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						BaseResponse response = JSONParser.fromJson(responseString, BaseResponse.class);
						// The button is re-enabled before the code is checked, so every reply
						// enables it again, even a success just before finish.
						findViewById(R.id.btn_confirm).setEnabled(true);
						if (response.getCode() == 1) {
							showToast("提车成功");
							Intent intent=new Intent();
							setResult(RESULT_OK, intent);
							finish();
						} else if (response.getCode() > 1000) {
							CommentUtils.showToast(response.getMessage(),Toast.LENGTH_SHORT);
						} else if (response.getCode() == 0) {
							CommentUtils.showToast(
									getString(R.string.network_or_server_error),Toast.LENGTH_SHORT);
						} else {
							CommentUtils.showToast(response.getMessage(),Toast.LENGTH_SHORT);
						}
					}
				});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		dealConfirmCountDownContent.setText("  ");
	}
	
	class DealConfirmCountDown extends CountDownTimer {
		/**
		 * Read once, when the timer is built. The resource must hold a format placeholder that
		 * accepts the long seconds value passed in onTick.
		 */
		String resendCodeHint = getResources().getString(
				R.string.waiting_seconds);

		public DealConfirmCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			findViewById(R.id.deal_confirm_count_down_text_view).setVisibility(
					View.GONE);
			dealConfirmCountDownContent.setText("  ");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			dealConfirmCountDownContent.setText(String.format(resendCodeHint,
					millisUntilFinished / 1000));
		}
	}
}
