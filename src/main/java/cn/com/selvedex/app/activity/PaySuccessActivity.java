/*
 * Shows the outcome of a payment from the "result_status" extra of the launching intent by setting
 * the title, image and hint text, and then sends the user on to another screen. For "9000" both
 * buttons are wired and the hint is formatted with the "order_no" extra; for "7000" the detail
 * button is hidden and only the back-to-list button is wired. onClick starts the next screen with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes this one, so this screen is not left on the back stack.
 */
package cn.com.selvedex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvedex.app.R;

import totem.app.BaseActivity;
import totem.widget.HighlightImageButton;
import totem.widget.HighlightRelativeLayout;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {
	HighlightRelativeLayout btForDetail;
	
	private TextView naviTitle;
	private ImageView successImage;
	private TextView successText;
	private String successFormat;
	HighlightRelativeLayout btBackMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		initView();
	}

	private void initView() {
		findViewById(R.id.navi_right).setVisibility(View.GONE);
		naviTitle = (TextView) findViewById(R.id.navi_title);
		HighlightImageButton naviBack = (HighlightImageButton) findViewById(R.id.navi_back);
		// INVISIBLE rather than GONE, so the header back arrow keeps its space in the title bar.
		naviBack.setVisibility(View.INVISIBLE);
		
		// Both views are looked up inside the success_image_text container rather than across the
		// whole window.
		successImage = (ImageView) findViewById(R.id.success_image_text).findViewById(R.id.info_image);
		successText = (TextView) findViewById(R.id.success_image_text).findViewById(R.id.info_text);
		btForDetail = (HighlightRelativeLayout) findViewById(R.id.bt_for_detail);
		btBackMap = (HighlightRelativeLayout) findViewById(R.id.bt_back_map);
		setPayResult();
	}
	
	private void setPayResult() {
		String resultStatus = getIntent().getStringExtra("result_status");
		// A status matching neither case keeps the layout's defaults and sets no button listeners.
		switch(resultStatus){
		   case "9000":
			  	naviTitle.setText("支付成功");
			    successFormat = getResources().getString(R.string.pay_success_hint);
				successImage.setImageResource(R.drawable.pay_success);
				// pay_success_hint is used as a format string whose argument is the order number.
				successText.setText(String.format(successFormat, getIntent().getStringExtra("order_no")));
				btForDetail.setOnClickListener(this);
				btBackMap.setOnClickListener(this);
				break;
		   case "7000":
			   naviTitle.setText("支付失败");
			   successImage.setImageResource(R.drawable.pay_failure);
			   successText.setText(getResources().getString(R.string.pay_failure_hint));
			   btForDetail.setVisibility(View.GONE);
			   btBackMap.setOnClickListener(this);
			   break;
	    }
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// 清除目标页面之上的页面
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		switch (v.getId()) {
		case R.id.bt_for_detail:
			// 到订单详情页面
			intent.setClass(this, RentOrderDetialActivity.class);
			// The order id falls back to 0 when the launching intent has no "order_id" extra.
			intent.putExtra("order_id",getIntent().getLongExtra("order_id", 0));
			intent.putExtra("order_no",getIntent().getStringExtra("order_no"));
			startActivity(intent);
			finish();
			break;
		case R.id.bt_back_map:
			
			// 返回订单列表
			intent.setClass(this, MyOrderListActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.navi_back:
			// 返回订单列表
			intent.setClass(this, MyOrderListActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
	

}
