/*
 * Builds and submits a bike rental order for one bike at one store, then hands the created order
 * to the payment screen. onCreate wires the views in initView, which also starts the store request
 * and reads the bike id. getCredit then asks for the user's credit, and its reply may raise the
 * verification prompt and always leads to loadBikeDetail, which fills rentBike and the price and
 * date fields. Until rentBike arrives, the date and create-bill clicks do nothing. Date picks
 * update the date strings and validity flags, calculateDeal redraws prices from them, and the
 * create button runs checkData, a confirmation dialog and upLoadDeal, in that order.
 */
package cn.com.selvedex.app.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.Bike;
import cn.com.selvedex.app.model.CreditData;
import cn.com.selvedex.app.model.StoreInfo;
import cn.com.selvedex.app.model.User;
import cn.com.selvedex.app.net.BikeDetailResponse;
import cn.com.selvedex.app.net.CreditResponse;
import cn.com.selvedex.app.net.OrderDetialResponse;
import cn.com.selvedex.app.net.StoreInfoResponse;
import cn.com.selvedex.app.net.UserResponse;
import cn.com.selvedex.app.util.CommentUtils;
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

/**
 * Order form for renting a bike from one store. The bike and store ids come from the "bike_id" and
 * "store_id" long extras, which default to 0. billState records which layout is showing, CREATE_BILL
 * for the editable form or CONFIRM_BILL for the read-only summary, and the back key and reselect
 * button act on it.
 */
public class CreateDealActivity extends BaseActivity implements NumberPicker.OnValueChangeListener, View.OnClickListener {
    /**
     * Number of bikes in the order. calculateDeal and upLoadDeal multiply rent and deposit by it,
     * checkData rejects 0, and initStoreData resets it to 1 when store info arrives.
     */
    int rentBikeAmount = 1;
    /**
     * Starting value of the number picker and the value its cancel button restores; the shown code
     * never changes it from 1.
     */
    int oldRentBikeAmount = 1;
    /**
     * Inclusive day count computed by calculateDeal; it starts at 1, which matches the default
     * form where borrow and return fall on the same day.
     */
    long rentDays = 1;
    /**
     * How many days past the minimum the borrow picker may reach. firstRentableDate sets it to 2
     * minus the index of the first free slot, and 0 shrinks the range to three hours.
     */
    int addDays = 2;

    Calendar borrowCalendar = Calendar.getInstance();
    Calendar backCalendar = Calendar.getInstance();
    /**
     * Dates in "year-month-day" form built by string concatenation without zero padding, so month
     * 3 gives "-3-"; format parses them back to midnight in Asia/Shanghai.
     */
    String borrowDateString = "";
    String backDateString = "";
    /**
     * Today's date in the same form, set by initBikeInfo; while it is still empty, parsing it in a
     * date listener throws and the catch skips every check.
     */
    String currentDateString = "";

    /**
     * Which layout shows, CREATE_BILL or CONFIRM_BILL; billConfirm and dealBackRevise switch it.
     */
    int billState = 0;
    private static final int CREATE_BILL = 0;
    private static final int CONFIRM_BILL = 1;

    /**
     * Set by the date listeners when a pick is rejected; while either is true, calculateDeal draws
     * nothing and checkData refuses to submit.
     */
    boolean unNormalBorrowDate = false;
    boolean unNormalBackDate = false;
    /**
     * Becomes false after a borrow date more than three days past today; only a later accepted
     * borrow pick sets it back to true.
     */
    boolean isInThreeDay = true;
    
    HighlightRelativeLayout borrowAmountDropDown;
    HighlightRelativeLayout borrowDateDropDown;
    HighlightRelativeLayout backDateDropDown;

    TextView storeName;
    TextView bikeBrand;
    TextView bikeSize;
    TextView bikeColor;
    TextView labelBorrowBikeAmount;
    TextView labelBorrowDate;
    TextView labelBackDate;
    TextView labelRemark;
    TextView labelCreateBill;
    TextView labelReselect;

    EditText remark;

    TextView naviTitle;
    TextView shopKeeper;
    TextView location;
    TextView telephone;

    TextView rent;
    TextView deposit;
    TextView bike_no_deposit;
    TextView rent_amount;

    HighlightRelativeLayout btCreateBill;
    HighlightRelativeLayout btReslect;
    TextView borrowDatePicker;
    TextView backDatePicker;
    TextView numberPicker;
    /**
     * Scratch year, month (0-based, as Calendar gives it) and day handed to each date dialog;
     * every opener recomputes them before use.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Shared "yyyy-MM-dd" parser pinned to Asia/Shanghai and created in initView. Every conversion
     * between date strings and milliseconds goes through it, so it must exist before any date
     * handler runs.
     */
    DateFormat format;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Null until loadBikeDetail succeeds; the date dropdowns and the create button check it before
     * touching bike data.
     */
    Bike rentBike = null;
    private boolean[] schedule;
    TextView rentDaysTextView;
    private User user;

    /**
     * 协议
     */
    TextView info_icon, tv_agreement;
    /**
     * Store logo options: corners rounded with radius 8, a fallback drawable on failure or empty
     * URI, and caching in memory and on disc.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(8)) //设置显示的图片
            .showImageOnFail(R.drawable.bike_shop_image)
            .showImageForEmptyUri(R.drawable.bike_shop_image)
            .cacheInMemory(true)
            .cacheOnDisc(true).build();
    
    /**
     * Set from the "bike_id" extra at the end of initView and passed by getCredit's callback to
     * loadBikeDetail.
     */
    Long bikeId;
    
