/*
 * Shows one rental order and lets the viewer act on it. The order comes from a parcelable extra
 * or, failing that, from a POST to /order/detail in initDatas. loadDatas then fills the views,
 * picks the status badge, builds the QR code and chooses the action buttons by whether the
 * logged-in user owns the order. It also stores order_id and order_status, which the pay, cancel,
 * confirm, bill and QR handlers read later. Sharing fetches the bike before opening the share
 * sheet, and a pay-pending order runs a countdown that leads back to the order list.
 */
package cn.com.selvedex.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.Bike;
import cn.com.selvedex.app.model.OrderDetial;
import cn.com.selvedex.app.model.RemoteImage;
import cn.com.selvedex.app.model.Store;
import cn.com.selvedex.app.model.User;
import cn.com.selvedex.app.net.BikeDetailResponse;
import cn.com.selvedex.app.net.OrderDetialResponse;
import cn.com.selvedex.app.selvedex_util.OrderUtil;
import cn.com.selvedex.app.util.CommentUtils;
import cn.com.selvedex.app.util.ImageUtils;
import cn.com.selvedex.app.zxing_tools.BitmapUtil;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.zxing.WriterException;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.BaseResponse;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.HighlightImageButton;

/**
 * Besides onClick, the confirm, bill and repeal handlers are public methods that take a single
 * View, the signature an android:onClick layout attribute needs.
 */
public class RentOrderDetialActivity extends BaseActivity implements View.OnClickListener {
	private CircleImageView head;
	private TextView tv_qrcode_des;
	private ImageView info_bike_img;// 自行车图片
	private ImageView qrcodeimg, rent_detial_finishimg, rent_detial_payimg,
			rent_detial_getbikeimg, rent_detial_unreturnimg,
			rent_detial_outdate;
	private LinearLayout linera_button, linear_qr;

