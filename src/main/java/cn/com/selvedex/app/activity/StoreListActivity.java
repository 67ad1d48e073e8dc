/*
 * Lists the merchant's stores fetched from /merchant/store/list and opens StoreEditActivity to add
 * or edit one. loadStores runs on create and again on every resume, so returning from the editor
 * refreshes the list. A successful response replaces the adapter and is cached under
 * BikeShopListData, and a failed request falls back to that cache. StoreListViewAdapter binds each
 * Store to a row, and tapping a row passes that Store to the editor.
 */
package cn.com.selvedex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.selvedex.app.GlobalData;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.Store;
import cn.com.selvedex.app.net.StoreListResponse;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.SimpleBaseAdapter;

public class StoreListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	ListView listView;
	View footerView;

	List<Store> storeList = new ArrayList<Store>();
	StoreListViewAdapter adapter;
	/**
	 * Shared by every row: logos get corners rounded with radius 8, and an empty URL or a failed
	 * load shows store_image_default instead. Images are cached in memory and on disk.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(8))
			.showImageOnFail(R.drawable.store_image_default)
			.showImageForEmptyUri(R.drawable.store_image_default)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_list);
		initView();
		loadStores();

	}

	/**
	 * Runs after onCreate and each time the screen comes back from StoreEditActivity, so the list
	 * is fetched again whenever it becomes visible.
	 */
	protected void onResume() {
		super.onResume();
		loadStores();
	}

	public void onBackClick(View view) {
		finish();
	}

	public void onRightClick(View view) {
		Intent intent = new Intent(this, StoreEditActivity.class);
		startActivity(intent);
	}

	public void initView() {
		findViewById(R.id.navi_right).setVisibility(View.GONE);
		((TextView) findView(R.id.navi_title)).setText("我的车店");
		listView = (ListView) findView(R.id.bike_listView);
		footerView = getLayoutInflater().inflate(R.layout.bike_list_foot, listView, false);
		// The footer is added here, before loadStores' callbacks call setAdapter, because ListView
		// on older platform versions does not accept footers added after an adapter is set.
		listView.addFooterView(footerView);
		listView.setOnItemClickListener(this);
	}

	public void addBikeInfo(View view) {
		Intent intent = new Intent(this, StoreEditActivity.class).putExtra(
				"status", 0);
		startActivity(intent);
	}

	/**
	 * 加载商店信息
	 */
	public void loadStores() {
		storeList = GlobalData.getInstance().getStoreList();
		GlobalData.getInstance().loadStoreList(new GlobalData.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete() {
				GlobalData.getInstance().getStoreList();
			}
		});

		// The GlobalData list only decides whether to show the spinner. With no known stores the
		// user sees loading until either callback hides it.
		if (storeList == null || storeList.size() == 0) {
			showLoading();
		}
		RequestParams params = new RequestParams();
		HttpClient.get("/merchant/store/list", params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// On failure, the list last saved by onSuccess is read back from
						// BikeShopListData, so stores are still shown when the request fails.
						storeList = readParcelableList("BikeShopListData",
								Store.class);
						adapter = new StoreListViewAdapter(StoreListActivity.this, storeList);
						listView.setAdapter(adapter);
						showToast(R.string.network_or_server_error);
						hiddenLoadingView();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						StoreListResponse response = JSONParser.fromJson(
								responseString, StoreListResponse.class);
						// A parsed response that is not successful leaves the current list and
						// adapter in place; only the spinner is hidden.
						if (response.isSuccess(context)) {
							storeList = response.getStoreList();
							if(storeList == null || storeList.size() == 0){
								showToast("请添加车店");
							}else{
								Log.i("StoreListResponse", storeList.toString());
							}
							listView.setAdapter(
									new StoreListViewAdapter(StoreListActivity.this, storeList));
							writeParcelableList("BikeShopListData", storeList);
						}
						hiddenLoadingView();
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// For the footer row the wrapping adapter returns a null item, so the null check keeps
		// footer taps from opening the editor.
		Store store = (Store) adapterView.getItemAtPosition(position);
		if (store != null) {
			Intent intent = new Intent();
			intent.putExtra("status", store.getStatus());
			intent.setClass(this, StoreEditActivity.class);
			intent.putExtra("store", store);
			startActivity(intent);
		}
	}

	class StoreListViewAdapter extends SimpleBaseAdapter<Store> {

		public StoreListViewAdapter(Context context, List<Store> datas) {
			super(context, datas, R.layout.item_store_list);
		}

		@Override
		public void reuseItemView(final int position, View convertView,
				final ViewHolder holder) {
			Store store = getItem(position);

			TextView storeName = (TextView) holder.getView(R.id.store_name);
			storeName.setText(store.getName());

			TextView storeStatus = (TextView) holder.getView(R.id.merchant_store_status);
			// A status outside 0 to 3 sets no text, so a recycled row keeps the label of the store
			// it showed before.
			switch (store.getStatus()) {// 0=未审核,1=已关闭,2=审核中,3=已审核,
			case 0:
				storeStatus.setText("未审核");
				break;
			case 1:
				storeStatus.setText("已关闭");
				break;
			case 2:
				storeStatus.setText("审核中");
				break;
			case 3:
				storeStatus.setText("已审核");
				break;
			}

			TextView storeAddress = (TextView) holder.getView(R.id.store_address);// 店铺地址

			// When province and city are the same string, for example both "A", the address is
			// printed as A + district + street, with no repeat.
			if (store.getProvince().equals(store.getCity())) {
				storeAddress.setText(store.getCity() + store.getDistrict()
						+ store.getStreet());
			} else {
				storeAddress.setText(store.getProvince() + store.getCity()
						+ store.getDistrict() + store.getStreet());
			}

			TextView storeTell = (TextView) holder.getView(R.id.store_tell);// 电话
			if(store.getTelephone() == null){
				storeTell.setText("电话：");
			}else{
				storeTell.setText("电话：" + store.getTelephone());
			}
			
			storeTell.setOnClickListener(new View.OnClickListener() {// 拨打电话

				@Override
				public void onClick(View v) {
					// The number is taken back from the displayed text by splitting at the
					// full-width colon with limit 2. "电话：12345" gives ["电话", "12345"] and dials
					// tel:12345. A store without a phone shows "电话：", which gives an empty second
					// part, so nothing is dialled. ACTION_CALL places the call directly rather
					// than opening the dialer.
					String[] tellParts = ((TextView) v).getText().toString()
							.trim().split("：", 2);
					if (tellParts.length > 1 && !tellParts[1].isEmpty()) {
						startActivity(new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + tellParts[1])));
					}

				}
			});

			ImageView storeLogo = (ImageView) holder.getView(R.id.store_logo);
			String logoUrl = null;
			if (store.getLogo() != null) {
				logoUrl = store.getLogo().getThumb();
			}
			// A store without a logo gives a null logoUrl, and the loader then shows the default
			// image set in options.
			ImageLoader.getInstance().displayImage(logoUrl, storeLogo, options);
		}

	}

}