    /**
     * initView must run before getCredit. It binds the views the later callbacks write to and sets
     * bikeId, which the credit callback unboxes into loadBikeDetail's long parameter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_bill);
        initView();
        getCredit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A prompt still showing goes with this screen, so the next form may show it again.
        CommentUtils.builder = null;
    }

    /**
     * Posts with no parameters. Any successful reply leads to loadBikeDetail with its credit data,
     * even when the code is not 1 and the verification prompt opens first. A failed request only
     * shows a toast, so the bike never loads and rentBike stays null.
     */
    public void getCredit() {
        RequestParams params = new RequestParams();
        HttpClient.post("/user/get_user_credit", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                CommentUtils.showToast(getString(R.string.network_or_server_error), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CreditResponse response = JSONParser.fromJson(responseString, CreditResponse.class);
                if (response.getCode() != 1) {
                    openCredit();
                }
                loadBikeDetail(bikeId, response.getData());
            }
        });
    }

    /**
     * 刷新用户信息
     */
    private void refreshUser() {
        RequestParams params = new RequestParams();
        HttpClient.get("/user/detail", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                UserResponse response = JSONParser.fromJson(responseString, UserResponse.class);

                // On a successful reply with a non-null user, the user is cached in Application
                // and openCredit runs, which still checks the preference and the builder marker;
                // failures are ignored.
                if (response.isSuccess(context)) {
                    user = response.getUser();
                    if (user != null) {
                        Application.getInstance().setUser(user);
                        openCredit();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * Shows the real-name verification prompt only while the "isRemind" preference is true. The
     * shared static builder doubles as an "already showing" marker, so a second call does nothing
     * until one of the buttons, or onDestroy, resets it to null.
     */
    private void openCredit() {
        if (CommentUtils.commenGet("isRemind")) {
            if (CommentUtils.builder == null) {
                CommentUtils.builder = new AlertDialog.Builder(this);
                // Not cancelable, so the dialog closes only through its two buttons, and those
                // reset the builder (onDestroy does when the screen goes first).
                CommentUtils.builder.setCancelable(false);

                View view = View.inflate(context, R.layout.dialog_isopencredit, null);
                ((TextView) view.findViewById(R.id.tv_dialog_main)).setText(getString(R.string.open_credit_message));
                CommentUtils.builder.setView(view);

                final AlertDialog alertDialog = CommentUtils.builder.create();
                alertDialog.show();

                // Ticking this box stores false in "isRemind" when either button is pressed, so
                // openCredit stays silent afterwards.
                final CheckBox cb_dialog_opencredit = (CheckBox) view.findViewById(R.id.cb_dialog_opencredit);
                view.findViewById(R.id.tv_cb_text).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Tapping the label beside the box toggles it as well.
                        cb_dialog_opencredit.setChecked(!cb_dialog_opencredit.isChecked());
                    }
                });
                view.findViewById(R.id.tv_dialog_credit_cancel).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {// 取消
                        // 设置是否弹出窗口
                        CommentUtils.commenSpPut("isRemind", !cb_dialog_opencredit.isChecked());
                        CommentUtils.builder = null;
                        alertDialog.dismiss();
                    }
                });
                view.findViewById(R.id.tv_dialog_credit_confirm).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {// 确定
                        // Writes the same preference as cancel, then opens identity verification;
                        // finish removes this order form from the back stack.
                        CommentUtils.commenSpPut("isRemind", !cb_dialog_opencredit.isChecked());
                        alertDialog.dismiss();
                        CommentUtils.builder = null;
                        // 跳转实名认证
                        Intent intent = new Intent(CreateDealActivity.this, IdentificationActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }
    }
    
    private void initView() {
        HighlightImageButton bt_back = (HighlightImageButton) findViewById(R.id.navi_back);
        bt_back.setOnClickListener(this);
        findViewById(R.id.navi_right).setVisibility(View.GONE);

        naviTitle= (TextView) findViewById(R.id.navi_title);
        naviTitle.setText("生成订单");

        findViewById(R.id.first_icon_text).setVisibility(View.VISIBLE);
        // Each info row is an icon plus a text inside an included layout, so its views are found
        // through the row first.
        findViewById(R.id.first_icon_text).findViewById(R.id.info_icon).setBackgroundResource(R.drawable.ic_shop_keeper);
        shopKeeper = (TextView) findViewById(R.id.first_icon_text).findViewById(R.id.info_text);
        shopKeeper.setTextColor(getResources().getColor(R.color.text_white));
        shopKeeper.setHintTextColor(getResources().getColor(R.color.text_white));

        storeName = (TextView) findViewById(R.id.brand_store_name);
        storeName.setTextColor(getResources().getColor(R.color.text_orange));
        storeName.setHintTextColor(getResources().getColor(R.color.text_orange));
         
        findViewById(R.id.second_icon_text).findViewById(R.id.info_icon).setBackgroundResource(R.drawable.ic_location_red);
        location  = (TextView) findViewById(R.id.second_icon_text).findViewById(R.id.info_text);
        location.setTextColor(getResources().getColor(R.color.text_white));
        location.setHintTextColor(getResources().getColor(R.color.text_white));  

        findViewById(R.id.third_icon_text).findViewById(R.id.info_icon).setBackgroundResource(R.drawable.ic_phone_red);
        telephone = (TextView) findViewById(R.id.third_icon_text).findViewById(R.id.info_text);
        telephone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Dials the number shown in the view directly with ACTION_CALL, which on Android
                // needs the CALL_PHONE permission.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ((TextView) view).getText().toString().trim())));
            }
        });
        telephone.setLinkTextColor(getResources().getColor(R.color.text_white));
        telephone.setTextColor(getResources().getColor(R.color.text_white));
        telephone.setHintTextColor(getResources().getColor(R.color.text_white));
        
        bikeBrand = (TextView) findViewById(R.id.bill_bike_brand);
        bikeBrand.setHint("车辆名称：");
        bikeSize = (TextView) findViewById(R.id.bill_bike_size);
        bikeSize.setHint("车辆型号：");
        bikeColor = (TextView) findViewById(R.id.bill_bike_color);
        bikeColor.setHint("车辆颜色：");


        labelBorrowDate = (TextView) findViewById(R.id.borrow_date_tv);
        labelBorrowDate.setText("起租日期：");
        labelBackDate = (TextView) findViewById(R.id.tv_back_date);
        labelBackDate.setText("还车日期：");
        labelRemark = (TextView) findViewById(R.id.remark_tv);

        borrowDateDropDown = (HighlightRelativeLayout) findViewById(R.id.bg_borrow_date);
        // Form dates are read as Asia/Shanghai dates, so a parsed value is midnight in that zone
        // whatever the device zone is.
        format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                
        borrowDateDropDown.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {            	
                // Does nothing until bike details have loaded, since the allowed range comes from
                // the bike's available dates.
                if(rentBike != null) {
               
	                Calendar c = Calendar.getInstance();
	                c.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
	                mYear = c.get(Calendar.YEAR);
	                mMonth = c.get(Calendar.MONTH);
	                mDay = c.get(Calendar.DAY_OF_MONTH);
	                // The dialog opens on today unless the bike lists a first rentable date, which
	                // then replaces today; a parse failure keeps today.
	                try {
	                    if(!firstRentableDate(rentBike.getAvailableDate()).equals(""))
	                    {
	                        c.setTimeInMillis(format.parse(firstRentableDate(rentBike.getAvailableDate())).getTime());
	                        mYear = c.get(Calendar.YEAR);
	                        mMonth = c.get(Calendar.MONTH);
	                        mDay = c.get(Calendar.DAY_OF_MONTH);
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                DatePickerDialog borrowDatePickerDialog = new MyDatePickerDialog(CreateDealActivity.this, borrowDateSetListener, mYear, mMonth, mDay);
	                // getFinalMinDateTimeInMills calls firstRentableDate, which refreshes addDays,
	                // so the addDays read below reflects the current bike data.
	                Log.i("Selvedex_log","final minDate in millis:"+getFinalMinDateTimeInMills());
	                DatePicker borrowDatePicker=borrowDatePickerDialog.getDatePicker();
	                // The minimum is the base time plus two hours; with a midnight base, the first
	                // selectable day is that same day.
	                borrowDatePicker.setMinDate(getFinalMinDateTimeInMills() + 2*60*60*1000);
	                // For example, addDays 2 gives 2 × 86,400,000 = 172,800,000 ms, so days up to
	                // two after the minimum's day can be picked; addDays 0 gives 10,800,000 ms and
	                // leaves only the minimum's own day.
	                if (addDays == 0)
	                    addTimeInMills = 3 * 60 * 60 * 1000;
	                else
	                    addTimeInMills = addDays * 24 * 60 * 60 * 1000;
	                borrowDatePicker.setMaxDate(getFinalMinDateTimeInMills() + addTimeInMills);
	                borrowDatePickerDialog.show();
	            }
            }
        });
        backDateDropDown = (HighlightRelativeLayout) findViewById(R.id.bg_back_date);
        backDateDropDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rentBike != null) {
	                // The calendar starts at now and is moved to the chosen borrow date; if
	                // borrowDateString cannot be parsed, it stays at now.
	                Calendar c = Calendar.getInstance();
	                c.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
	                try {
	                    long backTimeStamp = format.parse(borrowDateString).getTime();
	                    c.setTimeInMillis(backTimeStamp);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	
	                mYear = c.get(Calendar.YEAR);
	                mMonth = c.get(Calendar.MONTH);
	                mDay = c.get(Calendar.DAY_OF_MONTH);
	                DatePickerDialog backDatePickerDialog = new MyDatePickerDialog(CreateDealActivity.this, backDateSetListener, mYear, mMonth, mDay);
	                mBackDatePicker = backDatePickerDialog.getDatePicker();
	                // The return range runs from the borrow date to six days later (518,400,000
	                // ms), so at most seven days can be booked when counted inclusively as
	                // calculateDeal does.
	                mBackDatePicker.setMinDate(c.getTimeInMillis());
	                mBackDatePicker.setMaxDate(c.getTimeInMillis() + 6 * 24 * 3600 * 1000);
	                backDatePickerDialog.show();
	                hideSoftKeyBoard(view);
                } 
            }
        });

        // These two text views hold the displayed dates; upLoadDeal parses them, not the date
        // strings, for the order times.
        borrowDatePicker = (TextView) findViewById(R.id.borrow_date_dropdown).findViewById(R.id.drop_down_text);
        backDatePicker = (TextView) findViewById(R.id.back_date_dropdown).findViewById(R.id.drop_down_text);

        remark=(EditText)findViewById(R.id.remark);
        
        rent = (TextView) findViewById(R.id.bike_rent);
        deposit = (TextView) findViewById(R.id.bike_deposit);
        bike_no_deposit = (TextView) findViewById(R.id.bike_no_deposit);
        rent_amount = (TextView) findViewById(R.id.bike_rent_amount);
 
        findViewById(R.id.bill_bike_alert).findViewById(R.id.info_icon).setBackgroundResource(R.drawable.ic_alert);
        TextView tv_alert  = (TextView) findViewById(R.id.bill_bike_alert).findViewById(R.id.info_text);
        tv_alert.setText("商家有义务免费借头盔给租车用户");
        tv_alert.setTextColor(getResources().getColor(R.color.text_orange));
        
        // The agreement toggle starts selected; checkData refuses to submit while it is not, and
        // onClick flips it for both the icon and its text.
        info_icon = (TextView) findViewById(R.id.bill_protocol_agreement).findViewById(R.id.info_icon);
        info_icon.setBackgroundResource(R.drawable.button_agree);
        info_icon.setPadding(0, 20, 0, 20);
        info_icon.setSelected(true);
        info_icon.setOnClickListener(this);

        tv_agreement = (TextView) findViewById(R.id.bill_protocol_agreement).findViewById(R.id.info_text);
        findViewById(R.id.bill_protocol_agreement).findViewById(R.id.info_text).setOnClickListener(this);
        findViewById(R.id.bill_protocol_agreement).setVisibility(View.VISIBLE);
        tv_agreement.setText("我已阅读并同意租车须知和");
        tv_agreement.setPadding(0, 20, 0, 20);
        tv_agreement.setTextColor(getResources().getColor(R.color.text_orange));

        labelCreateBill = (TextView) findViewById(R.id.tv_create_bill);
        labelCreateBill.setText("生成订单");
        btCreateBill = (HighlightRelativeLayout) findViewById(R.id.bt_create_bill);
        btCreateBill.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires bike data and a passing checkData. The order is sent only from the
                // confirmation dialog's confirm button, and upLoadDeal's return value is dropped
                // there.
                if (rentBike != null && checkData()) {
                    new CommentUtils() {
                        @Override
                        public void confirmListener() {
                            upLoadDeal();
                        }

                        @Override
                        public void cancelListener() {
                        }
                    }.commenDialog(context, getString(R.string.create_detail_message), getString(R.string.affirm), getString(R.string.alert_think_and_think));
                }
            }
        });
        labelReselect = (TextView) findViewById(R.id.tv_reselect);
        labelReselect.setText("重新选择");
        btReslect = (HighlightRelativeLayout) findViewById(R.id.bt_reselct);
        btReslect.setOnClickListener(this);
        // The store request starts here; bikeId is read afterwards and used only later, by
        // getCredit's callback.
        loadStoreInfo();
        bikeId = getIntent().getLongExtra("bike_id", 0);
    }

    /**
     * Collects the order fields and, unless StringUtils.hasSpecialChar flags the parameters, sends
     * them to "/order/create" and returns 1. The 1 only means a request was sent; 0 means the
     * toast was shown and nothing was sent.
     */
    private int upLoadDeal() {
		// These locals shadow the bikeId field and reread both extras, each defaulting to 0.
		Long bikeId=getIntent().getLongExtra("bike_id", 0);
		Long storeId=getIntent().getLongExtra("store_id",0);
        RequestParams params = new RequestParams();
       
        params.put("device_type", 2);
        params.put("store_id", storeId);
        params.put("bike_id", bikeId);
        params.put("amount", rentBikeAmount);

        long borrowDate=0;
        long backDate=0;

        // A date that fails to parse leaves its time at 0, and that 0 is still sent.
        try{
            borrowDate=format.parse(borrowDatePicker.getText().toString()).getTime();
            backDate=format.parse(backDatePicker.getText().toString()).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("start_time", borrowDate);
        params.put("end_time", backDate);
        params.put("desc", remark.getText().toString().trim());
        // For example, 20 per day over 3 days for 2 bikes gives a rent_price of 120; deposit_price
        // is the deposit times the bike count, so 500 × 2 = 1000.
        params.put("rent_price", rentBike.getRent_per_day() * rentDays * rentBikeAmount);
        params.put("deposit_price", rentBike.getDeposit() * rentBikeAmount);
        Log.i("Selvedex_log","天数="+rentDays);
        // total_price is the deposit less screenDeposit plus rent per day times days, the same sum
        // calculateDeal shows. Deposit 500, screenDeposit 300 and 20 per day for 3 days give 200 +
        // 60 = 260.
        params.put("total_price", (rentBike.getDeposit()-screenDeposit + rentBike.getRent_per_day() * rentDays));

        Log.i("Selvedex_log", "订单参数=" + params);
        int result = 0;
        if(StringUtils.hasSpecialChar(params)) {
        	showToast(R.string.special_char);
        } else {            
        	// The button stays unclickable while the request is pending and is made clickable
        	// again in both callbacks.
        	findViewById(R.id.bt_create_bill).setClickable(false);
            Log.i("Selvedex_log","生成order参数");
            Log.i("Selvedex_log","store_id:" + storeId);
            Log.i("Selvedex_log","bike_id:" + bikeId);
            Log.i("Selvedex_log","amount:" + rentBikeAmount);
            Log.i("Selvedex_log","start_time:" + borrowDate);
            Log.i("Selvedex_log","end_time:" + backDate);
            Log.i("Selvedex_log","desc:" + remark.getText().toString().trim());
            Log.i("Selvedex_log","rentDays:" + rentDays);
            Log.i("Selvedex_log","rentBikeAmount:" + rentBikeAmount);
            Log.i("Selvedex_log","rent_price:" + rentBike.getRent_per_day() * rentDays * rentBikeAmount);
            Log.i("Selvedex_log","deposit_price:" + rentBike.getDeposit() * rentBikeAmount);
            Log.i("Selvedex_log","total_price:" + (rentBike.getDeposit() + rentBike.getRent_per_day() * rentDays) * rentBikeAmount);
            HttpClient.get("/order/create", params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    OrderDetialResponse response = JSONParser.fromJson(responseString, OrderDetialResponse.class);
                    // Code 1 opens PayActivity with the returned order id and closes this form.
                    // Codes above 100000 show the server message in a dialog whose buttons do
                    // nothing more, and any other code goes to isSuccess.
                    if (response.getCode() == 1) {
                        Intent intent = new Intent();
                        intent.setClass(CreateDealActivity.this, PayActivity.class);
                        intent.putExtra("order_id", response.getData().getOrder_id());
                        startActivity(intent);
                        finish();
                    } else if(response.getCode() > 100000) {
                        new CommentUtils() {
                            @Override
                            public void confirmListener() {
                            }

                            @Override
                            public void cancelListener() {
                            }
                        }.commenDialog2(context, response.getMessage());
                    } else {
                        response.isSuccess(CreateDealActivity.this);
                    }
                    Log.i("Selvedex_log", "create bill return ");
                    findViewById(R.id.bt_create_bill).setClickable(true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.i("Selvedex_log","订单失败！");
                    findViewById(R.id.bt_create_bill).setClickable(true);
                }
            });
            result = 1;
        }
        return result;
    }
    /**
     * Posts the "store_id" extra (0 when absent) and, on a successful reply, fills the store
     * header. If the signed-in user's id equals the store's user id, a dialog is shown whose
     * confirm button closes the form, but the header is filled either way. Failures are only
     * logged.
     */
    private void loadStoreInfo() {
    	Long storeId=getIntent().getLongExtra("store_id",0);
        RequestParams params = new RequestParams();
        params.put("store_id",storeId );
        Log.i("Selvedex_log", "params="+params.toString());

        HttpClient.post("/store/info", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                StoreInfoResponse response = JSONParser.fromJson(responseString, StoreInfoResponse.class);
                if (response.isSuccess(CreateDealActivity.this)) {
                    Log.i("store", "create bill activity=" + responseString);
                    StoreInfo storeInfo = response.getStoreInfo();
                    Log.i("Selvedex_log","create bill activity storeInfo="+storeInfo.toString());
                    User user = Application.getInstance().getUser(User.class);
                    if (user.getUser_id() == storeInfo.getUserId()) {
                        new CommentUtils(){

                            @Override
                            public void confirmListener() {
                                finish();                    
                            }

                            @Override
                            public void cancelListener() {
                                
                            }
                            
                        }.commenDialog2(context,"亲，您不能租自己店的车吆！");
                    }
                    initStoreData(storeInfo);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("Selvedex_log","Store info activity request store info failure!");
            }
        });
    }

    /**
     * On success the bike is stored in rentBike before initBikeInfo runs, so the click handlers
     * become live as the fields fill. creditData comes from getCredit and caps screenDeposit. A
     * failure is logged and leaves rentBike null.
     */
    private void loadBikeDetail(long BikeId,final CreditData creditData) {
        RequestParams params = new RequestParams();
        params.put("bike_id", BikeId);
        Log.i("Selvedex_log", "params="+params.toString());
        HttpClient.post("/bike/detail", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BikeDetailResponse response = JSONParser.fromJson(responseString, BikeDetailResponse.class);
                if (response.isSuccess(CreateDealActivity.this.context)) {
                    Log.i("Selvedex_log", "  create bill Store info  request bike info success!"+response.getBike());                	
                    rentBike = response.getBike();
                    initBikeInfo(rentBike,creditData);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("Selvedex_log", "create bill Store info request bike info failure!");
            }
        });
    }

    private void initStoreData(StoreInfo storeInfo) {
        // Resets the bike count each time store info arrives.
        rentBikeAmount = 1;
        ImageView home_avatar = (ImageView) findViewById(R.id.bike_image);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) home_avatar.getLayoutParams();
        // Clears the logo view's margins before the image loads.
        lp.setMargins(0, 0, 0, 0);
        imageLoader.displayImage(storeInfo.getLogo().getThumb(), home_avatar,options);

        storeName.setText(storeInfo.getName());
        shopKeeper.setText(storeInfo.getOwner_name());
        // When province and city are the same string, it is written once, followed by district and
        // street.
        if (storeInfo.getProvince().equals(storeInfo.getCity())) {
            location.setText(storeInfo.getCity() + storeInfo.getDistrict() + storeInfo.getStreet());
        } else {
            location.setText(storeInfo.getProvince() + storeInfo.getCity() + storeInfo.getDistrict() + storeInfo.getStreet());
        }
        telephone.setText(storeInfo.getTelephone());
    }

    /**
     * The bike fields are appended to their current text, so each run adds the values again.
     */
    private void initBikeInfo(Bike bike,CreditData creditData) {
        TextView availableDate=(TextView)findViewById(R.id.available_date);
        availableDate.setText("可租日期：" + rentableDateSolution(bike.getAvailableDate()));
        if (bike.getBrand_name().trim().equals("其它"))
            bikeBrand.append(bike.getSeries());
        else
            bikeBrand.append(bike.getBrand_name() + bike.getSeries());
        bikeSize.append(String.valueOf(bike.getFrame_size()) + bike.getFrame_size_unit());
        bikeColor.append(bike.getColor());
        rent.append(String.valueOf(bike.getRent_per_day()) + "元");
        deposit.append(String.valueOf(bike.getDeposit()) + "元");

        // screenDeposit is the smaller of the deposit (cast to int, dropping any fraction) and the
        // user's valid credit amount. Deposit 500 with credit 300 gives 300, and with credit 800
        // gives 500. It is shown in bike_no_deposit and subtracted from every total.
        screenDeposit = (int) bike.getDeposit() > (creditData.getUser_valid_credit_amount()) ? creditData.getUser_valid_credit_amount() : (int) bike.getDeposit();
        bike_no_deposit.append(screenDeposit + "元");
        // Initial total for one bike and one day: deposit 500, screenDeposit 300 and rent 20 give
        // 220.
        rent_amount.append(String.valueOf(bike.getDeposit() - screenDeposit + bike.getRent_per_day()) + "元");
        // The available-date list must hold at least three entries; when all three are empty, a
        // dialog is shown whose confirm button closes the form.
        if (bike.getAvailableDate().get(0).equals("") && bike.getAvailableDate().get(1).equals("") && bike.getAvailableDate().get(2).equals("")) {
            new CommentUtils(){

                @Override
                public void confirmListener() {
                    finish();
                }

                @Override
                public void cancelListener() {
                    
                }
                
            }.commenDialog2(context,"亲，此车租期已满，请重新选择！");
        } 
        // currentDateString gets today in Shanghai time. Both form dates then start on the bike's
        // first rentable date, or on today when there is none or it fails to parse, because the
        // calendar fields were read before the try.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        currentDateString = mYear + "-" + (mMonth+1) + "-" + mDay;
        try {
            if(!firstRentableDate(bike.getAvailableDate()).equals(""))
            {
            	Log.i("Selvedex_log","first available date:"+firstRentableDate(bike.getAvailableDate()));
                c.setTimeInMillis(format.parse(firstRentableDate(bike.getAvailableDate())).getTime());
            }
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Borrow and return start equal, so an untouched form books one day.
        borrowDateString = mYear + "-" + (mMonth+1) + "-" + mDay;
        backDateString = mYear + "-" + (mMonth+1) + "-" + mDay;
        borrowDatePicker.setText(borrowDateString);
        backDatePicker.setText(backDateString);
    }

    // 日期对话框回调
    private DatePickerDialog.OnDateSetListener borrowDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            borrowDatePicker.setText(year + "-" + (monthOfYear+1) + "-" + dayOfMonth);
            borrowCalendar.set(year, monthOfYear, dayOfMonth);
            Log.i("Selvedex_log",borrowDatePicker.getText().toString().trim()+"; "+backDatePicker.getText().toString().trim());
            try {
                long borrowDateTimeStamp = format.parse(borrowDatePicker.getText().toString()).getTime();
                // A new borrow date also resets the return date to match it, so each borrow pick
                // restarts the pair as a one-day rental.
                backDateString = borrowDatePicker.getText().toString().trim();
                backDatePicker.setText(backDateString);
                long backDateTimeStamp = format.parse(backDatePicker.getText().toString()).getTime();
                long currentDateTimeStamp = format.parse(currentDateString).getTime();
                Log.i("Selvedex_log","currentDateString="+currentDateString);
                // borrowDateString changes only after all three parses succeed; on a parse failure
                // it keeps its old value while the text view already shows the new date.
                borrowDateString = year + "-" + (monthOfYear+1) + "-" + dayOfMonth;
                // Checks run in order and the first match wins. A date before today, or after the
                // return date, marks the borrow date invalid and blanks the prices. More than
                // three days ahead (259,200,000 ms) only clears isInThreeDay and keeps the old
                // prices. Otherwise all flags clear and prices are recomputed. A pick exactly
                // three days ahead differs by 259,200,000 and passes, while four days ahead fails.
                if (currentDateTimeStamp > borrowDateTimeStamp) {
                    showToast("起租日期不早于当前日期");
                    rent.setText("车辆租金：");
                    rent_amount.setText("实付总额：");
                    unNormalBorrowDate = true;
                } else if(borrowDateTimeStamp-currentDateTimeStamp>3*24*60*60*1000){ // 最多只能三天
                    showToast("最多提前三天预定车辆");
                    isInThreeDay = false;
                } else if (backDateTimeStamp < borrowDateTimeStamp) {
                    showToast("起租日期不晚于还车日期");
                    unNormalBorrowDate = true;
                    rent.setText("车辆租金：");
                    rent_amount.setText("实付总额：");
                } else {
                    isInThreeDay = true;
                    unNormalBorrowDate = false;
                    unNormalBackDate = false;
                    calculateDeal();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Width of the borrow picker's range, recomputed on each opening.
     */
    long addTimeInMills;

    private DatePickerDialog.OnDateSetListener backDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            backCalendar.set(year, monthOfYear, dayOfMonth);
            backDatePicker.setText(year + "-" + (monthOfYear+1) + "-" + dayOfMonth);
            backDateString = year + "-" + (monthOfYear+1) + "-" + dayOfMonth;
            try {
                // A return date before today or before the borrow date marks it invalid and blanks
                // rent and total. A valid pick clears both flags and recomputes, so borrowing on
                // one day and returning two days later gives 3 rental days.
                long borrowDate = format.parse(borrowDatePicker.getText().toString()).getTime();
                long backDate = format.parse(backDatePicker.getText().toString()).getTime();
                long currentDate = format.parse(currentDateString).getTime();
                if (currentDate > backDate) {
                    showToast("起租日期不早于当前日期");
                    rent.setText("车辆租金：");
                    rent_amount.setText("实付总额：");
                    unNormalBackDate = true;
                } else if (backDate < borrowDate) {
                    showToast("还车日期不早于起租日期");
                    unNormalBackDate = true;
                    rent.setText("车辆租金：");
                    rent_amount.setText("实付总额：");
                } else {
                    unNormalBackDate = false;
                    unNormalBorrowDate = false;
                    calculateDeal();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Picker of the most recently opened return dialog.
     */
    DatePicker mBackDatePicker;
    @Override
    public void onClick(View v) {
        // In edit state, bt_reselct returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which
        // clears activities above it, and closes this form. In confirm state, both bt_reselct and
        // navi_back return to editing instead of leaving.
        switch (v.getId()) {
            case R.id.rent_protocol_blue_label:
                startActivity(new Intent().setClass(this, TermisServiceActivity.class));
                break;
            case R.id.bt_reselct:
                if (billState == CREATE_BILL) {
                    startActivity(new Intent().setClass(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                } else if (billState == CONFIRM_BILL) {
                    dealBackRevise();
                }
                break;
            case R.id.navi_back:
                if (billState == CREATE_BILL) {
                    finish();
                } else if (billState == CONFIRM_BILL) {
                    dealBackRevise();
                }
                break;
            // Icon and text both flip the same agreement state that checkData reads.
            case R.id.info_icon:
                info_icon.setSelected(info_icon.isSelected() ? false : true);
                break;
            case R.id.info_text:
                info_icon.setSelected(info_icon.isSelected() ? false : true);
                break;
            default:
                break;
        }
    }

    /**
     * The picker offers only 0 or 1 bikes. Each scroll applies at once through onValueChange, OK
     * just closes, and cancel restores oldRentBikeAmount and recomputes. Choosing 0 is allowed
     * here but blocked by checkData.
     */
    public void showNumberPicker() {
        final Dialog d = new Dialog(this);
        d.setTitle("租车数量");
        d.setContentView(R.layout.dialog_number_picker);
        Button okBt =  (Button) d.findViewById(R.id.button1);
        Button cancelBt = (Button) d.findViewById(R.id.button2);
        NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
        //  设置最大值
        np.setMaxValue(1);
        np.setValue(oldRentBikeAmount);
        np.setMinValue(0);
        //设置是否循环显示
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener(this);
        // 确定时关闭对话框
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        // 取消时恢复原有值
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberPicker.setText(oldRentBikeAmount + "辆");
                rentBikeAmount = oldRentBikeAmount;
                calculateDeal();
                d.dismiss();
            }
        });
        d.show();
    }
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        numberPicker.setText(newVal+"辆");
        rentBikeAmount = newVal;
        deposit.setText("车辆押金：");
        rent.setText("车辆租金：");
        rent_amount.setText("实付总额：");
        deposit.append(String.valueOf(rentBike.getDeposit() * rentBikeAmount) + "元");
        calculateDeal();
    }

    /**
     * Switches to the read-only summary: editors are hidden, the dropdowns made unclickable, and
     * the dates and remark appended to their labels. dealBackRevise undoes this with setText,
     * which also drops the appended values, so a second confirm does not repeat them.
     */
    private void billConfirm() {
        billState = CONFIRM_BILL;
        naviTitle.setText("确认订单");
        findViewById(R.id.available_date).setVisibility(View.GONE);//可租日期
        findViewById(R.id.hint_time_limit1).setVisibility(View.GONE);
        findViewById(R.id.hint_time_limit2).setVisibility(View.GONE);
        findViewById(R.id.bg_borrow_date).setVisibility(View.GONE);
        rentDaysTextView=(TextView)findViewById(R.id.bill_bike_rent_days);
        rentDaysTextView.setVisibility(View.VISIBLE);
        rentDaysTextView.setText("租赁天数："+rentDays+"天");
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
    private void dealBackRevise() {
        billState = CREATE_BILL;
        naviTitle.setText("生成订单");
        findViewById(R.id.available_date).setVisibility(View.VISIBLE);//可租日期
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
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.billState == CREATE_BILL) {
                finish();
            } else if (this.billState == CONFIRM_BILL) {
                dealBackRevise();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Returns true only when every check passes. The first failing check picks the toast, so
     * count, dates and agreement are reported before date validity and the three-day limit.
     */
    private boolean checkData() {
        boolean passed = false;
        if(rentBikeAmount == 0) {
            showToast("请选择所需数量");
        } else if (borrowDateString == null || borrowDateString.isEmpty()) {
            showToast("请选择起租时间");
        } else if (backDateString == null || backDateString.isEmpty()) {
            showToast("请选择还车时间");
        } else if (!findViewById(R.id.bill_protocol_agreement).findViewById(R.id.info_icon).isSelected()) {
            showToast("您未同意租车协议");
        } else if (unNormalBackDate || unNormalBorrowDate) {
            showToast("重新选择日期");
        } else if (isInThreeDay == false) {
            showToast("最多提前三天预定车辆");
        } else {
            passed = true;
        }
        return passed;
    }

    private void hideSoftKeyBoard(View  view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    int screenDeposit;
    private void calculateDeal() {
        // Skips all output while a date is flagged invalid; a parse failure also leaves the old
        // text in place.
        if (!unNormalBackDate && !unNormalBorrowDate) {
            try {
                // Counts whole days between the two midnights plus one: borrowing on one day and
                // returning two days later gives 172,800,000 / 86,400,000 + 1 = 3.
                rentDays = (format.parse(backDateString).getTime() - format.parse(borrowDateString).getTime()) / (1000 * 60 * 60 * 24) + 1;
                Log.i("Selvedex_log","当前日期："+currentDateString+ "借期："+borrowDateString+"归期："+backDateString+"数量："+rentBikeAmount+"interval:"+rentDays);
                rent.setText("车辆租金：");
                // Rent is rent per day × bikes × days, and the deposit is deposit × bikes.
                rent.append(String.valueOf(rentBike.getRent_per_day() * rentBikeAmount * rentDays) + "元");
                deposit.setText("车辆押金：");
                deposit.append(String.valueOf(rentBike.getDeposit() * rentBikeAmount) + "元");
                rent_amount.setText("实付总额：");
                // Total is deposit − screenDeposit + rent per day × days: with deposit 500,
                // screenDeposit 300, 20 per day and 3 days, that is 260.
                rent_amount.append(rentBike.getDeposit()-screenDeposit + rentBike.getRent_per_day() * rentDays + "元");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the bike's first rentable date at midnight Shanghai time, or 0 if it fails to parse.
     * With no rentable date, it falls back to getLocalMinDateTimeInMills. Each call also updates
     * addDays through firstRentableDate.
     */
    private long getFinalMinDateTimeInMills() {
        long mills = 0;

        if(!firstRentableDate(rentBike.getAvailableDate()).equals(""))
       {
           Log.i("Selvedex_log","first rentable date in final minDate:"+firstRentableDate(rentBike.getAvailableDate()));
            try {
                mills=format.parse(firstRentableDate(rentBike.getAvailableDate())).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i("Selvedex_log","getting local final minDate:");
            mills = getLocalMinDateTimeInMills();
        }
        return mills;
    }

    /**
     * Starts from borrowDateString, or from now if that fails to parse. A moment before 19:00 on
     * its day is returned as is. Otherwise the hour is set to 19, keeping minutes and seconds, and
     * one day is added. An unparseable string at 20:30 yields 19:30 the next day, while a parsed
     * midnight is returned unchanged.
     */
    private long getLocalMinDateTimeInMills() {

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            long backTimeStamp = format.parse(borrowDateString).getTime();
            mCalendar.setTimeInMillis(backTimeStamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Long currentTimeStamp = mCalendar.getTimeInMillis();
        mCalendar.set(Calendar.HOUR_OF_DAY, 19);
        Long currentDay19hTimeStamp = mCalendar.getTimeInMillis();
        if (currentTimeStamp < currentDay19hTimeStamp) {
            return currentTimeStamp;
        } else {
          mCalendar.add(Calendar.DAY_OF_MONTH,1);
          return mCalendar.getTimeInMillis();
        }
    }
    /**
     * Reads only the first three slots, an empty string marking a day as unavailable, and needs at
     * least three entries. All empty gives "暂不可租". The suffix "起" appears exactly when the third
     * slot is free, and a free run reaching the third slot is written by its first date only.
     * First and third free gives "first,third起", and only the second free gives that date alone.
     */
    private String rentableDateSolution(List<String> dateList) {
        String result=null;
        boolean firstDayUnavailable=dateList.get(0).equals("");
        boolean secondDayUnavailable=dateList.get(1).equals("");
        boolean thirdDayUnavailable=dateList.get(2).equals("");
        Log.i("Selvedex_log",dateList.get(0).toString()+":"+dateList.get(1).toString()+";"+dateList.get(2).toString()+firstDayUnavailable+":"+secondDayUnavailable+":"+thirdDayUnavailable);
        if(firstDayUnavailable&&secondDayUnavailable&&thirdDayUnavailable)
        {
            result="暂不可租";
        } else if(firstDayUnavailable&&secondDayUnavailable&&!thirdDayUnavailable){
            result=dateList.get(2)+"起";
        } else if(firstDayUnavailable&&!secondDayUnavailable&&thirdDayUnavailable){
            result=dateList.get(1);
        } else if(firstDayUnavailable&&!secondDayUnavailable&&!thirdDayUnavailable){
            result=dateList.get(1)+"起";
        } else if(!firstDayUnavailable&&secondDayUnavailable&&thirdDayUnavailable){
            result=dateList.get(0);
        } else if(!firstDayUnavailable&&secondDayUnavailable&&!thirdDayUnavailable){
            result=dateList.get(0)+","+dateList.get(2)+"起";
        } else if(!firstDayUnavailable&&!secondDayUnavailable&&thirdDayUnavailable){
            result=dateList.get(0)+","+dateList.get(1);
        } else if(!firstDayUnavailable&&!secondDayUnavailable&&!thirdDayUnavailable) {
            result=dateList.get(0)+"起";
        }
        return result;
    }
    /**
     * Returns the larger value, or the first one on a tie.
     */
    private long maxDate(long firstMillis,long secondMillis)
    {
        if(firstMillis<secondMillis)
            return secondMillis;
        else
            return firstMillis;
    }
    /**
     * Returns the first non-empty entry, or "" for a null, empty or all-empty list. As a side
     * effect it sets addDays to 2 minus that entry's index, so index 1 gives 1; addDays is left
     * alone when nothing is found.
     */
    private String firstRentableDate(List<String> dateList) {
        String firstDate="";
        if(dateList!=null&&dateList.size()!=0)
        {
            for(int i=0;i<dateList.size();i++)
            {
                if(!dateList.get(i).equals(""))
                {
                    addDays=2-i;
                    firstDate=dateList.get(i);
                    break;
                }
            }
            return firstDate;
        }

        return firstDate;
    }

    /**
     * Date dialog that keeps the soft keyboard hidden once its window is created.
     */
    public class MyDatePickerDialog extends DatePickerDialog {

        public MyDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }


    /**
     * Returns true on the first character of params.toString() outside '=', '&', '_', ASCII
     * letters and digits, and the CJK range U+4E00 to U+9FA5, so a space, '-' or '.' anywhere in
     * the rendered parameters counts.
     */
    private boolean hasSpecialChar(RequestParams params) {

        String emoReg = "[^=&_a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern pattern= Pattern.compile(emoReg);
        Matcher matcher= pattern.matcher(params.toString());
        return matcher.find();
    }

    /**
     * Same test on a plain string, with '=', '&' and '_' no longer allowed; the result is logged
     * as well.
     */
    private boolean hasSpecialChar(String input) {

        String emoReg = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern pattern= Pattern.compile(emoReg);
        Matcher matcher= pattern.matcher(input);
        boolean found = matcher.find();
        Log.i("Selvedex_log","search in:"+input+";has [^a-zA-Z0-9\u4E00-\u9FA5]:"+found);
        return found;
    }
}
