/*
 * Lets the user choose a borrow date, a return date, a daily price band, a bike type and any
 * number of brands, then packs them into a FiltrateToServer and opens BikeFiltrateListActivity
 * with it. onCreate builds the views in initView and then calls loadData, which fetches brands and
 * price bands from "/bike/preseek"; both the success and the failure callback fill the labels
 * through initData. Click handlers keep the selection in fields: priceIndex for the price band,
 * bikeType for the type button and the checked state of the twelve views in brandListTv.
 * filtrateBikes reads those fields and the two date labels when the submit button is pressed.
 */
package cn.com.selvedex.app.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.BikeType;
import cn.com.selvedex.app.model.Brand;
import cn.com.selvedex.app.model.Filtrate;
import cn.com.selvedex.app.model.FiltrateToServer;
import cn.com.selvedex.app.model.Price;
import cn.com.selvedex.app.net.BikeTypeResponse;
import cn.com.selvedex.app.net.PreSeekResponse;
import cn.com.selvedex.app.util.CommentUtils;
import cn.com.selvedex.app.view.MyRadioGroup;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.FileUtils;
import totem.util.JSONParser;
import totem.widget.HighlightRelativeLayout;

public class FiltrateActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Assigned in onCreate to the newest instance of this activity.
	 */
	public static Activity filtrateActivity;

	private HighlightRelativeLayout borrowDateDropDown, backDateDropDown;

	private TextView borrowDateText, backDateText;
	private List<Brand> brands;
	/**
	 * Names shown by brandListTv, position by position. loadData appends to it on success and
	 * replaces it with a fixed twelve-name array on failure.
	 */
	private List<String> brandList = new ArrayList<String>();

	/**
	 * Twelve brand views added by initView in layout order, each tagged with its own index. Index
	 * 0 is the no-limit choice and the last index is the "其他" choice.
	 */
	private List<CheckedTextView> brandListTv = new ArrayList<CheckedTextView>();

	/**
	 * Entry 0 is an empty Price meaning no limit, followed by the server's bands. initData and
	 * filtrateBikes use bands only when there are at least six entries.
	 */
	private ArrayList<Price> priceList = new ArrayList<Price>();

	/**
	 * Position in priceList of the chosen band, set by onClick. 0 means no price filter.
	 */
	private int priceIndex = 0;
	private TextView tv_filtrate_price1;
	private TextView tv_filtrate_price2;
	private TextView tv_filtrate_price3;
	private TextView tv_filtrate_price4;
	private TextView tv_filtrate_price5;
	private TextView tv_filtrate_price6;

	private RadioButton rb_filtrate_biketype1;
	private RadioButton rb_filtrate_biketype2;
	private RadioButton rb_filtrate_biketype3;
	private RadioButton rb_filtrate_biketype4;
	private RadioButton rb_filtrate_biketype5;
	private RadioButton rb_filtrate_biketype6;

	private MyRadioGroup rg_filtrate_type1;

	/**
	 * How far past today the borrow picker may go. Example: 2 gives 2*24*60*60*1000 = 172,800,000
	 * ms; 0 gives three hours instead, so only today can be picked. firstRentableDate resets it.
	 */
	int addDays = 2;

	private int mYear; // 租车年
	private int mMonth; // 租车月
	private int mDay;

	Calendar borrowCalendar = Calendar.getInstance();

	Calendar backCalendar = Calendar.getInstance();

	DatePicker mBackDatePicker;

	/**
	 * Borrow date in "year-month-day" form without zero padding, set by borrowDateSetListener.
	 * While it is still empty, the return picker's parse fails and that picker starts from the
	 * current time.
	 */
	String borrowDateString = "";
	String backDateString = "";
	String currentDateString = "";

	DateFormat format;
	/**
	 * Today as yyyy-MM-dd in the device zone. onCreate sets it before initView, which shows it on
	 * both date labels and parses it for the borrow picker's range.
	 */
	String date;
	long addTimeInMills;
	private RadioButton selectRb_biketype;
	private Object filtrateBike;

	/**
	 * Text of the checked type button, or "" for the first button. filtrateBikes matches it
	 * against type_name.
	 */
	String bikeType = "";

	/**
	 * date must be set before initView, and initView must fill brandListTv before a loadData
	 * callback calls initData, which indexes that list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filtrate);
		filtrateActivity = this;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		date = sdf.format(new Date());

		initView();
		loadData();
	}

	/**
	 * 加载网络数据
	 * 
	 */
	private void loadData() {
		// Sends the request with no parameters. The result arrives later in one of the two
		// callbacks, and both end in initData.
		RequestParams params = new RequestParams();
		HttpClient.get("/bike/preseek", params, new TextHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								// On failure the twelve fixed names match brandListTv's twelve
								// views exactly. priceList stays empty, so initData leaves the
								// price labels unchanged.
								CommentUtils.showToast(
										getString(R.string.network_or_server_error),
										Toast.LENGTH_SHORT);
								String[] brandNames = { "不 限", "捷安特", "美利达", "\u9a93\u9a70",
										"喜德盛", "UCC", "崔克", "闪电", "凯路仕", "福玛特",
										"富士", "其他" };
								brandList = Arrays.asList(brandNames);
								initData();
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString) {
								// getData supplies both the brand list and the price bands.
								PreSeekResponse response = JSONParser
										.fromJson(responseString,
												PreSeekResponse.class);
								Filtrate filtrate = response.getData();
								brands = filtrate.getBrand();
								// "不 限" must come first and "其他" last. Index 0 is the unrestricted
								// choice, and the last view maps to brand value -1 in filtrateBikes.
								// Fewer than ten brands leave empty names, whose views are hidden.
								brandList.add("不 限");
								for (int i = 0; i < filtrate.getBrand().size(); i++) {
									brandList.add(brands.get(i).getName());
								}
								// Pads until the list is one short of the view count, so the final
								// "其他" lands on the last view. Example: 5 brands gives 1 + 5 = 6
								// entries, padded to 11, then 12. With more than ten brands no
								// padding happens, and initData shows only the first twelve
								// entries.
								while (brandList.size() < brandListTv.size() - 1) {
									brandList.add("");
								}
								brandList.add("其他");
								// 添加不限
								priceList.add(new Price());
								// Bands from the server follow the no-limit entry, so a band's
								// position equals the priceIndex its label sets.
								for (int i = 0; i < filtrate.getPrice().size(); i++) {
									priceList.add(filtrate.getPrice().get(i));
								}
								initData();
							}
						});
	}

	/**
	 * Each brand view gets its name. Index 0 is coloured as selected and the rest as unselected,
	 * matching the checked state that initView gives.
	 */
	private void initData() {
		// brandList needs at least as many entries as brandListTv (twelve), or get() throws. The
		// success path pads it with empty names up to that.
		for (int i = 0; i < brandListTv.size(); i++) {
			brandListTv.get(i).setText(brandList.get(i));
			// INVISIBLE, not GONE, so an empty slot keeps its space and the grid does not shift.
			brandListTv.get(i).setVisibility(brandList.get(i).length() == 0 ? View.INVISIBLE : View.VISIBLE);
			if (i == 0) {
				brandListTv.get(i).setTextColor(
						getResources().getColor(R.color.text_white));
			} else {
				brandListTv.get(i).setTextColor(
						getResources().getColor(R.color.text_white_h));
			}
		}

		// 价格区间未加载时不更新价格标签
		if (priceList.size() < 6) {
			return;
		}

		// Band 1 shows only its high bound, bands 2 to 4 show low-high, and band 5 shows only its
		// low bound. Example: a high of 20 gives "¥ 20以下" and a low of 100 gives "¥ 100+". Label 1
		// keeps its layout text, and entries past index 5 are never shown or selectable.
		tv_filtrate_price2.setText("¥ "
				+ priceList.get(1).getRent_per_day_high() + "以下");

		tv_filtrate_price3.setText("¥ "
				+ priceList.get(2).getRent_per_day_low()
				+ "-"
				+ priceList.get(2).getRent_per_day_high());

		tv_filtrate_price4.setText("¥ "
				+ priceList.get(3).getRent_per_day_low()
				+ "-"
				+ priceList.get(3).getRent_per_day_high());

		tv_filtrate_price5.setText("¥ "
				+ priceList.get(4).getRent_per_day_low()
				+ "-"
				+ priceList.get(4).getRent_per_day_high());

		tv_filtrate_price6.setText("¥ "
				+ priceList.get(5).getRent_per_day_low() + "+");
	}

	/**
	 * Must run before loadData's callbacks, because it creates the label fields and the brand view
	 * list that initData writes to.
	 */
	private void initView() {
		((TextView) findViewById(R.id.navi_title)).setText("筛选车辆");
		findViewById(R.id.bike_list_navi_right).setVisibility(View.GONE);
		findViewById(R.id.navi_back).setOnClickListener(this);
		// Both date labels sit inside containers that use the same inner id, so each is found
		// through its parent.
		borrowDateText = (TextView) findViewById(R.id.filtrat_borrow_date)
				.findViewById(R.id.drop_down_text);
		borrowDateText.setText(date);
		backDateText = (TextView) findViewById(R.id.filtrate_back_date)
				.findViewById(R.id.drop_down_text);
		backDateText.setText(date);

		borrowDateDropDown = (HighlightRelativeLayout) findViewById(R.id.filtrat_borrow_date);
		// Fixed to Asia/Shanghai, so parsed dates become that zone's midnight whatever the device
		// zone is. Every picker range and the times sent by filtrateBikes depend on this.
		format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// The same format parses date, both labels and borrowDateString.
		format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		borrowDateDropDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These first values from the current time are overwritten once date parses.
				Calendar c = Calendar.getInstance();
				c.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
				try {
					c.setTimeInMillis(format.parse(date).getTime());
					mYear = c.get(Calendar.YEAR);
					mMonth = c.get(Calendar.MONTH);
					mDay = c.get(Calendar.DAY_OF_MONTH);
					DatePickerDialog borrowDatePickerDialog = new MyDatePickerDialog(
							FiltrateActivity.this, borrowDateSetListener,
							mYear, mMonth, mDay);
					DatePicker borrowDatePicker = borrowDatePickerDialog
							.getDatePicker();
					// Lower bound is today's midnight plus two hours, which still falls on today.
					borrowDatePicker.setMinDate(format.parse(date).getTime()
							+ (1000 * 3600 * 2));
					// Upper bound is today's midnight plus addTimeInMills, so addDays 2 allows
					// today and the next two days.
					if (addDays == 0) {
						addTimeInMills = 3 * 3600 * 1000;
					} else {
						addTimeInMills = addDays * 24 * 60 * 60 * 1000;
					}
					borrowDatePicker.setMaxDate(format.parse(date).getTime()
							+ addTimeInMills);
					borrowDatePickerDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		backDateDropDown = (HighlightRelativeLayout) findViewById(R.id.filtrate_back_date);
		// The return picker starts at the borrow date and allows that day plus the next six days
		// (1000*3600*24*6 = 518,400,000 ms).
		backDateDropDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Calendar c = Calendar.getInstance();
				c.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
				try {
					long backTimeStamp = format.parse(borrowDateString)
							.getTime();
					c.setTimeInMillis(backTimeStamp);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
				// 选择还车日期的。
				DatePickerDialog backDatePickerDialog = new MyDatePickerDialog(
						FiltrateActivity.this, backDateSetListener, mYear,
						mMonth, mDay);
				mBackDatePicker = backDatePickerDialog.getDatePicker();
				mBackDatePicker.setMinDate(c.getTimeInMillis());
				mBackDatePicker.setMaxDate(c.getTimeInMillis()
						+ (1000 * 3600 * 24 * 6));
				backDatePickerDialog.show();
				hideSoftKeyBoard(v);
			}
		});

		tv_filtrate_price1 = (TextView) findViewById(R.id.tv_filtrate_price1);
		tv_filtrate_price2 = (TextView) findViewById(R.id.tv_filtrate_price2);
		tv_filtrate_price3 = (TextView) findViewById(R.id.tv_filtrate_price3);
		tv_filtrate_price4 = (TextView) findViewById(R.id.tv_filtrate_price4);
		tv_filtrate_price5 = (TextView) findViewById(R.id.tv_filtrate_price5);
		tv_filtrate_price6 = (TextView) findViewById(R.id.tv_filtrate_price6);
		tv_filtrate_price2.setOnClickListener(this);
		tv_filtrate_price3.setOnClickListener(this);
		tv_filtrate_price4.setOnClickListener(this);
		tv_filtrate_price5.setOnClickListener(this);
		tv_filtrate_price6.setOnClickListener(this);
		tv_filtrate_price1.setOnClickListener(this);

		rg_filtrate_type1 = (MyRadioGroup) findViewById(R.id.rg_filtrate_type1);
		// Checks the first button of the first row by default. rdClick treats that same button as
		// "no type".
		RadioButton rb = (RadioButton) ((LinearLayout) rg_filtrate_type1
				.getChildAt(0)).getChildAt(0);
		rb.setChecked(true);
		rb_filtrate_biketype1 = (RadioButton) findViewById(R.id.rb_filtrate_biketype1);
		rb_filtrate_biketype2 = (RadioButton) findViewById(R.id.rb_filtrate_biketype2);
		rb_filtrate_biketype3 = (RadioButton) findViewById(R.id.rb_filtrate_biketype3);
		rb_filtrate_biketype4 = (RadioButton) findViewById(R.id.rb_filtrate_biketype4);
		rb_filtrate_biketype5 = (RadioButton) findViewById(R.id.rb_filtrate_biketype5);
		rb_filtrate_biketype6 = (RadioButton) findViewById(R.id.rb_filtrate_biketype6);
		rb_filtrate_biketype1.setOnClickListener(this);
		rb_filtrate_biketype2.setOnClickListener(this);
		rb_filtrate_biketype3.setOnClickListener(this);
		rb_filtrate_biketype4.setOnClickListener(this);
		rb_filtrate_biketype5.setOnClickListener(this);
		rb_filtrate_biketype6.setOnClickListener(this);

		((CheckedTextView) findViewById(R.id.brand_filtrate1).findViewById(
				R.id.tv_filtrate_price1)).setChecked(true);

		// Four rows of three. The index is row*3 + column, and filtrateBikes sends it as the brand
		// value.
		brandListTv.add((CheckedTextView) findViewById(R.id.brand_filtrate1)
				.findViewById(R.id.tv_filtrate_price1));
		brandListTv.add((CheckedTextView) findViewById(R.id.brand_filtrate1)
				.findViewById(R.id.tv_filtrate_price2));
		brandListTv.add((CheckedTextView) findViewById(R.id.brand_filtrate1)
				.findViewById(R.id.tv_filtrate_price3));
		brandListTv.add((CheckedTextView) findViewById(R.id.brand_filtrate2)
				.findViewById(R.id.tv_filtrate_price1));
		brandListTv.add((CheckedTextView) findViewById(R.id.brand_filtrate2)
				.findViewById(R.id.tv_filtrate_price2));
		brandListTv.add((CheckedTextView) findViewById(R.id.brand_filtrate2)
				.findViewById(R.id.tv_filtrate_price3));
		brandListTv.add((CheckedTextView) findViewById(R.id.brand_filtrate3)
				.findViewById(R.id.tv_filtrate_price1));
		brandListTv.add((CheckedTextView) findViewById(R.id.brand_filtrate3)
				.findViewById(R.id.tv_filtrate_price2));
		brandListTv.add((CheckedTextView) findViewById(R.id.brand_filtrate3)
				.findViewById(R.id.tv_filtrate_price3));
		brandListTv.add((CheckedTextView) findViewById(R.id.brand_filtrate4)
				.findViewById(R.id.tv_filtrate_price1));
		brandListTv.add((CheckedTextView) findViewById(R.id.brand_filtrate4)
				.findViewById(R.id.tv_filtrate_price2));
		brandListTv.add((CheckedTextView) findViewById(R.id.brand_filtrate4)
				.findViewById(R.id.tv_filtrate_price3));
		// Tags equal indexes. brandClick compares tags to find the tapped view.
		for (int i = 0; i < brandListTv.size(); i++) {
			brandListTv.get(i).setTag(i);
		}
		findViewById(R.id.btn_filtrate_bike).setOnClickListener(this);
	}

	/**
	 * Shows the picked date on the borrow label and then copies it to the return label, so every
	 * new borrow pick resets the return date to the same day. Months are zero-based, so
	 * monthOfYear 2 is shown as "3".
	 */
	private DatePickerDialog.OnDateSetListener borrowDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			borrowDateText.setText(year + "-" + (monthOfYear + 1) + "-"
					+ dayOfMonth);
			borrowCalendar.set(year, monthOfYear, dayOfMonth);
			Log.i("Selvedex_log",
					borrowDateText.getText().toString().trim() + "; "
							+ backDateText.getText().toString().trim());
			try {
				// The parse result is discarded. If it throws, the copy to the return label and
				// the update of borrowDateString are skipped.
				format.parse(borrowDateText.getText().toString()).getTime();
				backDateString = borrowDateText.getText().toString().trim();
				backDateText.setText(backDateString);

				Log.i("Selvedex_log", "currentDateString=" + currentDateString);
				borrowDateString = year + "-" + (monthOfYear + 1) + "-"
						+ dayOfMonth;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Updates the return label and backDateString. The parse calls below change no state, and a
	 * failure is only printed.
	 */
	private DatePickerDialog.OnDateSetListener backDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			backCalendar.set(year, monthOfYear, dayOfMonth);
			backDateText.setText(year + "-" + (monthOfYear + 1) + "-"
					+ dayOfMonth);
			backDateString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			try {
				format.parse(borrowDateText.getText().toString()).getTime();
				format.parse(backDateText.getText().toString()).getTime();
				format.parse(currentDateString).getTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 返回最早可租用车辆的日期
	 * 
	 * @param dateList
	 * @return
	 */
	private String firstRentableDate(List<String> dateList) {
		// Returns the first non-empty entry and sets addDays to 2 minus its position. Example:
		// ["", "x", "y"] returns "x" and sets addDays to 1. A null, empty or all-empty list
		// returns "" and leaves addDays unchanged.
		String firstDate = "";
		if (dateList == null || dateList.size() == 0) {
			return firstDate;
		} else {
			for (int i = 0; i < dateList.size(); i++) {
				if (!dateList.get(i).equals("")) {
					addDays = 2 - i;
					firstDate = dateList.get(i);
					return firstDate;
				} else {
					continue;
				}
			}
		}
		return firstDate;
	}

	/**
	 * One listener for price labels, type buttons, submit and back. Brand views are not routed
	 * here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 价格选择
		case R.id.tv_filtrate_price1:
			// Each price case resets all six labels, highlights the clicked one and stores its
			// priceList position.
			clearStatus();
			tv_filtrate_price1.setTextColor(getResources().getColor(
					R.color.text_white));
			tv_filtrate_price1
					.setBackgroundResource(R.drawable.radiobutton_filtrate_true);
			priceIndex = 0;
			break;

		case R.id.tv_filtrate_price2:
			clearStatus();
			tv_filtrate_price2
					.setBackgroundResource(R.drawable.radiobutton_filtrate_true);
			tv_filtrate_price2.setTextColor(getResources().getColor(
					R.color.text_white));
			priceIndex = 1;
			break;

		case R.id.tv_filtrate_price3:
			clearStatus();
			tv_filtrate_price3
					.setBackgroundResource(R.drawable.radiobutton_filtrate_true);
			tv_filtrate_price3.setTextColor(getResources().getColor(
					R.color.text_white));
			priceIndex = 2;
			break;

		case R.id.tv_filtrate_price4:
			clearStatus();
			tv_filtrate_price4
					.setBackgroundResource(R.drawable.radiobutton_filtrate_true);
			tv_filtrate_price4.setTextColor(getResources().getColor(
					R.color.text_white));
			priceIndex = 3;
			break;

		case R.id.tv_filtrate_price5:
			clearStatus();
			tv_filtrate_price5
					.setBackgroundResource(R.drawable.radiobutton_filtrate_true);
			tv_filtrate_price5.setTextColor(getResources().getColor(
					R.color.text_white));
			priceIndex = 4;
			break;

		case R.id.tv_filtrate_price6:
			clearStatus();
			tv_filtrate_price6
					.setBackgroundResource(R.drawable.radiobutton_filtrate_true);
			tv_filtrate_price6.setTextColor(getResources().getColor(
					R.color.text_white));
			priceIndex = 5;
			break;
		// 单车类型选择
		case R.id.rb_filtrate_biketype1:
		// All six type buttons share rdClick, which rescans the whole group.
		case R.id.rb_filtrate_biketype2:
		case R.id.rb_filtrate_biketype3:
		case R.id.rb_filtrate_biketype4:
		case R.id.rb_filtrate_biketype5:
		case R.id.rb_filtrate_biketype6:
			rdClick();
			break;
		// 按钮提交
		case R.id.btn_filtrate_bike:
			filtrateBikes();
			break;

		case R.id.navi_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the request from the label texts and the selection fields, then hands it to the list
	 * screen.
	 */
	private void filtrateBikes() {
		FiltrateToServer fts = new FiltrateToServer();
		String borrowBikeDate = ((TextView) findViewById(
				R.id.filtrat_borrow_date).findViewById(R.id.drop_down_text))
				.getText().toString();
		String backBikeDate = ((TextView) findViewById(R.id.filtrate_back_date)
				.findViewById(R.id.drop_down_text)).getText().toString();
		long borrowBikeTime = 0;
		long backBikeTime = 0;
		try {
			// Label text is parsed as Shanghai midnight, in milliseconds. If either parse fails,
			// that time and any time not yet parsed stay 0 and are sent as "0".
			borrowBikeTime = format.parse(borrowBikeDate).getTime();
			backBikeTime = format.parse(backBikeDate).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		fts.setStart_time(String.valueOf(borrowBikeTime));
		fts.setEnd_time(String.valueOf(backBikeTime));

		// priceIndex 0, or bands too few for initData to show (the labels stay "-"), sends both
		// bounds empty. A high bound of 0 is sent as "", which leaves the top band open-ended.
		if (priceIndex == 0 || priceList.size() < 6) {
			// An empty low and high bound means no price filter.
			fts.setRent_per_day_low("");
			fts.setRent_per_day_high("");
		} else {
			Price price = priceList.get(priceIndex);
			fts.setRent_per_day_low(String.valueOf(price.getRent_per_day_low()));
			fts.setRent_per_day_high(String.valueOf(price
					.getRent_per_day_high() == 0 ? "" : price
					.getRent_per_day_high()));
		}

		// Bike types come from a bundled asset, not from the server. type_id keeps the id of the
		// last entry whose name matches, and stays "" when none match, as with bikeType "".
		String content = FileUtils.readAssets(context, "bike_type.json");

		BikeTypeResponse response = JSONParser.fromJson(content,
				BikeTypeResponse.class);
		List<BikeType> bikeTypeList = response.getBikeTypeList();
		String type_id = "";
		for (int i = 0; i < bikeTypeList.size(); i++) {
			if (bikeTypeList.get(i).getType_name().equals(bikeType)) {
				type_id = String.valueOf(bikeTypeList.get(i).getType_id());
			}
		}

		fts.setBike_type(type_id);

		// Index 0 (no limit) is never sent, the last view is sent as -1, and any other checked
		// view is sent as its index. Example: views 2 and 11 checked give ["2", "-1"]. Sending no
		// ids means any brand.
		List<String> brands = new ArrayList<String>();
		for (int i = 0; i < brandListTv.size(); i++) {
			if (brandListTv.get(i).isChecked()) {
				if (i == brandListTv.size() - 1) {
					brands.add(String.valueOf(-1));
				} else {
					if (i != 0) {
						brands.add(String.valueOf(i));
					}
				}
			}
		}
		fts.setBrand_id(brands.toArray(new String[brands.size()]));

		Log.i("yangwang", fts.toString());

		Intent intent = new Intent(FiltrateActivity.this,
				BikeFiltrateListActivity.class);
		intent.putExtra("filtrate", fts);
		startActivity(intent);
	}

	/**
	 * 筛选车辆品牌的选择
	 * 
	 * @param v
	 */
	public void brandClick(View v) {
		// Tags are compared with ==. This finds the tapped view because it is the same object, and
		// for 0 because autoboxing and Integer.valueOf(0) share the cached instance. Tapping index
		// 0 resets to no limit. Any other tap toggles that view, then the second loop clears index
		// 0 if anything is checked, or restores no limit if nothing is. Example: no limit checked,
		// tap 3, and the result is only 3 checked.
		for (int i = 0; i < brandListTv.size(); i++) {
			if (v.getTag() == Integer.valueOf(0)) {
				clearBrandStatue();
				return;
			}

			if (v.getTag() == brandListTv.get(i).getTag()) {
				brandListTv.get(i).setChecked(!brandListTv.get(i).isChecked());
				if (brandListTv.get(i).isChecked()) {
					brandListTv.get(i).setTextColor(
							getResources().getColor(R.color.text_white));
				} else {
					brandListTv.get(i).setTextColor(
							getResources().getColor(R.color.text_white_h));

				}
			}

		}

		for (int i = 0; i < brandListTv.size(); i++) {
			if (brandListTv.get(i).isChecked()) {
				brandListTv.get(0).setChecked(false);

				brandListTv.get(0).setTextColor(
						getResources().getColor(R.color.text_white_h));
				return;
			}
		}

		clearBrandStatue();
	}

	/**
	 * Leaves only index 0 checked and coloured as selected.
	 */
	private void clearBrandStatue() {
		for (int i = 0; i < brandListTv.size(); i++) {

			if (i == 0) {
				brandListTv.get(i).setChecked(true);
				brandListTv.get(i).setTextColor(
						getResources().getColor(R.color.text_white));
			} else {
				brandListTv.get(i).setChecked(false);
				brandListTv.get(i).setTextColor(
						getResources().getColor(R.color.text_white_h));
			}
		}
	}

	/**
	 * Resets all six price labels to unselected. Each price case in onClick relies on this before
	 * highlighting its own label.
	 */
	private void clearStatus() {
		tv_filtrate_price1.setBackgroundResource(R.drawable.radiobutton_filtrate_false);
		tv_filtrate_price2.setBackgroundResource(R.drawable.radiobutton_filtrate_false);
		tv_filtrate_price3.setBackgroundResource(R.drawable.radiobutton_filtrate_false);
		tv_filtrate_price4.setBackgroundResource(R.drawable.radiobutton_filtrate_false);
		tv_filtrate_price5.setBackgroundResource(R.drawable.radiobutton_filtrate_false);
		tv_filtrate_price6.setBackgroundResource(R.drawable.radiobutton_filtrate_false);

		tv_filtrate_price1.setTextColor(getResources()
				.getColor(R.color.text_white_h));
		tv_filtrate_price2.setTextColor(getResources()
				.getColor(R.color.text_white_h));
		tv_filtrate_price3.setTextColor(getResources()
				.getColor(R.color.text_white_h));
		tv_filtrate_price4.setTextColor(getResources()
				.getColor(R.color.text_white_h));
		tv_filtrate_price5.setTextColor(getResources()
				.getColor(R.color.text_white_h));
		tv_filtrate_price6.setTextColor(getResources()
				.getColor(R.color.text_white_h));
	}

	/**
	 * 设置单车类型的选择颜色
	 */
	public void rdClick() {
		// Walks every row and button, colouring the checked one orange and the rest grey. If
		// several are checked, the last one in row order sets bikeType.
		for (int i = 0; i < rg_filtrate_type1.getChildCount(); i++) {
			for (int j = 0; j < ((LinearLayout) rg_filtrate_type1
					.getChildAt(i)).getChildCount(); j++) {
				RadioButton rb = (RadioButton) (((LinearLayout) rg_filtrate_type1
						.getChildAt(i)).getChildAt(j));
				boolean isChecked = rb.isChecked();

				if (isChecked) {
					rb.setTextColor(getResources().getColor(R.color.text_orange));
					if (i == 0 && j == 0) {
						bikeType = "";
					} else {
						bikeType = (String) rb.getText();
					}


				} else {
					rb.setTextColor(getResources().getColor(R.color.text_white_h));
				}
			}
		}

	}

	/**
	 * Called after the return picker is shown, to drop any open keyboard.
	 */
	private void hideSoftKeyBoard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * DatePickerDialog 去掉软键盘的
	 */
	public class MyDatePickerDialog extends DatePickerDialog {

		/**
		 * Built like a plain DatePickerDialog. Only window creation differs.
		 */
		public MyDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Set when the dialog window is created, so the keyboard stays hidden when it first
			// shows.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}

	}


}
