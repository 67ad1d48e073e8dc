/*
 * Shows a paged list of rental bikes for the current city or scenic area, fetched ten at a time
 * from the server and filtered by a search keyword. Every fetch goes through loadBikeListDatas,
 * which runs on view creation, pull-to-refresh, load-more, searchData and location broadcasts. The
 * refresh, load-more, search and broadcast paths first set pageIndex and isRefresh, and the
 * response handler reads isRefresh to decide whether to replace the list or append to it. A failed
 * load-more rolls pageIndex back. The location receiver is registered on the activity in onCreate
 * and unregistered in onDestroy.
 */
package cn.com.selvedex.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.activity.BikeInfoActivity;
import cn.com.selvedex.app.activity.CreateDealActivity;
import cn.com.selvedex.app.activity.LoginActivity;
import cn.com.selvedex.app.model.Bike;
import cn.com.selvedex.app.model.CityInfo;
import cn.com.selvedex.app.model.RemoteImage;
import cn.com.selvedex.app.model.User;
import cn.com.selvedex.app.net.BikeListResponse;
import cn.com.selvedex.app.util.CommentUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.util.LogUtil;
import totem.widget.HighlightRelativeLayout;
import totem.widget.PullToRefreshListView;
import totem.widget.SimpleBaseAdapter;

public class BikeListFragment extends totem.app.BaseFragment implements  AdapterView.OnItemClickListener{

