/*
 * Shows bike stores fetched over HTTP ten per request, queried by city code or by scenic id
 * depending on the current city info. Every load goes through loadBikeStoreListData, and the
 * isRefresh and pageIndex fields decide how the reply is used: a refresh replaces the list and
 * adapter, while a load-more appends one page. The first load comes from onCreateView.
 * Pull-to-refresh, searchData and the location receiver reset both fields before loading. Tapping
 * a row opens the store detail screen, and tapping a phone number starts a call.
 */
package cn.com.selvedex.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.activity.StoreInfoActivity;
import cn.com.selvedex.app.model.CityInfo;
import cn.com.selvedex.app.model.Store;
import cn.com.selvedex.app.net.StoreListResponse;
import cn.com.selvedex.app.util.CommentUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.PullToRefreshListView;
import totem.widget.SimpleBaseAdapter;

/**
 * Lists bike stores ten per page. It reloads whenever a location broadcast arrives; the broadcast,
 * a pull refresh, a search or onStop restarts paging at page 1.
 */
public class BikeShopListFragment extends totem.app.BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Load-more starts off and is switched on only after a page of exactly ten stores arrives.
     */
    private PullToRefreshListView listView;
    private BikeShopListAdapter adapter;
    /**
     * A refresh reply replaces this list and a load-more reply appends to it.
     */
    private List<Store> storeList = new ArrayList<Store>();
    private MyLocationBroadcastReceiver myLocationBroadcastReceiver;
    /**
     * 1-based page number sent as page_index. It is raised before each load-more request, lowered
     * again when that request fails, and set back to 1 on refresh, search, location and onStop.
     */
    private int pageIndex = 1;
    /**
     * Reused by refresh, load-more and location reloads, so a search stays in force until the next
     * searchData call or the next onCreateView, which clears it.
     */
    private String bikeShopListKeyword = null;
    /**
     * True means the next reply replaces the list, false means it is appended. The callback reads
     * it when the reply arrives, so it must be set before loadBikeStoreListData is called.
     */
    private boolean isRefresh = true;

    /**
     * Updated only when both coordinates are non-zero, so it can still hold an earlier position.
     */
    private String center = "";//定位点中心

    /**
     * This action and the next are the two that the receiver registered in onCreate listens for.
     */
    private String BIKE_FRAGMENT_LOCATION_DONE_ACTION = "cn.com.selvedex.app.bike.getLocation.success";
    private String SPLASH_LOCATION_DONE_ACTION = "cn.com.selvedex.app.splash.getLocation.success";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SPLASH_LOCATION_DONE_ACTION);
        intentFilter.addAction(BIKE_FRAGMENT_LOCATION_DONE_ACTION);
        // Priority only affects ordered broadcasts; it has no effect on normal ones.
        intentFilter.setPriority(998);
        //注册定位完成广播接收
        myLocationBroadcastReceiver = new MyLocationBroadcastReceiver();
        // Registered against the activity here and removed in onDestroy, so the receiver outlives
        // view recreation.
        getActivity().registerReceiver(myLocationBroadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each new view starts unfiltered, even after a search on an earlier view.
        bikeShopListKeyword = null;
        View view = inflater.inflate(R.layout.fragment_bike_shop_list, null);
        this.initViews(view);/*======控件初始化=======*/
        this.loadBikeStoreListData(bikeShopListKeyword);
        return view;
    }

    private void initViews(View view) {
        this.listView = (PullToRefreshListView) view.findViewById(R.id.bike_listView);
        this.listView.setCanRefresh(true);
        // Kept off until a full first page shows there may be more.
        this.listView.setCanLoadMore(false);
        listView.setOnItemClickListener(this);
        listView.setPullToRefreshListener(new PullToRefreshListView.PullToRefreshListener() {

            @Override
            public void onRefresh() {
                pageIndex = 1;
                isRefresh = true;
                // Load-more is turned off while refreshing and turned back on only if the new
                // first page is full.
                listView.setCanLoadMore(false);
                loadBikeStoreListData(bikeShopListKeyword);
            }

            @Override
            public void onLoadMore() {
                // Raised before the request; loadFailed lowers it again if the request fails.
                pageIndex++;
                isRefresh = false;
                loadBikeStoreListData(bikeShopListKeyword);
            }
        });
    }

    /**
     * Builds the query from Application's city info plus keyword and pageIndex, then GETs it; the
     * reply is applied asynchronously according to isRefresh at that moment.
     */
    private void loadBikeStoreListData(final String keyword) {
        String city_code;
        //初始化要加载的车店城市 code
        if (Application.getCityInfo() != null && Application.getCityInfo().getBikeStoreCityCode() != null) {
            city_code = Application.getCityInfo().getBikeStoreCityCode();
        } else {
            city_code = Application.getDefaultCityInfo().getBikeStoreCityCode();
        }
        RequestParams params = new RequestParams();
        //获取地址坐标
        if (!(Application.getCityInfo() == null || Application.getCityInfo().getLatitude() == 0 || Application.getCityInfo().getLongitude() == 0)) {
            center = Application.getCityInfo().getLatitude() + "," + Application.getCityInfo().getLongitude();
            params.put("center", center);//纬度在前，精度在后,用逗号分隔，如 31.9882,118.7651
        }
        CityInfo cityInfo = Application.getCityInfo();
        String url;
        // Scenic spots use the scenic endpoint and scenic_id; city_code is sent only to
        // /store/list.
        if (!cityInfo.isCity()) {
            url = "/store/list_by_scenic_key";
            params.put("scenic_id", cityInfo.getScenic_id());
        } else {
            params.put("city_code", city_code);
            url = "/store/list";
        }
        params.put("keyword", keyword);
        // The size-equals-10 checks below depend on this page size.
        params.put("page_size", 10);
        params.put("page_index", pageIndex);

        Log.i("Selvedex_log", "BikeShopList Load data params=" + params.toString());

        //开始加载数据
        HttpClient.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A fragment detached from its activity has no strings or list to update.
                if (getActivity() == null) {
                    return;
                }
                // loadFailed after the toast stops the refresh or load-more indicator.
                CommentUtils.showToast(getString(R.string.network_or_server_error), Toast.LENGTH_LONG);
                loadFailed();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Same guard as in onFailure, since the reply may arrive after detachment.
                if (getActivity() == null) {
                    return;
                }
                StoreListResponse storeListResponse = JSONParser.fromJson(responseString, StoreListResponse.class);
                Log.i("StoreListResponse", "bike store list:" + storeListResponse.toString());
                // A reply the server marks as failed is treated like a network failure, but
                // without a toast.
                if (storeListResponse.isSuccess(context)) {
                    if (isRefresh) {
                        storeList = storeListResponse.getStoreList();
                        if (storeList.size() == 0) {
                            CommentUtils.showToast("亲，没有找到吆~~", Toast.LENGTH_SHORT);
                        }
                        listView.refreshComplete(null);
                        // A fresh adapter is built on every refresh, so rows from earlier pages
                        // are dropped.
                        adapter = new BikeShopListAdapter(Application.getInstance().getApplicationContext(), storeList);

                        listView.setAdapter(adapter);
                        //只缓存首页加载的车店
                        if (storeList != null) {
                            // Only refresh replies, never appended pages, reach this file.
                            writeListToJsonFile(Application.getInstance().getApplicationContext(), "BikeShopListData.json", storeList);
                        }
                        // A full page means there may be more. For example, 10 stores turns
                        // load-more on and 7 turns it off. A total of exactly 10 costs one extra
                        // request, which the empty branch below ends.
                        if (storeList != null && storeList.size() == 10) {
                            listView.setCanLoadMore(true);
                        } else {
                            listView.setCanLoadMore(false);
                        }
                    } else {
                        List<Store> stores = storeListResponse.getStoreList();
                        // An empty page ends paging; nothing is appended.
                        if (stores.isEmpty()) {
                            listView.loadMoreComplete();
                            listView.setCanLoadMore(false);
                        } else {
                            storeList.addAll(stores);
                            adapter.addAll(stores);
                            // notifyDataSetChanged redraws the rows just added to the adapter.
                            adapter.notifyDataSetChanged();
                            listView.loadMoreComplete();
                            // Same full-page rule as on refresh, applied to this page alone.
                            if (stores.size() == 10) {
                                listView.setCanLoadMore(true);
                            } else {
                                listView.setCanLoadMore(false);
                            }
                        }
                    }
                } else {
                    loadFailed();
                }
            }
        });
    }

    /**
     * Ends the refresh or load-more of a request that failed; the page a load-more did not get
     * is asked for again by the next one.
     */
    private void loadFailed() {
        if (isRefresh) {
            // A failed refresh leaves the old list and adapter on screen.
            listView.refreshComplete(null);
        } else {
            pageIndex--;
            listView.loadMoreComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Going through the parent lets the list's own adapter map the position, including any
        // header rows, instead of indexing storeList directly.
        Store store = (Store) parent.getItemAtPosition(position);
        long storeId = store.getStore_id();
        Intent intent = new Intent();
        intent.setClass(getActivity(), StoreInfoActivity.class);
        // StoreInfoActivity reads the store id as a long under the key s_id.
        intent.putExtra("s_id", storeId);
        startActivity(intent);
    }

    //广播接收
    class MyLocationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("Selvedex_log", "on bike shop list fragment location receiver");
            // A broadcast that arrives while the city code is still null is ignored, and the
            // current list stays.
            if (Application.getCityInfo().getCityCode() != null) {
                pageIndex = 1;
                isRefresh = true;
                loadBikeStoreListData(bikeShopListKeyword);
            }
        }
    }

    /**
     * 供搜索使用
     *
     * @param keyword
     */
    public void searchData(String keyword) {
        Log.i("Selvedex_log", "BikeShopListFrament更新");
        pageIndex = 1;
        isRefresh = true;
        bikeShopListKeyword = keyword;
        loadBikeStoreListData(keyword);
    }

    class BikeShopListAdapter extends SimpleBaseAdapter<Store> {
        public BikeShopListAdapter(Context context, List<Store> data) {
            super(context, data, R.layout.bike_list_item_n);
        }

        @Override
        public void reuseItemView(int position, View convertView, ViewHolder holder) {
            // Rows are rebuilt from the Store at each position, so a recycled view keeps nothing
            // from its previous store.
            Store store = getItem(position);
            Log.i("Selvedex_log", "bike store data:" + getCount());

            //设置车店名称
            TextView storeName = holder.getView(R.id.brand_store_name);
            storeName.setText(store.getName());

            //设置车店地址
            TextView storeAddress = (TextView) holder.getView(R.id.second_icon_text).findViewById(R.id.info_text);
            holder.getView(R.id.second_icon_text).findViewById(R.id.info_icon).setBackgroundResource(R.drawable.loc);
            storeAddress.setHint(R.string.street_address_unknown_currently);
            storeAddress.setText(store.getTelephone());//下面设置地址时将覆盖电话
            storeAddress.setTextColor(getResources().getColor(R.color.text_light_gray));

            // When province and city are equal the name is shown once. For example, province A,
            // city A, district B and street C give ABC, not AABC.
            if (store.getProvince().equals(store.getCity())) {
                storeAddress.setText(store.getCity() + store.getDistrict() + store.getStreet());
            } else {
                storeAddress.setText(store.getProvince() + store.getCity() + store.getDistrict() + store.getStreet());
            }

            //设置车店电话
            TextView storeTell = (TextView) holder.getView(R.id.third_icon_text).findViewById(R.id.info_text);
            holder.getView(R.id.third_icon_text).findViewById(R.id.info_icon).setBackgroundResource(R.drawable.phone);
            storeTell.setHint(R.string.phone_number_unknown_currently);
            storeTell.setText(store.getTelephone());
            storeTell.setTextColor(getResources().getColor(R.color.text_light_gray));
            //点击拨号
            storeTell.setFocusable(true);
            storeTell.setClickable(true);
            storeTell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView view = (TextView) v;
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                            + view.getText().toString().trim())));
                }
            });

            //设置车店图片

            ImageView storeLogo = holder.getView(R.id.bike_image);
            // A store without a logo passes a null URL, and the loader then shows the
            // showImageForEmptyUri placeholder.
            String logoUrl = null;
            if (store.getLogo() != null) {
                logoUrl = store.getLogo().getThumb();
            }
            ImageLoader.getInstance().displayImage(logoUrl, storeLogo, options);
        }

    }

    /**
     * Shared by every row: corners rounded with radius 8, one placeholder for both failed and
     * missing images, cached in memory and on disk.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .displayer(new RoundedBitmapDisplayer(8))
            .showImageOnFail(R.drawable.bike_shop_image)
            .showImageForEmptyUri(R.drawable.bike_shop_image)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    /**
     * Resets paging so the next load replaces the list, but the load-more switch is left as it
     * was.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.i("Selvedex_log", "on bike shop list stop");
        pageIndex = 1;
        isRefresh = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("Selvedex_log", "on bike shop list  destroy view");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Selvedex_log", "on bike shop list  destroy");
        //在onDestroy()方法中取消注册
        if (myLocationBroadcastReceiver != null) {
            // Undoes the registration made in onCreate.
            getActivity().unregisterReceiver(myLocationBroadcastReceiver);
        }
    }
}
