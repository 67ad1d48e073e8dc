/*
 * Lets the user rate a finished order, passed as the parcelable "orderDetial". It shows the bike
 * thumbnail, the store name and the brand plus series, along with three RatingBars and an opinion
 * box whose trimmed length is shown live. onCreate runs initView before initData, because initData
 * writes into views bound by initView. The commit button reads the three ratings as ints and the
 * trimmed opinion, then logs them.
 */
package cn.com.selvedex.app.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.Bike;
import cn.com.selvedex.app.model.OrderDetial;
import cn.com.selvedex.app.model.RemoteImage;
import cn.com.selvedex.app.model.Store;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import totem.app.BaseActivity;

public class UserAppraiseActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText opinion_appraise;
	private TextView tv_appraise_input_count;
	private TextView bike_store_appraise;
	private TextView bike_kind_appraise;
	private ImageView bike_info_iv1;
	private OrderDetial orderDetial;
	private RatingBar rb_score_service;
	private RatingBar rb_score_condition;
	private RatingBar rb_score_price;

	DisplayImageOptions bikeImageOption = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(8))
			.showImageOnFail(R.drawable.bike_image)
			.showImageForEmptyUri(R.drawable.bike_image)
			.cacheInMemory(true).cacheOnDisc(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_appraise);
		// Must be non-null and carry a bike and a store, since initData dereferences all three
		// without checks.
		orderDetial = getIntent().getParcelableExtra(
				"orderDetial");
		initView();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Bike bike = orderDetial.getBike();
		Store shop = orderDetial.getStore();
	
		List<RemoteImage> images = bike.getImages();
		// A null or empty image list skips loading, leaving the ImageView with whatever the layout
		// gives it.
		if (images != null && images.size() != 0) {
			imageLoader.displayImage(images.get(0).getThumb(), bike_info_iv1,
					bikeImageOption);
		}
		bike_store_appraise.setText(shop.getName());
		// Brand and series are joined with no separator.
		bike_kind_appraise.setText(bike.getBrand_name() + bike.getSeries());
	}

	/**
	 * 初始化views
	 */
	private void initView() {
		findViewById(R.id.navi_right).setVisibility(View.GONE);
		((TextView) findView(R.id.navi_title)).setText("订单评价");
		findViewById(R.id.navi_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						hiddenKeyboard();
						finish();
					}
				});

		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
		// The scroll view takes focus here and is reset to the top-left at the end of this method,
		// after all views are bound.
		scrollView.requestFocus();
		tv_appraise_input_count = (TextView) findViewById(R.id.tv_appraise_input_count);
		opinion_appraise = (EditText) findViewById(R.id.opinion_appraise);
		opinion_appraise.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Counts the trimmed text, so "  ab " shows 2.
				tv_appraise_input_count.setText(String.valueOf(opinion_appraise
						.getText().toString().trim().length()));
			}
		});
		opinion_appraise.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// ACTION_OUTSIDE makes the field non-focusable and any other action restores
				// focusability. Returning false lets the EditText still handle the touch.
				if (event.getAction() == android.view.MotionEvent.ACTION_OUTSIDE) {
					opinion_appraise.setFocusable(false);
					Log.i("appdev", "appdev");

				} else {
					opinion_appraise.setFocusable(true);
				}
				return false;
			}
		});

		bike_info_iv1 = (ImageView) findViewById(R.id.bike_info_iv1);
		bike_store_appraise = (TextView) findViewById(R.id.bike_store_appraise);
		bike_kind_appraise = (TextView) findViewById(R.id.bike_kind_appraise);
		rb_score_service = (RatingBar) findViewById(R.id.rb_score_service);
		rb_score_condition = (RatingBar) findViewById(R.id.rb_score_condition);
		rb_score_price = (RatingBar) findViewById(R.id.rb_score_price);
		findViewById(R.id.btn_appraise_commit).setOnClickListener(this);
		scrollView.setScrollY(0);
		scrollView.setScrollX(0);
	}

	@Override
	public void onClick(View view) {

		// Only the commit button is routed here, and other ids fall through.
		switch (view.getId()) {
		case R.id.btn_appraise_commit:
			getCommitData();
			break;
		}
	}

	private void getCommitData() {
		// The cast truncates fractional stars, e.g. 3.5 becomes 3.
		int score_price = (int) rb_score_price.getRating();
		int score_service = (int) rb_score_service.getRating();
		int score_condition = (int) rb_score_condition.getRating();
		Log.i("appdev", "评价星级:" + score_service + "==" + score_condition + "=="
				+ score_price);
		String opinion = opinion_appraise.getText().toString().trim();
		Log.i("appdev", "评价内容: " + opinion + "===");
	}
}
