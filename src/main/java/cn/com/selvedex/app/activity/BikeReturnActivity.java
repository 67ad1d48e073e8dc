/*
 * Dialog-style screen that confirms the return of the bike for the order id in the launching
 * intent. Confirm disables its button and posts order_id with action 20 to the verify code
 * endpoint. Success sets RESULT_OK and closes the screen. Any other outcome re-enables the button
 * and shows an error.
 */
package cn.com.selvedex.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

public class BikeReturnActivity extends BaseActivity {

    public final static int downLoadFinish = 1;
    public static String PHPSESSID = null;
    private static String JSSESIONID = null;
    Bitmap bitmap = null;
    private EditText code;
    long order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the dialog open on outside taps, so it closes only through cancel or a successful
        // return.
        this.setFinishOnTouchOutside(false); //点击阴影部分对话框不会消失
        setContentView(R.layout.activity_returnbike);
        // A missing extra yields 0, which is still posted as order_id.
        order_id = getIntent().getLongExtra("order_id",0);
    }

    public void cancleClick(View view){
        finish();
    }

    public void confirmClick(View view){
        // Blocks repeated taps while the request is pending. Each failure branch re-enables the
        // button.
        findViewById(R.id.btn_returnbike_confirm).setEnabled(false);
        dealConfirm();
    }

    private void dealConfirm() {
        RequestParams params = new RequestParams();
        params.put("order_id",order_id);
        params.put("action",20);
        HttpClient.post("/order/verify_code",  params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                CommentUtils.showToast(getString(R.string.network_or_server_error),Toast.LENGTH_SHORT);
                findViewById(R.id.btn_returnbike_confirm).setEnabled(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseResponse response = JSONParser.fromJson(responseString, BaseResponse.class);
                if (response.isSuccess()) {
                    showToast("还车成功");

                    //还车成功,返回结果
                    Intent intent = new Intent();
                    // The caller gets RESULT_OK with an empty intent and no extras.
                    setResult(RESULT_OK, intent);

                    findViewById(R.id.btn_returnbike_confirm).setEnabled(true);
                    finish();

                }else if(response.getCode()==0){
                    CommentUtils.showToast(getString(R.string.network_or_server_error),Toast.LENGTH_SHORT);
                    findViewById(R.id.btn_returnbike_confirm).setEnabled(true);
                }else {
                    showToast(response.getMessage());
                    findViewById(R.id.btn_returnbike_confirm).setEnabled(true);
                }
            }
        });
    }
}
