/*
 * Shows one bike store. initDatas posts the "s_id" intent extra to /store/info and, on success,
 * fills the header views, loads the logo and gives the store's bikes to a SimpleBikeListAdapter on
 * the list. Refresh and load-more are both turned off on that list. Tapping a row opens
 * BikeInfoActivity, and each row's rent button checks login and stock before opening
 * CreateDealActivity. The phone field dials the store, asking for the call permission first where
 * needed. storeName, filled from the store response, is shared by the rows and the row-click
 * intent, while loadBikeList and loadMoreDatas page through /bike/list using pageIndex and bikes.
 */
package cn.com.selvedex.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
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
import cn.com.selvedex.app.net.BikeListResponse;
import cn.com.selvedex.app.net.StoreInfoResponse;
import cn.com.selvedex.app.util.CommentUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.HighlightRelativeLayout;
import totem.widget.PullToRefreshListView;
import totem.widget.SimpleBaseAdapter;

/**
 * show bike store info ,for example,all the bikes it has.
 */
public class StoreInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView bikeAmount;
    private TextView stor_name;
    private TextView store_loc;
    private TextView store_phone;
    private TextView store_onwer;
    private TextView store_major;
    private ImageView home_avatar;
    private PullToRefreshListView listView;
    /**
     * Backing data for the adapter; loadMoreDatas appends each new page both here and to the
     * adapter.
     */
    private ArrayList<Bike> bikes;
    /**
     * Page number sent as page_index, starting at 1; onStop resets it to 1.
     */
    private int pageIndex = 1;
    private SimpleBikeListAdapter adapter;
    private ToggleButton toggleButton;

    /**
     * `logoOptions` draws the store logo and `bikeImageOptions` the bike thumbnails. Both use rounded corners
     * (radius 8), a fallback drawable for failed or empty URLs, and memory and disk caching.
     */
    DisplayImageOptions logoOptions = new DisplayImageOptions.Builder()
    .displayer(new RoundedBitmapDisplayer(8))
    .showImageOnFail(R.drawable.home_avatar_default)
    .showImageForEmptyUri(R.drawable.home_avatar_default)
    .cacheInMemory(true)
    .cacheOnDisc(true)
    .build();
    
    DisplayImageOptions bikeImageOptions = new DisplayImageOptions.Builder()
    .displayer(new RoundedBitmapDisplayer(8))
    .showImageOnFail(R.drawable.bike_image)
    .showImageForEmptyUri(R.drawable.bike_image)
    .cacheInMemory(true)
    .cacheOnDisc(true)
    .build();
    /**
     * Taken from the "s_id" extra, 0 if absent, and reused by both bike list requests.
     */
    private long store_id;
    /**
     * Null until the store response arrives; rows bound before that show the "店铺名未知" hint, and row
     * clicks pass null as store_name.
     */
    private String storeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_info);
        initViews();
        initDatas();
    }

    /**
     * request data from url
     */
    private void initDatas() {
        store_id = getIntent().getLongExtra("s_id", 0);
        RequestParams params = new RequestParams();
        params.put("store_id", store_id);
        Log.i("Selvedex_log", "params:" + params.toString());
        HttpClient.post("/store/info", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                Log.i("Selvedex_log", "Store info activity request store info failure!");
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                StoreInfoResponse response = JSONParser.fromJson(responseString, StoreInfoResponse.class);
                // When the response is not a success, no view is updated and the list gets no
                // adapter.
                if(response.isSuccess(StoreInfoActivity.this.context)){
                    StoreInfo storeInfo = response.getStoreInfo();
                    Log.i("Selvedex_log", "Store info activity store=" + storeInfo.toString());
                    storeName = storeInfo.getName();
                    stor_name.setText(storeInfo.getName());
                    //省与市相同时，只展示城市、区县、街道信息
                    if(storeInfo.getProvince().equals(storeInfo.getCity())) {
                        // For example, with province and city both "X" the address reads X +
                        // district + street instead of XX + district + street. getProvince must be
                        // non-null here.
                        store_loc.setText(storeInfo.getCity()+storeInfo.getDistrict()+storeInfo.getStreet());
                    } else {
                        store_loc.setText(storeInfo.getProvince()+storeInfo.getCity()
                                +storeInfo.getDistrict()+storeInfo.getStreet());
                    }
                    //设置地址可以获取焦点
                    store_loc.requestFocus();
                    store_phone.setText(storeInfo.getTelephone());
                    //设置车辆数
                    bikeAmount.setText(storeInfo.getAmount()+"辆");
                    store_onwer.setText(storeInfo.getOwner_name());
                    store_major.setText(storeInfo.getMain_business());
                    // getLogo must be non-null; a null or failed thumb URL shows
                    // home_avatar_default through logoOptions.
                    imageLoader.displayImage(storeInfo.getLogo().getThumb(), home_avatar, logoOptions);
                    // The first list of bikes comes from the store response itself rather than
                    // from /bike/list.
                    bikes = (ArrayList<Bike>) storeInfo.getBikes();
                    adapter = new SimpleBikeListAdapter(StoreInfoActivity.this, bikes);
                    // A new adapter is created for each response, so a repeated request replaces
                    // the rows rather than adding to them.
                    listView.setAdapter(adapter);
                }
            }
        });
    }

    private void initViews() {
        stor_name = (TextView) findView(R.id.store_info_name);
        store_loc = (TextView) findView(R.id.store_info_loc);
        store_phone = (TextView) findView(R.id.store_info_phone);
        // The number dialed is the text the field shows at tap time, trimmed.
        store_phone.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly instead of opening the dialer. It requires
                // the CALL_PHONE permission, which from Android 6 is asked for first; the tap is
                // repeated once it is granted.
                if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, 0);
                    return;
                }
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + ((TextView)v).getText().toString().trim())));
            }
        });
        store_onwer = (TextView) findView(R.id.store_info_manager);
        store_major = (TextView) findView(R.id.store_info_major);
        home_avatar = (ImageView) findView(R.id.store_info_avatar);
        listView = (PullToRefreshListView) findView(R.id.store_info_listview);
        bikeAmount = (TextView) findViewById(R.id.bike_amount);
        toggleButton = (ToggleButton) findView(R.id.info_togglebutton);
        // Hidden, and its toggle listener does nothing.
        toggleButton.setVisibility(View.GONE);
        toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            
            @Override
            public void onToggle(boolean on) {
            }
        });
        listView.setOnItemClickListener(this);
        // With both turned off, the list shows only the bikes delivered with the store info.
        listView.setCanRefresh(false);
        listView.setCanLoadMore(false);
        
        findViewById(R.id.navi_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.navi_title)).setText("车店详情");
        findViewById(R.id.navi_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fetches page pageIndex of this store's bikes, 10 per page, and replaces bikes and the
     * adapter with it; a non-empty page turns load-more on. The city code sent is the fixed value
     * 131, unlike loadMoreDatas.
     */
    private void loadBikeList() {
        RequestParams params = new RequestParams();
        params.put("city_code", 131);
        params.put("store_id", store_id);
        params.put("page_size", 10);
        params.put("page_index", pageIndex);
        HttpClient.post("/bike/list", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BikeListResponse response =
                        JSONParser.fromJson(responseString, BikeListResponse.class);
                if (response.isSuccess()) {
                    bikes = (ArrayList<Bike>) response.getData();
                    Log.i("data", bikes.toString());
                    if(bikes.size() != 0) {
                        listView.setCanLoadMore(true);
                    }
                    adapter = new SimpleBikeListAdapter(StoreInfoActivity.this, bikes);
                    listView.setAdapter(adapter);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any page request made after returning starts from the first page again.
        pageIndex = 1;
    }

    /**
     * requestCode is not checked because 0 is the only request this screen makes, and only the
     * first result is read because only CALL_PHONE is asked for.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            store_phone.performClick();
        }
    }
    
    /**
     * Appends page pageIndex to bikes and to the adapter; an empty page turns load-more off. The
     * city code comes from the CityInfo stored by the splash screen's location listener.
     * loadMoreComplete is called on both success and failure.
     */
    private void loadMoreDatas(){
        String code = Application.getCityInfo().getCityCode();
        RequestParams params = new RequestParams();
        params.put("city_code", code);
        params.put("store_id", store_id);
        params.put("page_size", 10);
        params.put("page_index", pageIndex);
        HttpClient.post("/bike/list", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                listView.loadMoreComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                listView.loadMoreComplete();
                BikeListResponse response =
                        JSONParser.fromJson(responseString, BikeListResponse.class);
                if (response.isSuccess()) {
                    ArrayList<Bike> newBikes = (ArrayList<Bike>) response.getData();
                    Log.i("data", bikes.toString());
                    if(newBikes.size() == 0) {
                        listView.setCanLoadMore(false);
                    }
                    bikes.addAll(newBikes);
                    adapter.addAll(newBikes);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * implement the OnItemClickListener, start bikeInfo activity,
     * passing the store_id and bike_id params.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // store_id is read from the tapped bike, while store_name comes from this screen's
        // storeName.
        Bike bike = (Bike) parent.getItemAtPosition(position);
        long store_id = bike.getStore_id();
        long bike_id = bike.getBike_id();
        Intent intent = new Intent(this, BikeInfoActivity.class);
        intent.putExtra("store_id", store_id);     //将店铺名、id、bikeid传递给车辆详情页面
        intent.putExtra("store_name", storeName);
        Log.i("Selvedex_log", "store info item to bikeinfo："+storeName);
        intent.putExtra("bike_id", bike_id);
        startActivity(intent);
    }

    /**
     * True only for a stored user whose isLogin returns true; a missing user counts as logged out.
     */
    private boolean isLogin() {
        User user = Application.getInstance().getUser(User.class);
        if (user == null || !user.isLogin()) {
            return false;
        }
        return true;
    }

    /**
     * Confirming opens LoginActivity and closes this store screen; cancelling leaves everything as
     * it is.
     */
    public void loginConfirm() {

        new CommentUtils() {

            @Override
            public void confirmListener() {
                startActivity(new Intent(StoreInfoActivity.this.context, LoginActivity.class)
                        .addFlags(0));
                finish();
            }

            @Override
            public void cancelListener() {

            }
        }.commenDialog(context, getString(R.string.app_login_hint),
                getString(R.string.instant_login), getString(R.string.think_later));

    }
    private void fitHeight(boolean on){
    }

    /**
     * Binds bike_list_item_a rows: image, brand and series, the shared store name, daily rent and
     * a rent button.
     */
    class SimpleBikeListAdapter extends SimpleBaseAdapter<Bike> {

        public SimpleBikeListAdapter(Context context, List<Bike> data) {
            super(context, data, R.layout.bike_list_item_a);
        }

        @Override
        public void reuseItemView(final int position, View convertView, ViewHolder holder) {

            // Rows are reused, so every view and the rent listener are set again on each bind for
            // the current position.
            Bike bike = getItem(position);
            Log.i("Selvedex_log", "bike list data:"+getCount());
            ImageView imageView = (ImageView) holder.getView(R.id.bike_image);
            TextView brand_name = (TextView) holder.getView(R.id.brand_store_name);
            TextView store_name =
                    (TextView) holder.getView(R.id.first_icon_text).findViewById(R.id.info_text);
            holder.getView(R.id.first_icon_text).findViewById(R.id.info_icon).setBackgroundResource(
                    R.drawable.ic_home_red);
            TextView rent_per =
                    (TextView) holder.getView(R.id.second_icon_text).findViewById(R.id.info_text);
            holder.getView(R.id.second_icon_text).findViewById(R.id.info_icon).setBackgroundResource(
                    R.drawable.ic_money);
            holder.getView(R.id.rent_instant).setVisibility(View.VISIBLE);

            // Only the first image's thumbnail is shown. With no images the URL stays null and
            // bikeImageOptions shows bike_image instead.
            ArrayList<RemoteImage> images = (ArrayList<RemoteImage>) bike.getImages();

            String bikeImageUrl = null;
            if (images.size() != 0) {
                    bikeImageUrl = images.get(0).getThumb();
            }

            StoreInfoActivity.this.imageLoader.displayImage(bikeImageUrl,
            		imageView, bikeImageOptions);
            // The brand "其它" shows the series alone, and any other brand is joined to the series
            // with no separator, so brand "A" and series "B" give "AB". getBrand_name must be
            // non-null.
            if (bike.getBrand_name().trim().equals("其它")) {
                brand_name.setText(bike.getSeries());
            } else {
                brand_name.setText(bike.getBrand_name() + bike.getSeries());
            }
            store_name.setText(storeName);
            store_name.setHint("店铺名未知");
            // For example, a rent of 30 shows "日租 30元".
            rent_per.setText("日租 " + bike.getRent_per_day() + "元");
            HighlightRelativeLayout rentInstant = (HighlightRelativeLayout) holder.getView(R.id.rent_instant);
            // A new listener is set on each bind so it stays tied to this row's position.
            rentInstant.setOnClickListener(new View.OnClickListener() {



                @Override
                public void onClick(View v) {
                    // Login is checked first, then stock is read at tap time through
                    // getItem(position); zero or negative stock shows a toast instead of opening
                    // CreateDealActivity.
                    if (!isLogin()) {
                        loginConfirm();
                    } else {
                        if(getItem(position).getStock() <= 0) {
                            showToast("暂无车辆可出租");
                        } else {
                            Log.i("Selvedex_log", getItem(position).toString());
                            Intent intent = new Intent();
                            // Only bike_id and store_id are passed to the deal screen.
                            intent.putExtra("bike_id", getItem(position).getBike_id());
                            intent.putExtra("store_id", getItem(position).getStore_id());
                            Log.i("Selvedex_log", "bike list to create bill activity intent="+intent.toString());
                            intent.setClass(StoreInfoActivity.this, CreateDealActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            });

        }
    }

}
