/*
 * Shows the payment screen for one order and drives it through to a paid state. onCreate builds
 * the views, then loadOrderInfo posts the order id from the intent to the server, and on success
 * initData fills the rows with prices and days. The user picks Alipay or WeChat, which sets
 * payType. The pay button sends that choice to the server, and signedPayInfoParse hands the signed
 * answer either to the Alipay task on a worker thread or to the WeChat API. Both routes end in an
 * SDK_PAY_FLAG message on mHandler, where a success status makes queryPayStatus poll the order
 * every second until it shows a paid status, then opens PaySuccessActivity; the isDebt extra
 * switches labels and amounts between normal payment and paying a debt.
 */
package cn.com.selvedex.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.OrderDetial;
import cn.com.selvedex.app.model.PayResult;
import cn.com.selvedex.app.model.WechatRequest;
import cn.com.selvedex.app.net.OrderDetialResponse;
import cn.com.selvedex.app.net.PayResponse;
import cn.com.selvedex.app.net.WechatRequestResponse;
import cn.com.selvedex.app.util.CommentUtils;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.BaseResponse;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.HighlightImageButton;
import totem.widget.HighlightRelativeLayout;

/**
 * Fields are filled by initData from the loaded order and are read later by uploadPayInfo,
 * queryPayStatus and the pay-result handler, so those only make sense after loadOrderInfo has
 * succeeded.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// isDebt must be read before initViews, because initViews picks the title, labels and
		// hidden rows from it.
		this.isDebt = getIntent().getBooleanExtra("isDebt", false);
		boolean isOrderDetail = getIntent().getBooleanExtra(
				"from_order_detail", false);
		// The confirmation dialog appears only when the screen was not opened from an order's
		// detail page, that is, right after an order was created.
		if (!isOrderDetail) {
			CommentUtils
					.commenDialog_Simple(context,
							getString(R.string.create_detail_success_message),
							getString(R.string.affirm));
		}
		// initViews has to run before loadOrderInfo, since the response callback calls initData,
		// which writes into the TextViews looked up here.
		initViews();
		loadOrderInfo();
	}

	private void initViews() {

		findViewById(R.id.navi_right).setVisibility(View.GONE);
		findViewById(R.id.navi_back).setVisibility(View.GONE);
		findViewById(R.id.navigation_bar_share_to).setVisibility(View.GONE);
		TextView naviTitle = (TextView) findViewById(R.id.navi_title);

		// 押金规则说明
		findViewById(R.id.tv_help_nodeposit_instruction).setOnClickListener(this);

		HighlightImageButton bt_back = (HighlightImageButton) findViewById(R.id.navi_back);
		bt_back.setOnClickListener(this);

		// Each order row is a layout with the same two children, label and content, so every row
		// is found by its own id first and then by the shared child id.
		orderNoLabel = (TextView) findViewById(R.id.order_no).findViewById(
				R.id.label);
		orderNoLabel.setText("订单编号：");
		orderNoContent = (TextView) findViewById(R.id.order_no).findViewById(
				R.id.content);

		orderStoreNameLabel = (TextView) findViewById(R.id.order_store_name)
				.findViewById(R.id.label);
		orderStoreNameLabel.setText("车店名称：");
		orderStoreNameContent = (TextView) findViewById(R.id.order_store_name)
				.findViewById(R.id.content);

		orderBikeBrandSeriesLabel = (TextView) findViewById(
				R.id.order_car_brand_series).findViewById(R.id.label);
		orderBikeBrandSeriesLabel.setText("车辆型号：");
		orderBikeBrandSeriesContent = (TextView) findViewById(
				R.id.order_car_brand_series).findViewById(R.id.content);

		rentPerDayPriceLabel = (TextView) findViewById(
				R.id.order_per_day_price).findViewById(R.id.label);
		rentPerDayPriceLabel.setText("日  租  金：");
		rentPerDayPriceContent = (TextView) findViewById(
				R.id.order_per_day_price).findViewById(R.id.content);

		rentDaysLabel = (TextView) findViewById(R.id.order_rent_days)
				.findViewById(R.id.label);
		rentDaysContent = (TextView) findViewById(R.id.order_rent_days)
				.findViewById(R.id.content);

		rentTotalPriceLabel = (TextView) findViewById(R.id.order_rent_price)
				.findViewById(R.id.label);
		rentTotalPriceContent = (TextView) findViewById(R.id.order_rent_price)
				.findViewById(R.id.content);

		orderDepositPriceLabel = (TextView) findViewById(
				R.id.order_deposit_price).findViewById(R.id.label);
		orderDepositPriceLabel.setText("车辆押金：");
		orderDepositPriceContent = (TextView) findViewById(
				R.id.order_deposit_price).findViewById(R.id.content);

		orderNoDepositLabel = (TextView) findViewById(R.id.order_no_deposit)
				.findViewById(R.id.label);
		// The no-deposit row gets its own colour for both label and value, and its label text is
		// set below depending on isDebt.
		orderNoDepositLabel.setTextColor(getResources().getColor(
				R.color.home_rent_protocol));
		orderNoDepositContent = (TextView) findViewById(R.id.order_no_deposit)
				.findViewById(R.id.content);
		orderNoDepositContent.setTextColor(getResources().getColor(
				R.color.home_rent_protocol));

		orderMoneyLabel = (TextView) findViewById(R.id.order_money)
				.findViewById(R.id.label);
		orderMoneyLabel.setText("实付总额：");
		orderMoneyLabel.setTextColor(getResources().getColor(
				R.color.text_orange));

		orderMoneyContent = (TextView) findViewById(R.id.order_money)
				.findViewById(R.id.content);
		orderMoneyContent.setTextColor(getResources().getColor(
				R.color.text_orange));

		// In debt mode the deposit row and the deposit help link are hidden, and the no-deposit
		// row is relabelled to show the amount already paid.
		if (isDebt) {
			naviTitle.setText("欠款还车");
			rentDaysLabel.setText("实租天数：");
			rentTotalPriceLabel.setText("实际租金：");
			orderNoDepositLabel.setText("预付金额：");
			findViewById(R.id.tv_help_nodeposit_instruction).setVisibility(
					View.GONE);
			orderDepositPriceLabel.setVisibility(View.GONE);
			orderDepositPriceContent.setVisibility(View.GONE);
		} else {
			naviTitle.setText("订单支付");
			rentDaysLabel.setText("租赁天数：");
			rentTotalPriceLabel.setText("总  租  金：");
			orderNoDepositLabel.setText("免  押  金：");
		}

		// pay type
		HighlightRelativeLayout aliPay = (HighlightRelativeLayout) findViewById(R.id.bt_alipay);
		ImageView alipay_img_text_image = (ImageView) findViewById(
				R.id.alipay_img_text).findViewById(R.id.info_image);
		alipay_img_text_image.setImageResource(R.drawable.ic_alipay_2);
		TextView alipay_img_text_inf = (TextView) findViewById(
				R.id.alipay_img_text).findViewById(R.id.info_text);
		alipay_img_text_inf.setText("支付宝");
		aliPay.setOnClickListener(this);
		// Alipay starts selected, which matches the initial payType of 10, so paying without
		// touching the options uses Alipay.
		findViewById(R.id.rb_alipay).setSelected(true);

		HighlightRelativeLayout weChatPay = (HighlightRelativeLayout) findViewById(R.id.bt_wechat);
		ImageView wechat_img_text_image = (ImageView) findViewById(
				R.id.wechat_img_text).findViewById(R.id.info_image);
		wechat_img_text_image.setImageResource(R.drawable.ic_wechat);
		TextView wechat_img_text_inf = (TextView) findViewById(
				R.id.wechat_img_text).findViewById(R.id.info_text);
		wechat_img_text_inf.setText("微信支付");
		weChatPay.setOnClickListener(this);

		HighlightRelativeLayout unionPay = (HighlightRelativeLayout) findViewById(R.id.bt_unionpay);
		ImageView union_img_text_image = (ImageView) findViewById(
				R.id.union_img_text).findViewById(R.id.info_image);
		union_img_text_image.setImageResource(R.drawable.ic_unionpay);
		TextView union_img_text_inf = (TextView) findViewById(
				R.id.union_img_text).findViewById(R.id.info_text);
		union_img_text_inf.setText("银联支付");
		unionPay.setOnClickListener(this);

		HighlightRelativeLayout pay = (HighlightRelativeLayout) findViewById(R.id.bt_pay);
		pay.setOnClickListener(this);

		HighlightRelativeLayout payLater = (HighlightRelativeLayout) findViewById(R.id.bt_pay_later);
		payLater.setOnClickListener(this);

	}

	private void initData() {
		// Assumes orderDetial has been set; it is only called from the loadOrderInfo success
		// callback, after the field is assigned.
		orderId = orderDetial.getOrder_id();
		orderNo = orderDetial.getOrder_no();
		orderStoreName = orderDetial.getStore().getName();
		// When the brand name is "其它", only the series is shown; otherwise brand and series are
		// joined with no separator.
		if (orderDetial.getBike().getBrand_name().trim().equals("其它")) {
			bikeBrandSeries = orderDetial.getBike().getSeries();
		} else {
			bikeBrandSeries = orderDetial.getBike().getBrand_name()
					+ orderDetial.getBike().getSeries();
		}

		int depositPrice = orderDetial.getDeposit_price();
		totalPrice = orderDetial.getTotal_price();
		debtPrice = orderDetial.getDebt_price();
		rentPrice = orderDetial.getRent_price();
		amount = orderDetial.getAmount();
		creditDeposit = orderDetial.getCredit_deposit_price();

		// Start and end are parsed as millisecond counts; for example, an end two days after the
		// start gives 172800000 / 86400000 + 1 = 3 days, and any part day is dropped before the 1
		// is added.
		String startTime = orderDetial.getStart_time();
		String endTime = orderDetial.getEnd_time();

		// 租赁天数 = 时间差的整天数 + 1，整两天的时间差算作三天
		long rentDays = (Long.parseLong(endTime) - Long.parseLong(startTime))
				/ (3600000 * 24) + 1;

		Log.i("Selvedex_log", "rentDays=" + rentDays + "：amount=" + amount);

		orderNoContent.setText(orderNo);
		orderStoreNameContent.setText(orderStoreName);
		orderBikeBrandSeriesContent.setText(bikeBrandSeries);
		// Per-day rent is rent without deposit divided by units times days in integer math, e.g.
		// total 700, deposit 100, amount 2, 4 days gives 600 / 8 = 75, with the remainder dropped.
		rentPerDayPriceContent.setText((totalPrice - depositPrice)
				/ (amount * rentDays) + "元");

		// The deposit row shows the credit deposit plus the deposit price together, while the rent
		// total below excludes the deposit price.
		orderDepositPriceContent.setText((creditDeposit + depositPrice) + "元");

		rentTotalPriceContent.setText((totalPrice - depositPrice) + "元");

		// In debt mode the row that shows the prepaid amount shows the order's total price, the
		// days come from the server's actual rent days, and the amount due is the debt price;
		// otherwise the computed days and the total price are used.
		if (isDebt) {
			orderNoDepositContent.setText(totalPrice + "元");
			rentDaysContent.setText(orderDetial.getActual_rent_days() + "天");
			orderMoneyContent.setText(debtPrice + "元");
		} else {
			orderNoDepositContent.setText(creditDeposit + "元");
			rentDaysContent.setText(rentDays + "天");
			orderMoneyContent.setText(totalPrice + "元");
		}

	}

	/**
	 * Message codes handled by mHandler: a pay result, a check result, and a delayed re-query of
	 * the order status.
	 */
	private final static int SDK_PAY_FLAG = 1;
	private final static int SDK_CHECK_FLAG = 2;
	private final static int QUERY_PAY_STATUS_LATER = 3;
	/**
	 * Payment method code sent to the server and switched on in signedPayInfoParse: 10 Alipay, 20
	 * WeChat, 30 UnionPay, and 0 when nothing is selected.
	 */
	int payType = 10;
	private OrderDetial orderDetial;
	private long orderId;
	private String orderNo;
	private String orderStoreName, bikeBrandSeries;
	private int amount;
	private int creditDeposit;
	private int totalPrice;
	private int debtPrice;
	private int rentPrice;
	private boolean isDebt;
	MyBroadcastReceiver myBroadcastReceiver;
	/**
	 * Broadcast action the WeChat result receiver is registered for; the intent is expected to
	 * carry a "WechatPayErrorCode" int extra.
	 */
	private String ACTION = "cn.com.selvedex.app.wxpay.success";

	TextView orderNoLabel;
	TextView orderNoContent;
	TextView orderStoreNameLabel;
	TextView orderStoreNameContent;
	TextView orderBikeBrandSeriesLabel;
	TextView orderBikeBrandSeriesContent;
	TextView rentPerDayPriceLabel;
	TextView rentPerDayPriceContent;
	TextView rentDaysLabel;
	TextView rentDaysContent;
	TextView rentTotalPriceLabel;
	TextView rentTotalPriceContent;
	TextView orderDepositPriceLabel;
	TextView orderDepositPriceContent;
	TextView orderNoDepositLabel;
	TextView orderNoDepositContent;
	TextView orderMoneyLabel;
	TextView orderMoneyContent;

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_help_nodeposit_instruction:
			intent.setClass(PayActivity.this, NoDepositActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_alipay:
			// Tapping a selected option clears it and sets payType to 0; tapping an unselected one
			// clears WeChat, selects Alipay and sets 10, so at most one of the two is ever marked.
			if (findViewById(R.id.rb_alipay).isSelected()) {
				findViewById(R.id.rb_alipay).setSelected(false);
				payType = 0;
			} else {
				findViewById(R.id.rb_wechat).setSelected(false);
				findViewById(R.id.rb_alipay).setSelected(true);
				payType = 10;
			}
			break;
		case R.id.bt_wechat:
			// WeChat can only be selected when the WeChat app is installed; otherwise a toast is
			// shown and payType stays as it was.
			final IWXAPI msgApi = WXAPIFactory.createWXAPI(PayActivity.this,
					null);

			if (!msgApi.isWXAppInstalled()) {
				showToast("亲,您还没有安装微信呦~");
			} else {
				if (findViewById(R.id.rb_wechat).isSelected()) {
					findViewById(R.id.rb_wechat).setSelected(false);
					payType = 0;
				} else {
					findViewById(R.id.rb_alipay).setSelected(false);
					findViewById(R.id.rb_wechat).setSelected(true);
					payType = 20;
				}
			}

			break;
		case R.id.bt_unionpay:
			showToast("暂不支持");

			break;
		case R.id.bt_pay:
			// The pay button is disabled so that repeated taps cannot send several pay requests
			// while one is pending.
			findViewById(R.id.bt_pay).setEnabled(false);
			if (payType == 0) {// payType = 0,未选择任何支付方式
				CommentUtils
						.showToast(getString(R.string.choose_pay_method), Toast.LENGTH_SHORT);
				// No request is sent in this branch, so the button is re-enabled here; on the
				// request path, the HTTP callbacks enable it again.
				findViewById(R.id.bt_pay).setEnabled(true);
				break;
			}
			CommentUtils.showToast("跳转支付中...", Toast.LENGTH_SHORT);
			uploadPayInfo();
			break;
		case R.id.bt_pay_later:
			// CLEAR_TOP brings an existing order list back to the top instead of stacking a new
			// one, and this screen is finished.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(PayActivity.this, MyOrderListActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.navi_back:
			finish();
			break;

		default:
			break;
		}

	}

	/*
	 * 上传支付信息，获取签名后的支付信息
	 */
	private void uploadPayInfo() {
		RequestParams params = new RequestParams();
		params.put("device_type", 2);
		params.put("order_id", orderId);
		params.put("order_no", orderNo);
		params.put("pay_type", payType);
		// The amount sent is the debt price in debt mode and the order total otherwise, matching
		// what initData shows as the amount to pay.
		if (isDebt) {
			params.put("total_price", debtPrice);
		} else {
			params.put("total_price", totalPrice);
		}

		Log.i("Selvedex_log", "upload pay info params=" + params.toString());
		HttpClient.get("/payment/pay", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				BaseResponse baseResponse = JSONParser.fromJson(
						responseString, BaseResponse.class);
				// The button is enabled again before parsing, so a rejected response still lets
				// the user retry.
				findViewById(R.id.bt_pay).setEnabled(true);
				// Only a response that isSuccess accepts goes on to parsing the signed payment
				// data for the chosen method.
				if (baseResponse.isSuccess(context)) {
					signedPayInfoParse(responseString);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				findViewById(R.id.bt_pay).setEnabled(true);
				Log.i("Selvedex_log", "upload pay info failed!");
			}
		});
	}

	private void loadOrderInfo() {

		RequestParams params = new RequestParams();

		// With no "order_id" extra the request is sent with order id 0.
		Long order_id = getIntent().getLongExtra("order_id", 0);

		Log.i("order_idsss", order_id + "");
		params.put("order_id", order_id);
		HttpClient.post("/order/detail", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.i("OrderDetialResponse", responseString);
						OrderDetialResponse response = JSONParser.fromJson(
								responseString, OrderDetialResponse.class);
						// Only on success is the order stored and the screen filled; on other
						// responses the rows keep their labels with empty values.
						if (response.isSuccess(context)) {
							orderDetial = response.getData();
							initData();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}
				});
	}

	/**
	 * Clears all three option markers and then marks only the one with the given id.
	 */
	private void radioButtonSelect(int selectedId) {
		findViewById(R.id.rb_union).setSelected(false);
		findViewById(R.id.rb_wechat).setSelected(false);
		findViewById(R.id.rb_alipay).setSelected(false);

		findViewById(selectedId).setSelected(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is consumed, so the user leaves only through pay later, the back
		// button handler or a finished payment.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void queryPayStatus() {
		RequestParams params = new RequestParams();
		// Asks for the order by id so its status can be checked after the payment SDK reports
		// success.
		params.put("order_id", orderId);

		Log.i("Selvedex_log", " query pay status params=" + params.toString());
		HttpClient.get("/order/detail", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {

						OrderDetialResponse orderDetailResponse = JSONParser
								.fromJson(responseString,
										OrderDetialResponse.class);

						Log.i("Selvedex_log", "order detail info succed!"
								+ responseString.toString());
						Log.i("Selvedex_log", "order detail info succed!"
								+ (orderDetailResponse.getData() == null ? null
										: orderDetailResponse.getData().getStatus()));

						// An error answer carries no order: like an unpaid one, it is asked again later.
						if (orderDetailResponse.getData() == null
								|| orderDetailResponse.getData().getStatus() != 20
								&& orderDetailResponse.getData().getStatus() != 60) {
							// Every second a new QUERY_PAY_STATUS_LATER message repeats this
							// request until the status is 20 or 60.
							Message msg = new Message();
							msg.what = QUERY_PAY_STATUS_LATER;
							mHandler.sendMessageDelayed(msg, 1000);
						} else {
							// Status 20 or 60 ends the polling: the success screen opens and this
							// activity finishes, so later queued retries are skipped by the
							// isFinishing check.
							Intent intent = new Intent();
							intent.setClass(PayActivity.this,
									PaySuccessActivity.class);
							intent.putExtra("order_id", orderId);
							intent.putExtra("order_no", orderNo);
							// The same "9000" result code as the Alipay success path is passed on,
							// so the next screen treats a confirmed order as paid.
							intent.putExtra("result_status", "9000");
							startActivity(intent);
							finish();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.i("Selvedex_log", "upload pay info failed!");
					}

				});
	}

	private void wechatPay(WechatRequest wechatRequest) {
		// The app is registered with the WeChat API before the request is sent, and a new API
		// object is created for each payment.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(PayActivity.this, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");

		// Every field of the request is copied unchanged from the signed data the server returned,
		// so the signature covers exactly these values.
		PayReq req = new PayReq();
		req.appId = wechatRequest.getAppId();
		req.partnerId = wechatRequest.getPartnerId();
		req.prepayId = wechatRequest.getPrepayId();
		req.packageValue = wechatRequest.getPackageValue();
		req.nonceStr = wechatRequest.getNonceStr();
		req.timeStamp = wechatRequest.getTimeStamp();
		req.sign = wechatRequest.getSign();

		Log.i("Selvedex_log", "appID=" + req.appId + ":sign=" + req.sign);
		msgApi.sendReq(req);
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and can update views and start activities for results that come
	 * from the Alipay worker thread or the WeChat receiver.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult reads the result status out of the string; the WeChat receiver builds
				// a string in the same form so both routes share this code.
				PayResult payResult = new PayResult((String) msg.obj);
				Log.i("Selvedex_log", "pay result=" + payResult.toString());
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// The first status query is delayed one second, giving the server time to
					// record the payment.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							queryPayStatus();
						}
					}, 1000);

				} else if (TextUtils.equals(resultStatus, "8000")) {
					// For "8000" only a toast is shown, with no polling and no new screen.
					showToast("支付结果确认中");
				} else {
					// Any other status opens the result screen with "7000" but leaves this
					// activity open, so the user can return and pay again.
					Intent intent = new Intent();
					intent.setClass(PayActivity.this, PaySuccessActivity.class);
					intent.putExtra("order_id", orderId);
					intent.putExtra("order_no", orderNo);
					intent.putExtra("result_status", "7000");
					startActivity(intent);
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// Shows whatever object came with the message as text.
				Toast.makeText(PayActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			case QUERY_PAY_STATUS_LATER:
				// A toast is shown on every retry, so an order that stays unpaid keeps showing it
				// once a second.
				showToast(getString(R.string.network_or_server_error));
				// The server may not have the payment yet: asks again while this screen stays.
				if (!isFinishing()) {
					queryPayStatus();
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * PayTask.pay is run on a new thread, and its result string is posted to mHandler with
	 * SDK_PAY_FLAG so that handling happens on the main thread.
	 */
	public void alipay(final String payInfo) {
		Log.i("alilpay info", "pay info=" + payInfo);
		final Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				final PayTask alipay = new PayTask(PayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				Log.i("alilpay info", "alipay result=" + result);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 在子线程中调用支付接口
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	/**
	 * Picks the response type from payType, which still holds the method that was sent with the
	 * request.
	 */
	private void signedPayInfoParse(String responseString) {
		Log.i("Selvedex_log", "signed  pay info succed!" + responseString.toString());
		PayResponse payResponse = null;
		WechatRequestResponse wechatPayResponse = null;
		switch (payType) {
		case 10:// alipay
			payResponse = JSONParser.fromJson(responseString,
					PayResponse.class);
			Log.i("Selvedex_log",
					"upload pay info succed!"
							+ payResponse.getData().getPay_info());

			// Passes the server's pay_info string to the Alipay SDK unchanged.
			alipay(payResponse.getData().getPay_info());

			break;
		case 20:// wechat pay
			wechatPayResponse = JSONParser.fromJson(responseString,
					WechatRequestResponse.class);
			Log.i("Selvedex_log",
					"wechatPayResponse:"
							+ wechatPayResponse.getWechatRequest().toString());
			wechatPay(wechatPayResponse.getWechatRequest());
			// Any receiver left from an earlier attempt is unregistered first, so repeated pay
			// taps never leave more than one receiver registered.
			if (myBroadcastReceiver != null) {
				unregisterReceiver(myBroadcastReceiver);
			}
			myBroadcastReceiver = new MyBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION);
			// The high priority only affects ordered broadcasts; the filter matches just ACTION.
			intentFilter.setPriority(1000);
			registerReceiver(myBroadcastReceiver, intentFilter);
			break;
		case 30:// union pay
			// For UnionPay only a toast is shown and no payment starts.
			showToast("银联支付 siged info");
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("Selvedex_log", "PayActivity Resume");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the WeChat receiver if a WeChat payment was started on this screen.
		if (myBroadcastReceiver != null) {
			unregisterReceiver(myBroadcastReceiver);
		}
	}

	/**
	 * Receives the WeChat outcome as an error code extra, where a missing extra counts as -1 and
	 * is ignored.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("Selvedex_log", "pay activity wechat reiceiver on recive");

			// 0 成功，-2 用户取消
			switch (intent.getIntExtra("WechatPayErrorCode", -1)) {
			case 0:

				// Code 0 becomes a message with an Alipay-style "9000" result, so WeChat success
				// goes through the same delayed status polling.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = "resultStatus={9000};memo={};result={}";
				mHandler.sendMessage(msg);

				break;
			// Code -2 shows a cancel dialog whose buttons do nothing, leaving the user on this
			// screen to choose again.
			case -2:
				CommentUtils commentUtils = new CommentUtils() {

					@Override
					public void confirmListener() {
					}

					@Override
					public void cancelListener() {
					}
				};
				commentUtils.commenDialog2(PayActivity.this, "微信支付失败：微信支付已取消。");
				break;

			default:
				break;
			}

		}

	}

}
