/*
 * Shows the current user's credit status for renting without a deposit. On creation it posts the
 * stored user's id to /user/get_user_credit. A reply with code 1 passes the returned credit data
 * to autherized, any other code calls unautherized, and a network failure only shows a toast. The
 * two display methods switch one shared set of views between three states: not verified, verified
 * with zero credit, and verified with an available amount and a total amount shown. Each button
 * starts the next screen and then finishes this one.
 */
package cn.com.selvedex.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.CreditData;
import cn.com.selvedex.app.model.User;
import cn.com.selvedex.app.net.CreditResponse;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.JSONParser;

public class CreditLimitActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_creditlimit, btn_creditlimit_torent,btn_creditlimit_unable;
	private TextView tv_creditlimit_valiable_text, tv_creditlimit_valiable_num,
			tv_creditlimit_total, tv_creditlimit,tv_creditlimit_unable,
			tv_creditlimit_valiable_num_unable;
	private ImageView iv_creditlimit;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creditlimit);
		initView();
		// Runs after initView because the response callbacks write into the view fields that
		// initView assigns.
		getCredit();
	}

	private void initView() {
		((TextView) findView(R.id.navi_title)).setText("信用额度");
		findView(R.id.bike_list_navi_right).setVisibility(View.GONE);
		findViewById(R.id.navi_back).setOnClickListener(this);

		btn_creditlimit = (Button) findViewById(R.id.btn_creditlimit);
		btn_creditlimit.setOnClickListener(this);
		btn_creditlimit_torent = (Button) findViewById(R.id.btn_creditlimit_torent);
		btn_creditlimit_torent.setOnClickListener(this);
		btn_creditlimit_unable = (Button) findViewById(R.id.btn_creditlimit_unable);
		btn_creditlimit_unable.setOnClickListener(this);
		iv_creditlimit = (ImageView)findViewById(R.id.iv_creditlimit);
		tv_creditlimit_valiable_text = (TextView)findViewById(R.id.tv_creditlimit_valiable_text);
		tv_creditlimit_valiable_num = (TextView)findViewById(R.id.tv_creditlimit_valiable_num);
		tv_creditlimit_total = (TextView)findViewById(R.id.tv_creditlimit_total);
		tv_creditlimit = (TextView)findViewById(R.id.tv_creditlimit);
		tv_creditlimit_unable = (TextView)findViewById(R.id.tv_creditlimit_unable);
		tv_creditlimit_valiable_num_unable = (TextView)findViewById(R.id.tv_creditlimit_valiable_num_unable);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_creditlimit:// 验证
			// This screen is finished after the verification screen starts, so leaving
			// verification does not return here.
			Intent intent = new Intent(this, IdentificationActivity.class);
			startActivity(intent);
			this.finish();
			break;
		// The "unable" button and the rent button both lead to MainActivity and close this screen.
		case R.id.btn_creditlimit_unable:
			Intent intent_unable = new Intent(this, MainActivity.class);
			startActivity(intent_unable);
			this.finish();
			break;
		case R.id.btn_creditlimit_torent:
			Intent intent_torent = new Intent(this, MainActivity.class);
			startActivity(intent_torent);
			this.finish();
			break;
		case R.id.navi_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	public void getCredit() {
		RequestParams params = new RequestParams();
		params.put("user_id", Application.getInstance().getUser(User.class).getUser_id());
		HttpClient.post("/user/get_user_credit", params, new TextHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(context, "亲,请检查您的网络!!!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				CreditResponse response = JSONParser.fromJson(responseString, CreditResponse.class);
				// Every code other than 1, including server-side errors, is shown as the
				// not-verified state rather than as an error.
				if (response.getCode() == 1) {
					autherized(response.getData());
				}else{
					unautherized();
				}
			}	
		});
	}

	/**
	 * Shows only the verification prompt, its image and the verify button. The amount views and
	 * the other two buttons are hidden.
	 */
	private void unautherized() {
		tv_creditlimit.setVisibility(View.VISIBLE);
		tv_creditlimit.setText("亲 , 您 还 没 有 认 证 哦 ~");
		iv_creditlimit.setVisibility(View.VISIBLE);
		tv_creditlimit_total.setVisibility(View.GONE);
		tv_creditlimit_valiable_num.setVisibility(View.GONE);
		tv_creditlimit_valiable_text.setVisibility(View.GONE);
		btn_creditlimit_torent.setVisibility(View.GONE);
		btn_creditlimit_unable.setVisibility(View.GONE);
		btn_creditlimit.setVisibility(View.VISIBLE);
		iv_creditlimit.setImageResource(R.drawable.creditlimit_unautherized);
	}
	private void autherized(CreditData data) {
		// Only a total of exactly 0 counts as verified but not eligible. Any other value, negative
		// ones included, takes the eligible branch.
		if (data.getUser_credit_amount() == 0) {
			tv_creditlimit.setVisibility(View.VISIBLE);
			tv_creditlimit.setText("亲,您的条件暂时无法享用免押服务");
			tv_creditlimit_unable.setVisibility(View.VISIBLE);
			tv_creditlimit_unable.setText("如有问题请联系客服:4000-000-000");
			tv_creditlimit_unable.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Dials the number in the company_phone string resource. ACTION_CALL starts
					// the call without a dialer confirmation step, and Android allows this only
					// with the CALL_PHONE permission.
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.company_phone))));
				}
			});
			iv_creditlimit.setVisibility(View.VISIBLE);
			iv_creditlimit.setImageResource(R.drawable.creditlimit_autherized_unable);
			// INVISIBLE, unlike GONE, keeps these views' space in the layout while hiding them.
			tv_creditlimit_total.setVisibility(View.INVISIBLE);
			tv_creditlimit_valiable_text.setVisibility(View.INVISIBLE);
			btn_creditlimit_torent.setVisibility(View.GONE);
			btn_creditlimit.setVisibility(View.GONE);
			btn_creditlimit_unable.setVisibility(View.VISIBLE);
			tv_creditlimit_valiable_num.setVisibility(View.INVISIBLE);
			tv_creditlimit_valiable_num_unable.setVisibility(View.GONE);
		}else{
			tv_creditlimit.setVisibility(View.VISIBLE);
			tv_creditlimit.setText("哇! 可 以 去 免 押 金 租 车 了 呦 !");
			tv_creditlimit_unable.setVisibility(View.GONE);
			iv_creditlimit.setVisibility(View.VISIBLE);
			iv_creditlimit.setImageResource(R.drawable.creditlimit_autherized);
			tv_creditlimit_total.setVisibility(View.VISIBLE);
			tv_creditlimit_valiable_num.setVisibility(View.VISIBLE);
			tv_creditlimit_valiable_text.setVisibility(View.VISIBLE);
			btn_creditlimit_torent.setVisibility(View.VISIBLE);
			btn_creditlimit.setVisibility(View.GONE);
			tv_creditlimit_valiable_num_unable.setVisibility(View.GONE);
			// Appending an empty string turns the amount into text. A bare int passed to
			// TextView.setText would be looked up as a string resource id.
			tv_creditlimit_valiable_num.setText(data.getUser_valid_credit_amount()+"");
			tv_creditlimit_total.setText("总额度:"+data.getUser_credit_amount());
		}
	}
}
