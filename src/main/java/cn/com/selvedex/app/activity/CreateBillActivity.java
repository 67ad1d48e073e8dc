/*
 * Runs a two-stage bike rental order screen: an editable form, then a read-only confirmation that
 * submits the order. initView wires the views and sends two independent requests, /store/info and
 * /bike/detail; the bike reply fills rentBike and the default dates, and the date, create and
 * picker handlers rely on rentBike being set. The date pickers are limited by the bike's
 * available-date list, and their listeners check the chosen dates against today, set the unNormal
 * and isInThreeDay flags, and call calculateBill to redraw the prices. The create button calls
 * checkData and billConfirm while billState is CREATE_BILL, then upLoadBill while it is
 * CONFIRM_BILL, which posts /order/create and opens PayActivity on success. The back key, the back
 * arrow and the reselect button use billBackRevise to go from confirmation back to editing.
 */
package cn.com.selvedex.app.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.Bike;
import cn.com.selvedex.app.model.StoreInfo;
import cn.com.selvedex.app.model.User;
import cn.com.selvedex.app.net.BikeDetailResponse;
import cn.com.selvedex.app.net.OrderDetialResponse;
import cn.com.selvedex.app.net.StoreInfoResponse;
import cn.com.selvedex.app.util.StringUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.HighlightImageButton;
import totem.widget.HighlightRelativeLayout;

public class CreateBillActivity extends BaseActivity implements NumberPicker.OnValueChangeListener, View.OnClickListener {
    /**
     * Values of billState. CREATE_BILL shows the editable form and CONFIRM_BILL shows the
     * read-only summary, and every button and back handler branches on this value.
     */
    private static final int CREATE_BILL = 0;
    private static final int CONFIRM_BILL = 1;

    HighlightRelativeLayout borrowAmountDropDown;
    HighlightRelativeLayout borrowDateDropDown;
    HighlightRelativeLayout backDateDropDown;
    HighlightRelativeLayout btCreateBill;
    HighlightRelativeLayout btReslect;

    TextView numberPicker;
    TextView borrowDatePicker;
    TextView backDatePicker;
    TextView tv_agreement;
    DatePicker mBackDatePicker;

    /**
     * Number of bikes to rent; initStoreData resets it to 1 and onValueChange changes it. A value
     * of 0 makes checkData reject the order, and it multiplies every price in calculateBill and
     * upLoadBill.
     */
    int rentBikeAmount = 1;
    /**
     * Amount that the number picker's cancel button restores into rentBikeAmount.
     */
    int oldRentBikeAmount = 1;
    /**
     * Inclusive count of rental days set by calculateBill. It starts at 1 to match the default of
     * equal borrow and back dates.
     */
    long rentDays = 1;
    /**
     * Written by firstRentableDate as 2 minus the index of the first available slot, so it is 2, 1
     * or 0. The borrow picker uses it to set how far past the minimum date a user may pick.
     */
    int addDays = 2;
    Calendar borrowCalendar = Calendar.getInstance();
    Calendar backCalendar = Calendar.getInstance();
    /**
     * Dates held as "year-month-day" with no zero padding, for example "2-3-7"-style month and day
     * parts. format still parses them because SimpleDateFormat ignores the letter count of
     * non-adjacent numeric fields when parsing. currentDateString stays empty until initBikeInfo
     * runs, and until then every parse of it throws.
     */
    String borrowDateString = "";
    String backDateString = "";
    String currentDateString = "";
    /**
     * Starts in the editing stage.
     */
    int billState = CREATE_BILL;

    /**
     * Set when a picked borrow or back date is before today or in the wrong order. While either
     * flag is set, calculateBill does nothing and checkData refuses the order.
     */
    boolean unNormalBorrowDate = false;
    boolean unNormalBackDate = false;
    /**
     * Set to false only by the borrow listener when the borrow date is more than three days after
     * today, and back to true when a borrow date passes every check.
     */
    boolean isInThreeDay = true; //提前预订的时间是否在三天内
    /**
     * Scratch year, month and day fields shared by the picker handlers and initBikeInfo. The month
     * is zero-based, as Calendar gives it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private boolean[] schedule;
    /**
     * Span in milliseconds added to the minimum date to get the borrow picker's maximum date.
     */
    long addTimeInMills;
    // bike info
    TextView bikeBrand;
    TextView bikeColor;
    TextView bikeSize;

    TextView storeName;
    TextView shopKeeper;
    TextView location;
    TextView telephone;
    TextView deposit;
    TextView rent;
    TextView rent_amount;
    TextView rentDaysTextView;

    TextView naviTitle;
    EditText remark;//remark
    TextView labelCreateBill;
    TextView labelBackDate;
    TextView labelBorrowBikeAmount;
    TextView labelBorrowDate;
    TextView labelRemark;
    TextView labelReselect;

    /**
     * Created in initView with the "yyyy-MM-dd" pattern and the Asia/Shanghai zone, so every
     * parsed date is midnight Shanghai time. Comparisons and day differences between parsed dates
     * are therefore whole days.
     */
    DateFormat format;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Null until /bike/detail succeeds. The date drop-downs and the create button check for null
     * before doing anything.
     */
    Bike rentBike = null;
    // store image options
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .displayer(new RoundedBitmapDisplayer(8))
            .showImageOnFail(R.drawable.bike_shop_image)
            .showImageForEmptyUri(R.drawable.bike_shop_image).cacheInMemory(true)
            .cacheOnDisc(true).build();

