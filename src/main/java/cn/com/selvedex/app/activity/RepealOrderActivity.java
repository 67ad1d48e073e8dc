/*
 * Lets the user cancel an order by confirming an SMS code. getCode asks the server to send a code
 * for the order given in the intent extras and starts a 60-second countdown. cancleClick checks
 * that a code was typed and asks for confirmation, then cancelOrder submits the code, which
 * performs the cancellation. The countdown hides the get-code button while it runs and shows it
 * again in onFinish, and countdownIdle stops a second timer from starting. Both requests read
 * "order_id" from the launching intent and send the same action value.
 */
package cn.com.selvedex.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.User;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.BaseResponse;
import totem.net.HttpClient;
import totem.util.JSONParser;

/**
 * 撤销订单确认界面
 */
public class RepealOrderActivity extends BaseActivity {

    /**
     * Sent as "action" by both getCode and cancelOrder. The send_code and verify_code requests
     * must carry the same value.
     */
    private int CANCLE_ORDER = 100;
    private TextView user_phone;
    private EditText code;
    private String phone;
    private TextView count;
    /**
     * True while no countdown runs; getCode sets it false before starting MyCount and onFinish
     * sets it back, so only one timer is active at a time.
     */
    private boolean countdownIdle = true;
    private Button button;
    /**
     * Read once in initViews; initViews and getCode call methods on it without a null check, so
     * this screen needs a stored user to open.
     */
    private User user = null;
    /**
     * Held so onDestroy can cancel a running countdown; null until the first getCode call.
     */
    private MyCount myCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeal_order);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.navi_right).setVisibility(View.GONE);
        ((TextView)findView(R.id.navi_title)).setText("撤销订单");
        findViewById(R.id.navi_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        user_phone = (TextView) findView(R.id.user_phone_num);
        code = (EditText) findView(R.id.code);
        user = Application.getInstance().getUser(User.class);
        phone = user.getMobile();
        // For example, an 11-digit number keeps its first four and last three characters, and the
        // middle four are shown as asterisks.
        user_phone.setText("您的手机号码是：" + maskPhone(phone));
        count = (TextView) findView(R.id.count_down);
        button = (Button) findView(R.id.btn_getcode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The code countdown ends with this screen.
        if (myCount != null) {
            myCount.cancel();
        }
    }

    /**
     * Replaces the characters at indexes 4 to 7 with '*' and returns the rest unchanged. Null or
     * empty input returns "", and a non-empty string shorter than 8 characters throws
     * ArrayIndexOutOfBoundsException.
     */
    public String maskPhone(String number) {
        String masked = "";
        if (number != null && !number.equals("")) {
            char[] chr = number.toCharArray();
            chr[4] = '*';
            chr[5] = '*';
            chr[6] = '*';
            chr[7] = '*';
            masked = new String(chr);
        }
        return masked;
    }

    /**
     * Click handler for the get-code button. The code request goes out on every call, but the
     * button is hidden here and only shown again by onFinish, so a new tap is only possible after
     * the countdown ends.
     */
    public void getCode(View view) {
        count = (TextView) findViewById(R.id.count_down);
        count.setVisibility(View.VISIBLE);
        button.setVisibility(View.GONE);
        if (countdownIdle) {
            countdownIdle = false;
            myCount = new MyCount(60000, 1000);
            myCount.start();
        }
        RequestParams params = new RequestParams();
        // A missing extra sends 0 as the order id and as the order status.
        params.put("order_id", getIntent().getLongExtra("order_id", 0));
        params.put("order_status", getIntent().getIntExtra("order_status", 0));
        params.put("action", CANCLE_ORDER);
        params.put("to_user_id", user.getUser_id());
        HttpClient.post("/order/send_code", params, new TextHttpResponseHandler() {

            // Failed requests are ignored: no message is shown and the countdown keeps running.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseResponse response = JSONParser.fromJson(responseString, BaseResponse.class);
                if (response.isSuccess()) {
                    showToast("验证码已发送到您手机，请注意查收");
                }
            }
        });
    }

    /**
     * Click handler for the cancel button; an empty or whitespace-only code stops with a toast
     * before any dialog opens.
     */
    public void cancleClick(View view) {
        final String auth_code = code.getText().toString().trim();
        if (auth_code.equals("")) {
            showToast("请输入验证码后再进行操作");
        } else {
            new AlertDialog.Builder(this).setTitle("撤销订单").setMessage("亲，真心撤销订单吗？")
                    .setNegativeButton("想一想", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelOrder(auth_code);
                }
            }).show();
        }
    }

    /**
     * The verify_code request both checks the code and cancels the order, and only a success
     * response leaves this screen; a failure or non-success reply shows nothing.
     */
    private void cancelOrder(String auth_code) {
        long order_id = getIntent().getLongExtra("order_id", 0);
        RequestParams params = new RequestParams();
        params.put("order_id", order_id);
        params.put("code", auth_code);
        params.put("action", CANCLE_ORDER);
        Log.i("cancel params", params.toString());
        HttpClient.post("/order/verify_code", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                final BaseResponse response =
                        JSONParser.fromJson(responseString, BaseResponse.class);
                if (response.isSuccess()) {
                    // Toasts and screen changes belong on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(response.getMessage());
                            // CLEAR_TOP reuses an order list already in the back stack and removes
                            // the activities above it, so back does not return to this screen.
                            startActivity(new Intent().setClass(RepealOrderActivity.this,
                                    MyOrderListActivity.class).setFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * 验证码超时定时器
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Format string resource read when the timer is constructed; onTick fills it with the
         * remaining whole seconds.
         */
        String resendCodeHint = RepealOrderActivity.this.getResources().getString(
                R.string.waiting_seconds);

        @Override
        public void onFinish() {
            count.setVisibility(View.GONE);
            countdownIdle = true;
            button.setVisibility(View.VISIBLE);
            count.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so for example 59400 ms left is shown as 59.
            count.setText(String.format(resendCodeHint, millisUntilFinished / 1000));
        }
    }
}
