/*
 * Shows one store's bikes from a StoreInfo passed in the launching intent as "store_info", in a
 * pull-to-refresh list with a count label above it. onCreate runs initView before initDatas,
 * because initDatas writes to listview and bike_amount. Tapping a row opens BikeInfoActivity with
 * that bike's store id and bike id plus the store name. Each row's rent button checks login
 * through the Application user and offers a login dialog when there is none. It shows a toast when
 * stock is zero or less, and otherwise opens CreateDealActivity. storeName is set once in
 * initDatas and is shared by the row click handler and every row the adapter binds.
 */
package cn.com.selvedex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.Bike;
import cn.com.selvedex.app.model.RemoteImage;
import cn.com.selvedex.app.model.StoreInfo;
import cn.com.selvedex.app.model.User;
import cn.com.selvedex.app.util.CommentUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import totem.app.BaseActivity;
import totem.widget.HighlightRelativeLayout;
import totem.widget.PullToRefreshListView;
import totem.widget.SimpleBaseAdapter;

public class StoreBikeDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private PullToRefreshListView listview;
	private SimpleBikeListAdapter adapter;
	private int pageIndex = 1;
	private StoreInfo storeInfo;
	private String storeName;
	private ArrayList<Bike> bikes;
	private TextView bike_amount;
	private long store_id;
	/**
	 * Rounds corners with radius 8, shows the default avatar when the URI fails or is empty, and
	 * caches in memory and on disk.
	 */
	DisplayImageOptions logoOptions = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(8))
			.showImageOnFail(R.drawable.home_avatar_default)
			.showImageForEmptyUri(R.drawable.home_avatar_default)
			.cacheInMemory(true).cacheOnDisc(true).build();
	/**
	 * Same rounding and caching as logoOptions but falls back to bike_image; reuseItemView passes
	 * it for every row thumbnail.
	 */
	DisplayImageOptions bikeImageOptions = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(8))
			.showImageOnFail(R.drawable.bike_image)
			.showImageForEmptyUri(R.drawable.bike_image).cacheInMemory(true)
			.cacheOnDisc(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_bike_detail);
		// Defaults to 0 when the extra is absent; onItemClick reads the store id from each Bike
		// instead of this field.
		store_id = getIntent().getLongExtra("store_id", 0);
		// Must be non-null, since initDatas dereferences it without a check.
		storeInfo = getIntent().getParcelableExtra("store_info");
		initView();
		// Must follow initView, which binds the list and label this call fills.
		initDatas();
	}

	private void initView() {
		findViewById(R.id.navi_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.navi_title)).setText("车辆列表");
		bike_amount = (TextView) findViewById(R.id.bike_amount);
		findViewById(R.id.navi_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		listview = (PullToRefreshListView) findViewById(R.id.storeinfo_bike_listview);
		listview.setOnItemClickListener(this);

	}

	private void initDatas() {

		storeName = storeInfo.getName();
		// The cast succeeds only when getBikes returns an ArrayList; that same list object backs
		// the adapter.
		bikes = (ArrayList<Bike>) storeInfo.getBikes();
		adapter = new SimpleBikeListAdapter(this, bikes);
		listview.setAdapter(adapter);
		// The count comes from the list at creation, e.g. 3 bikes gives "3辆".
		bike_amount.setText(bikes.size() + "辆");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The Bike is taken from the parent's adapter at the clicked position rather than by
		// indexing bikes directly.
		Bike bike = (Bike) parent.getItemAtPosition(position);
		long store_id = bike.getStore_id();
		long bike_id = bike.getBike_id();
		Intent intent = new Intent(StoreBikeDetailActivity.this,
				BikeInfoActivity.class);
		intent.putExtra("store_id", store_id);
		intent.putExtra("store_name", storeName);
		Log.i("Selvedex_log", "store info item to bikeinfo：" + storeName);
		intent.putExtra("bike_id", bike_id);
		startActivity(intent);
	}

	/**
	 * True only when a User exists and reports itself logged in; a null user counts as logged out.
	 */
	private boolean isLogin() {

		User user = Application.getInstance().getUser(User.class);
		return user != null && user.isLogin();

	}

	public void loginConfirm() {

		// The confirm action opens LoginActivity and finishes this screen, and the cancel action
		// does nothing; addFlags(0) adds no flags.
		new CommentUtils() {
			public void cancelListener() {
			}

			public void confirmListener() {
				startActivity(new Intent(StoreBikeDetailActivity.this.context,
						LoginActivity.class).addFlags(0));
				finish();
			}
		}.commenDialog(context, getString(R.string.app_login_hint),
				getString(R.string.instant_login),
				getString(R.string.think_later));

	}

	class SimpleBikeListAdapter extends SimpleBaseAdapter<Bike> {

		public SimpleBikeListAdapter(Context context, List<Bike> data) {
			super(context, data, R.layout.bike_list_item_a);
		}

		@Override
		public void reuseItemView(final int position, View convertView,
				ViewHolder holder) {
			// Called for each bound row with a possibly recycled holder, so every view below is
			// set on every call and no stale row content survives.
			final Bike bike = getItem(position);
			Log.i("Selvedex_log", "bike list data:" + getCount());
			ImageView imageView = (ImageView) holder.getView(R.id.bike_image);
			TextView brand_name = (TextView) holder.getView(R.id.brand_store_name);
			TextView store_name = (TextView) holder.getView(R.id.first_icon_text)
					.findViewById(R.id.info_text);
			holder.getView(R.id.first_icon_text)
					.findViewById(R.id.info_icon)
					.setBackgroundResource(R.drawable.ic_home_red);
			TextView rent_per = (TextView) holder.getView(R.id.second_icon_text)
					.findViewById(R.id.info_text);
			holder.getView(R.id.second_icon_text)
					.findViewById(R.id.info_icon)
					.setBackgroundResource(R.drawable.ic_money);
			holder.getView(R.id.rent_instant).setVisibility(View.VISIBLE);
			// getImages must not return null. An empty list leaves url null, and
			// bikeImageOptions then shows bike_image.
			ArrayList<RemoteImage> images = (ArrayList<RemoteImage>) bike.getImages();
			String url = null;
			// Uses the first image's thumbnail when there is one.
			if (images.size() != 0) {
				url = images.get(0).getThumb();
			}
			imageLoader.displayImage(url, imageView, bikeImageOptions);
			// The brand is trimmed before comparing. For that one fixed label only the series is
			// shown, otherwise brand and series are joined with no separator. getBrand_name must
			// be non-null.
			if (bike.getBrand_name().trim().equals("其它")) {
				brand_name.setText(bike.getSeries());
			} else {
				brand_name.setText(bike.getBrand_name() + bike.getSeries());
			}
			store_name.setText(storeName);
			// The hint appears only when storeName leaves the text empty.
			store_name.setHint("店铺名未知");
			// For example, a daily rent of 20 renders as "日租 20元".
			rent_per.setText("日租" + " " + bike.getRent_per_day() + "元");
			HighlightRelativeLayout rentInstant = (HighlightRelativeLayout) holder
					.getView(R.id.rent_instant);
			// A fresh listener replaces the previous one on each bind, and it reads
			// getItem(position) when clicked.
			rentInstant.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!isLogin()) { 
						loginConfirm();
					} else if (getItem(position).getStock() <= 0) {
						showToast("暂无车辆可出租");
					} else {

						Log.i("Selvedex_log", getItem(position).toString());
						Intent intent = new Intent();
						intent.putExtra("bike_id",
								getItem(position).getBike_id());
						intent.putExtra("store_id",
								getItem(position).getStore_id());
						Log.i("Selvedex_log", "bike list to create bill activity intent=" + intent.toString());
						intent.setClass(StoreBikeDetailActivity.this,
								CreateDealActivity.class);
						startActivity(intent);

					}

				}
			});

		}

	}

}