    /**
     * Calls setContentView before initView because initView looks up every view by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_bill);
        initView();

    }

    /**
     * Looks up and styles each view, installs the click handlers, and then starts the store and
     * bike requests. Placeholder hints stay visible until those replies fill in real text.
     */
    private void initView() {
        HighlightImageButton bt_back = (HighlightImageButton) findViewById(R.id.navi_back);
        bt_back.setOnClickListener(this);

        // Hides the right-hand navigation button.
        findViewById(R.id.navi_right).setVisibility(View.GONE);

        naviTitle = (TextView) findViewById(R.id.navi_title);
        naviTitle.setText("生成订单");

        // shop keeper
        findViewById(R.id.first_icon_text).setVisibility(View.VISIBLE);
        findViewById(R.id.first_icon_text).findViewById(R.id.info_icon)
                .setBackgroundResource(R.drawable.ic_shop_keeper);
        // The shop-keeper, location and phone rows share one row layout, so each lookup goes
        // through the row's own id before reaching info_icon or info_text.
        shopKeeper = (TextView) findViewById(R.id.first_icon_text).findViewById(R.id.info_text);
        shopKeeper.setHint("未知");
        shopKeeper.setTextColor(getResources().getColor(R.color.text_white));
        shopKeeper.setHintTextColor(this.getResources().getColor(R.color.text_white));

        // shop name
        storeName = (TextView) findViewById(R.id.brand_store_name);
        storeName.setHint("店名未知");
        storeName.setTextColor(this.getResources().getColor(R.color.text_orange));
        storeName.setHintTextColor(this.getResources().getColor(R.color.text_orange));

        // store location
        findViewById(R.id.second_icon_text).findViewById(R.id.info_icon)
                .setBackgroundResource(R.drawable.ic_location_red);
        location = (TextView) findViewById(R.id.second_icon_text).findViewById(R.id.info_text);
        location.setText("地址未知");
        location.setTextColor(this.getResources().getColor(R.color.text_white));
        location.setHintTextColor(this.getResources().getColor(R.color.text_white));
        // phone number
        findViewById(R.id.third_icon_text).findViewById(R.id.info_icon)
                .setBackgroundResource(R.drawable.ic_phone_red);
        telephone = (TextView) findViewById(R.id.third_icon_text).findViewById(R.id.info_text);
        telephone.setHint("电话号码未知");
        // Dials whatever number the view shows when tapped. The view gets a number only after
        // initStoreData fills it from the store reply.
        telephone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + ((TextView) v).getText().toString().trim())));
            }
        });
        telephone.setLinkTextColor(getResources().getColor(R.color.text_white));
        telephone.setTextColor(getResources().getColor(R.color.text_white));
        telephone.setHintTextColor(this.getResources().getColor(R.color.text_white));

        // bike brand
        bikeBrand = (TextView) findViewById(R.id.bill_bike_brand);
        bikeBrand.setHint("车辆名称：");

        // bike type
        bikeSize = (TextView) findViewById(R.id.bill_bike_size);
        bikeSize.setHint("车辆型号：");
        // bike color
        bikeColor = (TextView) findViewById(R.id.bill_bike_color);
        bikeColor.setHint("车辆颜色：");

        labelBorrowDate = (TextView) findViewById(R.id.borrow_date_tv);
        labelBorrowDate.setText("起租日期："); // 起租时间

        labelBackDate = (TextView) findViewById(R.id.tv_back_date);
        labelBackDate.setText("还车日期："); // 归还日期
        labelRemark = (TextView) findViewById(R.id.remark_tv);

        borrowDateDropDown = (HighlightRelativeLayout) findViewById(R.id.bg_borrow_date);
        // 日期转换，北京时区
        format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        borrowDateDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the bike detail has arrived, since the picker range depends
                // on its available dates.
                if (rentBike != null) {
                    // get current date
                    Calendar c = Calendar.getInstance();
                    c.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));//设置北京时区
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);
                    //新建时，若有可预订的日期，以第一个可预订的日期为起始日期
                    try {
                        // firstRentableDate also sets addDays as a side effect, and this call must
                        // happen before addDays is read a few lines further down. A parse failure
                        // is caught and leaves the dialog on today.
                        if (!firstRentableDate(rentBike.getAvailableDate()).equals("")) {
                            c.setTimeInMillis(format.parse(firstRentableDate(rentBike.getAvailableDate())).getTime());
                            mYear = c.get(Calendar.YEAR);
                            mMonth = c.get(Calendar.MONTH);
                            mDay = c.get(Calendar.DAY_OF_MONTH);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // MyDatePickerDialog keeps the soft keyboard hidden while the picker is open.
                    DatePickerDialog borrowDatePickerDialog = new MyDatePickerDialog(CreateBillActivity.this, borrowDateSetListener, mYear, mMonth,
                            mDay);
                    Log.i("Selvedex.log", "final minDate in millis:" + getFinalMinDateTimeInMills());
                    DatePicker borrowDatePicker = borrowDatePickerDialog.getDatePicker();
                    // Minimum is the first rentable date's midnight plus two hours. DatePicker
                    // works in whole days, so that day itself stays selectable.
                    borrowDatePicker.setMinDate(getFinalMinDateTimeInMills() + 2 * 60 * 60 * 1000);
                    // Example with minimum day D at 02:00: addDays 2 adds 48 hours, so the maximum
                    // is D+2 and three days can be picked. addDays 1 allows D and D+1. With
                    // addDays 0 the maximum is 05:00 on D, which allows D alone.
                    if (addDays == 0) {
                        addTimeInMills = 3 * 60 * 60 * 1000;
                    } else {
                        addTimeInMills = addDays * 24 * 60 * 60 * 1000;
                    }
                    borrowDatePicker.setMaxDate(getFinalMinDateTimeInMills() + addTimeInMills);
                    borrowDatePickerDialog.show();
                }
            }
        });
        // back date
        backDateDropDown = (HighlightRelativeLayout) findViewById(R.id.bg_back_date);
        backDateDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until rentBike is set, like the borrow handler.
                if (rentBike != null) {
                    //以起租时间为还车时间的起始
                    Calendar c = Calendar.getInstance();
                    c.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                    // Starts from the current borrow date. If borrowDateString does not parse, c
                    // stays on the current time.
                    try {
                        long backTimeStamp = format.parse(borrowDateString).getTime();
                        c.setTimeInMillis(backTimeStamp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog backDatePickerDialog = new MyDatePickerDialog(CreateBillActivity.this, backDateSetListener, mYear, mMonth,
                            mDay);
                    mBackDatePicker = backDatePickerDialog.getDatePicker();
                    // Allows the borrow day through six days after it, which is seven calendar
                    // days. With calculateBill's inclusive count, that is a rental of at most 7
                    // days from this picker.
                    mBackDatePicker.setMinDate(c.getTimeInMillis());
                    mBackDatePicker.setMaxDate(c.getTimeInMillis() + 6 * 24 * 60 * 60 * 1000);//不早于borrowTime，不晚于borrowTime后的6天
                    backDatePickerDialog.show();
                    // Hides a keyboard that the remark field may have left open.
                    hideSoftKeyBoard(v);
                }

            }
        });
        // Text views that show the chosen dates. upLoadBill and both date listeners parse their
        // text, so it must stay in the format's date form.
        borrowDatePicker = (TextView) findViewById(R.id.borrow_date_dropdown).findViewById(
                R.id.drop_down_text);
        backDatePicker = (TextView) findViewById(R.id.back_date_dropdown).findViewById(
                R.id.drop_down_text);
        remark = (EditText) findViewById(R.id.remark);
        rent = (TextView) findViewById(R.id.bike_rent);
        deposit = (TextView) findViewById(R.id.bike_deposit);
        rent_amount = (TextView) findViewById(R.id.bike_rent_amount);
        // alert

        findViewById(R.id.bill_bike_alert).findViewById(R.id.info_icon)
                .setBackgroundResource(R.drawable.ic_alert);
        // Fixed notice row shown under the bike details.
        TextView tv_alert = (TextView) findViewById(R.id.bill_bike_alert).findViewById(R.id.info_text);
        tv_alert.setText("商家有义务免费借头盔给租车用户");
        tv_alert.setTextColor(this.getResources().getColor(R.color.text_orange));
        // protocol
        findViewById(R.id.bill_protocol_agreement).findViewById(R.id.info_icon)
                .setBackgroundResource(R.drawable.button_agree);
        //为CheckBox设置大一点的点击区域
        findViewById(R.id.bill_protocol_agreement).findViewById(R.id.info_icon).setPadding(0, 20, 0, 20);
        findViewById(R.id.bill_protocol_agreement).findViewById(R.id.info_icon).setOnClickListener(this);
        tv_agreement = (TextView) findViewById(R.id.bill_protocol_agreement).findViewById(R.id.info_text);
        // Tapping the text toggles the same icon through onClick.
        findViewById(R.id.bill_protocol_agreement).findViewById(R.id.info_text).setOnClickListener(this);
        findViewById(R.id.bill_protocol_agreement).setVisibility(View.VISIBLE);
        tv_agreement.setText("我已阅读并同意租车须知和");
        tv_agreement.setPadding(0, 20, 0, 20);
        tv_agreement.setTextColor(this.getResources().getColor(R.color.text_orange));
        // create bill
        labelCreateBill = (TextView) findViewById(R.id.tv_create_bill);
        labelCreateBill.setText("生成订单");

        btCreateBill = (HighlightRelativeLayout) findViewById(R.id.bt_create_bill);
        // One button serves both stages: in editing it validates and switches to confirmation, and
        // in confirmation it submits the order.
        btCreateBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rentBike != null) {
                    // A failed checkData shows its own toast and leaves the screen in the editing
                    // stage.
                    if ((billState == CREATE_BILL) && checkData()) {//生成订单请求
                        billConfirm();
                    } else if (billState == CONFIRM_BILL) {
                        upLoadBill();//确认订单请求
                    }
                }
            }
        });
        //重新选择
        labelReselect = (TextView) findViewById(R.id.tv_reselect);
        labelReselect.setText("重新选择");
        btReslect = (HighlightRelativeLayout) findViewById(R.id.bt_reselct);
        // Handled in onClick, where the action depends on billState.
        btReslect.setOnClickListener(this);

        // The two requests run at the same time and may reply in either order. A missing bike_id
        // extra becomes 0.
        requestStoreInfo();
        Long bikeId = this.getIntent().getLongExtra("bike_id", 0);
        queryBikeDetail(bikeId);
    }

    /**
     * Returns 0 when the parameter check stops the request and 1 once the request has been sent.
     * The return value does not tell whether the order succeeded.
     */
    private int upLoadBill() {

        Long bikeId = this.getIntent().getLongExtra("bike_id", 0);
        Long storeId = this.getIntent().getLongExtra("store_id", 0);
        RequestParams params = new RequestParams();
        params.put("store_id", storeId);
        params.put("bike_id", bikeId);
        params.put("amount", rentBikeAmount);

        // If either date text fails to parse, the catch leaves 0 for that time and it is sent as
        // is.
        long borrowDate = 0, backDate = 0;
        try {
            borrowDate = format.parse(borrowDatePicker.getText().toString()).getTime();
            backDate = format.parse(backDatePicker.getText().toString()).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("start_time", borrowDate);
        params.put("end_time", backDate);
        params.put("desc", remark.getText().toString().trim());
        // Example with 20 per day, 3 days, 1 bike and a deposit of 300: rent_price is 60,
        // deposit_price is 300 and total_price is (300 + 20 * 3) * 1 = 360.
        params.put("rent_price", rentBike.getRent_per_day() * rentDays * rentBikeAmount);
        params.put("deposit_price", rentBike.getDeposit() * rentBikeAmount);
        Log.i("Selvedex.log", "天数=" + rentDays);
        params.put("total_price", (rentBike.getDeposit() + rentBike.getRent_per_day() * rentDays) * rentBikeAmount);
        Log.i("Selvedex.log", "订单参数=" + params);
        // When StringUtils.hasSpecialChar reports a match in the parameters, a toast is shown and
        // nothing is sent.
        if (StringUtils.hasSpecialChar(params)) {
            showToast(R.string.special_char);
            return 0;
        }
        // Disables the button while the request is in flight so a second tap cannot submit again.
        // Both callbacks turn it back on.
        findViewById(R.id.bt_create_bill).setClickable(false);
        HttpClient.get("/order/create", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                Log.i("Selvedex.log", "订单失败！");
                findViewById(R.id.bt_create_bill).setClickable(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                OrderDetialResponse response = JSONParser.fromJson(responseString,
                        OrderDetialResponse.class);
                // Code 1 means the order was created. Codes above 100000 show the server's message
                // in a dialog, and any other code is handed to response.isSuccess.
                if (response.getCode() == 1) {
                    // The dialog cannot be cancelled, so the only way on is its button, which
                    // opens PayActivity with the new order id and finishes this screen.
                    final Intent intent = new Intent();
                    intent.setClass(CreateBillActivity.this, PayActivity.class);
                    intent.putExtra("order_id", response.getData().getOrder_id());
                    new AlertDialog.Builder(CreateBillActivity.this)
                            .setTitle(R.string.app_tip)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    startActivity(intent);
                                    finish();
                                }
                            }).setCancelable(false).setMessage("订单生成成功，请在45分钟之内支付，否则订单将取消！").show();
                } else if (response.getCode() > 100000) {
                    new AlertDialog.Builder(CreateBillActivity.this)
                            .setTitle(R.string.app_tip)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setCancelable(false).setMessage(response.getMessage()).show();
                } else {
                    response.isSuccess(CreateBillActivity.this);
                }
                Log.i("Selvedex.log", "create bill return ");
                // Re-enabled after any parsed reply, including the success path, whose dialog
                // finishes the activity anyway.
                findViewById(R.id.bt_create_bill).setClickable(true);
            }

        });
        return 1;
    }


    /**
     * Posts the store id from the intent (0 when missing) and, on success, fills the store header
     * through initStoreData.
     */
    private void requestStoreInfo() {
        Long storeId = this.getIntent().getLongExtra("store_id", 0);
        // http connect
        RequestParams params = new RequestParams();
        params.put("store_id", storeId);
        Log.i("Selvedex.log", "params=" + params.toString());
        HttpClient.post("/store/info", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                Log.i("Selvedex.log", "Store info activity request store info failure!");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                StoreInfoResponse response = JSONParser.fromJson(responseString,
                        StoreInfoResponse.class);
                if (response.isSuccess(CreateBillActivity.this)) {
                    Log.i("store", "create bill activity=" + responseString);
                    StoreInfo storeInfo;
                    storeInfo = response.getStoreInfo();
                    Log.i("Selvedex.log", "create bill activity storeInfo=" + storeInfo.toString());
                    User user = Application.getInstance().getUser(User.class);
                    // When the logged-in user owns the store, a non-cancellable dialog ends the
                    // screen. The store data below is still filled in before the user closes it.
                    if (user.getUser_id() == storeInfo.getUserId()) {
                        new AlertDialog.Builder(CreateBillActivity.this)
                                .setTitle(R.string.app_tip)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).setCancelable(false).setMessage("亲，您不能租自己店的车吆！").show();
                    }
                    initStoreData(storeInfo);
                }
            }
        });
    }

    /**
     * Posts the bike id. On success it stores the bike in rentBike, which unlocks the date and
     * create handlers, and then fills the bike section.
     */
    private void queryBikeDetail(long BikeId) {
        RequestParams params = new RequestParams();
        params.put("bike_id", BikeId);
        Log.i("Selvedex.log", "params=" + params.toString());
        HttpClient.post("/bike/detail", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                Log.i("Selvedex.log", "create bill Store info request bike info failure!");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BikeDetailResponse response = JSONParser.fromJson(responseString,
                        BikeDetailResponse.class);
                // Checks the reply with the activity's context field.
                if (response.isSuccess(context)) {
                    Log.i("Selvedex.log", "  create bill Store info  request bike info success!"
                            + response.getBike());
                    rentBike = response.getBike();
                    initBikeInfo(rentBike);
                }
            }

        });
    }

    /**
     * Fills the store header and resets the bike count to 1.
     */
    private void initStoreData(StoreInfo storeInfo) {
        rentBikeAmount = 1;
        // store image
        ImageView home_avatar = (ImageView) findViewById(R.id.bike_image);
        // Removes the image's layout margins before the logo is loaded.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) home_avatar.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        imageLoader.displayImage(storeInfo.getLogo().getThumb(), home_avatar,
                options);
        storeName.setText(storeInfo.getName());
        shopKeeper.setText(storeInfo.getOwner_name());
        // City, district and street are joined with no separator.
        location.setText(storeInfo.getCity() + storeInfo.getDistrict() + storeInfo.getStreet());
        telephone.setText(storeInfo.getTelephone());
    }

    /**
     * Expects getAvailableDate() to hold at least three entries, one per day slot, where an empty
     * string marks an unavailable slot. Reading index 0, 1 or 2 throws on a shorter list.
     */
    private void initBikeInfo(Bike bike) {
        // available date
        TextView availableDate = (TextView) findViewById(R.id.available_date);

        availableDate.setText("可租日期：" + rentableDateSolution(bike.getAvailableDate()));
        // bike brand
        if (bike.getBrand_name().trim().equals("其它")) {
            bikeBrand.append(bike.getSeries());
        } else {
            bikeBrand.append(bike.getBrand_name() + bike.getSeries());
        }

        // bike size
        bikeSize.append(String.valueOf(bike.getFrame_size()) + bike.getFrame_size_unit());
        // bike color
        bikeColor.append(bike.getColor());
        // rent fee, deposit, total fee
        rent.append(bike.getRent_per_day() + "元");
        deposit.append(bike.getDeposit() + "元");
        // The starting total is deposit plus one day's rent for one bike, matching rentDays 1 and
        // rentBikeAmount 1.
        rent_amount.append(bike.getDeposit() + bike.getRent_per_day() + "元");

        // When all three slots are empty, a non-cancellable dialog ends the screen.
        if ((bike.getAvailableDate().get(0)).equals("") && (bike.getAvailableDate().get(1)).equals("") && (bike.getAvailableDate().get(2)).equals("")) {
            new AlertDialog.Builder(CreateBillActivity.this)
                    .setTitle(R.string.app_tip)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setCancelable(false).setMessage("亲，此车租期已满，请重新选择！").show();
        }
        // get current date
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));//设置北京时区
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        currentDateString = mYear + "-" + (mMonth + 1) + "-" + mDay;
        //设置起租时间为可预定的第一天
        try {
            // Moves c to the first available date when there is one, otherwise it stays on today.
            // Either way the borrow and back dates below are set equal, which gives a one-day
            // rental by default.
            if (!firstRentableDate(bike.getAvailableDate()).equals("")) {
                Log.i("Selvedex.log", "first available date:" + firstRentableDate(bike.getAvailableDate()));
                c.setTimeInMillis(format.parse(firstRentableDate(bike.getAvailableDate())).getTime());
            }
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        borrowDateString = mYear + "-" + (mMonth + 1) + "-" + mDay;
        backDateString = mYear + "-" + (mMonth + 1) + "-" + mDay;
        borrowDatePicker.setText(borrowDateString);
        backDatePicker.setText(backDateString);
    }


    /**
     * Shared handler for the back arrow, the reselect button and the agreement icon and text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rent_protocol_blue_label://弹出"租车协议"
                startActivity(new Intent().setClass(this, TermisServiceActivity.class));
                break;
            // In editing, reselect opens MainActivity without finishing this screen. In
            // confirmation it returns to editing.
            case R.id.bt_reselct:
                if (billState == CREATE_BILL) {
                    startActivity(new Intent().setClass(this, MainActivity.class));
                } else if (billState == CONFIRM_BILL) {
                    billBackRevise();
                }
                break;
            // In editing, the back arrow closes the screen. In confirmation it returns to editing,
            // the same as the back key.
            case R.id.navi_back:
                if (billState == CREATE_BILL) {
                    finish();
                } else if (billState == CONFIRM_BILL) {
                    billBackRevise();
                }
                break;
            //点击复选框、文字均可切换选中状态
            case R.id.info_icon:
                if (!findViewById(R.id.bill_protocol_agreement).findViewById(R.id.info_icon).isSelected()) {
                    findViewById(R.id.bill_protocol_agreement).findViewById(R.id.info_icon).setSelected(true);
                } else {
                    findViewById(R.id.bill_protocol_agreement).findViewById(R.id.info_icon).setSelected(false);
                }
                break;
            case R.id.info_text:
                if (!findViewById(R.id.bill_protocol_agreement).findViewById(R.id.info_icon).isSelected()) {
                    findViewById(R.id.bill_protocol_agreement).findViewById(R.id.info_icon).setSelected(true);
                } else {
                    findViewById(R.id.bill_protocol_agreement).findViewById(R.id.info_icon).setSelected(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a dialog where the count can be 0 or 1. Each change takes effect at once through
     * onValueChange, so OK only closes the dialog and Cancel puts oldRentBikeAmount back and
     * recalculates.
     */
    public void showNumberPicker() {
        final Dialog d = new Dialog(this);
        d.setTitle("租车数量");
        d.setContentView(R.layout.dialog_number_picker);
        Button okBt = (Button) d.findViewById(R.id.button1);
        Button cancelBt = (Button) d.findViewById(R.id.button2);
        final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
        // The maximum is set before setValue so that the restored value is within range.
        np.setMaxValue(1);
        np.setValue(oldRentBikeAmount);
        np.setMinValue(0);
        np.setWrapSelectorWheel(false);
        // pick listen
        np.setOnValueChangedListener(this);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        // cancel
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberPicker.setText(oldRentBikeAmount + "辆");
                rentBikeAmount = oldRentBikeAmount;
                calculateBill();
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * Rewrites the deposit label, then calls calculateBill. If a date flag is set, calculateBill
     * does nothing, so only the deposit is shown and the rent and total labels keep their bare
     * captions.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        numberPicker.setText(newVal + "辆");
        rentBikeAmount = newVal;
        deposit.setText("车辆押金：");
        rent.setText("车辆租金：");
        rent_amount.setText("总  金  额：");
        deposit.append(rentBike.getDeposit() * rentBikeAmount + "元");
        calculateBill();
    }

    /**
     * Hides the editing controls, shows the rental day count, and appends the chosen dates and
     * remark to their labels. billBackRevise resets those labels with setText, so entering this
     * stage again does not pile up text.
     */
    private void billConfirm() {
        billState = CONFIRM_BILL;
        naviTitle.setText("确认订单");
        findViewById(R.id.available_date).setVisibility(View.GONE);
        findViewById(R.id.hint_time_limit1).setVisibility(View.GONE);
        findViewById(R.id.hint_time_limit2).setVisibility(View.GONE);
        findViewById(R.id.bg_borrow_date).setVisibility(View.GONE);
        rentDaysTextView = (TextView) findViewById(R.id.bill_bike_rent_days);
        rentDaysTextView.setVisibility(View.VISIBLE);
        rentDaysTextView.setText("租赁天数：" + rentDays + "天");
        borrowDateDropDown.setClickable(false);

        findViewById(R.id.bg_back_date).setVisibility(View.GONE);
        backDateDropDown.setClickable(false);

        findViewById(R.id.bg_remark).setVisibility(View.GONE);
        findViewById(R.id.tv_rent_protocol).setVisibility(View.GONE);
        findViewById(R.id.tv_rent_protocol_content).setVisibility(View.GONE);
        findViewById(R.id.bill_protocol_agreement).setVisibility(View.GONE);
        findViewById(R.id.rent_protocol_blue_label).setVisibility(View.GONE);
        labelBorrowDate.append(borrowDateString);
        labelBackDate.append(backDateString);
        labelRemark.append(remark.getText());
        labelCreateBill.setText("确认提交");
        labelReselect.setText("返回修改");
    }

    /**
     * Undoes billConfirm: shows the editing controls, hides the day count, and puts the labels
     * back to their bare captions.
     */
    private void billBackRevise() {
        billState = CREATE_BILL;
        naviTitle.setText("生成订单");
        findViewById(R.id.available_date).setVisibility(View.VISIBLE);
        findViewById(R.id.hint_time_limit1).setVisibility(View.VISIBLE);
        findViewById(R.id.hint_time_limit2).setVisibility(View.VISIBLE);
        findViewById(R.id.bill_bike_rent_days).setVisibility(View.GONE);
        findViewById(R.id.bg_borrow_date).setVisibility(View.VISIBLE);
        borrowDateDropDown.setClickable(true);

        findViewById(R.id.bg_back_date).setVisibility(View.VISIBLE);
        backDateDropDown.setClickable(true);

        findViewById(R.id.bg_remark).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_rent_protocol).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_rent_protocol_content).setVisibility(View.VISIBLE);
        findViewById(R.id.bill_protocol_agreement).setVisibility(View.VISIBLE);
        findViewById(R.id.rent_protocol_blue_label).setVisibility(View.VISIBLE);
        labelBorrowDate.setText("起租日期：");
        labelBackDate.setText("还车日期：");
        labelRemark.setText("备        注：");
        labelCreateBill.setText("生成订单");
        labelReselect.setText("重新选择");
    }

    /**
     * The back key is consumed here. It closes the screen while editing and returns to editing
     * from confirmation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (billState == CREATE_BILL) {
                finish();
            } else if (billState == CONFIRM_BILL) {
                billBackRevise();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs the checks in order and stops at the first failure, showing its toast: count, borrow
     * date, back date, agreement ticked, date flags, then the three-day limit.
     */
    private boolean checkData() {
        // check amount
        if (rentBikeAmount == 0) {
            showToast("请选择所需数量");
            return false;
        }
        // check beginDate endDate
        if ((borrowDateString == null) || borrowDateString.isEmpty()) {
            showToast("请选择起租时间");
            return false;
        }
        if ((backDateString == null) || backDateString.isEmpty()) {
            showToast("请选择还车时间");
            return false;
        }
        // check protocol
        if (!findViewById(R.id.bill_protocol_agreement).findViewById(R.id.info_icon)
                .isSelected()) {
            showToast("您未同意租车协议");
            return false;
        }
        if (unNormalBackDate || unNormalBorrowDate) {
            showToast("重新选择日期");
            return false;
        }
        if (!isInThreeDay) {
            showToast("最多提前三天预定车辆");
            return false;
        }
        return true;
    }

    /**
     * Hides the soft keyboard for the window holding the given view.
     */
    private void hideSoftKeyBoard(View view) {

        InputMethodManager imm = (InputMethodManager) this.getSystemService(
                INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Handles the borrow date choice: it shows the date, resets the back date to the same day, and
     * checks the borrow date against today.
     */
    private DatePickerDialog.OnDateSetListener borrowDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            borrowDatePicker.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            borrowCalendar.set(year, monthOfYear, dayOfMonth);
            Log.i("Selvedex.log", borrowDatePicker.getText().toString().trim() + "; " + backDatePicker.getText().toString().trim());
            try {
                long borrowDateTimeStamp = format.parse(borrowDatePicker.getText().toString()).getTime();
                // The back date is forced to equal the new borrow date, so every borrow choice
                // starts again as a one-day rental.
                backDateString = borrowDatePicker.getText().toString().trim();
                backDatePicker.setText(backDateString);
                long backDateTimeStamp = format.parse(backDatePicker.getText().toString()).getTime();
                // Throws while currentDateString is still empty. The catch then leaves
                // borrowDateString unchanged, although the text view already shows the new date.
                long currentDateTimeStamp = format.parse(currentDateString).getTime();
                Log.i("Selvedex.log", "currentDateString=" + currentDateString);
                borrowDateString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                // A past date sets unNormalBorrowDate and clears the rent and total labels.
                if (currentDateTimeStamp > borrowDateTimeStamp) {
                    showToast("起租日期不早于当前日期");
                    rent.setText("车辆租金：");
                    rent_amount.setText("总  金  额：");
                    unNormalBorrowDate = true;
                } else if ((borrowDateTimeStamp - currentDateTimeStamp) > 3 * 24 * 60 * 60 * 1000) {
                    showToast("最多提前三天预定车辆");
                    isInThreeDay = false;
                } else if (backDateTimeStamp < borrowDateTimeStamp) {
                    showToast("起租日期不晚于还车日期");
                    unNormalBorrowDate = true;
                    rent.setText("车辆租金：");
                    rent_amount.setText("总  金  额：");
                } else {
                    isInThreeDay = true;
                    unNormalBorrowDate = false;
                    unNormalBackDate = false;
                    calculateBill();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores the back date first, then checks it against today and against the borrow date. It
     * sets unNormalBackDate on failure, or clears both flags and recalculates on success.
     */
    private DatePickerDialog.OnDateSetListener backDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            backCalendar.set(year, monthOfYear, dayOfMonth);
            backDatePicker.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            backDateString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            try {
                long borrowDate = format.parse(borrowDatePicker.getText().toString()).getTime();
                long backDate = format.parse(backDatePicker.getText().toString()).getTime();
                long currentDate = format.parse(currentDateString).getTime();
                if (currentDate > backDate) {
                    showToast("起租日期不早于当前日期");
                    rent.setText("车辆租金：");
                    rent_amount.setText("总  金  额：");
                    unNormalBackDate = true;
                } else if (backDate < borrowDate) {
                    showToast("还车日期不早于起租日期");
                    unNormalBackDate = true;
                    rent.setText("车辆租金：");
                    rent_amount.setText("总  金  额：");
                } else {
                    unNormalBackDate = false;
                    unNormalBorrowDate = false;
                    calculateBill();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Recomputes rentDays and the three price labels, and does nothing while either date flag is
     * set. A parse failure is caught, and the labels keep their earlier text.
     */
    private void calculateBill() {
        if (!unNormalBackDate && !unNormalBorrowDate) {
            try {
                // Both dates are midnight Shanghai time, so the difference is a whole number of
                // days and adding 1 counts both ends. Example: borrow day D and back day D+2 give
                // 2 + 1 = 3 days.
                rentDays = ((format.parse(backDateString)).getTime() - (format.parse(borrowDateString)).getTime()) / (DateUtils.DAY_IN_MILLIS) + 1;
                Log.i("Selvedex.log", "当前日期：" + currentDateString + "借期：" + borrowDateString + "归期：" + backDateString + "数量：" + rentBikeAmount + "interval:" + rentDays);
                rent.setText("车辆租金：");
                rent.append(String.valueOf(rentBike.getRent_per_day() * rentBikeAmount * (rentDays)) + "元");
                deposit.setText("车辆押金：");
                deposit.append(String.valueOf(rentBike.getDeposit() * rentBikeAmount) + "元");
                rent_amount.setText("总  金  额：");
                // Example with a deposit of 300, 20 per day, 3 days and 2 bikes: rent is 120,
                // deposit is 600 and the total is (300 + 60) * 2 = 720.
                rent_amount.append(String.valueOf(((rentBike.getDeposit() + rentBike.getRent_per_day() * (rentDays)) * rentBikeAmount)) + "元");
                Log.i("Selvedex.log", String.valueOf(((rentBike.getDeposit() + rentBike.getRent_per_day() * (rentDays)) * rentBikeAmount)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Both the borrow and back handlers use this dialog. The constructor passes the date and
     * listener straight to DatePickerDialog.
     */
    public class MyDatePickerDialog extends DatePickerDialog {
        /*
         * datePickerDialog 设置window软键盘隐藏
         */
        public MyDatePickerDialog(Context context, OnDateSetListener callBack,
                                  int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * Returns the first available date's midnight. When no slot is available, it uses
     * getLocalMinDateTimeInMills instead. A parse failure leaves 0. The firstRentableDate calls
     * here also rewrite addDays.
     */
    private long getFinalMinDateTimeInMills() {
        long finalMinDateTimeInMills = 0;
        if (!firstRentableDate(rentBike.getAvailableDate()).equals("")) {
            Log.i("Selvedex.log", "first rentable date in final minDate:" + firstRentableDate(rentBike.getAvailableDate()));
            try {
                finalMinDateTimeInMills = format.parse(firstRentableDate(rentBike.getAvailableDate())).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i("Selvedex.log", "getting local final minDate:");
            finalMinDateTimeInMills = getLocalMinDateTimeInMills();
        }
        return finalMinDateTimeInMills;
    }

    /**
     * Starts from the current borrow date at midnight, or from the current time if that date does
     * not parse, and keeps that day unless the time is 19:00 or later.
     */
    private long getLocalMinDateTimeInMills() {
        long localMinDateTimeInMills = 0;
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));//设置北京时区
        // 以起租日期为起始时间
        try {
            long backTimeStamp = format.parse(borrowDateString).getTime();
            mCalendar.setTimeInMillis(backTimeStamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Long currentTimeStamp = mCalendar.getTimeInMillis();
        Log.i("Selvedex.log", "calendar:" + mCalendar.toString() + "timestamp:" + currentTimeStamp);
        // Only the hour is changed, so the minutes stay. Current time 18:40 becomes 19:40, which
        // is later, so today is kept. Current time 19:30 becomes 19:30, which is not later, so a
        // day is added. A parsed midnight always stays on its own day.
        mCalendar.set(Calendar.HOUR_OF_DAY, 19);
        Long currentDay19hTimeStamp = mCalendar.getTimeInMillis();
        Log.i("Selvedex.log", "changed hour of day:" + mCalendar.get(Calendar.HOUR_OF_DAY) + ";timestamp:" + mCalendar.getTimeInMillis());
        // 19点之前取当天，否则从次日开始
        if (currentTimeStamp < currentDay19hTimeStamp) {
            localMinDateTimeInMills = currentTimeStamp;
        } else {
            //otherwise add one day
            mCalendar.add(Calendar.DAY_OF_MONTH, 1);
            Log.i("Selvedex.log", "added one day:" + mCalendar.toString());
            localMinDateTimeInMills = mCalendar.getTimeInMillis();
        }
        return localMinDateTimeInMills;
    }

    /**
     * Builds the "available dates" text from the three slots. All empty gives "暂不可租". Otherwise
     * the available slots are listed, with "起" added when the third slot is available. A run of
     * available slots that reaches the third slot is shown by its first date alone plus "起".
     */
    private String rentableDateSolution(List<String> dateList) {

        Log.i("Selvedex.log", (dateList.get(0)).toString() + ":" + (dateList.get(1)).toString() + ";" + (dateList.get(2)).toString());
        boolean firstDayUnavailable = dateList.get(0).equals("");
        boolean secondDayUnavailable = dateList.get(1).equals("");
        boolean thirdDayUnavailable = dateList.get(2).equals("");
        Log.i("Selvedex.log", (dateList.get(0)).toString() + ":" + (dateList.get(1)).toString() + ";" + (dateList.get(2)).toString() + firstDayUnavailable + ":" + secondDayUnavailable + ":" + thirdDayUnavailable);
        if (firstDayUnavailable && secondDayUnavailable && thirdDayUnavailable)
            return "暂不可租";
        else if (firstDayUnavailable && secondDayUnavailable && !thirdDayUnavailable)
            return dateList.get(2) + "起";
        else if (firstDayUnavailable && !secondDayUnavailable && thirdDayUnavailable)
            return (dateList.get(1));
        else if (firstDayUnavailable && !secondDayUnavailable && !thirdDayUnavailable)
            return dateList.get(1) + "起";
        else if (!firstDayUnavailable && secondDayUnavailable && thirdDayUnavailable)
            return dateList.get(0);
        else if (!firstDayUnavailable && secondDayUnavailable && !thirdDayUnavailable)
            return (dateList.get(0) + "," + dateList.get(2)) + "起";
        else if (!firstDayUnavailable && !secondDayUnavailable && thirdDayUnavailable)
            return dateList.get(0) + "," + dateList.get(1);
        else if (!firstDayUnavailable && !secondDayUnavailable && !thirdDayUnavailable)
            return dateList.get(0) + "起";
        else
            return null;
    }

    private long maxDate(long value1, long value2) {
        return value1 < value2 ? value2 : value1;
    }

    private void scheduleCollisionToast() {
    }

    /**
     * Returns the first non-empty entry, or "" for a null, empty or all-empty list. When it finds
     * a date at index i, it also sets addDays to 2 - i, so index 0 gives 2 and index 2 gives 0.
     * When nothing is found, addDays keeps its previous value.
     */
    private String firstRentableDate(List<String> dateList) {
        if (dateList == null || dateList.size() == 0) return "";
        String date = "";
        for (int i = 0; i < dateList.size(); i++) {
            if (!dateList.get(i).equals("")) {
                addDays = 2 - i;
                date = dateList.get(i);
                break;
            }
        }
        return date;
    }

    private boolean hasSpecialChar(RequestParams params) {
        String emoReg = "[^=&_a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern pattern = Pattern.compile(emoReg);
        Matcher matcher = pattern.matcher(params.toString());
        return matcher.find();
    }

    //判断字串中是否含有符号
    private boolean hasSpecialChar(String str) {
        String emoReg = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern pattern = Pattern.compile(emoReg);
        Matcher matcher = pattern.matcher(str);
        boolean found = matcher.find();
        Log.i("Selvedex.log", "search in:" + str + ";has [^a-zA-Z0-9\u4E00-\u9FA5]:" + found);
        return found;

    }
}
