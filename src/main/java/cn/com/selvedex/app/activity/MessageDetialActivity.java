/*
 * Shows one message passed in as the parcelable extra "message", then tells the server it has been
 * read. onCreate runs initViews before initDatas, because initDatas writes into the bound views.
 * It calls changeState last, because that needs the message id. When the server confirms the read,
 * the activity sets RESULT_OK, so the screen that started it can react to the change.
 */
package cn.com.selvedex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.Message;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.BaseResponse;
import totem.net.HttpClient;
import totem.util.JSONParser;

//消息详情界面
public class MessageDetialActivity extends BaseActivity implements View.OnClickListener{
	private TextView titleView;
	private TextView dateView;
	private TextView contentView;

	private Message message = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagedetial);
		initViews();
		initDatas();
		changeState();
	}
	
	private void initDatas() {
		// When the extra is missing, no fields are filled and the views keep their layout text.
		message = getIntent().getParcelableExtra("message");
		if(message != null) {
			titleView.setText(message.getTitle());
			contentView.setText(message.getContent());
			long time = message.getCreate_time();
			// A create time of 0 is treated as absent, and the date view is left unchanged.
			if(time != 0) {
				String dateText = dateFormart(time);
				dateView.setText(dateText);
			}
		}
	}

	private void initViews() {
		// The shared navigation bar is reused: its right button is hidden, the title is set, and
		// the back button is routed to onClick.
		findView(R.id.navi_right).setVisibility(View.GONE);
		
		TextView textView = (TextView) findView(R.id.navi_title);
		textView.setText(getString(R.string.message_details));
		findView(R.id.navi_back).setOnClickListener(this);
		
		titleView = (TextView) findView(R.id.mess_title);
		dateView = (TextView) findView(R.id.mess_date);
		contentView = (TextView) findView(R.id.mess_content);
	}
	
	//将时间戳转化时间
	public String dateFormart(long time){
		// Date reads the value as milliseconds since the epoch and formats it in the device's
		// default time zone. The leading space in the pattern is part of the returned text.
		DateFormat format = new SimpleDateFormat(" yyyy-MM-dd HH:mm:ss");
	    return format.format(new Date(time));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	//将消息改为已读
	private void changeState() {
		RequestParams params = new RequestParams();
		// Uses the message read in initDatas, so this must run after initDatas.
		params.put("message_id", message.getMessage_id());
		HttpClient.post("/user/message_info", params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				BaseResponse response = JSONParser.fromJson(responseString, BaseResponse.class);
				if(response.isSuccess()) {
					Intent intent = new Intent();
					// The result carries an empty intent. The caller only learns that the read
					// succeeded, and RESULT_OK is set only after the server's reply is parsed as a
					// success.
					setResult(RESULT_OK, intent);
					
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
			}
		});
	}
	
}
