/*
 * Shows the bill of a completed rental order. onCreate reads the order id from the launching
 * intent, and initView labels and colours each row of the layout and keeps the value TextViews in
 * fields. initDatas then asks the server for that order's bill, and on a successful, parseable
 * response dealBillDetail fills the stored TextViews. With no order id the rows keep their labels
 * and stay empty.
 */
package cn.com.selvedex.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.BillDetail;
import cn.com.selvedex.app.net.BillDetailResponse;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.JSONParser;

public class BillDetailActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Order to show. 0 means no order was passed, and initDatas then sends no request.
	 */
	private long order_id = 0l; 
	
	private TextView orderNumContent;
	private TextView beforehandBikeDContent;
	private TextView realityBikeDContent;
	private TextView dayMoneyContent;
	private TextView dayMoneyRealityContent;			
	private TextView compensateMoneyContent;
	private TextView shouldMoneyContent;
	private TextView paymentMoneyContent;
	private TextView refundMoneyContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_detail);

		// Falls back to 0 when the extra is missing, which initDatas treats as no order.
		order_id = getIntent().getLongExtra("order_id", 0);
		Log.i("Selvedex_log", "BillDetailActivity:order_id:"+order_id);
		
		initView();
	}
	
	private void initView(){
		// Both navigation buttons are hidden and only the title shows, so the screen is left
		// through goToTops or onKeyDown.
		findViewById(R.id.navi_right).setVisibility(View.GONE);
		findViewById(R.id.navi_back).setVisibility(View.GONE);
		((TextView)findViewById(R.id.navi_title)).setText(getString(R.string.billing_details));
		
		//订单编号
		TextView orderNumLabel = (TextView)(findViewById(R.id.order_num).findViewById(R.id.label));
		// Each row is a block holding a label and a content TextView. They are looked up through
		// the row's id so that the child ids label and content, shared by every row, resolve to
		// that row only.
		orderNumLabel.setText(getString(R.string.order_number)+": ");
		orderNumLabel.setTextColor(getResources().getColor(R.color.text_orange));
		orderNumContent = (TextView)(findViewById(R.id.order_num).findViewById(R.id.content));
		// Label and content of the order number row are both orange, as is the prepaid row further
		// down.
		orderNumContent.setTextColor(getResources().getColor(R.color.text_orange));
		
		
		//预定租车时间
		TextView beforehandBikeDLabel = (TextView)(findViewById(R.id.beforehand_bike_days).findViewById(R.id.label));
		beforehandBikeDLabel.setText(getString(R.string.rental_days_beforehand)+": ");
		beforehandBikeDContent = (TextView)(findViewById(R.id.beforehand_bike_days).findViewById(R.id.content));
		//实际租车时间
		TextView returnBikeTLabel = (TextView)(findViewById(R.id.reality_bike_days).findViewById(R.id.label));
		returnBikeTLabel.setText(getString(R.string.rental_days_reality)+": ");
		realityBikeDContent = (TextView)(findViewById(R.id.reality_bike_days).findViewById(R.id.content));
		
		//每日租金
		TextView dayMoneyLabel = (TextView)(findViewById(R.id.day_money).findViewById(R.id.label));
		dayMoneyLabel.setText(getString(R.string.daily_rent)+": ");
		dayMoneyContent = (TextView)(findViewById(R.id.day_money).findViewById(R.id.content));
		//实际租金
		TextView dayMoneyRealityLabel = (TextView)(findViewById(R.id.day_money_reality).findViewById(R.id.label));
		dayMoneyRealityLabel.setText(getString(R.string.daily_rent_reality)+": ");
		dayMoneyRealityContent = (TextView)(findViewById(R.id.day_money_reality).findViewById(R.id.content));
		
		//赔偿金额
		TextView compensateMoneyLabel = (TextView)(findViewById(R.id.compensate_money).findViewById(R.id.label));
		compensateMoneyLabel.setText(getString(R.string.amount_compensation)+": ");
		compensateMoneyContent = (TextView)(findViewById(R.id.compensate_money).findViewById(R.id.content));
		
		//prime_rate 一项不显示
		TextView primeRateLabel = (TextView)(findViewById(R.id.prime_rate).findViewById(R.id.label));
		primeRateLabel.setText(getString(R.string.prime_rate)+": ");
		TextView primeRateContent = (TextView)(findViewById(R.id.prime_rate).findViewById(R.id.content));
		findViewById(R.id.prime_rate).setVisibility(View.GONE);
		
		//应付金额
		TextView shouldMoneyLabel = (TextView)(findViewById(R.id.should_money).findViewById(R.id.label));
		shouldMoneyLabel.setText(getString(R.string.amount_payable)+": ");
		shouldMoneyContent = (TextView)(findViewById(R.id.should_money).findViewById(R.id.content));
		
		//预付金额
		TextView paymentMoneyLabel =(TextView)(findViewById(R.id.payment_money).findViewById(R.id.label));
		paymentMoneyLabel.setTextColor(getResources().getColor(R.color.text_orange));
		paymentMoneyLabel.setText(getString(R.string.prepaid_amount)+": ");
		paymentMoneyContent = (TextView)(findViewById(R.id.payment_money).findViewById(R.id.content));
		paymentMoneyContent.setTextColor(getResources().getColor(R.color.text_orange));
		
		//退款金额
		TextView refundMoneyLabel = (TextView)(findViewById(R.id.refund_money).findViewById(R.id.label));
		// The refund row uses its own colour for both label and content, setting it apart from the
		// orange rows.
		refundMoneyLabel.setTextColor(getResources().getColor(R.color.home_rent_protocol));
		refundMoneyLabel.setText(getString(R.string.amount_refund)+": ");
		refundMoneyContent = (TextView)(findViewById(R.id.refund_money).findViewById(R.id.content));
		refundMoneyContent.setTextColor(getResources().getColor(R.color.home_rent_protocol));
		
		// Runs last, so every content field is assigned before a response can reach
		// dealBillDetail.
		initDatas();
	}

	private void initDatas(){
		if (order_id != 0) {
			RequestParams params = new RequestParams();
			params.put("order_id", order_id);
			// The request is asynchronous and sends the id as the order_id query parameter. The
			// handler callbacks fill the views later.
			HttpClient.get("/order/completed_order_account_bill", params, new TextHttpResponseHandler(){

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// Network errors and error status codes end here, leaving the rows empty.
					showToast(R.string.network_or_server_error);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					BillDetailResponse billDetailResponse = (BillDetailResponse) JSONParser.fromJsonOrNull(responseString, BillDetailResponse.class);
                    // A null parse result and a response not marked successful both fall to the
                    // same error toast as a network failure.
                    if (billDetailResponse != null && billDetailResponse.isSuccess()) {
                    	BillDetail billDetail = billDetailResponse.getData();
						// A successful response without data leaves the rows empty and shows no
						// toast.
						if (billDetail != null) {
							dealBillDetail(billDetail);
						}
                    }else{
                		showToast(R.string.network_or_server_error);
                	}						
				}
			});
		}
	}

	/**
	 * 账单数据初始化
	 */
	private void dealBillDetail(BillDetail billDetail){
		orderNumContent.setText(billDetail.getOrderNo());
		// Day counts are followed by the day string from resources, and amounts by the currency
		// string.
		beforehandBikeDContent.setText(billDetail.getBookRentDays()+getString(R.string.day_str));
		realityBikeDContent.setText(billDetail.getActRentDays()+getString(R.string.day_str));
		dayMoneyContent.setText(billDetail.getOneDayRentMoney()+getString(R.string.dollar));
		dayMoneyRealityContent.setText(billDetail.getActRentMoney()+ getString(R.string.dollar));
		compensateMoneyContent.setText(billDetail.getPenalty()+getString(R.string.dollar));
		// The amount payable is the actual rent plus the penalty. If both getters return numbers,
		// the left-to-right + adds them before the first String is met, e.g. 30 and 5 show as 35
		// followed by the currency text.
		shouldMoneyContent.setText(billDetail.getActRentMoney()+billDetail.getPenalty()+ getString(R.string.dollar));
		// The prepaid amount is computed the same way: the user's prepayment plus getDeptMoney,
		// summed before the currency text is appended.
		paymentMoneyContent.setText(billDetail.getUserPrePayAllMoney() + billDetail.getDeptMoney() + getString(R.string.dollar));
		refundMoneyContent.setText(billDetail.getRefundToUserAllMoney()+getString(R.string.dollar));
	}
	
	public void goToTops(View view) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A down action of any key finishes the activity and consumes the event, so the super
		// handler only sees other actions.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			finish();
			return true;
			}
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
