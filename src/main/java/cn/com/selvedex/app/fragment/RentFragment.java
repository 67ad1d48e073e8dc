/*
 * RentFragment shows three pages (bike list, bike shop list and map) in a pager, with a matching
 * tab row, a search box and a city label. The city label is read from the CityInfo shared through
 * Application. If no city is set, it shows the default city and starts a Baidu location request,
 * whose listener stores a fresh CityInfo and sends an ordered broadcast. A city or scenic spot
 * picked in ChooseCityAndViewspotActivity comes back through onActivityResult. That result
 * rewrites the shared CityInfo, asks the server for stores to take coordinates from, and then
 * reloads pages 0 and 1. Search clicks pass the keyword to the current page's fragment, which is
 * looked up by the tag FragmentPagerAdapter gives it.
 */
package cn.com.selvedex.app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.activity.ChooseCityAndViewspotActivity;
import cn.com.selvedex.app.model.CityInfo;
import cn.com.selvedex.app.model.NewCity;
import cn.com.selvedex.app.model.Store;
import cn.com.selvedex.app.net.StoreListResponse;
import cn.com.selvedex.app.util.CommentUtils;
import cn.com.selvedex.app.util.NetworkUtils;
import cn.com.selvedex.app.util.StringUtils;
import cn.com.selvedex.app.util.ViewPagerCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import totem.net.HttpClient;
import totem.util.JSONParser;

public class RentFragment extends totem.app.BaseFragment implements View.OnClickListener {
    /**
     * Pager position last reported by onPageScrolled or onPageSelected; it starts at 0, matching
     * the tab selected in initViews.
     */
    private int currentPage;
    /**
     * Action of the ordered broadcast sent after this fragment's own location fix.
     */
    private String BIKE_FRAGMENT_LOCATION_DONE_ACTION = "cn.com.selvedex.app.bike.getLocation.success";
    /**
     * Action that myLocationBroadcastReceiver is registered for.
     */
    private String SPLASH_LOCATION_DONE_ACTION = "cn.com.selvedex.app.splash.getLocation.success";
    private EditText edt_where_to;
    /**
     * Index order matches the fragments list: 0 bike list, 1 bike shop list, 2 map.
     */
    private TextView[] tabs = new TextView[3];
    private ViewPagerCompat viewPager;
    /**
     * Filled once in initViews; its order fixes each page's position and the casts in searchData.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * A tag is appended on every instantiateItem call, so a page instantiated again adds its tag
     * again.
     */
    private List<String> tagList = new ArrayList<>();
    private RentFragmentPagerAdapter adapter;
    /**
     * Kept across view recreation so the layout, tabs and fragments list are built only once.
     */
    private View rootView;
    private MyLocationBroadcastReceiver myLocationBroadcastReceiver;
    /**
     * Set to a new object by the location listener, or to Application's CityInfo when a picker
     * result arrives.
     */
    private CityInfo cityInfo;
    private TextView tv_cityName;
    /**
     * Copied from the picker result (true when the extra is absent); it decides which id
     * getLocation sends.
     */
    private boolean isCity;