    private SimpleBikeListAdapter adapter;
    private PullToRefreshListView listView;
    private List<Bike> bikes = new ArrayList<Bike>();
    /**
     * One-based page number sent as page_index; set back to 1 for every replacing load and
     * incremented for each load-more.
     */
    private int pageIndex = 1;
    private String bikeListSearchKeyword = null;
    /**
     * Read when a response arrives: true replaces the whole list and adapter, false appends the
     * page to the existing adapter.
     */
    private boolean isRefresh = true;
    /**
     * Last "latitude,longitude" sent as the center parameter; it keeps its old value when the
     * current city has no coordinates.
     */
    private String center = "";
    /**
     * Both action strings are registered in onCreate, and a broadcast of either one triggers a
     * page-1 reload through MyLocationBroadcastReceiver.
     */
    private String SPLASH_LOCATION_DONE_ACTION = "cn.com.selvedex.app.splash.getLocation.success";
    private String BIKE_FRAGMENT_LOCATION_DONE_ACTION = "cn.com.selvedex.app.bike.getLocation.success";
    private MyLocationBroadcastReceiver myLocationBroadcastReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("selvedex_debug", "onCreate");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SPLASH_LOCATION_DONE_ACTION);
        intentFilter.addAction(BIKE_FRAGMENT_LOCATION_DONE_ACTION);
        // Priority only changes delivery order when these actions are sent as ordered broadcasts.
        intentFilter.setPriority(999);
        myLocationBroadcastReceiver = new MyLocationBroadcastReceiver();
        // Registered on the activity, so onDestroy must unregister it through that same activity.
        getActivity().registerReceiver(myLocationBroadcastReceiver, intentFilter);
    }

    class MyLocationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The loading view is hidden on every broadcast, even when no city code is known and
            // no reload follows.
            hiddenLoadingView();
            Log.i("Selvedex_log", "on bike list fragment location receiver");
            // A reload only happens once a city code is known. getCityInfo must be non-null by the
            // time a broadcast arrives. It replaces the list from page 1.
            if (Application.getCityInfo().getCityCode() != null) {
                pageIndex = 1;
                isRefresh = true;
                loadBikeListDatas(bikeListSearchKeyword);
            }
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root drops the layout root's own layout params. Each call builds a
        // new view and asks for a first page, which relies on onStop having reset pageIndex to 1
        // and isRefresh to true.
        View view = layoutInflater.inflate(R.layout.fragment_bike_shop_list, null);
        initViews(view);
        loadBikeListDatas(bikeListSearchKeyword);
        return view;
    }

    private void initViews(View view){
        // 先拿到搜索框中的keyword
        bikeListSearchKeyword = ((EditText)getActivity().findViewById(R.id.input_where_to)).getText().toString().trim();
        listView = (PullToRefreshListView) view.findViewById(R.id.bike_listView);
        listView.setCanRefresh(true);
        // Load-more stays off until a refresh returns a full page of ten bikes.
        listView.setCanLoadMore(false);
        listView.setOnItemClickListener(this);
        listView.setPullToRefreshListener(new PullToRefreshListView.PullToRefreshListener() {

            @Override
            public void onRefresh() {
                //下拉刷新
                pageIndex = 1;
                isRefresh = true;
                // Pull-to-refresh and load-more both query the stored keyword.
                loadBikeListDatas(bikeListSearchKeyword);
            }

            @Override
            public void onLoadMore() {
                //加载更多
                pageIndex++;
                isRefresh = false;
                loadBikeListDatas(bikeListSearchKeyword);
            }
        });
    }

    class SimpleBikeListAdapter extends SimpleBaseAdapter<Bike> {
        public SimpleBikeListAdapter(Context context, List<Bike> data) {
            super(context, data, R.layout.bike_list_item_a);
        }
        @Override
        public void reuseItemView(final int position, View convertView, ViewHolder holder) {
            Bike bike = getItem(position);
            ImageView imageView = (ImageView) holder.getView(R.id.bike_image);
            TextView brand_name = (TextView) holder.getView(R.id.brand_store_name);
            TextView store_name = (TextView) holder.getView(R.id.first_icon_text).findViewById(R.id.info_text);
            holder.getView(R.id.first_icon_text).findViewById(R.id.info_icon).setBackgroundResource(R.drawable.ic_home_red);
            TextView rent_per = (TextView) holder.getView(R.id.second_icon_text).findViewById(R.id.info_text);
            holder.getView(R.id.second_icon_text).findViewById(R.id.info_icon).setBackgroundResource(R.drawable.ic_money);
            holder.getView(R.id.rent_instant).setVisibility(View.VISIBLE);

            // 更新图片
            String bikeImageUrl = null;
            // Only the first image's thumbnail is shown; with no images, the null URL makes the
            // loader show the bike_image placeholder set in options.
            ArrayList<RemoteImage> bikeImages = (ArrayList<RemoteImage>)bike.getImages();
            if (bikeImages.size() != 0) {
                bikeImageUrl = bikeImages.get(0).getThumb();
            } else {
                bikeImageUrl = null;
            }
            imageLoader.displayImage(bikeImageUrl, imageView, options);
            // A brand that trims to "其它" is left out and only the series is shown; otherwise brand
            // and series are joined with no separator.
            if(bike.getBrand_name().trim().equals("其它")){
                brand_name.setText(bike.getSeries());
            }else{
                brand_name.setText(bike.getBrand_name() + bike.getSeries());
            }
            store_name.setText(bike.getStore_name());
            store_name.setHint(getResources().getString(R.string.unknown_bike_store_name));
            String bikeRentPriceFormat = getResources().getString(R.string.format_bike_rent_price);
            // The format string receives stock first and daily rent second, so its placeholders
            // must follow that order.
            String bikeRentPrice = String.format(bikeRentPriceFormat, bike.getStock(),
                    bike.getRent_per_day());
            rent_per.setText(bikeRentPrice);
            HighlightRelativeLayout rentInstant = (HighlightRelativeLayout) holder.getView(R.id.rent_instant);
            rentInstant.setOnClickListener(new View.OnClickListener() {

                // The item is read again by the captured position when tapped. A user who is not
                // logged in gets the login dialog, a stock of zero or less gets a toast, and
                // otherwise CreateDealActivity opens with the bike and store ids.
                @Override
                public void onClick(View view) {
                    if (!isLogin()) {
                        loginConfirm();
                    } else if (getItem(position).getStock() <= 0) {
                        showToast(getResources().getString(R.string.no_bike_currently));
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("bike_id", getItem(position).getBike_id());
                        intent.putExtra("store_id", getItem(position).getStore_id());
                        intent.setClass(getActivity(), CreateDealActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
    }


    /**
     * Thumbnails get corners rounded by 8 pixels and are cached on disk but not in memory. They
     * fall back to bike_image both for failed loads and for a null URL.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .displayer(new RoundedBitmapDisplayer(8))
            .showImageOnFail(R.drawable.bike_image)
            .showImageForEmptyUri(R.drawable.bike_image)
            .cacheInMemory(false)
            .cacheOnDisc(true)
            .build();


    private void loadBikeListDatas(String keyword){

        RequestParams params = new RequestParams();

        String code = null;
        // The current city's bike-store city code is preferred; without a current city or code,
        // the default city's code is used.
        if(Application.getCityInfo() != null && Application.getCityInfo().getBikeStoreCityCode() != null){
            code = Application.getCityInfo().getBikeStoreCityCode();
        }else{
            code = Application.getDefaultCityInfo().getBikeStoreCityCode();
        }

        // The center is sent only when both coordinates are non-zero; for example, latitude 31.2
        // and longitude 121.5 give "31.2,121.5".
        if(Application.getCityInfo() != null && (Application.getCityInfo().getLatitude()!=0 && Application.getCityInfo().getLongitude()!=0)){
            center = Application.getCityInfo().getLatitude()+","+Application.getCityInfo().getLongitude();
            params.put("center", center);
        }

        String uri = null;

        CityInfo cityInfo = Application.getCityInfo();

        // Never null: Application holds an empty CityInfo until a city is known.
        boolean isCity = cityInfo.isCity();

        // A city query sends city_code to /bike/list. Otherwise the scenic area id goes to
        // /bike/list_by_scenic_key and the city code computed above is not sent.
        if(isCity){
            params.put("city_code", code);
            uri = "/bike/list";
        }else{
            params.put("scenic_id", cityInfo.getScenic_id());
            uri = "/bike/list_by_scenic_key";
        }

        // The page size of 10 is the number compared in the load-more checks: a page of exactly
        // ten enables load-more, and a shorter one ends it.
        params.put("page_size", 10);
        params.put("keyword", keyword);
        params.put("page_index", pageIndex);

        HttpClient.post(uri, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A fragment detached from its activity has no strings or list to update.
                if (getActivity() == null) {
                    return;
                }
                CommentUtils.showToast(getString(R.string.network_or_server_error), Toast.LENGTH_LONG);
                loadFailed();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (getActivity() == null) {
                    return;
                }
                BikeListResponse bikeListResponse = JSONParser.fromJson(responseString, BikeListResponse.class);
                Log.i("bikeListResponse", "bike  list:"+bikeListResponse.toString());
                // The loading view is hidden before the success check, so it goes away for both
                // accepted and rejected responses.
                hiddenLoadingView();

                // A response that is not a success shows the server's message and leaves the list
                // as it was.
                if(bikeListResponse.isSuccess(Application.getInstance().getApplicationContext())){
                    if(isRefresh){
                        //下拉刷新
                        listView.refreshComplete(null);
                        // A refresh replaces the fragment's list with the new page and builds a
                        // fresh adapter over it, dropping any earlier pages.
                        bikes = (ArrayList<Bike>) bikeListResponse.getData();
                        if(bikes.size() == 0){
                            CommentUtils.showToast("亲，没有找到吆~~",Toast.LENGTH_SHORT);
                        }
                        // 更新缓存
                        if (bikes != null) {
                            // Only a replacing first page is saved to bikes.json; appended pages
                            // are not written.
                            writeListToJsonFile(Application.getInstance().getApplicationContext(), "bikes.json", bikes);
                        }

                        adapter = new SimpleBikeListAdapter(getActivity(), bikes);
                        listView.setAdapter(adapter);
                        if (bikes != null && bikes.size() == 10) {
                            listView.setCanLoadMore(true);
                        } else {
                            listView.setCanLoadMore(false);
                        }
                    }else{
                        //加载更多
                        ArrayList<Bike> newBikes=(ArrayList<Bike>) bikeListResponse.getData();
                        // An empty page ends paging without touching the list, and pageIndex keeps
                        // the number of the empty page.
                        if (newBikes.isEmpty()) {
                            listView.loadMoreComplete();
                            listView.setCanLoadMore(false);
                        } else {
                            // Both the fragment's list and the adapter are extended with the new
                            // page before the view is notified.
                            bikes.addAll(newBikes);
                            adapter.addAll(newBikes);
                            adapter.notifyDataSetChanged();
                            listView.loadMoreComplete();
                            if (newBikes.size() == 10) {
                                listView.setCanLoadMore(true);
                            } else {
                                listView.setCanLoadMore(false);
                            }
                        }
                    }
                }else{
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
        // The current isRefresh value decides whether the refresh header or the load-more footer
        // is closed.
        if (isRefresh) {
            listView.refreshComplete(null);
        } else {
            pageIndex--;
            listView.loadMoreComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Bike bike = (Bike) adapterView.getItemAtPosition(position);
        long store_id = bike.getStore_id() ;
        String store_name = bike.getStore_name();
        long bike_id = bike.getBike_id() ;
        // 点击以后跳转至详情页面,并将店铺id、店铺名称、单车id传值
        Intent intent = new Intent(getActivity(), BikeInfoActivity.class);
        intent.putExtra("store_id",store_id);
        intent.putExtra("store_name",store_name);
        intent.putExtra("bike_id",bike_id);
        startActivity(intent);
    }


    /**
     * Stores the keyword so later pull-to-refresh and load-more keep filtering by it, then reloads
     * from page 1.
     */
    public void searchData(String keyword){
        pageIndex = 1;
        isRefresh = true;
        bikeListSearchKeyword = keyword;
        loadBikeListDatas(keyword);
    }


    /**
     * @return 是否已登录
     */
    private boolean isLogin() {
        //验证是否登录
        User user = Application.getInstance().getUser(User.class);
        // A stored user counts only when its isLogin flag is set; a missing user means not logged
        // in.
        if (user == null || !user.isLogin()) {
            return false;
        }
        return true;
    }

    public void loginConfirm() {
        // Confirming opens LoginActivity, and cancelling does nothing here.
        new CommentUtils() {

            @Override
            public void confirmListener() {
                Intent intent = new Intent(getActivity(),LoginActivity.class).addFlags(0);
                startActivity(intent);
            }

            @Override
            public void cancelListener() {
            }

        }.commenDialog(context, getString(R.string.app_login_hint), getString(R.string.instant_login),
                getString(R.string.think_later));
    }


    @Override
    public void onStop(){
        super.onStop();
        Log.i("Selvedex_log", "on bike list  stop") ;
        // Resetting here makes the load started by the next onCreateView fetch page 1 and replace
        // the list.
        pageIndex = 1;
        isRefresh =true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("Selvedex_log", "on bike list destroy view") ;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Selvedex_log", "on bike list destroy") ;

        // The receiver from onCreate is removed from the same activity, so getActivity() must
        // still be non-null at this point.
        if(myLocationBroadcastReceiver != null) {
            getActivity().unregisterReceiver(myLocationBroadcastReceiver);
        }
    }



}