	/**
	 * Read once, when the activity object is built; the owner comparison in loadDatas and the
	 * to_user_id in indirectConfirm both use this copy.
	 */
	private User loginUser = Application.getInstance().getUser(User.class);
	private OrderDetial orderDetial;
	// 订单id
	private long order_id;
	/**
	 * Stays 0 until loadDatas copies it from the order; every status check in the click handlers
	 * reads this field rather than orderDetial.
	 */
	private int order_status;
	private long order_user_id;
	/**
	 * Set only for statuses 20, 30 and 60 in loadDatas; the QR click dialog encodes this same
	 * string again.
	 */
	private String uri;
	/**
	 * Shared by the BikeReturnActivity and DealConfirmActivity launches, so onActivityResult
	 * treats an OK result from either one the same way.
	 */
	public int REQUESTCODE = 1;
	/**
	 * Sent as the action parameter of /order/verify_code by CancelOrder; both confirm dialogs in
	 * repealClick pass it.
	 */
	private int CANCLE_ORDER = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitvity_rentorder_detial);
		// Has to run before any data is shown, because loadDatas writes into the view fields that
		// initViews assigns.
		initViews();

		DisplayMetrics dm = new DisplayMetrics();// 获取屏幕信息
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// mScreenWidth sizes the QR bitmap in Create2QR and in the QR click dialog, on both paths.
		mScreenWidth = dm.widthPixels;

		// With the parcelable extra no request is made.
		orderDetial = getIntent().getParcelableExtra("orderDetial_1");
		// initDatas answers asynchronously, so until its response arrives orderDetial stays null
		// and the views keep their layout defaults.
		if (orderDetial == null) {
			initDatas();
		} else {
			loadDatas();
		}

	}

	protected int mScreenWidth;
	/**
	 * Appended to the external storage root to build the folder for the fallback share image;
	 * shareImageName is the file written into it.
	 */
	private String shareImagePath = "/bikerent/";
	private String shareImageName = "ic_launcher.png";
	// 分享图片的路径目录
	private String shareImageAbsolutePath;
	/**
	 * Created only for status 10 with a nonzero pay countdown and left null otherwise, which is
	 * why onDestroy checks it.
	 */
	private OrderCountDown orderCountDown = null;

	@SuppressWarnings("deprecation")
	private void initViews() {
		findViewById(R.id.navi_right).setVisibility(View.GONE);
		TextView titleView = (TextView) findView(R.id.navi_title);
		titleView.setText(getString(R.string.order_details));

		findViewById(R.id.navi_back).setOnClickListener(this);
		findViewById(R.id.btn_pay_return_bike).setOnClickListener(this);
		findViewById(R.id.selvedex_phone).setOnClickListener(this);
		// The right navigation item is hidden and the share button is shown in its place.
		findViewById(R.id.navigation_bar_share_to).setVisibility(View.VISIBLE);
		HighlightImageButton shareImageBt = (HighlightImageButton) findViewById(R.id.navigation_bar_share_to);
		shareImageBt.setOnClickListener(this);

		// 二维码
		qrcodeimg = (ImageView) findView(R.id.qrcodeimg);
		qrcodeimg.setOnClickListener(this);
		rent_detial_finishimg = (ImageView) findView(R.id.rent_detial_finishimg);
		rent_detial_payimg = (ImageView) findView(R.id.rent_detial_payimg);
		rent_detial_getbikeimg = (ImageView) findView(R.id.rent_detial_getbikeimg);
		rent_detial_unreturnimg = (ImageView) findView(R.id.rent_detial_unreturnimg);
		rent_detial_outdate = (ImageView) findView(R.id.rent_detial_outdate);
		tv_qrcode_des = (TextView) findViewById(R.id.tv_qrcode_des);

		// 头像
		head = (CircleImageView) findView(R.id.head);
		// 自行车图片
		info_bike_img = (ImageView) findView(R.id.info_bike_img);
		linera_button = (LinearLayout) findView(R.id.linear_button);

		// 按钮显示消失方法
		if (getIntent().getIntExtra("user_type", 0) == 1) {
			// loadDatas does not read user_type, so for statuses 20, 30 and 60 it makes the QR
			// image visible again.
			linera_button.setVisibility(View.GONE);
			qrcodeimg.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Shows the default avatar when the URI is empty or loading fails, and caches results in
	 * memory and on disc.
	 */
	DisplayImageOptions avatarImageOptions = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.avatar_def)
			.showImageForEmptyUri(R.drawable.avatar_def).cacheInMemory(true)
			.cacheOnDisc(true).build();

	/**
	 * The bike and shop options draw images with 8-pixel rounded corners and fall back to their
	 * own placeholder drawables.
	 */
	DisplayImageOptions bikeImageOption = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(8))
			.showImageOnFail(R.drawable.bike_image)
			.showImageForEmptyUri(R.drawable.bike_image).cacheInMemory(true)
			.cacheOnDisc(true).build();

	DisplayImageOptions shopImageOptions = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(8))
			.showImageOnFail(R.drawable.bike_shop_image)
			.showImageForEmptyUri(R.drawable.bike_shop_image)
			.cacheInMemory(true).cacheOnDisc(true).build();

	/**
	 * Expects orderDetial and its user, bike and store to be non-null. The start, end and create
	 * times must be millisecond strings that Long.parseLong accepts; otherwise it throws
	 * NumberFormatException.
	 */
	private void loadDatas() {
		// Status 80 opens a dialog whose confirm calls the company number, and status 65 or 66
		// opens one whose confirm goes to payAndReturnBike. Both dialogs open before the views are
		// filled.
		if (orderDetial.getStatus() == 80) {
			new CommentUtils() {
				@Override
				public void confirmListener() {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.company_phone))));
				}

				@Override
				public void cancelListener() {
				}
			}.commenDialog(context,
					getString(R.string.orderdetail_status_message),
					getString(R.string.orderdetail_status_confirm),
					getString(R.string.orderdetail_status_cancel));
		}
		if (orderDetial.getStatus() == 65 || orderDetial.getStatus() == 66) {
			new CommentUtils() {
				@Override
				public void confirmListener() {
					payAndReturnBike();
				}

				@Override
				public void cancelListener() {
				}
			}.commenDialog(context,
					getString(R.string.orderdetail_status_debt_message),
					getString(R.string.pay_and_renturn_bike),
					getString(R.string.orderdetail_status_cancel));
		}
		// 取得时间是时间戳，要转换时间串才能显示出来
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// With the zone fixed, every device shows the same dates, whatever its own zone setting.
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		// The leading space in this pattern matters: SplitTime on its output gives an empty string
		// at index 0, the date at 1 and the time at 2, which is why every caller reads [1] and
		// [2].
		DateFormat sdf2 = new SimpleDateFormat(" yyyy-MM-dd HH:mm:ss");
		sdf2.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		User user = orderDetial.getUser();
		Bike bike = orderDetial.getBike();
		Store store = orderDetial.getStore();
		order_user_id = orderDetial.getUser_id();
		String start = sdf.format(new Date(Long.parseLong(orderDetial
				.getStart_time())));
		String end = sdf.format(new Date(Long.parseLong(orderDetial
				.getEnd_time())));
		// Counts whole days between end and start, truncated, plus one so both end days count.
		// Start 0 and end 172800000 ms give 2, shown as "3天"; a 36-hour span gives 1, shown as
		// "2天". 1000*3600*24 is 86400000, which fits in an int.
		int rentDays = (int) ((Long.parseLong(orderDetial.getEnd_time()) - Long
				.parseLong(orderDetial.getStart_time())) / (1000 * 3600 * 24));
		((TextView) findViewById(R.id.rent_days_text_view)).setText((rentDays + 1) + "天");
		String creatTime = sdf2.format(new Date(Long.parseLong(orderDetial
				.getCreate_time())));
		String creattime_arry[] = SplitTime(creatTime);
		String getBikeTime = orderDetial.getGet_time();
		// 取消时间
		long cancelTime = orderDetial.getCancelTime();
		TextView repeal_time = (TextView) findView(R.id.repeal_time);
		// A cancel time of 0 means none: the placeholder text is shown and the hour view keeps its
		// layout text.
		if (cancelTime != 0) {
			String cancelTimestring = sdf2.format(new Date(cancelTime));
			String canceltime_arry[] = SplitTime(cancelTimestring);
			repeal_time.setText(canceltime_arry[1]);
			((TextView) findView(R.id.repeal_time_hour))
					.setText(canceltime_arry[2]);
		} else {
			repeal_time.setText(getString(R.string.currently_being_no));
		}
		// 取车时间
		TextView getbike_time = (TextView) findView(R.id.getbike_time);
		// A null or "0" pick-up time shows the placeholder; any other value is parsed as epoch
		// milliseconds.
		if (!(getBikeTime == null) && !getBikeTime.equals("0")) {
			getBikeTime = sdf2.format(new Date(Long.parseLong(getBikeTime)));
			String gettime_arry[] = SplitTime(getBikeTime);
			getbike_time.setText(gettime_arry[1]);
			((TextView) findView(R.id.getbike_time_hour))
					.setText(gettime_arry[2]);
		} else {
			getbike_time.setText(getString(R.string.currently_being_no));
		}
		// 还车时间
		String returnTime = orderDetial.getReturn_time();
		TextView return_bike_time = (TextView) findView(R.id.return_bike_time);

		if (!(returnTime == null) && !returnTime.equals("0")) {
			returnTime = sdf2.format(new Date(Long.parseLong(returnTime)));
			String returntime_arry[] = SplitTime(returnTime);
			return_bike_time.setText(returntime_arry[1]);
			((TextView) findView(R.id.return_bike_time_hour))
					.setText(returntime_arry[2]);
		} else {
			return_bike_time.setText(getString(R.string.currently_being_no));
		}
		// 租车时间
		((TextView) findViewById(R.id.order_number)).setText(orderDetial
				.getOrder_no());
		((TextView) findView(R.id.rent_start)).setText(start);
		((TextView) findView(R.id.rent_over)).setText(end);
		// 订单生成时间
		((TextView) findView(R.id.order_time)).setText(creattime_arry[1]);
		((TextView) findView(R.id.order_time_hour)).setText(creattime_arry[2]);
		// 租车要求
		((TextView) findView(R.id.remark)).setText(orderDetial.getDesc());
		// 价格显示
		((TextView) findView(R.id.bike_rent)).setText(orderDetial
				.getRent_price() + getString(R.string.dollar));
		((TextView) findView(R.id.pledge_money)).setText(orderDetial
				.getDeposit_price()
				+ orderDetial.getCredit_deposit_price()
				+ getString(R.string.dollar));
		((TextView) findView(R.id.gross_amount)).setText(orderDetial
				.getTotal_price() + getString(R.string.dollar));
		((TextView) findViewById(R.id.tv_orderdetial_nodeposit)).setText(orderDetial.getCredit_deposit_price() + getString(R.string.dollar));
		// 店铺信息
		((TextView) findView(R.id.shop_name)).setText(store.getName());
		((TextView) findView(R.id.shop_major)).setText(store.getMain_business());
		TextView shop_addr = (TextView) findView(R.id.shop_addr);
		// When the province equals the city, the province is left out so the same name is not
		// printed twice.
		if (store.getProvince().equals(store.getCity())) {
			shop_addr.setText(store.getCity() + store.getDistrict()
					+ store.getStreet());
		} else {
			shop_addr.setText(store.getProvince() + store.getCity()
					+ store.getDistrict() + store.getStreet());
		}
		((TextView) findView(R.id.shop_tel)).setText(store.getTelephone());
		// 负责人
		String realName = "";
		// A null real name becomes empty, so the label ends in ": " instead of the word null.
		if (user.getReal_name() == null) {
			realName = "";
		} else {
			realName = user.getReal_name();
		}

		TextView name = (TextView) findView(R.id.name);
		name.setText(getString(R.string.store_keeper) + ": " + realName);
		TextView manager_tel = (TextView) findView(R.id.manager_tel);
		manager_tel.setText(getString(R.string.phone_str) + ": "
				+ user.getMobile());
		manager_tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number is recovered from the label text itself. Splitting on ": " with a
				// limit of 2 keeps everything after the first separator, so the label set above
				// must keep that exact separator.
				String parts[] = ((TextView) v).getText().toString().trim()
						.split(": ", 2);
				if (parts[1] != null) {
					startActivity(new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + parts[1])));
				}
			}
		});

		// 自行车参数
		TextView bike_brand = (TextView) findView(R.id.bike_brand);
		// A brand equal to this literal after trimming shows the series alone; any other brand is
		// put in front of the series.
		if (bike.getBrand_name().trim().equals("其它")) {
			bike_brand.setText(bike.getSeries());
		} else {
			bike_brand.setText(bike.getBrand_name() + bike.getSeries());
		}

		((TextView) findView(R.id.bike_size)).setText(bike.getFrame_size()
				+ bike.getFrame_size_unit());
		((TextView) findView(R.id.bike_color)).setText(bike.getColor());

		// 图片显示

		if (!(bike.getImages() == null || bike.getImages().size() == 0)) {
			// Only the first image's thumbnail is shown; with a null or empty list the layout
			// image stays.
			imageLoader.displayImage(bike.getImages().get(0).getThumb(),
					info_bike_img, bikeImageOption);
		}
		// With no avatar object there is no URI to give the loader, so the default drawable is set
		// directly.
		if (user.getAvatar() != null) {
			imageLoader.displayImage(user.getAvatar().getThumb(), head,
					avatarImageOptions);
		} else {
			head.setImageResource(R.drawable.avatar_def);
		}
		if (store.getLogo() != null) {
			imageLoader.displayImage(store.getLogo().getThumb(),
					(ImageView) findView(R.id.store_logo), shopImageOptions);
		}

		// isFromOrderList is false here, so each !isFromOrderList test below holds and the
		// from_order_list extra is not consulted.
		boolean isFromOrderList = false;
		if (isFromOrderList
				&& getIntent()
						.getBooleanExtra("from_order_list", false /*
																 * default
																 * value
																 */)) {
			findViewById(R.id.linear_button).setVisibility(View.GONE);
		}

		int status = orderDetial.getStatus();
		// Each status turns on its own badge; the pay, pick-up, return and overdue branches also
		// hide the other badges.
		if (status == 10) {// 待支付
			rent_detial_payimg.setVisibility(View.VISIBLE);
			rent_detial_payimg.setOnClickListener(this);
			// The countdown runs for getPayCountdownTime() milliseconds and ticks every 1000 ms; a
			// value of 0 starts no timer and keeps the container hidden.
			if(!isFromOrderList && orderDetial.getPayCountdownTime() != 0){
				orderCountDown = new OrderCountDown(orderDetial.getPayCountdownTime(), 1000);
				orderCountDown.start();
				findViewById(R.id.count_down_container).setVisibility(View.VISIBLE);
			}
		} else if (status == 20) {// 待取车
			if (!isFromOrderList) {
				// Statuses 20, 30 and 60 show the QR with a hint line, and the hint colour differs
				// per status.
				findViewById(R.id.qrcodeimg).setVisibility(View.VISIBLE);

				tv_qrcode_des.setVisibility(View.VISIBLE);
				tv_qrcode_des.setText("店家扫一扫即可提车");
				tv_qrcode_des.setTextColor(getResources().getColor(
						R.color.light_green));
			}

			((Button) findViewById(R.id.btn_repeal)).setText("查看账单");
			rent_detial_getbikeimg.setVisibility(View.VISIBLE);
			rent_detial_payimg.setVisibility(View.GONE);
			rent_detial_outdate.setVisibility(View.GONE);
		} else if (status == 30) {// 骑行中
			if (!isFromOrderList) {
				findViewById(R.id.qrcodeimg).setVisibility(View.VISIBLE);

				tv_qrcode_des.setVisibility(View.VISIBLE);
				tv_qrcode_des.setText("店家扫一扫即可还车");
				tv_qrcode_des.setTextColor(getResources().getColor(
						R.color.text_line_orange));
			}

			rent_detial_unreturnimg.setVisibility(View.VISIBLE);
			rent_detial_getbikeimg.setVisibility(View.GONE);
			rent_detial_payimg.setVisibility(View.GONE);
			rent_detial_outdate.setVisibility(View.GONE);
		} else if (status == 90) {// 已完成(已结算)
			findViewById(R.id.rent_detial_finishimg).setVisibility(View.VISIBLE);
		} else if (status == 60) {// 已超出归还时间
			rent_detial_finishimg.setVisibility(View.GONE);
			rent_detial_unreturnimg.setVisibility(View.GONE);
			rent_detial_getbikeimg.setVisibility(View.GONE);
			rent_detial_payimg.setVisibility(View.GONE);
			rent_detial_outdate.setVisibility(View.VISIBLE);
			if (!isFromOrderList) {
				findViewById(R.id.qrcodeimg).setVisibility(View.VISIBLE);

				tv_qrcode_des.setVisibility(View.VISIBLE);
				tv_qrcode_des.setText("店家扫一扫即可还车");
				tv_qrcode_des.setTextColor(getResources().getColor(R.color.red));
			}

		} else if (status == 40 || status == 70 || status == 50) {
			findViewById(R.id.rent_detial_wating_refund).setVisibility(View.VISIBLE);
		} else if (status == 80) { // 已关闭（异常订单）
			findViewById(R.id.rent_detial_closed).setVisibility(View.VISIBLE);
			findViewById(R.id.selvedex_phone).setVisibility(View.VISIBLE);
		}else if(status == 0){ //订单异常
			findViewById(R.id.rent_detial_unnormal).setVisibility(View.VISIBLE);
		} else if (status == 65 || status == 66) {// 带还车欠费

			findViewById(R.id.rent_detial_debt).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_pay_return_bike).setVisibility(View.VISIBLE);
		}else if (status == 95) { // 已评价
			findViewById(R.id.rent_detial_finishimg).setVisibility(View.VISIBLE);
		}

		// The QR carries the logged-in user's id, which can differ from the order's own user id.
		final long user_id = loginUser.getUser_id();
		order_id = orderDetial.getOrder_id();
		order_status = orderDetial.getStatus();

		final String deal_code = orderDetial.getDeal_code();

		// 生成二维码
		if (order_status == 20 || order_status == 30 || order_status == 60) {
			// The user id, order id, status and deal code are appended as query text and the whole
			// string is encoded by Create2QR. Only these three statuses get a clickable QR; every
			// other status leaves it non-clickable and uri unset.
			uri = "http://www.bikerent.example/bar_code?content=user_id=" + user_id
					+ "&order_id=" + order_id + "&order_status=" + order_status
					+ "&deal_code=" + deal_code;
			Create2QR(uri);
			qrcodeimg.setClickable(true);
		} else if (order_status == 10) {
			qrcodeimg.setClickable(false);
		} else {
			qrcodeimg.setClickable(false);
		}

		// For the order's own user the confirm buttons are hidden. Status 10 shows the repeal
		// layout, 20 the cancel layout and the finished statuses the bill detail; in that last
		// case repealBtnLayout keeps its layout visibility.
		if (loginUser.getUser_id() == orderDetial.getUser_id()) {
			findView(R.id.confirm_getbike).setVisibility(View.GONE);
			findView(R.id.confirm_returnbike).setVisibility(View.GONE);
			if (orderDetial.getStatus() == 10) { // 代支付状态
				findView(R.id.repealBtnLayout).setVisibility(View.VISIBLE);
				findView(R.id.detail_bill).setVisibility(View.GONE);
				findView(R.id.cancel_order_layout).setVisibility(View.GONE);
			} else if (orderDetial.getStatus() == 20) {// 代提车状态
				findView(R.id.repealBtnLayout).setVisibility(View.GONE);
				findView(R.id.detail_bill).setVisibility(View.GONE);
				findView(R.id.cancel_order_layout).setVisibility(View.VISIBLE);
			} else if (order_status == 40 || order_status == 50
					|| order_status == 70 || order_status == 95
					|| order_status == 90) {
				findView(R.id.detail_bill).setVisibility(View.VISIBLE);
				findView(R.id.cancel_order_layout).setVisibility(View.GONE);
			} else {
				findView(R.id.repealBtnLayout).setVisibility(View.GONE);
				findView(R.id.detail_bill).setVisibility(View.GONE);
				findView(R.id.cancel_order_layout).setVisibility(View.GONE);
			}
		} else {
			// For any other viewer the repeal layout is hidden, the bill shows for finished
			// statuses, and the pick-up or return confirm button shows for status 20, or for 30
			// and 60.
			findView(R.id.repealBtnLayout).setVisibility(View.GONE);
			if (order_status == 40 || order_status == 50 || order_status == 70
					|| order_status == 95 || order_status == 90) {
				findView(R.id.detail_bill).setVisibility(View.VISIBLE);
			}
			if (orderDetial.getStatus() == 20) {
				findViewById(R.id.confirm_getbike).setVisibility(View.VISIBLE);
			} else if (orderDetial.getStatus() == 30
					|| orderDetial.getStatus() == 60) {
				findView(R.id.confirm_returnbike).setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * chr starts empty, so null, empty and any string of 14 characters or fewer all return "".
	 * Longer strings have indexes 8 to 13 starred: an 18-character string keeps its first 8 and
	 * last 4 characters with six '*' between.
	 */
	public String maskIdNumber(String number) {
		char[] chr = "".toCharArray();
		String masked = "";
		if (!(number == null || number.equals(""))) {
			if (number.length() > 14) {
				chr = number.toCharArray();
				chr[8] = '*';
				chr[9] = '*';
				chr[10] = '*';
				chr[11] = '*';
				chr[12] = '*';
				chr[13] = '*';
			}
			masked = new String(chr);
		} else {
			masked = "";
		}
		return masked;
	}

	// 处理二维码方法
	public void Create2QR(String uri) {
		Bitmap bitmap;
		try {
			// The bitmap is sized to the screen width. If it is null or a WriterException is
			// thrown, the image keeps what it showed before and the exception is only printed.
			bitmap = BitmapUtil.createQRCode(uri, mScreenWidth);
			if (bitmap != null) {
				qrcodeimg.setImageBitmap(bitmap);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	private void initDatas() {
		// A missing extra gives order_id 0, which is posted as it is.
		order_id = getIntent().getLongExtra("order_id", 0);
		Log.i("App_log", "order_id:" + order_id);

		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		HttpClient.post("/order/detail", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				OrderDetialResponse response = JSONParser.fromJson(
						responseString, OrderDetialResponse.class);
				// Only a successful response loads the order; a failed response or network failure
				// leaves the screen unfilled without a message.
				if (response.isSuccess()) {
					orderDetial = response.getData();
					loadDatas();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}
		});
	}

	/**
	 * Being an inner class lets the timer reach the activity's views. Each tick writes the
	 * remaining time through OrderUtil.formatCountDownTime. On finish it hides the container and
	 * opens MyOrderListActivity with FLAG_ACTIVITY_CLEAR_TOP, without finishing this activity
	 * itself.
	 */
	class OrderCountDown extends CountDownTimer{
		public OrderCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			findViewById(R.id.count_down_container).setVisibility(View.GONE);
			startActivity(new Intent().setClass(RentOrderDetialActivity.this, MyOrderListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			((TextView)findViewById(R.id.count_down)).setText(OrderUtil.formatCountDownTime(millisUntilFinished));
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.qrcodeimg:
			LayoutInflater factory = LayoutInflater.from(this); // 视图容器
			final View qrCodeView = factory.inflate(
					R.layout.activity_showqrcode, null);
			ImageView img = (ImageView) qrCodeView
					.findViewById(R.id.qr_code_img);
			// 处理二维码
			Bitmap bitmap;
			try {
				// The dialog builds a new screen-width bitmap from uri instead of reusing the one
				// already shown in qrcodeimg.
				bitmap = BitmapUtil.createQRCode(uri, mScreenWidth);
				if (bitmap != null) {
					img.setImageBitmap(bitmap);
				}
			} catch (WriterException e) {
				e.printStackTrace();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(
					qrCodeView);
			builder.show();
			break;
		case R.id.btn_pay_return_bike:
			payAndReturnBike();
			break;
		case R.id.selvedex_phone:
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.company_phone))));
			break;
		case R.id.rent_detial_payimg:
			// The order's price and time fields are forwarded so PayActivity has them without
			// another request; the real name comes from the app's current user, not from the
			// order.
			intent = new Intent(this, PayActivity.class);
			intent.putExtra("order_id", order_id);
			intent.putExtra("from_order_detail", true);
			intent.putExtra("order_no", orderDetial.getOrder_no());
			intent.putExtra("order_user_real_name", Application.getInstance().getUser(User.class).getReal_name());
			intent.putExtra("bike_brand_series", orderDetial.getBike().getBrand_name());
			intent.putExtra("total_price", orderDetial.getTotal_price());
			intent.putExtra("start_time", orderDetial.getStart_time());
			intent.putExtra("end_time", orderDetial.getEnd_time());
			intent.putExtra("deposit_price", orderDetial.getDeposit_price());
			intent.putExtra("total_price", orderDetial.getTotal_price());
			intent.putExtra("rent_price", orderDetial.getRent_price());
			intent.putExtra("amount", orderDetial.getAmount());
			startActivity(intent);
			break;
		case R.id.navi_back:
			finish();
			break;
		case R.id.navigation_bar_share_to:
			// Sharing starts with a bike info request; the share sheet opens only from its success
			// callback.
			getBikeDetails();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The payment countdown ends with this screen, so it opens no order list later.
		if (orderCountDown != null) {
			orderCountDown.cancel();
		}
	}

	public void payAndReturnBike() {
		Intent intent = new Intent(this, PayActivity.class);
		// Marks the payment as a debt payment and passes only the order id, unlike the full field
		// list sent from the pay image.
		intent.putExtra("isDebt", true);
		intent.putExtra("order_id", order_id);
		intent.putExtra("from_order_detail", true);
		startActivity(intent);
	}

	// 确认提车
	public void confirmCarGetClick(View view) {
		// Only status 20 can confirm pick-up; it hands off to DealConfirmActivity with action 10.
		if (order_status != 20) {
			showToast(getString(R.string.alert_unable_pickup));
		} else {
			indirectConfirm(10);
		}
	}

	// 确认还车
	public void confirmCarReturnClick(View view) {
		// Return confirmation is allowed for statuses 30 and 60 and goes to BikeReturnActivity for
		// a result.
		if (order_status == 30 || order_status == 60) {
			Intent intent = new Intent(this, BikeReturnActivity.class);
			intent.putExtra("order_id", order_id);
			startActivityForResult(intent, REQUESTCODE);
		} else {
			showToast(getString(R.string.alert_confirmed_bike));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from either child started with REQUESTCODE closes this screen; any other
		// result keeps it open.
		if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
			finish();
		}
	}

	// 账单详情
	public void billDetailClick(View view) {
		Intent intent;
		// Status 10 opens payment and finishes this screen, while finished statuses open
		// BillDetailActivity and keep it; other statuses do nothing.
		if (order_status == 10) {
			if (orderDetial != null) {
				Log.i("App_log", "orderDetial:\n" + orderDetial.toString());
			}
			intent = new Intent(this, PayActivity.class);
			intent.putExtra("from_order_detail", true);
			intent.putExtra("order_id", order_id);
			startActivity(intent);
			finish();
		} else if (order_status == 40 || order_status == 50 || order_status == 70
				|| order_status == 95 || order_status == 90) {
			if (orderDetial != null) {
				Log.i("App_log", "orderDetial:\n" + orderDetial.toString());
			}
			intent = new Intent(this, BillDetailActivity.class);
			intent.putExtra("order_id", order_id);
			startActivity(intent);
		}
	}

	// 撤销或者退货
	public void repealClick(View view) {
		Log.i("app_debug", "order_status:" + order_status);
		// A pending-payment order is cancelled only after the dialog is confirmed; the confirm
		// shows a toast and then calls CancelOrder.
		if (order_status == 10) {// 未支付状态
			Log.i("app_debug", "撤销订单:" + order_status);
			new CommentUtils() {
				@Override
				public void confirmListener() {
					showToast(getString(R.string.alert_unregistering),
							Toast.LENGTH_SHORT);
					CancelOrder(CANCLE_ORDER);
				}

				@Override
				public void cancelListener() {
				}
			}.commenDialog(context, getString(R.string.alert_confirm_undo_1),
					getString(R.string.confirm_str),
					getString(R.string.alert_think_and_think));
		} else if (order_status == 10 || order_status == 30) {
			// Status 30 only gets a refusal toast and no request is made.
			showToast(getString(R.string.alert_no_cancel_order));
		} else {
			// Every other status gets a different dialog message but the same cancel request.
			new CommentUtils() {

				@Override
				public void confirmListener() {
					showToast(getString(R.string.alert_unregistering),
							Toast.LENGTH_SHORT);
					CancelOrder(CANCLE_ORDER);
				}

				@Override
				public void cancelListener() {
				}
			}.commenDialog(context, getString(R.string.alert_confirm_undo),
					getString(R.string.confirm_str),
					getString(R.string.alert_think_and_think));
		}
	}

	private void showShare(Bike bike) {
		// The SDK is initialised on each share, just before the share sheet is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(String.format(getString(R.string.share_title_rent_order),
				bike.getRent_per_day(), bike.getPrice()));

		oks.setTitleUrl("www.bikerent.example/share"); // 标题的超链接
		// text是分享文本
		oks.setText(getString(R.string.share_text_rent_order));
		// imagePath是图片的本地路径
		if (bike.getImages().size() == 0
				|| bike.getImages().get(0).getThumb() == null) {// 无自行车图片或图片链接出错
			initShareImagePath();
			oks.setImagePath(shareImageAbsolutePath + shareImageName);
		} else {
			oks.setImageUrl(bike.getImages().get(0).getThumb());
		}
		oks.setUrl("www.bikerent.example/share"); // 链接的接口地址
		oks.setComment(getString(R.string.share_comment_rent_order));
		oks.setSite(getString(R.string.app_name)); // site是分享此内容的网站名称
		oks.setSiteUrl("www.bikerent.example/share");
		// 启动分享GUI
		oks.show(this);
	}

	private void initShareImagePath() {
		try {
			// The fallback goes on external storage when it is mounted, and otherwise in the app's
			// internal files directory.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				shareImageAbsolutePath = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ shareImagePath;
				File file = new File(shareImageAbsolutePath);
				if (!file.exists()) {
					// The result of mkdirs is only logged; a failure surfaces later when the
					// bitmap is saved.
					boolean isSuccess = file.mkdirs();
					if (isSuccess) {
						Log.i("App_log",
								"success to create dirs:" + file.getPath());
					}
				}
			} else {
				shareImageAbsolutePath = getFilesDir().getAbsolutePath() + "/";
			}
			Log.i("App_log", "shareImageAbsolutePath:"
					+ shareImageAbsolutePath);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.mipmap.ic_launcher);
			File file = new File(shareImageAbsolutePath + shareImageName);
			// An existing file is reused and not overwritten, so the launcher icon is written at
			// most once per location.
			if (!file.exists()) {
				ImageUtils.saveBitmap(shareImageAbsolutePath, shareImageName,
						bitmap);
			} else {
				Log.i("App_log", file.getPath() + ",has existed");
			}
		} catch (Exception e) {
			// Any exception is only printed, and showShare goes on with whatever path was set.
			e.printStackTrace();
		}
	}

	public String[] SplitTime(String time) {
		// Splits on single spaces; see the sdf2 pattern in loadDatas for why index 0 is empty.
		return time.split(" ");
	}

	private void CancelOrder(int actionCode) {
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		params.put("action", actionCode);
		Log.i("app_debug", "cancel params" + params.toString());
		HttpClient.post("/order/verify_code", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						BaseResponse response = JSONParser.fromJson(
								responseString, BaseResponse.class);
						// On success the order list is brought forward with
						// FLAG_ACTIVITY_CLEAR_TOP and this screen finishes; a refusal or a network
						// failure only shows the failure toast.
						if (response.isSuccess()) {
							showToast(getString(R.string.alert_success_cancel_order));
							startActivity(new Intent()
									.setClass(RentOrderDetialActivity.this,
											MyOrderListActivity.class)
									.setFlags(
											Intent.FLAG_ACTIVITY_CLEAR_TOP));
							finish();
						} else {
							showToast(getString(R.string.alert_failed_cancel_order));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.i("app_debug", "onFailure");
						showToast(getString(R.string.alert_failed_cancel_order));
					}
				});
	}

	/**
	 * 获取自行车详情及分享
	 * */
	private void getBikeDetails() {

		// Nothing to share before initDatas' response has loaded the order.
		if (orderDetial == null) {
			return;
		}
		RequestParams params = new RequestParams();
		// The bike id comes from the loaded order, but the share title and image use the freshly
		// fetched bike.
		params.put("bike_id", orderDetial.getBike().getBike_id());
		HttpClient.post("/merchant/bike/info", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						BikeDetailResponse response = JSONParser.fromJson(
								responseString, BikeDetailResponse.class);
						// Only a successful response reaches showShare; the failure callback is
						// empty.
						if (response.isSuccess(RentOrderDetialActivity.this)) {
							Bike bike = response.getBike();
							Log.i("app_debug", "bike" + bike.toString());

							showShare(bike);

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}
				});

	}

	private void indirectConfirm(int action) {
		// Sends the logged-in user's id as to_user_id and the order's current status; the result
		// comes back through onActivityResult with REQUESTCODE.
		Intent intent = new Intent(RentOrderDetialActivity.this,
				DealConfirmActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("order_id", order_id);
		intent.putExtra("to_user_id", loginUser.getUser_id());
		intent.putExtra("order_status", orderDetial.getStatus());
		startActivityForResult(intent, REQUESTCODE);
	}

}