    /**
     * Created in onCreate, started by getLocationInfo and stopped in onPause.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("selvedex_log","onCreate_RentFragment");
        // The listener is registered right after creation, so it is in place before
        // getLocationInfo can start the client.
        mLocationClient = new LocationClient(context.getApplicationContext()); // 创建LocationClient类
        mLocationClient.registerLocationListener(myListener); // 注册监听函数
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SPLASH_LOCATION_DONE_ACTION);
        // For ordered broadcasts, receivers with higher priority get the intent first.
        intentFilter.setPriority(1000);
        myLocationBroadcastReceiver = new MyLocationBroadcastReceiver();
        // Registered on the activity here and unregistered in onDestroy; the two calls must stay
        // paired.
        getActivity().registerReceiver(myLocationBroadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A reused root view must be detached from its old parent, because adding a view that
        // already has a parent throws IllegalStateException.
        if(rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            Log.i("Selvedex_log", "rent fragment root view is not null");
            if(parent != null) {
                parent.removeView(rootView);
            }
        } else {
            Log.i("Selvedex_log", "rent fragment root view is null");
            rootView = inflater.inflate(R.layout.fragment_rentbike, null);
            // Runs only on first inflation, so the three fragments are never added to the list
            // twice.
            initViews(rootView);
        }

        return rootView;
    }

    private void initViews(View v) {
        fragments.add(new BikeListFragment());
        fragments.add(new BikeShopListFragment());
        fragments.add(new MapFragment());

        Log.i("Selvedex_log", "on rent Fragment initView");

        v.findViewById(R.id.choose_city).setOnClickListener(this);
        v.findViewById(R.id.search_where_to).setOnClickListener(this);
        tabs[2] = (TextView)v.findViewById(R.id.city_map);
        tabs[0] = (TextView)v.findViewById(R.id.bike_list);
        tabs[1] = (TextView)v.findViewById(R.id.bikeShop_list);
        tabs[0].setOnClickListener(this);
        tabs[1].setOnClickListener(this);
        tabs[2].setOnClickListener(this);


        //显示传递过来的定位的城市信息
        tv_cityName = (TextView)v.findViewById(R.id.city_name);
        // Uses the shared city only when it has a bike store city name; otherwise the default name
        // is shown until a location fix or picker result replaces it.
        if(Application.getCityInfo() != null && Application.getCityInfo().getBikeStoreCity() != null){
            Log.i("Selvedex_log","splash location ok:"+Application.getCityInfo().toString());
            tv_cityName.setText(Application.getCityInfo().getBikeStoreCity());
        }else{
            Log.i("Selvedex_log","splash location failed,set default:"+String.valueOf(Application.getCityInfo()));
            tv_cityName.setText(Application.getDefaultCityInfo().getBikeStoreCity());
            // The fix arrives later in MyLocationListener.onReceiveLocation.
            getLocationInfo();
        }

        edt_where_to = (EditText) v.findViewById(R.id.input_where_to);
        viewPager = (ViewPagerCompat) v.findViewById(R.id.view_pager);

        // The anonymous subclass returns the same items as RentFragmentPagerAdapter, and it keeps
        // that class's tag recording and searchData.
        adapter = new RentFragmentPagerAdapter(getChildFragmentManager()){

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i("Selvedex_log","pageScrolled="+position);
                // The reported position is the page at the left edge, so it can change partway
                // through a drag; any change clears the search text before currentPage moves.
                if(currentPage != position) {
                    edt_where_to.setText("");
                }
                currentPage = position;
            }

            @Override
            public void onPageSelected(int position) {
                // With three fragments, positions 0 to 2 pass through the modulo unchanged, for
                // example 2 % 3 = 2.
                changeSelect(position % fragments.size());
                Log.i("Selvedex_log","pageSelected="+position+";fragments sizes:"+fragments.size());
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sets the initial look of the first tab directly, the same state changeSelect(0) would
        // give it.
        tabs[0].setSelected(true);
        tabs[0].setTextColor(Color.WHITE);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_city:

                    // The picker opens only when the network check passes; request code 1 is the
                    // one onActivityResult matches.
                    if(CommentUtils.isNetworkAvailable(context)) {
                        Intent intent = new Intent(getActivity(), ChooseCityAndViewspotActivity.class);
                        // Expects Application.getCityInfo() to be non-null when the city is
                        // tapped.
                        intent.putExtra("cityName",Application.getCityInfo().getBikeStoreCity());
                        // Started from the activity, so the result reaches this fragment's
                        // onActivityResult only if the host activity passes it on.
                        getActivity().startActivityForResult(intent,1);
                    } else {
                        CommentUtils.isNetworkAvailable(context);
                    }


                break;

            case R.id.search_where_to:
                // Searches the page the pager last reported in currentPage.
                String where_to = edt_where_to.getText().toString().trim();
                // An empty keyword is still sent, so it reloads the page without a filter.
                adapter.searchData(currentPage,where_to);
                hideSoftKeyBoard(edt_where_to);
                break;

            case R.id.bike_list:
                // Text is cleared only when switching to a different page; changeSelect updates
                // the highlight at once, and onPageSelected applies it again after the pager
                // moves.
                if(viewPager.getCurrentItem() != 0)
                    edt_where_to.setText("");
                changeSelect(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.bikeShop_list:
                if(viewPager.getCurrentItem() != 1)
                    edt_where_to.setText("");
                changeSelect(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.city_map:
                if(viewPager.getCurrentItem() != 2)
                    edt_where_to.setText("");
                changeSelect(2);
                viewPager.setCurrentItem(2);
                break;
        }

    }

    private void changeSelect(int index) {
        // Loops over exactly three tabs, the length of tabs.
        for (int i = 0; i < 3; i++) {
            if(i == index) {
                tabs[i].setSelected(true);
                // The selected tab is white and the others are grey.
                tabs[i].setTextColor(Color.parseColor("#ffffff"));
            } else {
                tabs[i].setSelected(false);
                tabs[i].setTextColor(Color.parseColor("#D0D2D3"));
            }
        }
    }


    /**
     * Pages come from the shared fragments list; searchData routes a keyword to one page's own
     * searchData.
     */
    class RentFragmentPagerAdapter extends FragmentPagerAdapter{
        FragmentManager fm;
        public RentFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Records the tag FragmentPagerAdapter gives each page, in the order the pages are
         * instantiated (a restored pager starts with its current page).
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getItemId returns the position unless it is overridden, so page 1 in a pager with id
            // X is tagged "android:switcher:X:1".
            tagList.add(makeFragmentName(container.getId(),getItemId(position)));
            return super.instantiateItem(container, position);
        }
        /**
         * Builds the same tag format that FragmentPagerAdapter uses when it adds a page fragment,
         * so findFragmentByTag can find it.
         */
        public String makeFragmentName(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }
        /**
         * Item must be 0, 1 or 2, matching the order of the fragments list; the page's fragment is
         * found by the tag FragmentPagerAdapter gives that position.
         */
        public void searchData(int item, String keyword) {
            Log.i("Selvedex_log","search by keyword:"+keyword);
            RequestParams param = new RequestParams();
            // These params are built only for the special-character check; they are never sent.
            param.put("keyword",keyword);
            // When the keyword has a special character, a toast is shown and no page is searched.
            if(StringUtils.hasSpecialChar(param)){
                showToast(R.string.special_char);
                return;
            }
            // The lookup finds a fragment only after the pager has created that page.
            Fragment fragment = fm.findFragmentByTag(makeFragmentName(viewPager.getId(), getItemId(item)));

            // Item values outside 0 to 2 search nothing.
            switch (item) {
                case 0:
                    ((BikeListFragment)fragment).searchData(keyword);
                break;
                case 1:
                    ((BikeShopListFragment)fragment).searchData(keyword);
                break;
                case 2:
                    ((MapFragment)fragment).searchData(keyword);
                break;
            }

        }

    }
    private void hideSoftKeyBoard(View view) {
        // Hides the keyboard for the window that holds the given view; the search box passes
        // itself.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * Message code that mHandler checks in handleMessage.
     */
    private static final int QUERY_CITY_INFO = 5;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case QUERY_CITY_INFO:
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    },2000);
                    
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks change nothing.
        if (requestCode==1&&resultCode==Activity.RESULT_OK) {
            //解析获得的数据
            edt_where_to.setText("");
            // Expects the picker to return a NewCity in the "city" extra.
            NewCity newCity = (NewCity) data.getSerializableExtra("city");
            isCity = data.getBooleanExtra("isCity",true);
            Log.i("Selvedex_log","city:"+newCity.toString());
            // Starts from the shared CityInfo and overwrites its code, province, city and
            // city-or-scenic flag.
            cityInfo = Application.getCityInfo();
            cityInfo.setCityCode(String.valueOf(newCity.getCity_code()));
            cityInfo.setBikeStoreCityCode(String.valueOf(newCity.getCity_code()));
            cityInfo.setProvince(newCity.getProvince_name());
            cityInfo.setCity(newCity.getCity_name());
            cityInfo.setIsCity(isCity);
            // A plain city shows its short name and loads stores by city code; a scenic spot shows
            // its scenic name, saves its scenic id and loads stores by scenic key.
            if(isCity){
                //无景区
                cityInfo.setBikeStoreCity(newCity.getCity_short_name());
                getLocation("/store/list",cityInfo,newCity);
            }else{
                cityInfo.setScenic_id(newCity.getScenic_id());
                //有景区
                cityInfo.setBikeStoreCity(newCity.getScenic_name());
                getLocation("/store/list_by_scenic_key",cityInfo,newCity);
            }

        }
    }

    // 取第一家单车店的坐标作为所选城市或景区的位置
    private void getLocation(String url,final CityInfo cityInfo,NewCity newCity){
        // Asks for page 1 with 10 stores, keyed by city_code when isCity is true and by scenic_id
        // otherwise; only the first store returned is used.
        RequestParams params = new RequestParams();
        if(isCity){
            params.put("city_code",newCity.getCity_code());
        }else {
            params.put("scenic_id",newCity.getScenic_id());
        }
        params.put("page_size",10);
        params.put("page_index",1);
        HttpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the coordinates are not changed, but the new city is still stored,
                // shown and reloaded.
                Application.setCityInfo(cityInfo);
                tv_cityName.setText(cityInfo.getBikeStoreCity());
                // Only the two list pages are reloaded; the map page is not called here.
                adapter.searchData(0,"");
                adapter.searchData(1,"");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                StoreListResponse storeListResponse = JSONParser.fromJson(responseString, StoreListResponse.class);
                List<Store> storeList = storeListResponse.getStoreList();
                // An empty or missing store list leaves the earlier latitude and longitude in
                // place.
                if (storeList != null && !storeList.isEmpty()) {
                    Store store = storeList.get(0);
                    cityInfo.setLatitude(store.getLatitude());
                    cityInfo.setLongitude(store.getLongitude());
                }
                // Stores the city before reloading, so the pages' searchData calls run after it is
                // set.
                Application.setCityInfo(cityInfo);
                tv_cityName.setText(cityInfo.getBikeStoreCity());
                adapter.searchData(0,"");
                adapter.searchData(1,"");
            }
        });
    }

    public void getLocationInfo() {
        // Without a connection, location is not started and the default city label stays.
        if (NetworkUtils.isNetworkConnected(Application.getInstance()
                .getApplicationContext())) {
            Log.i("Selvedex_log", " get Location on rent bike");
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setIsNeedAddress(true); // 需要地址信息
            option.setCoorType("bd09ll"); // 坐标系还可选择gcj02 。国测局加密的坐标，bd09ll是百度经纬度坐标，bd09是百度墨卡托坐标，海外地区定位采用wgs84标准
            mLocationClient.setLocOption(option); // LocationClientOption类 用于设置
            mLocationClient.start(); // 开始定位
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mLocationClient != null) {
            // Location stops whenever the fragment pauses; only getLocationInfo starts it again.
            mLocationClient.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(myLocationBroadcastReceiver != null){
            // Matches the registration in onCreate.
            getActivity().unregisterReceiver(myLocationBroadcastReceiver);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Receives Baidu location fixes and turns each non-null fix into the shared CityInfo.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Runs on every callback, including a null location, so the loading view is hidden
            // either way.
            hiddenLoadingView();
            if (location != null) {
                // Each fix builds a new CityInfo, so a scenic id or choice set earlier by the
                // picker is not kept.
                cityInfo = new CityInfo();
                cityInfo.setLatitude(location.getLatitude());
                cityInfo.setLongitude(location.getLongitude());
                cityInfo.setCity(location.getCity());
                cityInfo.setBikeStoreCity(location.getCity());
                cityInfo.setProvince(location.getProvince());
                cityInfo.setRadius(location.getRadius());
                cityInfo.setCityCode(location.getCityCode());
                cityInfo.setBikeStoreCityCode(location.getCityCode());

                // GPS fixes add speed and satellite count, network fixes add the street address,
                // and other fix types add neither.
                if (location.getLocType() == BDLocation.TypeGpsLocation) {
                    cityInfo.setSpeed(location.getSpeed());
                    cityInfo.setSatellite(location.getSatelliteNumber());
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    cityInfo.setAddr(location.getAddrStr());
                }
                Application.setCityInfo(cityInfo);
                Log.i("Selvedex_log","rentFragment locate finished:"+cityInfo.toString());

                // Sent through the application context, so it does not depend on this fragment's
                // activity.
                Application.getInstance().getApplicationContext()
                        .sendOrderedBroadcast(new Intent().
                                setAction(BIKE_FRAGMENT_LOCATION_DONE_ACTION), null);
            }
        }


    }

    /**
     * Listens for the splash screen's location-done broadcast and only logs when it arrives.
     */
    class MyLocationBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("Selvedex_log","on rent fragment location receiver");
            if(Application.getCityInfo() != null && Application.getCityInfo().getBikeStoreCity() != null) {

            }
        }

    }

}
